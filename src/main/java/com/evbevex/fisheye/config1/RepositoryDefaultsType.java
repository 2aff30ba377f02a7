/*
 * Models a repository-defaults element as a typed XML object: single child elements for linker,
 * allow, tarball, security, text indexer, watches and properties, plus an ordered, repeating
 * hide-dir list, all read and written through the accessors. Four of the single children can also
 * be tested for presence and removed. The nested factory creates empty instances or parses XML
 * from strings, files, URLs, streams, readers and DOM nodes against the one `type` descriptor, and
 * returns the result cast to this interface.
 */
package com.evbevex.fisheye.config1;

import java.io.File;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface RepositoryDefaultsType extends XmlObject {
    /**
     * Resolved once at interface initialization from the same named type system as Repname and
     * RepositorySystemType, through this interface's class loader, so all three descriptors come
     * from one schema set.
     */
    SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(RepositoryDefaultsType.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("repositorydefaultstype1efftype");

    /**
     * The linker, allow and tarball children have only get, set and addNew here, with no isSet or
     * unset. This interface therefore gives no way to test for them or drop them.
     */
    LinkerType getLinker();

    void setLinker(LinkerType linkerType);

    /**
     * addNew creates a fresh child element in place and returns it for the caller to fill in. The
     * setter instead takes a value the caller has already built.
     */
    LinkerType addNewLinker();

    AllowType getAllow();

    void setAllow(AllowType allowType);

    AllowType addNewAllow();

    /**
     * Hide-dir entries form an ordered list. The array forms read or replace every entry at once,
     * the indexed forms act on one position, and sizeOfHideDirArray gives the count that bounds
     * those indexes.
     */
    HideDirType[] getHideDirArray();

    HideDirType getHideDirArray(int i);

    int sizeOfHideDirArray();

    void setHideDirArray(HideDirType[] hideDirTypeArray);

    void setHideDirArray(int i, HideDirType hideDirType);

    /**
     * insertNewHideDir puts a new entry at position i and moves later entries back by one, while
     * addNewHideDir appends at the end. With two entries, insertNewHideDir(0) gives three, and the
     * old first entry is now at 1.
     */
    HideDirType insertNewHideDir(int i);

    HideDirType addNewHideDir();

    /**
     * Removing at i shifts the following entries down by one. With three entries, removing index 0
     * and then index 1 deletes the original first and third, so remove from the highest index
     * downward when deleting several.
     */
    void removeHideDir(int i);

    TarballType getTarball();

    void setTarball(TarballType tarballType);

    TarballType addNewTarball();

    /**
     * Security, text indexer, watches and properties are optional. isSet reports whether the
     * element is present, and unset removes it entirely.
     */
    RepSecurityType getSecurity();

    boolean isSetSecurity();

    void setSecurity(RepSecurityType repSecurityType);

    RepSecurityType addNewSecurity();

    void unsetSecurity();

    TextIndexerType getTextIndexer();

    boolean isSetTextIndexer();

    void setTextIndexer(TextIndexerType textIndexerType);

    TextIndexerType addNewTextIndexer();

    void unsetTextIndexer();

    WatchType getWatches();

    boolean isSetWatches();

    void setWatches(WatchType watchType);

    WatchType addNewWatches();

    void unsetWatches();

    PropertiesType getProperties();

    boolean isSetProperties();

    void setProperties(PropertiesType propertiesType);

    PropertiesType addNewProperties();

    void unsetProperties();

    /**
     * Unlike Repname's factory, this one has no newValue, because this is an element type with
     * child content rather than a simple string value.
     */
    static final class Factory {
        public static RepositoryDefaultsType newInstance() {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().newInstance(RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType newInstance(XmlOptions options) {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().newInstance(RepositoryDefaultsType.type, options);
        }

        /**
         * Parses the string as content of this type and raises XmlException on malformed XML. The
         * two-argument forms pass caller options in place of the null defaults.
         */
        public static RepositoryDefaultsType parse(java.lang.String xmlAsString) throws XmlException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(xmlAsString, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(xmlAsString, RepositoryDefaultsType.type, options);
        }

        /**
         * The File, URL, stream and reader variants can also fail with IOException while the
         * source is being read.
         */
        public static RepositoryDefaultsType parse(File file) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(file, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(File file, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(file, RepositoryDefaultsType.type, options);
        }

        public static RepositoryDefaultsType parse(java.net.URL u) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(u, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(u, RepositoryDefaultsType.type, options);
        }

        public static RepositoryDefaultsType parse(java.io.InputStream is) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(is, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(is, RepositoryDefaultsType.type, options);
        }

        public static RepositoryDefaultsType parse(java.io.Reader r) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(r, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(r, RepositoryDefaultsType.type, options);
        }

        public static RepositoryDefaultsType parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(sr, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(sr, RepositoryDefaultsType.type, options);
        }

        public static RepositoryDefaultsType parse(org.w3c.dom.Node node) throws XmlException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(node, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(node, RepositoryDefaultsType.type, options);
        }

        public static RepositoryDefaultsType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(xis, RepositoryDefaultsType.type, null);
        }

        public static RepositoryDefaultsType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (RepositoryDefaultsType) XmlBeans.getContextTypeLoader().parse(xis, RepositoryDefaultsType.type, options);
        }

        /**
         * Wraps an older-style XMLInputStream so its events are validated against this type as
         * they pass through, without building an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, RepositoryDefaultsType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, RepositoryDefaultsType.type, options);
        }

        /**
         * The private constructor keeps the factory from being instantiated.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
