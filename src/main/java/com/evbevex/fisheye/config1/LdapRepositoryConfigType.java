/*
 * Declares an XmlBeans view of an element with a "filter" string attribute and a "match-type"
 * attribute whose values use the nested MatchType string type. The outer interface and MatchType
 * each resolve their own SchemaType once, and every Factory method hands that SchemaType, the
 * input and the options to the thread's context type loader, then casts the result back to the
 * interface. Callers get instances only through a Factory and then read or write attributes either
 * as Java strings or as XmlString or MatchType values. Only match-type has isSet and unset
 * methods, so filter cannot be tested for presence or removed through this interface.
 */
package com.evbevex.fisheye.config1;

/**
 * XmlBeans schema type holding the LDAP settings of a repository.
 */
public interface LdapRepositoryConfigType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved when the interface is initialized: the type system is looked up by name through the
     * class loader that loaded this interface, and the handle selects this element's type from it.
     * An exception thrown here fails initialization of the interface, and every Factory call below
     * then fails with it, because each one passes this value to the loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(LdapRepositoryConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("ldaprepositoryconfigtype5ba8type");
    
    /**
     * Gets the "filter" attribute
     */
    java.lang.String getFilter();
    
    /**
     * Gets (as xml) the "filter" attribute
     */
    org.apache.xmlbeans.XmlString xgetFilter();
    
    /**
     * Sets the "filter" attribute
     */
    void setFilter(java.lang.String filter);
    
    /**
     * Sets (as xml) the "filter" attribute
     */
    void xsetFilter(org.apache.xmlbeans.XmlString filter);
    
    /**
     * Gets the "match-type" attribute
     */
    java.lang.String getMatchType();
    
    /**
     * Gets (as xml) the "match-type" attribute
     */
    com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType xgetMatchType();
    
    /**
     * True if has "match-type" attribute
     */
    boolean isSetMatchType();
    
    /**
     * Sets the "match-type" attribute
     */
    void setMatchType(java.lang.String matchType);
    
    /**
     * Sets (as xml) the "match-type" attribute
     */
    void xsetMatchType(com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType matchType);
    
    /**
     * Unsets the "match-type" attribute
     */
    void unsetMatchType();
    
    /**
     * Schema type of the "match-type" attribute.
     */
    public interface MatchType extends org.apache.xmlbeans.XmlString
    {
        /**
         * Resolved the same way as the outer type but with its own handle, so MatchType values
         * carry a SchemaType distinct from plain XmlString; xgetMatchType returns this type and
         * xsetMatchType accepts it.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(MatchType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("matchtypeba8aattrtype");
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Builds the value straight from a Java object through SchemaType.newValue, with no
             * XML text to parse; for example, a String argument gives a MatchType holding that
             * text, which can then be passed to xsetMatchType. SchemaType.newValue, not this
             * method, decides which objects it accepts.
             */
            public static com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType newValue(java.lang.Object obj) {
              return (com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType) type.newValue( obj ); }
            
            /**
             * Creates an empty MatchType through the context type loader, with null options
             * meaning the loader's defaults; the caller fills in the text afterwards.
             */
            public static com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType newInstance() {
              return (com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType.type, null ); }
            
            /**
             * Same path as the no-argument form except that the caller's options reach the loader;
             * passing null gives exactly the call above.
             */
            public static com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LdapRepositoryConfigType.MatchType.type, options ); }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty instance of this type through the thread's context type loader. Passing
         * null for the options selects the loader's defaults, and the result is cast to this
         * interface.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType newInstance() {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        /**
         * Identical to the no-argument newInstance except that the caller's options are forwarded,
         * so passing null here behaves the same as that form.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.lang.String xmlAsString ) throws org.apache.xmlbeans.XmlException {
          // Treats the whole string as an XML document and binds it to this type; malformed text
          // ends in XmlException and nothing is returned.
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.io.File file ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the document from the file, so failures split into IOException for reading and
          // XmlException for the XML content.
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.io.File file, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /**
         * Fetches the document from the URL; network or access errors surface as IOException, bad
         * XML as XmlException.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.net.URL u ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /**
         * The stream goes to the loader unchanged, and this method never closes it, so the caller
         * still owns the stream and must close it.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.io.InputStream is ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /**
         * Same as the InputStream form, but characters arrive already decoded, so the reader's
         * decoding rather than the document's declared encoding governs the text.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.io.Reader r ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /**
         * Reads XML events from a StAX reader the caller has already opened; only XmlException is
         * declared, because this method performs no I/O of its own.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( javax.xml.stream.XMLStreamReader sr ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /**
         * Binds content from an in-memory DOM node instead of text, so no IOException can arise.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( org.w3c.dom.Node node ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /**
         * Takes the older XmlBeans streaming interface; errors raised by the stream itself come
         * out as XMLStreamException, separate from XmlException.
         */
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LdapRepositoryConfigType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LdapRepositoryConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        /**
         * Wraps the given stream so that events read through the returned stream are checked
         * against this type; unlike parse, it builds no instance.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, null );
        }
        
        /**
         * Same as the one-argument wrapper, with the caller's options forwarded to the loader.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LdapRepositoryConfigType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
