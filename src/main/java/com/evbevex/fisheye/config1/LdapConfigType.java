package com.evbevex.fisheye.config1;

/**
 * XmlBeans schema type holding the LDAP configuration.
 */
public interface LdapConfigType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolves this interface's schema type from the type system on the same class loader that
     * loaded the interface. The system name and the handle must match the compiled schema
     * resources packaged with it, or class initialisation fails and every use of this interface
     * fails with it.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(LdapConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("ldapconfigtype35d2type");
    
    /**
     * Gets the "url" attribute
     */
    java.lang.String getUrl();
    
    /**
     * Gets (as xml) the "url" attribute
     */
    org.apache.xmlbeans.XmlString xgetUrl();
    
    /**
     * Sets the "url" attribute
     */
    void setUrl(java.lang.String url);
    
    /**
     * Sets (as xml) the "url" attribute
     */
    void xsetUrl(org.apache.xmlbeans.XmlString url);
    
    /**
     * Gets the "base-dn" attribute
     */
    java.lang.String getBaseDn();
    
    /**
     * Gets (as xml) the "base-dn" attribute
     */
    org.apache.xmlbeans.XmlString xgetBaseDn();
    
    /**
     * Sets the "base-dn" attribute
     */
    void setBaseDn(java.lang.String baseDn);
    
    /**
     * Sets (as xml) the "base-dn" attribute
     */
    void xsetBaseDn(org.apache.xmlbeans.XmlString baseDn);
    
    /**
     * Gets the "uid-attr" attribute
     */
    java.lang.String getUidAttr();
    
    /**
     * Gets (as xml) the "uid-attr" attribute
     */
    org.apache.xmlbeans.XmlString xgetUidAttr();
    
    /**
     * Sets the "uid-attr" attribute
     */
    void setUidAttr(java.lang.String uidAttr);
    
    /**
     * Sets (as xml) the "uid-attr" attribute
     */
    void xsetUidAttr(org.apache.xmlbeans.XmlString uidAttr);
    
    /**
     * Gets the "email-attr" attribute
     */
    java.lang.String getEmailAttr();
    
    /**
     * Gets (as xml) the "email-attr" attribute
     */
    org.apache.xmlbeans.XmlString xgetEmailAttr();
    
    /**
     * True if has "email-attr" attribute
     */
    boolean isSetEmailAttr();
    
    /**
     * Sets the "email-attr" attribute
     */
    void setEmailAttr(java.lang.String emailAttr);
    
    /**
     * Sets (as xml) the "email-attr" attribute
     */
    void xsetEmailAttr(org.apache.xmlbeans.XmlString emailAttr);
    
    /**
     * Unsets the "email-attr" attribute
     */
    void unsetEmailAttr();
    
    /**
     * Gets the "displayname-attr" attribute
     */
    java.lang.String getDisplaynameAttr();
    
    /**
     * Gets (as xml) the "displayname-attr" attribute
     */
    org.apache.xmlbeans.XmlString xgetDisplaynameAttr();
    
    /**
     * True if has "displayname-attr" attribute
     */
    boolean isSetDisplaynameAttr();
    
    /**
     * Sets the "displayname-attr" attribute
     */
    void setDisplaynameAttr(java.lang.String displaynameAttr);
    
    /**
     * Sets (as xml) the "displayname-attr" attribute
     */
    void xsetDisplaynameAttr(org.apache.xmlbeans.XmlString displaynameAttr);
    
    /**
     * Unsets the "displayname-attr" attribute
     */
    void unsetDisplaynameAttr();
    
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
     * Gets the "initial-dn" attribute
     */
    java.lang.String getInitialDn();
    
    /**
     * Gets (as xml) the "initial-dn" attribute
     */
    org.apache.xmlbeans.XmlString xgetInitialDn();
    
    /**
     * True if has "initial-dn" attribute
     */
    boolean isSetInitialDn();
    
    /**
     * Sets the "initial-dn" attribute
     */
    void setInitialDn(java.lang.String initialDn);
    
    /**
     * Sets (as xml) the "initial-dn" attribute
     */
    void xsetInitialDn(org.apache.xmlbeans.XmlString initialDn);
    
    /**
     * Unsets the "initial-dn" attribute
     */
    void unsetInitialDn();
    
    /**
     * Gets the "initial-secret" attribute
     */
    java.lang.String getInitialSecret();
    
    /**
     * Gets (as xml) the "initial-secret" attribute
     */
    org.apache.xmlbeans.XmlString xgetInitialSecret();
    
    /**
     * True if has "initial-secret" attribute
     */
    boolean isSetInitialSecret();
    
    /**
     * Sets the "initial-secret" attribute
     */
    void setInitialSecret(java.lang.String initialSecret);
    
    /**
     * Sets (as xml) the "initial-secret" attribute
     */
    void xsetInitialSecret(org.apache.xmlbeans.XmlString initialSecret);
    
    /**
     * Unsets the "initial-secret" attribute
     */
    void unsetInitialSecret();
    
    /**
     * Gets the "auto-add" attribute
     */
    boolean getAutoAdd();
    
    /**
     * Gets (as xml) the "auto-add" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetAutoAdd();
    
    /**
     * Sets the "auto-add" attribute
     */
    void setAutoAdd(boolean autoAdd);
    
    /**
     * Sets (as xml) the "auto-add" attribute
     */
    void xsetAutoAdd(org.apache.xmlbeans.XmlBoolean autoAdd);
    
    /**
     * Gets the "positive-cache-ttl" attribute
     */
    java.lang.String getPositiveCacheTtl();
    
    /**
     * Gets (as xml) the "positive-cache-ttl" attribute
     */
    org.apache.xmlbeans.XmlString xgetPositiveCacheTtl();
    
    /**
     * Sets the "positive-cache-ttl" attribute
     */
    void setPositiveCacheTtl(java.lang.String positiveCacheTtl);
    
    /**
     * Sets (as xml) the "positive-cache-ttl" attribute
     */
    void xsetPositiveCacheTtl(org.apache.xmlbeans.XmlString positiveCacheTtl);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty, unattached instance with default options. It goes through the context
         * type loader, not the class loader used for `type`, so the thread context class loader
         * must also be able to see the compiled schema.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType newInstance() {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * Same as newInstance(), but with caller-supplied options. Passing null behaves like the
         * no-argument form, which passes null itself.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.lang.String xmlAsString ) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as this type with default options. Parsing checks
          // well-formedness, not full schema rules. A value that violates the schema can still
          // load, so call validate() when the content matters.
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * Parses a string with caller options, for example to set the document type or a load-time
         * substitution. Malformed XML raises XmlException rather than returning null.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.io.File file ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads and parses the file. A read failure is reported as IOException and bad XML as
          // XmlException, so callers must handle both.
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * File parse with options. Only the XmlOptions given here affect this call; nothing is
         * kept for later parses.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.io.File file, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.net.URL u ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Parses the content fetched from the URL. The fetch happens inside this call, so
          // network or access errors surface here as IOException.
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * URL parse with options; it behaves the same as the no-option form apart from the
         * options.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /**
         * Parses the whole stream. The stream is not closed here, so the caller keeps ownership of
         * it and must close it.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.io.InputStream is ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * Stream parse with options. Encoding comes from the XML declaration unless the options
         * override it.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /**
         * Parses character data from the reader. Encoding is already decoded by the reader; the
         * caller still owns and closes it.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.io.Reader r ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * Reader parse with options, with the same ownership rule as the no-option form.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /**
         * Parses from a StAX reader positioned by the caller. It consumes events from the current
         * position, so the reader's position before the call decides what becomes this object.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( javax.xml.stream.XMLStreamReader sr ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * StAX parse with options.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /**
         * Builds an instance from an existing DOM node. The node is read, and the result is a
         * separate XmlBeans store rather than a live view of the DOM.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( org.w3c.dom.Node node ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * DOM parse with options.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /**
         * Parses from the older XMLInputStream API, which is kept for callers that still produce
         * that stream type.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * XMLInputStream parse with options.
         */
        public static com.evbevex.fisheye.config1.LdapConfigType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LdapConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /**
         * Wraps the stream so that events are checked against this type as they are read. Errors
         * surface while the wrapper is consumed, not when it is created.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LdapConfigType.type, null );
        }
        
        /**
         * Validating wrapper with options, for example an error listener to collect the problems.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LdapConfigType.type, options );
        }
        
        /**
         * Holds only static helpers; the private constructor keeps it from being instantiated.
         */
        private Factory() { } // No instance of this class allowed
    }
}
