/*
 * An XML document type.
 * Localname: config
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.ConfigDocument
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1;


/**
 * A document containing one config(@http://www.evbevex.com/fisheye/config-1) element.
 *
 * This is a complex type.
 */
public interface ConfigDocument extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface loads, from the type system found through this interface's
     * class loader. This handle is the document type, so the outer Factory parses and creates
     * whole config documents, not bare elements.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ConfigDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("config2e47doctype");
    
    /**
     * Gets the "config" element
     */
    com.evbevex.fisheye.config1.ConfigDocument.Config getConfig();
    
    /**
     * Sets the "config" element
     */
    void setConfig(com.evbevex.fisheye.config1.ConfigDocument.Config config);
    
    /**
     * Appends and returns a new empty "config" element
     */
    com.evbevex.fisheye.config1.ConfigDocument.Config addNewConfig();
    
    /**
     * An XML config(@http://www.evbevex.com/fisheye/config-1).
     *
     * This is a complex type.
     */
    public interface Config extends org.apache.xmlbeans.XmlObject
    {
        /**
         * Resolved like the document type but to the element's own type, so instances made through
         * the Factory below are bare <config> elements with no enclosing document.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Config.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("configa429elemtype");
        
        /**
         * Gets the "license" element
         */
        com.evbevex.fisheye.config1.LicenseType getLicense();
        
        /**
         * True if has "license" element
         */
        boolean isSetLicense();
        
        /**
         * Sets the "license" element
         */
        void setLicense(com.evbevex.fisheye.config1.LicenseType license);
        
        /**
         * Appends and returns a new empty "license" element
         */
        com.evbevex.fisheye.config1.LicenseType addNewLicense();
        
        /**
         * Unsets the "license" element
         */
        void unsetLicense();
        
        /**
         * Gets the "app-home" element
         */
        com.evbevex.fisheye.config1.AppHomeType getAppHome();
        
        /**
         * True if has "app-home" element
         */
        boolean isSetAppHome();
        
        /**
         * Sets the "app-home" element
         */
        void setAppHome(com.evbevex.fisheye.config1.AppHomeType appHome);
        
        /**
         * Appends and returns a new empty "app-home" element
         */
        com.evbevex.fisheye.config1.AppHomeType addNewAppHome();
        
        /**
         * Unsets the "app-home" element
         */
        void unsetAppHome();
        
        /**
         * Gets the "svn-config" element
         */
        com.evbevex.fisheye.config1.SvnConfigType getSvnConfig();
        
        /**
         * True if has "svn-config" element
         */
        boolean isSetSvnConfig();
        
        /**
         * Sets the "svn-config" element
         */
        void setSvnConfig(com.evbevex.fisheye.config1.SvnConfigType svnConfig);
        
        /**
         * Appends and returns a new empty "svn-config" element
         */
        com.evbevex.fisheye.config1.SvnConfigType addNewSvnConfig();
        
        /**
         * Unsets the "svn-config" element
         */
        void unsetSvnConfig();
        
        /**
         * Gets the "p4-config" element
         */
        com.evbevex.fisheye.config1.P4ConfigType getP4Config();
        
        /**
         * True if has "p4-config" element
         */
        boolean isSetP4Config();
        
        /**
         * Sets the "p4-config" element
         */
        void setP4Config(com.evbevex.fisheye.config1.P4ConfigType p4Config);
        
        /**
         * Appends and returns a new empty "p4-config" element
         */
        com.evbevex.fisheye.config1.P4ConfigType addNewP4Config();
        
        /**
         * Unsets the "p4-config" element
         */
        void unsetP4Config();
        
        /**
         * Gets the "web-server" element
         */
        com.evbevex.fisheye.config1.WebServerType getWebServer();
        
        /**
         * Sets the "web-server" element
         */
        void setWebServer(com.evbevex.fisheye.config1.WebServerType webServer);
        
        /**
         * Appends and returns a new empty "web-server" element
         */
        com.evbevex.fisheye.config1.WebServerType addNewWebServer();
        
        /**
         * Gets the "api" element
         */
        com.evbevex.fisheye.config1.ApiType getApi();
        
        /**
         * Sets the "api" element
         */
        void setApi(com.evbevex.fisheye.config1.ApiType api);
        
        /**
         * Appends and returns a new empty "api" element
         */
        com.evbevex.fisheye.config1.ApiType addNewApi();
        
        /**
         * Gets the "smtp" element
         */
        com.evbevex.fisheye.config1.SmtpType getSmtp();
        
        /**
         * True if has "smtp" element
         */
        boolean isSetSmtp();
        
        /**
         * Sets the "smtp" element
         */
        void setSmtp(com.evbevex.fisheye.config1.SmtpType smtp);
        
        /**
         * Appends and returns a new empty "smtp" element
         */
        com.evbevex.fisheye.config1.SmtpType addNewSmtp();
        
        /**
         * Unsets the "smtp" element
         */
        void unsetSmtp();
        
        /**
         * Gets the "security" element
         */
        com.evbevex.fisheye.config1.SecurityType getSecurity();
        
        /**
         * True if has "security" element
         */
        boolean isSetSecurity();
        
        /**
         * Sets the "security" element
         */
        void setSecurity(com.evbevex.fisheye.config1.SecurityType security);
        
        /**
         * Appends and returns a new empty "security" element
         */
        com.evbevex.fisheye.config1.SecurityType addNewSecurity();
        
        /**
         * Unsets the "security" element
         */
        void unsetSecurity();
        
        /**
         * Gets the "resources" element
         */
        com.evbevex.fisheye.config1.ResourcesType getResources();
        
        /**
         * True if has "resources" element
         */
        boolean isSetResources();
        
        /**
         * Sets the "resources" element
         */
        void setResources(com.evbevex.fisheye.config1.ResourcesType resources);
        
        /**
         * Appends and returns a new empty "resources" element
         */
        com.evbevex.fisheye.config1.ResourcesType addNewResources();
        
        /**
         * Unsets the "resources" element
         */
        void unsetResources();
        
        /**
         * Gets the "properties" element
         */
        com.evbevex.fisheye.config1.PropertiesType getProperties();
        
        /**
         * True if has "properties" element
         */
        boolean isSetProperties();
        
        /**
         * Sets the "properties" element
         */
        void setProperties(com.evbevex.fisheye.config1.PropertiesType properties);
        
        /**
         * Appends and returns a new empty "properties" element
         */
        com.evbevex.fisheye.config1.PropertiesType addNewProperties();
        
        /**
         * Unsets the "properties" element
         */
        void unsetProperties();
        
        /**
         * Gets the "repository-defaults" element
         */
        com.evbevex.fisheye.config1.RepositoryDefaultsType getRepositoryDefaults();
        
        /**
         * Sets the "repository-defaults" element
         */
        void setRepositoryDefaults(com.evbevex.fisheye.config1.RepositoryDefaultsType repositoryDefaults);
        
        /**
         * Appends and returns a new empty "repository-defaults" element
         */
        com.evbevex.fisheye.config1.RepositoryDefaultsType addNewRepositoryDefaults();
        
        /**
         * Gets array of all "repository" elements
         */
        com.evbevex.fisheye.config1.RepositoryType[] getRepositoryArray();
        
        /**
         * Gets ith "repository" element
         */
        com.evbevex.fisheye.config1.RepositoryType getRepositoryArray(int i);
        
        /**
         * Returns number of "repository" element
         */
        int sizeOfRepositoryArray();
        
        /**
         * Sets array of all "repository" element
         */
        void setRepositoryArray(com.evbevex.fisheye.config1.RepositoryType[] repositoryArray);
        
        /**
         * Sets ith "repository" element
         */
        void setRepositoryArray(int i, com.evbevex.fisheye.config1.RepositoryType repository);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "repository" element
         */
        com.evbevex.fisheye.config1.RepositoryType insertNewRepository(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "repository" element
         */
        com.evbevex.fisheye.config1.RepositoryType addNewRepository();
        
        /**
         * Removes the ith "repository" element
         */
        void removeRepository(int i);
        
        /**
         * Gets the "viewcvs-url-mapper" element
         */
        com.evbevex.fisheye.config1.ViewcvsUrlMapperType getViewcvsUrlMapper();
        
        /**
         * True if has "viewcvs-url-mapper" element
         */
        boolean isSetViewcvsUrlMapper();
        
        /**
         * Sets the "viewcvs-url-mapper" element
         */
        void setViewcvsUrlMapper(com.evbevex.fisheye.config1.ViewcvsUrlMapperType viewcvsUrlMapper);
        
        /**
         * Appends and returns a new empty "viewcvs-url-mapper" element
         */
        com.evbevex.fisheye.config1.ViewcvsUrlMapperType addNewViewcvsUrlMapper();
        
        /**
         * Unsets the "viewcvs-url-mapper" element
         */
        void unsetViewcvsUrlMapper();
        
        /**
         * Gets the "content" element
         */
        com.evbevex.fisheye.config1.ContentType getContent();
        
        /**
         * True if has "content" element
         */
        boolean isSetContent();
        
        /**
         * Sets the "content" element
         */
        void setContent(com.evbevex.fisheye.config1.ContentType content);
        
        /**
         * Appends and returns a new empty "content" element
         */
        com.evbevex.fisheye.config1.ContentType addNewContent();
        
        /**
         * Unsets the "content" element
         */
        void unsetContent();
        
        /**
         * Gets the "currentApplication" element
         */
        com.evbevex.fisheye.config1.CurrentApplicationType getCurrentApplication();
        
        /**
         * True if has "currentApplication" element
         */
        boolean isSetCurrentApplication();
        
        /**
         * Sets the "currentApplication" element
         */
        void setCurrentApplication(com.evbevex.fisheye.config1.CurrentApplicationType currentApplication);
        
        /**
         * Appends and returns a new empty "currentApplication" element
         */
        com.evbevex.fisheye.config1.CurrentApplicationType addNewCurrentApplication();
        
        /**
         * Unsets the "currentApplication" element
         */
        void unsetCurrentApplication();
        
        /**
         * Gets array of all "trustedApplication" elements
         */
        com.evbevex.fisheye.config1.TrustedApplicationType[] getTrustedApplicationArray();
        
        /**
         * Gets ith "trustedApplication" element
         */
        com.evbevex.fisheye.config1.TrustedApplicationType getTrustedApplicationArray(int i);
        
        /**
         * Returns number of "trustedApplication" element
         */
        int sizeOfTrustedApplicationArray();
        
        /**
         * Sets array of all "trustedApplication" element
         */
        void setTrustedApplicationArray(com.evbevex.fisheye.config1.TrustedApplicationType[] trustedApplicationArray);
        
        /**
         * Sets ith "trustedApplication" element
         */
        void setTrustedApplicationArray(int i, com.evbevex.fisheye.config1.TrustedApplicationType trustedApplication);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "trustedApplication" element
         */
        com.evbevex.fisheye.config1.TrustedApplicationType insertNewTrustedApplication(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "trustedApplication" element
         */
        com.evbevex.fisheye.config1.TrustedApplicationType addNewTrustedApplication();
        
        /**
         * Removes the ith "trustedApplication" element
         */
        void removeTrustedApplication(int i);
        
        /**
         * Gets the "version" attribute
         */
        java.lang.String getVersion();
        
        /**
         * Gets (as xml) the "version" attribute
         */
        org.apache.xmlbeans.XmlString xgetVersion();
        
        /**
         * Sets the "version" attribute
         */
        void setVersion(java.lang.String version);
        
        /**
         * Sets (as xml) the "version" attribute
         */
        void xsetVersion(org.apache.xmlbeans.XmlString version);
        
        /**
         * Gets the "control-bind" attribute
         */
        java.lang.String getControlBind();
        
        /**
         * Gets (as xml) the "control-bind" attribute
         */
        org.apache.xmlbeans.XmlString xgetControlBind();
        
        /**
         * Sets the "control-bind" attribute
         */
        void setControlBind(java.lang.String controlBind);
        
        /**
         * Sets (as xml) the "control-bind" attribute
         */
        void xsetControlBind(org.apache.xmlbeans.XmlString controlBind);
        
        /**
         * Gets the "admin-hash" attribute
         */
        java.lang.String getAdminHash();
        
        /**
         * Gets (as xml) the "admin-hash" attribute
         */
        org.apache.xmlbeans.XmlString xgetAdminHash();
        
        /**
         * True if has "admin-hash" attribute
         */
        boolean isSetAdminHash();
        
        /**
         * Sets the "admin-hash" attribute
         */
        void setAdminHash(java.lang.String adminHash);
        
        /**
         * Sets (as xml) the "admin-hash" attribute
         */
        void xsetAdminHash(org.apache.xmlbeans.XmlString adminHash);
        
        /**
         * Unsets the "admin-hash" attribute
         */
        void unsetAdminHash();
        
        /**
         * Gets the "timezone" attribute
         */
        java.lang.String getTimezone();
        
        /**
         * Gets (as xml) the "timezone" attribute
         */
        org.apache.xmlbeans.XmlString xgetTimezone();
        
        /**
         * True if has "timezone" attribute
         */
        boolean isSetTimezone();
        
        /**
         * Sets the "timezone" attribute
         */
        void setTimezone(java.lang.String timezone);
        
        /**
         * Sets (as xml) the "timezone" attribute
         */
        void xsetTimezone(org.apache.xmlbeans.XmlString timezone);
        
        /**
         * Unsets the "timezone" attribute
         */
        void unsetTimezone();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Creates through the context type loader of the calling thread, not the loader the
             * type was resolved with. Null options means the defaults.
             */
            public static com.evbevex.fisheye.config1.ConfigDocument.Config newInstance() {
              return (com.evbevex.fisheye.config1.ConfigDocument.Config) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
            
            /**
             * Same as above, with the given options applied to the new instance.
             */
            public static com.evbevex.fisheye.config1.ConfigDocument.Config newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.evbevex.fisheye.config1.ConfigDocument.Config) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
            
            /**
             * Private, so the type is reached only through the static methods.
             */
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
         * Creates an empty document with no config element yet. Call addNewConfig before reading
         * from it, since getConfig has nothing to return until then.
         */
        public static com.evbevex.fisheye.config1.ConfigDocument newInstance() {
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
        
        /**
         * Same as above, with options applied to the new document.
         */
        public static com.evbevex.fisheye.config1.ConfigDocument newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parsing checks that the root is a config element of this namespace, but not the
          // content against the schema. Call validate on the result when the content matters.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Options change how the text is read. For example, substituted namespaces let a config
          // without a namespace map onto this type, as ParseUtil does for single elements.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Fails with IOException when the file cannot be read, and with XmlException when it is
          // malformed or has another root.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same as the file form above, with options for reading.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The URL is opened and read here. Read failures surface as IOException, bad content as
          // XmlException.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same as the URL form above, with options for reading.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the stream as a whole document. Bytes are decoded by the XML parser, so the
          // encoding comes from the document's own declaration.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same as the stream form above, with options for reading.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Takes characters that are already decoded, so any encoding declared in the text plays
          // no part in reading them.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same as the reader form above, with options for reading.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Builds the document from the events the stream reader supplies.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Same as the stream reader form above, with options for reading.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Copies the DOM node into a new document, so later changes to the node do not reach the
          // result.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null ); }
        
        public static com.evbevex.fisheye.config1.ConfigDocument parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Same as the DOM form above, with options for reading.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.ConfigDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Kept for callers of the deprecated XMLInputStream API. New code should use the
          // XMLStreamReader form.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.ConfigDocument parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same as the deprecated form above, with options for reading.
          return (com.evbevex.fisheye.config1.ConfigDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Wraps the stream so its events are checked against the document type as they are read.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null ); }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same as the wrapper above, with options for validation.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options ); }
        
        /**
         * Private, so the type is reached only through the static methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
