/*
 * Models, as an XMLBeans interface, a username and password pair. Each value can be read and
 * written either as a plain String or as an XmlString through the get/set and xget/xset accessors.
 * The password is optional: isSetPassword reports whether it is present and unsetPassword removes
 * it, while the username has no such pair in this interface. The static type field binds the
 * interface to one SchemaType, and every method of the nested Factory passes that SchemaType to
 * the context type loader, so each instance it creates or parses carries this type. Each Factory
 * operation has one overload that passes null options and one that forwards the caller's
 * XmlOptions.
 */
package com.evbevex.fisheye.config1;

/**
 * XMLBeans type for username/password authentication settings.
 * Java type: com.evbevex.fisheye.config1.UserPassAuthType
 */
public interface UserPassAuthType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is initialized: the named type system is loaded through
     * this interface's class loader and this type is found by its handle; every Factory call below
     * passes this SchemaType to the loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(UserPassAuthType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("userpassauthtype3cb7type");
    
    /**
     * Gets the username value
     */
    java.lang.String getUsername();
    
    /**
     * Gets (as xml) the username value
     */
    org.apache.xmlbeans.XmlString xgetUsername();
    
    /**
     * Sets the username value
     */
    void setUsername(java.lang.String username);
    
    /**
     * Sets (as xml) the username value
     */
    void xsetUsername(org.apache.xmlbeans.XmlString username);
    
    /**
     * Gets the password value
     */
    java.lang.String getPassword();
    
    /**
     * Gets (as xml) the password value
     */
    org.apache.xmlbeans.XmlString xgetPassword();
    
    /**
     * True if the password is set
     */
    boolean isSetPassword();
    
    /**
     * Sets the password value
     */
    void setPassword(java.lang.String password);
    
    /**
     * Sets (as xml) the password value
     */
    void xsetPassword(org.apache.xmlbeans.XmlString password);
    
    /**
     * Unsets the password value
     */
    void unsetPassword();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Returns a new instance of this type with default options, created through the type
         * loader for the current thread's context class loader.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType newInstance() {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        /**
         * Creates the instance the same way, but passes the given XmlOptions to the loader
         * unchanged instead of null.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the string against this schema type with default options and casts the result
          // to this interface.
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        /**
         * Differs from the overload above only in the options argument.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the file and parses it against this type; file access problems surface as
          // IOException, and parse problems surface as XmlException.
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        /**
         * Passes the caller's options through unchanged.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Fetches the document from the URL before parsing, so access failures surface as
         * IOException and parse failures as XmlException.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        /**
         * Passes the caller's options through unchanged.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Parses from a byte stream and lets the XML parser work out the character encoding,
         * unlike the Reader overloads, which receive characters that are already decoded.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        /**
         * Passing null here matches the one-argument InputStream form.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Parses characters already decoded by the caller's Reader, so an encoding declared in the
         * XML is not used to decode them.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Takes an open StAX XMLStreamReader; this pair declares only XmlException, with no
         * IOException.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Parses from a DOM node, which spares a caller who already holds a DOM tree the step of
         * turning it back into text.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Uses XMLBeans' own XMLInputStream rather than StAX, so this pair may also throw that
         * package's XMLStreamException.
         */
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.UserPassAuthType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.UserPassAuthType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Creates no UserPassAuthType; it returns the given XMLInputStream wrapped by the loader
         * so that its events are validated against this type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.UserPassAuthType.type, null );
        }
        
        /**
         * Returns the validating wrapper, with the caller's options passed in place of null.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.UserPassAuthType.type, options );
        }
        
        /**
         * Private, so Factory is never instantiated and is used only through its static methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
