/*
 * Describes an XML record for the current application: a text id and two binary keys, one public
 * and one private. Static methods create or read such a record. The keys are handled as raw byte
 * arrays by the plain accessors and as XmlBase64Binary by the x-prefixed ones, so the base64 text
 * form appears only at the XML level. None of the three fields has isSet or unset calls here, so
 * callers can read and overwrite them but cannot remove them or test whether they exist. Every
 * Factory method passes the type field to the XMLBeans context type loader and casts the result
 * back to this interface.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface CurrentApplicationType extends XmlObject
{
    /**
     * Looked up once, when the interface is initialized, as a handle in the named type system
     * through this interface's class loader. Each Factory method relies on it to tell the loader
     * what to build. If the lookup throws, initializing the interface fails.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader( CurrentApplicationType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28" ).resolveHandle("currentapplicationtypea1c4type");
    
    /**
     * Gives the id as Java text. This interface gives no way to test whether the id element exists
     * before reading it.
     */
    java.lang.String getId();

    /**
     * Same id typed as XmlString, for XML-level work.
     */
    org.apache.xmlbeans.XmlString xgetId();

    /**
     * Overwrites the id. The field cannot be removed through this interface.
     */
    void setId( java.lang.String id );

    void xsetId( org.apache.xmlbeans.XmlString id );

    /**
     * Gives the public key as bytes decoded from the base64Binary content.
     */
    byte[] getPublicKey();

    /**
     * Gives the key in its XmlBase64Binary form rather than as decoded bytes.
     */
    org.apache.xmlbeans.XmlBase64Binary xgetPublicKey();

    /**
     * The bytes are stored as base64Binary content of the element.
     */
    void setPublicKey( byte[] publicKey );

    void xsetPublicKey( org.apache.xmlbeans.XmlBase64Binary publicKey );

    /**
     * Gives the private key as decoded bytes, in the same way getPublicKey does.
     */
    byte[] getPrivateKey();

    /**
     * XmlBase64Binary form of the private key.
     */
    org.apache.xmlbeans.XmlBase64Binary xgetPrivateKey();

    /**
     * Overwrites the private key. Like the other fields, it has no unset.
     */
    void setPrivateKey( byte[] privateKey );

    /**
     * Takes the key from an existing XmlBase64Binary value rather than from raw bytes.
     */
    void xsetPrivateKey( org.apache.xmlbeans.XmlBase64Binary privateKey );

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Creates a record with no fields filled in, using the thread's context type loader and
         * its default options.
         */
        public static com.evbevex.fisheye.config1.CurrentApplicationType newInstance() {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        /**
         * A null options value gives the same result as the no-argument newInstance.
         */
        public static com.evbevex.fisheye.config1.CurrentApplicationType newInstance( XmlOptions options ) {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.lang.String xmlAsString )
            throws XmlException
        {
          // Parses the whole string as XML of this type. Errors are reported as an XmlException.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.lang.String xmlAsString, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.io.File file )
            throws XmlException, java.io.IOException
        {
          // Reading the file can also fail with an IOException.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.io.File file, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.net.URL u )
            throws XmlException, java.io.IOException
        {
          // Loads the document from the URL. Access failures are reported as an IOException.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.net.URL u, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.io.InputStream is )
            throws XmlException, java.io.IOException
        {
          // Parses the bytes supplied by the caller's stream.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.io.InputStream is, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.io.Reader r )
            throws XmlException, java.io.IOException
        {
          // Takes characters instead of bytes, so decoding is left to the Reader.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( java.io.Reader r, XmlOptions options )
            throws XmlException, java.io.IOException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param sr a streaming xml reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( javax.xml.stream.XMLStreamReader sr )
            throws XmlException
        {
          // Builds the record from StAX events.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( javax.xml.stream.XMLStreamReader sr, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param node a DOM Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( org.w3c.dom.Node node )
            throws XmlException
        {
          // Builds the record from an existing DOM node.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( org.w3c.dom.Node node, XmlOptions options )
            throws XmlException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Accepts the XMLBeans stream type, which adds its own XMLStreamException.
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.CurrentApplicationType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          return (com.evbevex.fisheye.config1.CurrentApplicationType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Wraps the stream so events read through it are validated against type. No record
          // object is created here.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.CurrentApplicationType.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options )
            throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
          // Same as the one-argument form, with XmlOptions passed to the loader.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.CurrentApplicationType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
