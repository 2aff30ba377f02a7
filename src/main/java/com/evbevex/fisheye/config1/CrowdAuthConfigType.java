/*
 * Describes the XML settings for authenticating through Crowd: a text value for its properties, an
 * auto-add flag and an optional single sign-on flag. Static methods create or read such a value.
 * Only the single sign-on flag has isSet and unset calls, so it is the only field whose absence
 * this interface can test for or produce. The other two can only be read and overwritten. The
 * boolean fields come in two forms: a primitive boolean pair, and an x-prefixed pair that works on
 * XmlBoolean. Every Factory method passes the type field to the XMLBeans context type loader and
 * casts the result back to this interface.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;

public interface CrowdAuthConfigType extends XmlObject
{
    /**
     * Resolved once, when the interface is initialized, by looking up a handle in the named type
     * system through this interface's class loader. Every Factory call depends on this value. If
     * the lookup throws, initializing the interface fails, and every later use of it fails too.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader( CrowdAuthConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28" ).resolveHandle("crowdauthconfigtype0336type");
    
    /**
     * Gives the Crowd properties as Java text. This interface offers no isSet or unset for this
     * field, so it gives callers no way to tell whether the element exists.
     */
    java.lang.String getCrowdProperties();

    /**
     * Same value typed as XmlString, for callers working at the XML level.
     */
    XmlString xgetCrowdProperties();

    /**
     * Overwrites the Crowd properties text. No matching unset exists, so the field cannot be
     * removed through this interface.
     */
    void setCrowdProperties( java.lang.String crowdProperties );

    void xsetCrowdProperties( XmlString crowdProperties );

    /**
     * Gives the auto-add flag as a primitive boolean, so the result is always true or false.
     */
    boolean getAutoAdd();

    /**
     * Gives the flag as an XmlBoolean, which keeps the XML object behind the Java value.
     */
    XmlBoolean xgetAutoAdd();

    /**
     * Overwrites the auto-add flag. As with the Crowd properties, there is no unset.
     */
    void setAutoAdd( boolean autoAdd );

    void xsetAutoAdd( XmlBoolean autoAdd );

    /**
     * Returns a primitive, so a missing element cannot be seen here. Call isSetSsoEnabled when it
     * matters whether the flag was given at all.
     */
    boolean getSsoEnabled();

    XmlBoolean xgetSsoEnabled();

    /**
     * True only when the optional single sign-on element is present. For example, a document
     * without it gives false here, even though getSsoEnabled still returns a boolean.
     */
    boolean isSetSsoEnabled();

    /**
     * Stores the flag, after which isSetSsoEnabled reports true.
     */
    void setSsoEnabled( boolean ssoEnabled );

    /**
     * XmlBoolean form of setSsoEnabled.
     */
    void xsetSsoEnabled( XmlBoolean ssoEnabled );

    /**
     * Removes the single sign-on element, so isSetSsoEnabled reports false again.
     */
    void unsetSsoEnabled();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Creates an instance with no fields filled in, using the thread's context type loader and
         * its default options.
         */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType newInstance() {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        /**
         * A null options value gives the same result as the no-argument newInstance.
         */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType newInstance( XmlOptions options ) {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.lang.String xmlAsString )
            throws XmlException
        {
          // Parses the whole string as XML of this type. Bad input is reported as an XmlException.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.lang.String xmlAsString, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.io.File file )
            throws XmlException, java.io.IOException
        {
          // Adds IOException for failures while reading the file, on top of XmlException for parse
          // errors.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.io.File file, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.net.URL u )
            throws XmlException, java.io.IOException
        {
          // Fetches the document from the URL, so failures there are reported as an IOException.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.net.URL u, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.io.InputStream is )
            throws XmlException, java.io.IOException
        {
          // Parses the bytes supplied by the caller's stream.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.io.InputStream is, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.io.Reader r )
            throws XmlException, java.io.IOException
        {
          // Reads characters, leaving decoding to the Reader.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( java.io.Reader r, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param sr a streaming xml reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( javax.xml.stream.XMLStreamReader sr )
            throws XmlException
        {
          // Builds the value from StAX events.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( javax.xml.stream.XMLStreamReader sr, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param node a DOM Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( org.w3c.dom.Node node )
            throws XmlException
        {
          // Builds the value from an existing DOM node.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( org.w3c.dom.Node node, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Accepts the XMLBeans stream type, which brings its own XMLStreamException.
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CrowdAuthConfigType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return (com.evbevex.fisheye.config1.CrowdAuthConfigType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Wraps the stream so events read through it are validated against type. The result is a
          // stream, not an instance of this interface.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Same as the one-argument form, with XmlOptions passed to the loader.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.CrowdAuthConfigType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
