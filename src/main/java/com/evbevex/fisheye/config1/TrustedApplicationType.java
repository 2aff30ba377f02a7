package com.evbevex.fisheye.config1;

/**
 * XMLBeans type for a trusted application configuration.
 * Java type: com.evbevex.fisheye.config1.TrustedApplicationType
 */
public interface TrustedApplicationType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved from the same schema type system as the other config types; a stale handle makes
     * class initialisation of this interface fail.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(TrustedApplicationType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("trustedapplicationtypeaec2type");
    
    /**
     * Gets the name value
     */
    java.lang.String getName();
    
    /**
     * Gets (as xml) the name value
     */
    org.apache.xmlbeans.XmlString xgetName();
    
    /**
     * Sets the name value
     */
    void setName(java.lang.String name);
    
    /**
     * Sets (as xml) the name value
     */
    void xsetName(org.apache.xmlbeans.XmlString name);
    
    /**
     * Gets the id value
     */
    java.lang.String getId();
    
    /**
     * Gets (as xml) the id value
     */
    org.apache.xmlbeans.XmlString xgetId();
    
    /**
     * Sets the id value
     */
    void setId(java.lang.String id);
    
    /**
     * Sets (as xml) the id value
     */
    void xsetId(org.apache.xmlbeans.XmlString id);
    
    /**
     * Gets the public key value
     */
    byte[] getPublicKey();
    
    /**
     * Gets (as xml) the public key value
     */
    org.apache.xmlbeans.XmlBase64Binary xgetPublicKey();
    
    /**
     * Sets the public key value
     */
    void setPublicKey(byte[] publicKey);
    
    /**
     * Sets (as xml) the public key value
     */
    void xsetPublicKey(org.apache.xmlbeans.XmlBase64Binary publicKey);
    
    /**
     * Gets the certificate timeout value
     */
    long getCertificateTimeout();
    
    /**
     * Gets (as xml) the certificate timeout value
     */
    org.apache.xmlbeans.XmlLong xgetCertificateTimeout();
    
    /**
     * Sets the certificate timeout value
     */
    void setCertificateTimeout(long certificateTimeout);
    
    /**
     * Sets (as xml) the certificate timeout value
     */
    void xsetCertificateTimeout(org.apache.xmlbeans.XmlLong certificateTimeout);
    
    /**
     * Gets array of all url patterns
     */
    java.lang.String[] getUrlPatternArray();
    
    /**
     * Gets ith url pattern
     */
    java.lang.String getUrlPatternArray(int i);
    
    /**
     * Gets (as xml) array of all url patterns
     */
    org.apache.xmlbeans.XmlString[] xgetUrlPatternArray();
    
    /**
     * Gets (as xml) ith url pattern
     */
    org.apache.xmlbeans.XmlString xgetUrlPatternArray(int i);
    
    /**
     * Returns number of url patterns
     */
    int sizeOfUrlPatternArray();
    
    /**
     * Sets array of all url patterns
     */
    void setUrlPatternArray(java.lang.String[] urlPatternArray);
    
    /**
     * Sets ith url pattern
     */
    void setUrlPatternArray(int i, java.lang.String urlPattern);
    
    /**
     * Sets (as xml) array of all url patterns
     */
    void xsetUrlPatternArray(org.apache.xmlbeans.XmlString[] urlPatternArray);
    
    /**
     * Sets (as xml) ith url pattern
     */
    void xsetUrlPatternArray(int i, org.apache.xmlbeans.XmlString urlPattern);
    
    /**
     * Inserts the value as the ith url pattern
     */
    void insertUrlPattern(int i, java.lang.String urlPattern);
    
    /**
     * Appends the value as the last url pattern
     */
    void addUrlPattern(java.lang.String urlPattern);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith url pattern
     */
    org.apache.xmlbeans.XmlString insertNewUrlPattern(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last url pattern
     */
    org.apache.xmlbeans.XmlString addNewUrlPattern();
    
    /**
     * Removes the ith url pattern
     */
    void removeUrlPattern(int i);
    
    /**
     * Gets array of all ip patterns
     */
    java.lang.String[] getIpPatternArray();
    
    /**
     * Gets ith ip pattern
     */
    java.lang.String getIpPatternArray(int i);
    
    /**
     * Gets (as xml) array of all ip patterns
     */
    org.apache.xmlbeans.XmlString[] xgetIpPatternArray();
    
    /**
     * Gets (as xml) ith ip pattern
     */
    org.apache.xmlbeans.XmlString xgetIpPatternArray(int i);
    
    /**
     * Returns number of ip patterns
     */
    int sizeOfIpPatternArray();
    
    /**
     * Sets array of all ip patterns
     */
    void setIpPatternArray(java.lang.String[] ipPatternArray);
    
    /**
     * Sets ith ip pattern
     */
    void setIpPatternArray(int i, java.lang.String ipPattern);
    
    /**
     * Sets (as xml) array of all ip patterns
     */
    void xsetIpPatternArray(org.apache.xmlbeans.XmlString[] ipPatternArray);
    
    /**
     * Sets (as xml) ith ip pattern
     */
    void xsetIpPatternArray(int i, org.apache.xmlbeans.XmlString ipPattern);
    
    /**
     * Inserts the value as the ith ip pattern
     */
    void insertIpPattern(int i, java.lang.String ipPattern);
    
    /**
     * Appends the value as the last ip pattern
     */
    void addIpPattern(java.lang.String ipPattern);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith ip pattern
     */
    org.apache.xmlbeans.XmlString insertNewIpPattern(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last ip pattern
     */
    org.apache.xmlbeans.XmlString addNewIpPattern();
    
    /**
     * Removes the ith ip pattern
     */
    void removeIpPattern(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Starts an empty trusted-application element. Name, id, public key and timeout stay unset
         * until their setters are called.
         */
        public static com.evbevex.fisheye.config1.TrustedApplicationType newInstance() {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses text into this type; malformed XML raises XmlException.
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // File parsing adds IOException for read failures on top of XML errors.
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        /**
         * The input stream is read but not closed here; closing it is the caller's job.
         */
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TrustedApplicationType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.TrustedApplicationType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        /**
         * Returns a stream that checks events against this type while they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.TrustedApplicationType.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.TrustedApplicationType.type, options );
        }
        
        /**
         * The private constructor means this class only holds static factory methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
