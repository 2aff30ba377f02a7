/*
 * Describes, as an XMLBeans interface, a configuration element that holds one boolean enabled
 * value. The value can be read and written as a Java boolean through getEnabled and setEnabled, or
 * as an XmlBoolean through the xget and xset forms. The static type field resolves the matching
 * SchemaType once, and the nested Factory hands that same SchemaType to the context type loader on
 * every call, so each instance it creates or parses is bound to this type. Each Factory operation
 * comes in a pair: one overload passes null options so the loader's defaults apply, and the other
 * forwards the caller's XmlOptions.
 */
package com.evbevex.fisheye.config1;

/**
 * XMLBeans type for the text indexer configuration.
 * Java type: com.evbevex.fisheye.config1.TextIndexerType
 */
public interface TextIndexerType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Loads the named schema type system through this interface's own class loader, then resolves
     * this type by its handle; the cast result is shared by every Factory method below, so the
     * schema resources must be reachable from that class loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(TextIndexerType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("textindexertype115btype");
    
    /**
     * Gets the enabled value
     */
    boolean getEnabled();
    
    /**
     * Gets (as xml) the enabled value
     */
    org.apache.xmlbeans.XmlBoolean xgetEnabled();
    
    /**
     * Sets the enabled value
     */
    void setEnabled(boolean enabled);
    
    /**
     * Sets (as xml) the enabled value
     */
    void xsetEnabled(org.apache.xmlbeans.XmlBoolean enabled);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty instance bound to this type through the loader that
         * XmlBeans.getContextTypeLoader returns for the current thread's context class loader;
         * null options mean the loader's defaults apply.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType newInstance() {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        /**
         * Forwards the caller's XmlOptions unchanged; calling it with null does the same as the
         * no-argument form, which passes null itself.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses XML held in a string against this type with default options; failures are
          // reported through the declared XmlException, and the result is cast to this interface.
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        /**
         * The two string overloads differ only in whether null or the given XmlOptions reach the
         * loader.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the file and parses it against this type; besides XmlException it declares
          // IOException, since reading the file can fail before any XML is parsed.
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Loads the document from the URL, so it can fail with IOException while fetching as well
         * as with XmlException while parsing.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Parses raw bytes, leaving character decoding to the XML parser, whereas the Reader
         * overloads take characters the caller has already decoded.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Parses characters that the Reader has already decoded, so an encoding named in an XML
         * declaration does not decide decoding here.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TextIndexerType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Builds the instance from a StAX XMLStreamReader that the caller has opened; this
         * overload and its options twin declare only XmlException, not IOException.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TextIndexerType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Builds the instance from an existing DOM node, so a caller holding a parsed DOM tree
         * need not serialize it to text first.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TextIndexerType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Reads from XMLBeans' own XMLInputStream interface rather than StAX, which is why this
         * pair also declares that package's XMLStreamException.
         */
        public static com.evbevex.fisheye.config1.TextIndexerType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TextIndexerType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.TextIndexerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Does not create an instance: it asks the loader to wrap the given XMLInputStream in one
         * that validates its events against this type.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.TextIndexerType.type, null );
        }
        
        /**
         * Returns the same validating wrapper, with the caller's XmlOptions passed through in
         * place of null.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.TextIndexerType.type, options );
        }
        
        /**
         * Private and empty so Factory can never be instantiated; it serves only as a holder for
         * the static creators and parsers.
         */
        private Factory() { } // No instance of this class allowed
    }
}
