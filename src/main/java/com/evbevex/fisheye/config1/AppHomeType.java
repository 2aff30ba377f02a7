package com.evbevex.fisheye.config1;

/**
 * XML Type:  AppHomeType
 */
public interface AppHomeType extends org.apache.xmlbeans.XmlObject {
    /**
     * The schema type, resolved from the compiled type system.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(AppHomeType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("apphometyped58dtype");

    /**
     * Gets the "dir" attribute
     */
    java.lang.String getDir();

    /**
     * Gets (as xml) the "dir" attribute
     */
    org.apache.xmlbeans.XmlString xgetDir();

    /**
     * Sets the "dir" attribute
     */
    void setDir(java.lang.String dir);

    /**
     * Sets (as xml) the "dir" attribute
     */
    void xsetDir(org.apache.xmlbeans.XmlString dir);

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * Creates an empty app-home element whose dir attribute is not set yet; null options mean
         * defaults.
         */
        public static com.evbevex.fisheye.config1.AppHomeType newInstance() {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * Creates an empty app-home element with the caller's creation options.
         */
        public static com.evbevex.fisheye.config1.AppHomeType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param xmlAsString
         * the string value to parse
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.lang.String xmlAsString)
                throws org.apache.xmlbeans.XmlException {
            // Parses against AppHomeType.type. A document of a different shape raises
            // XmlException.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * String variant with options that affect parsing, for example validation.
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param file
         * the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.io.File file)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads the whole file. IOException means the file could not be read, and XmlException
            // means the XML was rejected.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * File variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param u
         * the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.net.URL u)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Retrieves the URL and parses it. Fetch errors are IOException.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * URL variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param is
         * the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.io.InputStream is)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads the stream without closing it. The byte encoding is detected by the parser.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * InputStream variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param r
         * the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.io.Reader r)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads already-decoded characters, so any in-document encoding declaration is not
            // used.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * Reader variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param sr
         * an XMLStreamReader specifying the source from which to parse
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(javax.xml.stream.XMLStreamReader sr)
                throws org.apache.xmlbeans.XmlException {
            // Parses from wherever the StAX reader currently points, which must be content of this
            // type.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * StAX variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param node
         * a Node to parse
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(org.w3c.dom.Node node)
                throws org.apache.xmlbeans.XmlException {
            // Builds a new object from the DOM node, checked against AppHomeType.type.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        /**
         * DOM variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AppHomeType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        public static com.evbevex.fisheye.config1.AppHomeType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Parses the library's XMLInputStream, which adds XMLStreamException as a possible
            // failure.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        public static com.evbevex.fisheye.config1.AppHomeType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // XMLInputStream variant with caller options.
            return (com.evbevex.fisheye.config1.AppHomeType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Returns a stream that checks events against AppHomeType.type while they are read.
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.AppHomeType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Validating wrapper with caller options.
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.AppHomeType.type, options);
        }

        /**
         * The private constructor keeps this class limited to static factory calls.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
