/*
 * Declares an XmlBeans view of an element with a "syntaxdef" string attribute and an optional
 * "description" string attribute, together with a Factory that creates or parses such elements.
 * The type field uses the same type-system name as LdapRepositoryConfigType, and each Factory
 * method passes it, along with the input and any options, to the thread's context type loader
 * before casting the result to this interface. Only description has isSet and unset, so syntaxdef
 * can be read and replaced through this interface but never tested for presence or removed.
 */
package com.evbevex.fisheye.config1;

/**
 * XmlBeans schema type holding an advanced linker definition.
 */
public interface LinkerAdvancedType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Computed once, when the interface is initialized, from the type system found through this
     * interface's class loader. If that lookup throws, the interface fails to initialize and none
     * of the Factory methods below can run.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(LinkerAdvancedType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("linkeradvancedtype14b2type");
    
    /**
     * Gets the "syntaxdef" attribute
     */
    java.lang.String getSyntaxdef();
    
    /**
     * Gets (as xml) the "syntaxdef" attribute
     */
    org.apache.xmlbeans.XmlString xgetSyntaxdef();
    
    /**
     * Sets the "syntaxdef" attribute
     */
    void setSyntaxdef(java.lang.String syntaxdef);
    
    /**
     * Sets (as xml) the "syntaxdef" attribute
     */
    void xsetSyntaxdef(org.apache.xmlbeans.XmlString syntaxdef);
    
    /**
     * Gets the "description" attribute
     */
    java.lang.String getDescription();
    
    /**
     * Gets (as xml) the "description" attribute
     */
    org.apache.xmlbeans.XmlString xgetDescription();
    
    /**
     * True if has "description" attribute
     */
    boolean isSetDescription();
    
    /**
     * Sets the "description" attribute
     */
    void setDescription(java.lang.String description);
    
    /**
     * Sets (as xml) the "description" attribute
     */
    void xsetDescription(org.apache.xmlbeans.XmlString description);
    
    /**
     * Unsets the "description" attribute
     */
    void unsetDescription();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Returns a fresh, empty instance bound to type; null options select the loader's
         * defaults, and attributes are set on the result afterwards.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType newInstance() {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        /**
         * Forwards the caller's options with the same type; a null argument makes this identical
         * to the no-argument newInstance.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.lang.String xmlAsString ) throws org.apache.xmlbeans.XmlException {
          // Parses the full string as an XML document of this type; malformed text throws
          // XmlException instead of returning a partial result.
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        /**
         * String parse with caller-supplied options; passing null matches the one-argument form.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.io.File file ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Loads the document from disk; an unreadable file gives IOException, bad XML gives
          // XmlException.
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        /**
         * File parse with caller options forwarded unchanged to the loader.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.io.File file, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /**
         * Fetches and parses the document at the URL, with connection errors reported as
         * IOException.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.net.URL u ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /**
         * The caller keeps ownership of the stream, since nothing here closes it after parsing.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.io.InputStream is ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /**
         * Reads characters already decoded by the Reader, so the reader's own decoding decides the
         * text rather than any encoding declared in the document.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.io.Reader r ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /**
         * Consumes events from a StAX reader the caller has already opened; no IOException is
         * declared because this method does no reading of its own.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( javax.xml.stream.XMLStreamReader sr ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /**
         * Builds the instance from an existing DOM node, so no text is read and only XmlException
         * can occur.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( org.w3c.dom.Node node ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /**
         * Accepts the older XmlBeans event stream, whose own failures come out as
         * XMLStreamException.
         */
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerAdvancedType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LinkerAdvancedType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        /**
         * Returns a stream that checks events against this type as they are read, without creating
         * an instance.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LinkerAdvancedType.type, null );
        }
        
        /**
         * Validating wrapper with caller options; null gives the same behavior as the one-argument
         * version above.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LinkerAdvancedType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
