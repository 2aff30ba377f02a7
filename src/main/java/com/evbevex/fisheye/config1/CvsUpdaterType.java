/*
 * Binds one schema complex type to Java through Apache XMLBeans so that code can read and build it
 * as a typed object instead of walking raw XML. The nested Factory either creates an empty
 * instance or parses XML from text, files, URLs, byte streams, readers, XMLBeans and StAX streams,
 * or DOM nodes. Each of these calls goes through the thread's context type loader and passes the
 * static type field, which ties the result to this schema type. The object exposes a single
 * historyfile child, itself a typed element with file and fullScanPeriod values and an optional
 * stripPrefix value. Both type fields are resolved when their interface is initialized, so the
 * named schema type system must be reachable from the interface's class loader before any factory
 * method is called.
 */
package com.evbevex.fisheye.config1;

/**
 * Instances are never constructed directly: they come from the nested Factory or from a parent
 * element that holds one.
 */
public interface CvsUpdaterType extends org.apache.xmlbeans.XmlObject {
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * An empty instance has no historyfile child yet, so it is built up with
         * addNewHistoryfile.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType newInstance() {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.CvsUpdaterType.type, null);
        }

        /**
         * The options let the caller tune how the new instance is created, and the type passed
         * stays this schema type.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.CvsUpdaterType.type, options);
        }

        /**
         * Parses the XML text to create the document
         */

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Null options mean the loader's defaults are used. The cast holds because the loader
            // is asked for this exact schema type, and malformed text is reported as XmlException.
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        /**
         * Same as the one-argument form, but the caller's XmlOptions are passed through unchanged
         * to control loading.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /**
         * File and URL sources can also fail while being opened or read, so IOException is
         * declared alongside XmlException for content errors.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        /**
         * URL input is fetched and parsed in one call, with the same exceptions as the File
         * overloads.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * A byte stream leaves character decoding to the parser, while the Reader overloads below
         * take characters that are already decoded.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * These overloads take the older XMLBeans stream API, so read failures arrive as that
         * API's XMLStreamException rather than IOException.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Does not build an object: it returns a wrapper around xis that checks the events passing
         * through it against this schema type.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * A StAX reader is the source here, and only XmlException is declared.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * An existing DOM node is the source, so no I/O exception is declared.
         */
        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static com.evbevex.fisheye.config1.CvsUpdaterType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.CvsUpdaterType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }

    /**
     * The returned child is bound to this element's XML, so changes made through it are visible in
     * this element.
     */
    public com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile getHistoryfile();

    /**
     * Sets the historyfile child from an existing value. To build the child in place, use
     * addNewHistoryfile instead.
     */
    public void setHistoryfile(com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile historyfile);

    /**
     * Adds an empty historyfile child and returns it so its file, fullScanPeriod and stripPrefix
     * can be filled in.
     */
    public com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile addNewHistoryfile();

    /**
     * An XML historyfile element.
     */
    public interface Historyfile extends org.apache.xmlbeans.XmlObject {
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */

        public static final class Factory {
            /**
             * Historyfile's Factory only creates empty instances and has no parse methods. A
             * parsed historyfile is reached through getHistoryfile on its parent.
             */
            public static com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile newInstance() {
                return (com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile.type, null);
            }

            public static com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile newInstance(org.apache.xmlbeans.XmlOptions options) {
                return (com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.CvsUpdaterType.Historyfile.type, options);
            }

            private Factory() {
            } // No instance of this class allowed
        }

        /**
         * Gets the "file" value
         */
        public java.lang.String getFile();

        /**
         * Gets (as xml) the "file" value
         */
        public org.apache.xmlbeans.XmlString xgetFile();

        /**
         * Sets the "file" value
         */
        public void setFile(java.lang.String file);

        /**
         * Sets (as xml) the "file" value
         */
        public void xsetFile(org.apache.xmlbeans.XmlString file);

        /**
         * Gets the "fullScanPeriod" value
         */
        public java.lang.String getFullScanPeriod();

        /**
         * Gets (as xml) the "fullScanPeriod" value
         */
        public org.apache.xmlbeans.XmlString xgetFullScanPeriod();

        /**
         * Sets the "fullScanPeriod" value
         */
        public void setFullScanPeriod(java.lang.String fullScanPeriod);

        /**
         * Sets (as xml) the "fullScanPeriod" value
         */
        public void xsetFullScanPeriod(org.apache.xmlbeans.XmlString fullScanPeriod);

        /**
         * Gets the "stripPrefix" value
         */
        public java.lang.String getStripPrefix();

        /**
         * Gets (as xml) the "stripPrefix" value
         */
        public org.apache.xmlbeans.XmlString xgetStripPrefix();

        /**
         * True if has "stripPrefix" value
         */
        public boolean isSetStripPrefix();

        /**
         * Sets the "stripPrefix" value
         */
        public void setStripPrefix(java.lang.String stripPrefix);

        /**
         * Sets (as xml) the "stripPrefix" value
         */
        public void xsetStripPrefix(org.apache.xmlbeans.XmlString stripPrefix);

        /**
         * Unsets the "stripPrefix" value
         */
        public void unsetStripPrefix();

        /**
         * The handle is looked up in the same named type system as the outer type, when
         * Historyfile is first initialized.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
                org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(CvsUpdaterType.Historyfile.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("historyfilec1ceelemtype");
    }

    /**
     * The schema type passed to every Factory call above. It is resolved through this interface's
     * own class loader, whereas the Factory calls go through the thread's context loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(CvsUpdaterType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("cvsupdatertypecd52type");
}
