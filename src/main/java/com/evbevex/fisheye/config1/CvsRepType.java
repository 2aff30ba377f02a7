/*
 * XML Type:  cvsRepType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.CvsRepType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1;


/**
 * An XML cvsRepType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public interface CvsRepType extends com.evbevex.fisheye.config1.RepositorySystemType
{
    /**
     * Resolved once, when the interface is initialised, from the compiled schema type system named
     * here and looked up through this interface's own class loader. Every Factory method below
     * passes this value, so the system name and handle must stay in step with the compiled schema
     * resources on the class path. Of the three members, only "dir" has no isSet or unset
     * accessor, so it is the one treated as required; "updater" and "charset" may be absent.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(CvsRepType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("cvsreptype826ctype");
    
    /**
     * Gets the "updater" element
     */
    com.evbevex.fisheye.config1.CvsUpdaterType getUpdater();
    
    /**
     * True if has "updater" element
     */
    boolean isSetUpdater();
    
    /**
     * Sets the "updater" element
     */
    void setUpdater(com.evbevex.fisheye.config1.CvsUpdaterType updater);
    
    /**
     * Appends and returns a new empty "updater" element
     */
    com.evbevex.fisheye.config1.CvsUpdaterType addNewUpdater();
    
    /**
     * Unsets the "updater" element
     */
    void unsetUpdater();
    
    /**
     * Gets the "dir" attribute
     */
    java.lang.String getDir();
    
    /**
     * Gets (as xml) the "dir" attribute
     */
    org.apache.xmlbeans.XmlString xgetDir();
    
    /**
     * Sets the "dir" attribute
     */
    void setDir(java.lang.String dir);
    
    /**
     * Sets (as xml) the "dir" attribute
     */
    void xsetDir(org.apache.xmlbeans.XmlString dir);
    
    /**
     * Gets the "charset" attribute
     */
    java.lang.String getCharset();
    
    /**
     * Gets (as xml) the "charset" attribute
     */
    org.apache.xmlbeans.XmlString xgetCharset();
    
    /**
     * True if has "charset" attribute
     */
    boolean isSetCharset();
    
    /**
     * Sets the "charset" attribute
     */
    void setCharset(java.lang.String charset);
    
    /**
     * Sets (as xml) the "charset" attribute
     */
    void xsetCharset(org.apache.xmlbeans.XmlString charset);
    
    /**
     * Unsets the "charset" attribute
     */
    void unsetCharset();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty cvsRepType through the current thread's context type loader, not the
         * class loader used to resolve type above. Passing null options means the library defaults
         * apply.
         */
        public static com.evbevex.fisheye.config1.CvsRepType newInstance() {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
        
        /**
         * Same as the no-argument form, with options controlling how the new instance is created.
         */
        public static com.evbevex.fisheye.config1.CvsRepType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as a cvsRepType. Malformed markup surfaces as XmlException,
          // and the cast relies on the loader returning an instance of type.
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reading the file can fail with IOException, separate from the XmlException raised for
          // bad markup.
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options ); }
        
        /**
         * The document is read from the URL, so access or transfer failures arrive as IOException.
         */
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options ); }
        
        /**
         * The parser decodes raw bytes itself, so the document's own encoding declaration applies.
         * The Reader overload takes characters that are already decoded instead.
         */
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options ); }
        
        /**
         * Only XmlException is declared here, so failures while pulling events cannot surface as
         * IOException.
         */
        public static com.evbevex.fisheye.config1.CvsRepType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null ); }
        
        public static com.evbevex.fisheye.config1.CvsRepType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.CvsRepType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Deprecated overloads for the older XMLInputStream API. They target the same type as
          // every other overload.
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.CvsRepType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.CvsRepType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream that checks events against type as they are read, rather than
          // building an object.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options ); }
        
        /**
         * Private, so Factory is only a holder for static methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
