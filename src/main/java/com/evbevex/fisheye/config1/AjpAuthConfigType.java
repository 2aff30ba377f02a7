/*
 * Gives typed access to an XML element with two attributes, a boolean autoAdd and a string
 * positiveCacheTtl, bound to one schema type in an XMLBeans type system. The plain accessors use
 * Java values, and the x-prefixed ones use schema-typed XML values. Neither attribute has isSet or
 * unset methods. Factory creates empty instances or parses one from text, files, URLs, streams,
 * readers, StAX readers, DOM nodes or XMLInputStream, always through the context type loader. Each
 * Factory method passes this interface's type so the loader knows what result is expected.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML ajpauthconfigtype.
 *
 * This is a complex type.
 */
public interface AjpAuthConfigType extends XmlObject
{
    /**
     * Resolved once, at interface initialisation, through this interface's class loader. Every
     * Factory method depends on this handle resolving.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(AjpAuthConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("ajpauthconfigtype58fctype");
    
    /**
     * Gets the "autoAdd" attribute
     */
    boolean getAutoAdd();
    
    /**
     * Gets (as xml) the "autoAdd" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetAutoAdd();
    
    /**
     * Sets the "autoAdd" attribute
     */
    void setAutoAdd(boolean autoAdd);
    
    /**
     * Sets (as xml) the "autoAdd" attribute
     */
    void xsetAutoAdd(org.apache.xmlbeans.XmlBoolean autoAdd);
    
    /**
     * Gets the "positiveCacheTtl" attribute
     */
    java.lang.String getPositiveCacheTtl();
    
    /**
     * Gets (as xml) the "positiveCacheTtl" attribute
     */
    org.apache.xmlbeans.XmlString xgetPositiveCacheTtl();
    
    /**
     * Sets the "positiveCacheTtl" attribute
     */
    void setPositiveCacheTtl(java.lang.String positiveCacheTtl);
    
    /**
     * Sets (as xml) the "positiveCacheTtl" attribute
     */
    void xsetPositiveCacheTtl(org.apache.xmlbeans.XmlString positiveCacheTtl);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static com.evbevex.fisheye.config1.AjpAuthConfigType newInstance() {
          // Returns a new, empty instance of this type using default options, since null is
          // passed.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType newInstance(XmlOptions options) {
          // Empty instance created with the caller's options.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses XML text held in memory; malformed text throws XmlException, and the result is
          // cast to this interface.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // String form with options passed to the parser.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Loads the document from the file, throwing IOException for read errors and
          // XmlException for parse errors.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // File form with caller-supplied options.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Opens and reads the URL, so connection or access failures come back as IOException.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // URL form with options passed through to the loader.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Parses raw bytes from the caller's stream, leaving encoding detection to the XML
          // parser.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Byte-stream form with caller-supplied options.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Parses already-decoded characters from a reader.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reader form with options passed through to the loader.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @param sr the XMLStreamReader to use as the source of events for the parser */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Builds the instance from StAX events, beginning at the reader's current position.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // StAX form with caller-supplied options.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the instance from an in-memory DOM node, with no I/O involved.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // DOM form with options passed through to the loader.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Older XMLInputStream entry point, kept for callers of that streaming API.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.AjpAuthConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Older streaming entry point with options.
          return (com.evbevex.fisheye.config1.AjpAuthConfigType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream over xis whose events are checked against this type while being read;
          // no instance is built.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.AjpAuthConfigType.type, null );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Validating-stream form with options passed through to the loader.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.AjpAuthConfigType.type, options );
        }
        
        /**
         * The private constructor keeps Factory static-only.
         */
        private Factory() { } // No instance of this class allowed
    }
}
