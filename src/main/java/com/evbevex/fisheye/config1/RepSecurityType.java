package com.evbevex.fisheye.config1;

/**
 * Schema-bound view of a repository's security settings. It holds four optional child elements:
 * requiredGroups, ldap, host-auth and custom. It also holds the optional allowAnon attribute. Each
 * child has isSet and unset accessors, so any combination of them can be absent.
 */
public interface RepSecurityType extends org.apache.xmlbeans.XmlObject
{
    /**
     * A factory class with static methods for creating and parsing instances
     * of the document/type RepSecurityType.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance with default options. Nothing is set at first, so every isSet
         * method returns false.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType newInstance() {
          return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
            getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Passes the given options to the type loader when the instance is created.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
           getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text in the given string.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Parses a string as this type. Malformed XML, or XML that does not match this type,
            // is reported as XmlException.
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text in the given string, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text in the given file.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads and parses the file. The file overloads can throw IOException as well as
            // XmlException.
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text in the given file, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text from a URL.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text from a URL, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text from at InputStream.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The input stream is left open; closing it is the caller's job.
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text from at InputStream, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text from at Reader.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text from at Reader, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text from at XMLStreamReader.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            // Parses from a StAX reader. Only XmlException is declared.
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text from at XMLStreamReader, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text from at DOM Node.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            // Builds an instance from a DOM node, using default options.
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text from at DOM Node, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Parses the XML text from at XMLInputStream.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Parses from an xmlbeans XMLInputStream. Besides XmlException, it can throw that
            // package's XMLStreamException.
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /**
         * Parses the XML text from at XMLInputStream, using options.
         */
        public static com.evbevex.fisheye.config1.RepSecurityType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.RepSecurityType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /** Wraps the given XMLInputStream in one that validates against this type. */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a stream that validates against RepSecurityType while being read. Validation
          // runs only as the caller consumes events from the returned stream.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.RepSecurityType.type, null );
        }

        /** Wraps the given XMLInputStream in one that validates against this type, using options. */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.RepSecurityType.type, options );
        }

        /**
         * Private constructor, because Factory exposes only static methods.
         */
        private Factory() { } // No instance of this class allowed
    }

    /**
     * Resolved when the class is initialised, from the type system shared by this package, using
     * this interface's class loader. If that type system is missing from the loader,
     * initialisation fails, and every Factory method and typed access fails with it.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(RepSecurityType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("repsecuritytypea490type");

    /**
     * Gets the "requiredGroups" element
     */
    com.evbevex.fisheye.config1.GroupListType getRequiredGroups();

    /**
     * True if has "requiredGroups" element
     */
    boolean isSetRequiredGroups();

    /**
     * Sets the "requiredGroups" element
     */
    void setRequiredGroups(com.evbevex.fisheye.config1.GroupListType requiredGroups);

    /**
     * Appends and returns a new empty "requiredGroups" element
     */
    com.evbevex.fisheye.config1.GroupListType addNewRequiredGroups();

    /**
     * Unsets the "requiredGroups" element
     */
    void unsetRequiredGroups();

    /**
     * Gets the "ldap" element
     */
    com.evbevex.fisheye.config1.LdapRepositoryConfigType getLdap();

    /**
     * True if has "ldap" element
     */
    boolean isSetLdap();

    /**
     * Sets the "ldap" element
     */
    void setLdap(com.evbevex.fisheye.config1.LdapRepositoryConfigType ldap);

    /**
     * Appends and returns a new empty "ldap" element
     */
    com.evbevex.fisheye.config1.LdapRepositoryConfigType addNewLdap();

    /**
     * Unsets the "ldap" element
     */
    void unsetLdap();

    /**
     * Gets the "host-auth" element
     */
    com.evbevex.fisheye.config1.HostAuthRepositoryConfigType getHostAuth();

    /**
     * True if has "host-auth" element
     */
    boolean isSetHostAuth();

    /**
     * Sets the "host-auth" element
     */
    void setHostAuth(com.evbevex.fisheye.config1.HostAuthRepositoryConfigType hostAuth);

    /**
     * Appends and returns a new empty "host-auth" element
     */
    com.evbevex.fisheye.config1.HostAuthRepositoryConfigType addNewHostAuth();

    /**
     * Unsets the "host-auth" element
     */
    void unsetHostAuth();

    /**
     * Gets the "custom" element
     */
    com.evbevex.fisheye.config1.CustomRepositoryConfigType getCustom();

    /**
     * True if has "custom" element
     */
    boolean isSetCustom();

    /**
     * Sets the "custom" element
     */
    void setCustom(com.evbevex.fisheye.config1.CustomRepositoryConfigType custom);

    /**
     * Appends and returns a new empty "custom" element
     */
    com.evbevex.fisheye.config1.CustomRepositoryConfigType addNewCustom();

    /**
     * Unsets the "custom" element
     */
    void unsetCustom();

    /**
     * Gets the "allowAnon" attribute
     */
    boolean getAllowAnon();

    /**
     * Gets (as xml) the "allowAnon" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetAllowAnon();

    /**
     * True if has "allowAnon" attribute
     */
    boolean isSetAllowAnon();

    /**
     * Sets the "allowAnon" attribute
     */
    void setAllowAnon(boolean allowAnon);

    /**
     * Sets (as xml) the "allowAnon" attribute
     */
    void xsetAllowAnon(org.apache.xmlbeans.XmlBoolean allowAnon);

    /**
     * Unsets the "allowAnon" attribute
     */
    void unsetAllowAnon();
}
