package com.evbevex.fisheye.config1;

/**
 * Schema-bound view of a P4RepType element. It inherits from RepositorySystemType, so members
 * declared there apply here too. Instances come only from the nested Factory or from the addNew
 * and get accessors of a parent element, never from direct construction.
 */
public interface P4RepType extends RepositorySystemType
{
    /**
     * A factory class with static methods for creating and parsing instances
     * of the document/type P4RepType.
     */
    public static final class Factory
    {
        /**
         * Creates an empty, unattached instance of this schema type through the context type
         * loader, using default options. Because required children such as server and path start
         * out absent, the result will not validate until they are set.
         */
        public static com.evbevex.fisheye.config1.P4RepType newInstance() {
          return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
            getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Same as the no-argument form, but passes the given options through to the type loader. A
         * null options value is handled the same way as the no-argument overload, which passes
         * null itself.
         */
        public static com.evbevex.fisheye.config1.P4RepType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
           getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text in the given string.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Every parse overload casts the loader's result to P4RepType. Content that parses as
            // XML but does not match this schema type is reported as an XmlException instead of
            // failing on the cast.
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text in the given string, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text in the given file.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The file overloads can also throw IOException for read failures, separately from the
            // XmlException thrown for malformed or mismatched content.
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text in the given file, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text from a URL.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text from a URL, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text from at InputStream.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The stream or reader passed in stays owned by the caller, so closing it after
            // parsing is the caller's responsibility.
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text from at InputStream, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text from at Reader.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text from at Reader, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text from at XMLStreamReader.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            // The XMLStreamReader overloads declare only XmlException, unlike the stream, file and
            // URL forms, which also declare IOException.
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text from at XMLStreamReader, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text from at DOM Node.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text from at DOM Node, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Parses the XML text from at XMLInputStream.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /**
         * Parses the XML text from at XMLInputStream, using options.
         */
        public static com.evbevex.fisheye.config1.P4RepType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.P4RepType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /** Wraps the given XMLInputStream in one that validates against this type. */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a wrapper stream that checks events against this type while they are read. It
          // does not build an instance; the caller still has to consume the returned stream.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.P4RepType.type, null );
        }

