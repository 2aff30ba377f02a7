package com.evbevex.fisheye.config1;

/**
 * Holds one repository's configuration. It has three single optional source children (cvs, svn,
 * perforce), optional linker, allow, tarball, security, text-indexer, watches and properties
 * children, a repeated hide-dir list, and four attributes: name, description, enabled and
 * storeDiff. Only description and storeDiff have isSet/unset, so name and enabled are treated as
 * always present. This interface does not decide how many of cvs, svn and perforce may be set
 * together; the schema type does. The hide-dir accessors take zero-based indexes.
 * insertNewHideDir(i) moves the entries at i and after up by one, and removeHideDir(i) moves them
 * down by one.
 */
public interface RepositoryType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is first initialized, through this interface's own class
     * loader. The Factory methods below use the context type loader instead. For their casts to
     * succeed, both loaders must see the same compiled schema classes.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(RepositoryType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("repositorytype45b1type");

    /**
     * Gets the "cvs" element
     */
    com.evbevex.fisheye.config1.CvsRepType getCvs();

    /**
     * True if has "cvs" element
     */
    boolean isSetCvs();

    /**
     * Sets the "cvs" element
     */
    void setCvs(com.evbevex.fisheye.config1.CvsRepType cvs);

    /**
     * Appends and returns a new empty "cvs" element
     */
    com.evbevex.fisheye.config1.CvsRepType addNewCvs();

    /**
     * Unsets the "cvs" element
     */
    void unsetCvs();

    /**
     * Gets the "svn" element
     */
    com.evbevex.fisheye.config1.SvnRepType getSvn();

    /**
     * True if has "svn" element
     */
    boolean isSetSvn();

    /**
     * Sets the "svn" element
     */
    void setSvn(com.evbevex.fisheye.config1.SvnRepType svn);

    /**
     * Appends and returns a new empty "svn" element
     */
    com.evbevex.fisheye.config1.SvnRepType addNewSvn();

    /**
     * Unsets the "svn" element
     */
    void unsetSvn();

    /**
     * Gets the "perforce" element
     */
    com.evbevex.fisheye.config1.P4RepType getPerforce();

    /**
     * True if has "perforce" element
     */
    boolean isSetPerforce();

    /**
     * Sets the "perforce" element
     */
    void setPerforce(com.evbevex.fisheye.config1.P4RepType perforce);

    /**
     * Appends and returns a new empty "perforce" element
     */
    com.evbevex.fisheye.config1.P4RepType addNewPerforce();

    /**
     * Unsets the "perforce" element
     */
    void unsetPerforce();

    /**
     * Gets the "linker" element
     */
    com.evbevex.fisheye.config1.LinkerType getLinker();

    /**
     * True if has "linker" element
     */
    boolean isSetLinker();

    /**
     * Sets the "linker" element
     */
    void setLinker(com.evbevex.fisheye.config1.LinkerType linker);

    /**
     * Appends and returns a new empty "linker" element
     */
    com.evbevex.fisheye.config1.LinkerType addNewLinker();

    /**
     * Unsets the "linker" element
     */
    void unsetLinker();

    /**
     * Gets the "allow" element
     */
    com.evbevex.fisheye.config1.AllowType getAllow();

    /**
     * True if has "allow" element
     */
    boolean isSetAllow();

    /**
     * Sets the "allow" element
     */
    void setAllow(com.evbevex.fisheye.config1.AllowType allow);

    /**
     * Appends and returns a new empty "allow" element
     */
    com.evbevex.fisheye.config1.AllowType addNewAllow();

    /**
     * Unsets the "allow" element
     */
    void unsetAllow();

    /**
     * Gets array of all "hide-dir" elements
     */
    com.evbevex.fisheye.config1.HideDirType[] getHideDirArray();

    /**
     * Gets ith "hide-dir" element
     */
    com.evbevex.fisheye.config1.HideDirType getHideDirArray(int i);

    /**
     * Returns number of "hide-dir" element
     */
    int sizeOfHideDirArray();

    /**
     * Sets array of all "hide-dir" element
     */
    void setHideDirArray(com.evbevex.fisheye.config1.HideDirType[] hideDirArray);

    /**
     * Sets ith "hide-dir" element
     */
    void setHideDirArray(int i, com.evbevex.fisheye.config1.HideDirType hideDir);

    /**
     * Inserts and returns a new empty value (as xml) as the ith "hide-dir" element
     */
    com.evbevex.fisheye.config1.HideDirType insertNewHideDir(int i);

    /**
     * Appends and returns a new empty value (as xml) as the last "hide-dir" element
     */
    com.evbevex.fisheye.config1.HideDirType addNewHideDir();

    /**
     * Removes the ith "hide-dir" element
     */
    void removeHideDir(int i);

    /**
     * Gets the "tarball" element
     */
    com.evbevex.fisheye.config1.TarballType getTarball();

    /**
     * True if has "tarball" element
     */
    boolean isSetTarball();

    /**
     * Sets the "tarball" element
     */
    void setTarball(com.evbevex.fisheye.config1.TarballType tarball);

    /**
     * Appends and returns a new empty "tarball" element
     */
    com.evbevex.fisheye.config1.TarballType addNewTarball();

    /**
     * Unsets the "tarball" element
     */
    void unsetTarball();

    /**
     * Gets the "security" element
     */
    com.evbevex.fisheye.config1.RepSecurityType getSecurity();

    /**
     * True if has "security" element
     */
    boolean isSetSecurity();

    /**
     * Sets the "security" element
     */
    void setSecurity(com.evbevex.fisheye.config1.RepSecurityType security);

    /**
     * Appends and returns a new empty "security" element
     */
    com.evbevex.fisheye.config1.RepSecurityType addNewSecurity();

    /**
     * Unsets the "security" element
     */
    void unsetSecurity();

    /**
     * Gets the "text-indexer" element
     */
    com.evbevex.fisheye.config1.TextIndexerType getTextIndexer();

    /**
     * True if has "text-indexer" element
     */
    boolean isSetTextIndexer();

    /**
     * Sets the "text-indexer" element
     */
    void setTextIndexer(com.evbevex.fisheye.config1.TextIndexerType textIndexer);

    /**
     * Appends and returns a new empty "text-indexer" element
     */
    com.evbevex.fisheye.config1.TextIndexerType addNewTextIndexer();

    /**
     * Unsets the "text-indexer" element
     */
    void unsetTextIndexer();

    /**
     * Gets the "watches" element
     */
    com.evbevex.fisheye.config1.WatchType getWatches();

    /**
     * True if has "watches" element
     */
    boolean isSetWatches();

    /**
     * Sets the "watches" element
     */
    void setWatches(com.evbevex.fisheye.config1.WatchType watches);

    /**
     * Appends and returns a new empty "watches" element
     */
    com.evbevex.fisheye.config1.WatchType addNewWatches();

    /**
     * Unsets the "watches" element
     */
    void unsetWatches();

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
     * Gets the "name" attribute
     */
    java.lang.String getName();

    /**
     * Gets (as xml) the "name" attribute
     */
    com.evbevex.fisheye.config1.Repname xgetName();

    /**
     * Sets the "name" attribute
     */
    void setName(java.lang.String name);

    /**
     * Sets (as xml) the "name" attribute
     */
    void xsetName(com.evbevex.fisheye.config1.Repname name);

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
     * Gets the "enabled" attribute
     */
    boolean getEnabled();

    /**
     * Gets (as xml) the "enabled" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetEnabled();

    /**
     * Sets the "enabled" attribute
     */
    void setEnabled(boolean enabled);

    /**
     * Sets (as xml) the "enabled" attribute
     */
    void xsetEnabled(org.apache.xmlbeans.XmlBoolean enabled);

    /**
     * Gets the "storeDiff" attribute
     */
    boolean getStoreDiff();

    /**
     * Gets (as xml) the "storeDiff" attribute
     */
    org.apache.xmlbeans.XmlBoolean xgetStoreDiff();

    /**
     * True if has "storeDiff" attribute
     */
    boolean isSetStoreDiff();

    /**
     * Sets the "storeDiff" attribute
     */
    void setStoreDiff(boolean storeDiff);

    /**
     * Sets (as xml) the "storeDiff" attribute
     */
    void xsetStoreDiff(org.apache.xmlbeans.XmlBoolean storeDiff);

    /**
     * Unsets the "storeDiff" attribute
     */
    void unsetStoreDiff();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Makes an empty, unattached instance with default options. No child elements or
         * attributes are set yet.
         */
        public static com.evbevex.fisheye.config1.RepositoryType newInstance()
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        /**
         * Passing null options gives the same result as the no-argument form, which passes null
         * itself.
         */
        public static com.evbevex.fisheye.config1.RepositoryType newInstance(org.apache.xmlbeans.XmlOptions options)
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            // Parsing checks that the text is well-formed XML, not that it is valid against the
            // schema; call validate() on the result when validity matters. Malformed input throws
            // XmlException.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        /**
         * Options can tune parsing. Null means library defaults, as in the one-argument form.
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Read failures throw IOException, kept separate from XmlException, which signals bad
            // XML content.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static com.evbevex.fisheye.config1.RepositoryType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Opening or reading the URL can throw IOException before any XML is checked.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static com.evbevex.fisheye.config1.RepositoryType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // I/O errors from the stream throw IOException; malformed content throws XmlException.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static com.evbevex.fisheye.config1.RepositoryType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // A Reader already supplies characters, so any encoding declared inside the document
            // is not used to decode it.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static com.evbevex.fisheye.config1.RepositoryType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param sr the XMLStreamReader to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            // No IOException appears here, so every failure, including read errors, reaches the
            // caller as XmlException.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static com.evbevex.fisheye.config1.RepositoryType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param node the Node to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            // Builds from an existing DOM node without doing any I/O. Errors throw XmlException.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static com.evbevex.fisheye.config1.RepositoryType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * @param xis the XMLInputStream to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.RepositoryType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            // Takes the library's own older stream type. Its read errors throw XMLStreamException.
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static com.evbevex.fisheye.config1.RepositoryType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.RepositoryType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * Returns a stream that checks events against this type as they are read. It does not
         * build a RepositoryType.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.RepositoryType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.RepositoryType.type, options);
        }

        /**
         * Private so that Factory is only a holder of static methods and is never instantiated.
         */
        private Factory()
        {
        } // No instance
    }
}
