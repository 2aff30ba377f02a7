/*
 * Models, as an XMLBeans interface, a username setting that holds one boolean force-lowercase
 * flag. The flag can be read and written as a Java boolean through getForceLowercase and
 * setForceLowercase, or as an XmlBoolean through the xget and xset forms. The static type field
 * ties the interface to one SchemaType from a named schema type system. The nested Factory passes
 * that SchemaType on every call to the loader returned by XmlBeans.getContextTypeLoader. Its
 * creators and parsers come in pairs, one passing null options so the loader's defaults apply and
 * one forwarding the caller's XmlOptions, and each result is cast to UsernameType.
 */
package com.evbevex.fisheye.config1;

/**
 * XMLBeans type for username handling settings.
 * Java type: com.evbevex.fisheye.config1.UsernameType
 */
public interface UsernameType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Computed during interface initialization by loading the named type system from this
     * interface's class loader and resolving this type's handle within it; every Factory method
     * below then shares this one object.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(UsernameType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("usernametypefa65type");
    
    /**
     * Gets the force lowercase value
     */
    boolean getForceLowercase();
    
    /**
     * Gets (as xml) the force lowercase value
     */
    org.apache.xmlbeans.XmlBoolean xgetForceLowercase();
    
    /**
     * Sets the force lowercase value
     */
    void setForceLowercase(boolean forceLowercase);
    
    /**
     * Sets (as xml) the force lowercase value
     */
    void xsetForceLowercase(org.apache.xmlbeans.XmlBoolean forceLowercase);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty instance bound to this type through the context type loader, with
         * default options.
         */
        public static com.evbevex.fisheye.config1.UsernameType newInstance() {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        /**
         * Passes the caller's XmlOptions through; null behaves like the no-argument form.
         */
        public static com.evbevex.fisheye.config1.UsernameType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the string as this type with default options; the loader's result is cast to
          // UsernameType.
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        /**
         * Otherwise identical to the string parse above, except that the caller's options are
         * passed on.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads and parses the file; IOException covers reading it and XmlException covers
          // parsing it.
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        /**
         * Passes the caller's options to the loader.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Retrieves the document from the URL and parses it, so retrieval failures come back as
         * IOException.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        /**
         * Forwards the caller's options to the loader.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Parses from bytes and leaves the XML parser to choose the character encoding, unlike the
         * Reader form, which receives characters.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UsernameType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Parses characters that the caller's Reader has already decoded, so an encoding declared
         * inside the XML does not decide decoding.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UsernameType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Reads from an open StAX XMLStreamReader; this pair declares only XmlException.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UsernameType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Reads from an existing DOM node, so a caller holding a DOM tree need not turn it back
         * into text first.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UsernameType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Takes XMLBeans' own XMLInputStream rather than StAX, and so may also throw that
         * package's XMLStreamException.
         */
        public static com.evbevex.fisheye.config1.UsernameType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UsernameType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.UsernameType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Builds no UsernameType; the loader wraps the given stream in one that validates its
         * events against this type.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.UsernameType.type, null );
        }
        
        /**
         * Returns the validating wrapper, using the caller's options instead of null.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.UsernameType.type, options );
        }
        
        /**
         * Private and empty, so Factory is never instantiated and acts only as a holder for static
         * methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
