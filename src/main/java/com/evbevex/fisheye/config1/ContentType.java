/*
 * Describes an XML value that holds two optional text messages, one for support and one for the
 * front page, and gives static ways to create or read such a value. Each message has a plain pair
 * of accessors that works on Java strings and an x-prefixed pair that works on XmlString, plus
 * isSet and unset calls that test for the element and remove it. Every Factory method hands the
 * schema type held in the type field to the XMLBeans context type loader, then casts the loader's
 * result back to this interface. The overloads differ only in the input source and in whether
 * XmlOptions are passed, and a null options value means the loader's defaults.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;

public interface ContentType extends XmlObject
{
    /**
     * Resolved once, when the interface is initialized, by looking up a handle in the named type
     * system through this interface's own class loader. Every Factory method passes this object so
     * the loader knows which schema type to build, parse or validate against. An exception thrown
     * by this lookup shows up as a failure to initialize the interface, and then no Factory call
     * can run.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader( ContentType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28" ).resolveHandle("contenttype3e14type");
    
    /**
     * Gives the support message as Java text. Call isSetSupportMessage first when a missing
     * element must be handled differently from one that is present.
     */
    java.lang.String getSupportMessage();

    /**
     * Gives the same value as an XmlString, for callers that need it as an XML object rather than
     * as plain text.
     */
    XmlString xgetSupportMessage();

    /**
     * True only when the optional support message element is present.
     */
    boolean isSetSupportMessage();

    /**
     * After this call, isSetSupportMessage reports true and getSupportMessage returns the stored
     * text.
     */
    void setSupportMessage( java.lang.String supportMessage );

    /**
     * Takes the value from an existing XmlString instead of from a Java string.
     */
    void xsetSupportMessage( XmlString supportMessage );

    /**
     * Removes the element, after which isSetSupportMessage reports false. Use this rather than an
     * empty string when the message should be absent.
     */
    void unsetSupportMessage();

    /**
     * Front page counterpart of getSupportMessage; check isSetFrontPageMessage before reading when
     * absence matters.
     */
    java.lang.String getFrontPageMessage();

    XmlString xgetFrontPageMessage();

    /**
     * True only when the optional front page message element is present.
     */
    boolean isSetFrontPageMessage();

    void setFrontPageMessage( java.lang.String frontPageMessage );

    void xsetFrontPageMessage( XmlString frontPageMessage );

    /**
     * Removes the front page message element, so isSetFrontPageMessage then reports false.
     */
    void unsetFrontPageMessage();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Creates an instance with neither message set, using the thread's context type loader and
         * its default options.
         */
        public static com.evbevex.fisheye.config1.ContentType newInstance() {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        /**
         * Passing null for options gives the same result as the no-argument newInstance.
         */
        public static com.evbevex.fisheye.config1.ContentType newInstance( XmlOptions options ) {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.ContentType parse( java.lang.String xmlAsString )
            throws XmlException
        {
          // Parses the whole string as XML of this type. Malformed input is reported as an
          // XmlException.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( java.lang.String xmlAsString, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.ContentType parse( java.io.File file )
            throws XmlException, java.io.IOException
        {
          // Reads and parses the file. Read failures are reported as an IOException, and parse
          // failures as an XmlException.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( java.io.File file, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.ContentType parse( java.net.URL u )
            throws XmlException, java.io.IOException
        {
          // Loads the document from the URL, so network or access errors are reported as an
          // IOException.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( java.net.URL u, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.ContentType parse( java.io.InputStream is )
            throws XmlException, java.io.IOException
        {
          // Parses bytes from the stream. The stream is supplied by the caller.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( java.io.InputStream is, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.ContentType parse( java.io.Reader r )
            throws XmlException, java.io.IOException
        {
          // Takes characters instead of bytes, so decoding the text is left to the Reader.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( java.io.Reader r, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param sr a streaming xml reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.ContentType parse( javax.xml.stream.XMLStreamReader sr )
            throws XmlException
        {
          // Builds the value from events read off a StAX reader.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( javax.xml.stream.XMLStreamReader sr, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param node a DOM Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.ContentType parse( org.w3c.dom.Node node )
            throws XmlException
        {
          // Builds the value from an existing DOM node instead of from text.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( org.w3c.dom.Node node, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.ContentType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Uses the XMLBeans stream type rather than StAX, which is why it can also throw that
          // type's XMLStreamException.
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.ContentType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return (com.evbevex.fisheye.config1.ContentType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Returns a wrapper around the stream that checks the events read through it against
          // type. No object of this interface is built here.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.ContentType.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.ContentType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