        /** Wraps the given XMLInputStream in one that validates against this type, using options. */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.P4RepType.type, options );
        }

        /**
         * Private constructor, because Factory holds only static methods.
         */
        private Factory() { } // No instance of this class allowed
    }

    /**
     * Resolved once, when the class is initialised, from the compiled schema type system found
     * through this interface's own class loader. Every Factory method depends on this handle. If
     * that type system cannot be loaded by the same loader, initialising the interface fails, and
     * every Factory call fails with it.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(P4RepType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("p4reptype6494type");

    /**
     * Gets the "updater" element
     */
    com.evbevex.fisheye.config1.PolledUpdaterType getUpdater();

    /**
     * True if has "updater" element
     */
    boolean isSetUpdater();

    /**
     * Sets the "updater" element
     */
    void setUpdater(com.evbevex.fisheye.config1.PolledUpdaterType updater);

    /**
     * Appends and returns a new empty "updater" element
     */
    com.evbevex.fisheye.config1.PolledUpdaterType addNewUpdater();

    /**
     * Unsets the "updater" element
     */
    void unsetUpdater();

    /**
     * Gets the "auth" element
     */
    com.evbevex.fisheye.config1.UserPassAuthType getAuth();

    /**
     * True if has "auth" element
     */
    boolean isSetAuth();

    /**
     * Sets the "auth" element
     */
    void setAuth(com.evbevex.fisheye.config1.UserPassAuthType auth);

    /**
     * Appends and returns a new empty "auth" element
     */
    com.evbevex.fisheye.config1.UserPassAuthType addNewAuth();

    /**
     * Unsets the "auth" element
     */
    void unsetAuth();

    /**
     * Gets the "server" element
     */
    java.lang.String getServer();

    /**
     * Gets (as xml) the "server" element
     */
    org.apache.xmlbeans.XmlString xgetServer();

    /**
     * Sets the "server" element
     */
    void setServer(java.lang.String server);

    /**
     * Sets (as xml) the "server" element
     */
    void xsetServer(org.apache.xmlbeans.XmlString server);

    /**
     * Gets the "port" element
     */
    java.math.BigInteger getPort();

    /**
     * Gets (as xml) the "port" element
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetPort();

    /**
     * True if has "port" element
     */
    boolean isSetPort();

    /**
     * Sets the "port" element
     */
    void setPort(java.math.BigInteger port);

    /**
     * Sets (as xml) the "port" element
     */
    void xsetPort(org.apache.xmlbeans.XmlNonNegativeInteger port);

    /**
     * Unsets the "port" element
     */
    void unsetPort();

    /**
     * Gets the "path" element
     */
    java.lang.String getPath();

    /**
     * Gets (as xml) the "path" element
     */
    org.apache.xmlbeans.XmlString xgetPath();

    /**
     * Sets the "path" element
     */
    void setPath(java.lang.String path);

    /**
     * Sets (as xml) the "path" element
     */
    void xsetPath(org.apache.xmlbeans.XmlString path);

    /**
     * Gets the "cps" element
     */
    float getCps();

    /**
     * Gets (as xml) the "cps" element
     */
    org.apache.xmlbeans.XmlFloat xgetCps();

    /**
     * True if has "cps" element
     */
    boolean isSetCps();

    /**
     * Sets the "cps" element
     */
    void setCps(float cps);

    /**
     * Sets (as xml) the "cps" element
     */
    void xsetCps(org.apache.xmlbeans.XmlFloat cps);

    /**
     * Unsets the "cps" element
     */
    void unsetCps();

    /**
     * Gets the "unicode" element
     */
    boolean getUnicode();

    /**
     * Gets (as xml) the "unicode" element
     */
    org.apache.xmlbeans.XmlBoolean xgetUnicode();

    /**
     * True if has "unicode" element
     */
    boolean isSetUnicode();

    /**
     * Sets the "unicode" element
     */
    void setUnicode(boolean unicode);

    /**
     * Sets (as xml) the "unicode" element
     */
    void xsetUnicode(org.apache.xmlbeans.XmlBoolean unicode);

    /**
     * Unsets the "unicode" element
     */
    void unsetUnicode();

    /**
     * Gets the "charset" element
     */
    java.lang.String getCharset();

    /**
     * Gets (as xml) the "charset" element
     */
    org.apache.xmlbeans.XmlString xgetCharset();

    /**
     * True if has "charset" element
     */
    boolean isSetCharset();

    /**
     * Sets the "charset" element
     */
    void setCharset(java.lang.String charset);

    /**
     * Sets (as xml) the "charset" element
     */
    void xsetCharset(org.apache.xmlbeans.XmlString charset);

    /**
     * Unsets the "charset" element
     */
    void unsetCharset();

    /**
     * Gets the "blocksize" element
     */
    java.math.BigInteger getBlocksize();

    /**
     * Gets (as xml) the "blocksize" element
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetBlocksize();

    /**
     * True if has "blocksize" element
     */
    boolean isSetBlocksize();

    /**
     * Sets the "blocksize" element
     */
    void setBlocksize(java.math.BigInteger blocksize);

    /**
     * Sets (as xml) the "blocksize" element
     */
    void xsetBlocksize(org.apache.xmlbeans.XmlNonNegativeInteger blocksize);

    /**
     * Unsets the "blocksize" element
     */
    void unsetBlocksize();

    /**
     * Gets the "casesensitive" element
     */
    boolean getCasesensitive();

    /**
     * Gets (as xml) the "casesensitive" element
     */
    org.apache.xmlbeans.XmlBoolean xgetCasesensitive();

    /**
     * True if has "casesensitive" element
     */
    boolean isSetCasesensitive();

    /**
     * Sets the "casesensitive" element
     */
    void setCasesensitive(boolean casesensitive);

    /**
     * Sets (as xml) the "casesensitive" element
     */
    void xsetCasesensitive(org.apache.xmlbeans.XmlBoolean casesensitive);

    /**
     * Unsets the "casesensitive" element
     */
    void unsetCasesensitive();

    /**
     * Gets the "fileloglimit" element
     */
    java.math.BigInteger getFileloglimit();

    /**
     * Gets (as xml) the "fileloglimit" element
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetFileloglimit();

    /**
     * True if has "fileloglimit" element
     */
    boolean isSetFileloglimit();

    /**
     * Sets the "fileloglimit" element
     */
    void setFileloglimit(java.math.BigInteger fileloglimit);

    /**
     * Sets (as xml) the "fileloglimit" element
     */
    void xsetFileloglimit(org.apache.xmlbeans.XmlNonNegativeInteger fileloglimit);

    /**
     * Unsets the "fileloglimit" element
     */
    void unsetFileloglimit();

    /**
     * Gets the "commandTimeout" element
     */
    java.lang.String getCommandTimeout();

    /**
     * Gets (as xml) the "commandTimeout" element
     */
    org.apache.xmlbeans.XmlString xgetCommandTimeout();

    /**
     * True if has "commandTimeout" element
     */
    boolean isSetCommandTimeout();

    /**
     * Sets the "commandTimeout" element
     */
    void setCommandTimeout(java.lang.String commandTimeout);

    /**
     * Sets (as xml) the "commandTimeout" element
     */
    void xsetCommandTimeout(org.apache.xmlbeans.XmlString commandTimeout);

    /**
     * Unsets the "commandTimeout" element
     */
    void unsetCommandTimeout();
}
