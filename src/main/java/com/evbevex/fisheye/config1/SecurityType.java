/*
 * XML Type:  securityType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.SecurityType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1;


/**
 * An XML securityType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public interface SecurityType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Schema type for securityType, resolved from the same type system handle as the other config
     * types. Each child element (usernames, built-in, ldap, host-auth, ajp, crowd, custom) has an
     * isSet/unset pair, so any of them may be absent. allow-cru-anon also has isSet/unset, but
     * allow-anon does not, so allow-anon cannot be tested for presence or removed through this
     * interface.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(SecurityType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("securitytype08cftype");
    
    /**
     * Gets the "usernames" element
     */
    com.evbevex.fisheye.config1.UsernameType getUsernames();
    
    /**
     * True if has "usernames" element
     */
    boolean isSetUsernames();
    
    /**
     * Sets the "usernames" element
     */
    void setUsernames(com.evbevex.fisheye.config1.UsernameType usernames);
    
    /**
     * Appends and returns a new empty "usernames" element
     */
    com.evbevex.fisheye.config1.UsernameType addNewUsernames();
    
    /**
     * Unsets the "usernames" element
     */
    void unsetUsernames();
    
    /**
     * Gets the "built-in" element
     */
    com.evbevex.fisheye.config1.BuiltInConfigType getBuiltIn();
    
    /**
     * True if has "built-in" element
     */
    boolean isSetBuiltIn();
    
    /**
     * Sets the "built-in" element
     */
    void setBuiltIn(com.evbevex.fisheye.config1.BuiltInConfigType builtIn);
    
    /**
     * Appends and returns a new empty "built-in" element
     */
    com.evbevex.fisheye.config1.BuiltInConfigType addNewBuiltIn();
    
    /**
     * Unsets the "built-in" element
     */
    void unsetBuiltIn();
    
    /**
     * Gets the "ldap" element
     */
    com.evbevex.fisheye.config1.LdapConfigType getLdap();
    
    /**
     * True if has "ldap" element
     */
    boolean isSetLdap();
    
    /**
     * Sets the "ldap" element
     */
    void setLdap(com.evbevex.fisheye.config1.LdapConfigType ldap);
    
    /**
     * Appends and returns a new empty "ldap" element
     */
    com.evbevex.fisheye.config1.LdapConfigType addNewLdap();
    
    /**
     * Unsets the "ldap" element
     */
    void unsetLdap();
    
    /**
     * Gets the "host-auth" element
     */
    com.evbevex.fisheye.config1.HostauthConfigType getHostAuth();
    
    /**
     * True if has "host-auth" element
     */
    boolean isSetHostAuth();
    
    /**
     * Sets the "host-auth" element
     */
    void setHostAuth(com.evbevex.fisheye.config1.HostauthConfigType hostAuth);
    
    /**
     * Appends and returns a new empty "host-auth" element
     */
    com.evbevex.fisheye.config1.HostauthConfigType addNewHostAuth();
    
    /**
     * Unsets the "host-auth" element
     */
    void unsetHostAuth();
    
    /**
     * Gets the "ajp" element
     */
    com.evbevex.fisheye.config1.AjpAuthConfigType getAjp();
    
    /**
     * True if has "ajp" element
     */
    boolean isSetAjp();
    
    /**
     * Sets the "ajp" element
     */
    void setAjp(com.evbevex.fisheye.config1.AjpAuthConfigType ajp);
    
    /**
     * Appends and returns a new empty "ajp" element
     */
    com.evbevex.fisheye.config1.AjpAuthConfigType addNewAjp();
    
    /**
     * Unsets the "ajp" element
     */
    void unsetAjp();
    
    /**
     * Gets the "crowd" element
     */
    com.evbevex.fisheye.config1.CrowdAuthConfigType getCrowd();
    
    /**
     * True if has "crowd" element
     */
    boolean isSetCrowd();
    
    /**
     * Sets the "crowd" element
     */
    void setCrowd(com.evbevex.fisheye.config1.CrowdAuthConfigType crowd);
    
    /**
     * Appends and returns a new empty "crowd" element
     */
    com.evbevex.fisheye.config1.CrowdAuthConfigType addNewCrowd();
    
    /**
     * Unsets the "crowd" element
     */
    void unsetCrowd();
    
    /**
     * Gets the "custom" element
     */
    com.evbevex.fisheye.config1.CustomSecurityConfigType getCustom();
    
    /**
     * True if has "custom" element
     */
    boolean isSetCustom();
    
    /**
     * Sets the "custom" element
     */
    void setCustom(com.evbevex.fisheye.config1.CustomSecurityConfigType custom);
    
    /**
     * Appends and returns a new empty "custom" element
     */
    com.evbevex.fisheye.config1.CustomSecurityConfigType addNewCustom();
    
    /**
     * Unsets the "custom" element
     */
    void unsetCustom();
    
    /**
     * Gets the "allow-anon" attribute
     */
    boolean getAllowAnon();
    
    /**
     * Gets (as xml) the "allow-anon" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetAllowAnon();
    
    /**
     * Sets the "allow-anon" attribute
     */
    void setAllowAnon(boolean allowAnon);
    
    /**
     * Sets (as xml) the "allow-anon" attribute
     */
    void xsetAllowAnon(org.apache.xmlbeans.XmlBoolean allowAnon);
    
    /**
     * Gets the "allow-cru-anon" attribute
     */
    boolean getAllowCruAnon();
    
    /**
     * Gets (as xml) the "allow-cru-anon" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetAllowCruAnon();
    
    /**
     * True if has "allow-cru-anon" attribute
     */
    boolean isSetAllowCruAnon();
    
    /**
     * Sets the "allow-cru-anon" attribute
     */
    void setAllowCruAnon(boolean allowCruAnon);
    
    /**
     * Sets (as xml) the "allow-cru-anon" attribute
     */
    void xsetAllowCruAnon(org.apache.xmlbeans.XmlBoolean allowCruAnon);
    
    /**
     * Unsets the "allow-cru-anon" attribute
     */
    void unsetAllowCruAnon();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static com.evbevex.fisheye.config1.SecurityType newInstance() {
          // Creates an empty, detached securityType with no child elements or attributes until
          // they are added or set.
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType newInstance(org.apache.xmlbeans.XmlOptions options) {
          // As above, with the caller's options applied when the instance is created.
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.SecurityType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parsed through the thread's context type loader. The cast assumes that loader maps
          // securityType to an implementation of this interface. Malformed XML is reported as
          // XmlException.
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.SecurityType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The file, URL, stream and reader overloads add IOException for read failures. Each
          // pair differs only in passing the options or null, which means library defaults.
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options ); }
        
        /**
         * StAX reader and DOM node sources declare only XmlException, as no file or stream is
         * opened here.
         */
        public static com.evbevex.fisheye.config1.SecurityType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null ); }
        
        public static com.evbevex.fisheye.config1.SecurityType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.SecurityType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // These overloads take the older XMLInputStream API named in the @deprecated tags, and
          // can also throw its XMLStreamException.
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.SecurityType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.SecurityType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream that checks events against securityType as they are consumed, not a
          // parsed instance.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
