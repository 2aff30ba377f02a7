package com.evbevex.fisheye.config1;

/**
 * XML Type:  APIType
 */
public interface ApiType extends org.apache.xmlbeans.XmlObject {
    /**
     * The schema type, resolved from the compiled type system.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ApiType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("apitype9a53type");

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
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * Creates an empty API element with its enabled attribute unset; null options mean library
         * defaults.
         */
        public static com.evbevex.fisheye.config1.ApiType newInstance() {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * Creates an empty API element using the caller's creation options.
         */
        public static com.evbevex.fisheye.config1.ApiType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param xmlAsString
         * the string value to parse
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.lang.String xmlAsString)
                throws org.apache.xmlbeans.XmlException {
            // The text is parsed against ApiType.type, and a mismatched document raises
            // XmlException instead of giving back another type.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * String variant with options that can change parsing, for example turning on validation.
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param file
         * the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.io.File file)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads the whole file. I/O problems raise IOException, and content that does not fit
            // raises XmlException.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * File variant with caller options.
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param u
         * the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.net.URL u)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Fetches and parses the URL content. Retrieval failures are reported as IOException.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * URL variant with caller options.
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param is
         * the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.io.InputStream is)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Consumes the stream but does not close it. The parser works out the encoding from
            // the bytes.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * InputStream variant with caller options.
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param r
         * the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.io.Reader r)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads characters that are already decoded, so the XML encoding declaration is not
            // used for decoding.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * Reader variant with caller options.
         */
        public static com.evbevex.fisheye.config1.ApiType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param sr
         * an XMLStreamReader specifying the source from which to parse
         */
        public static com.evbevex.fisheye.config1.ApiType parse(javax.xml.stream.XMLStreamReader sr)
                throws org.apache.xmlbeans.XmlException {
            // Starts from the StAX reader's current position, which must sit on content of this
            // type.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * StAX variant with caller options.
         */
        public static com.evbevex.fisheye.config1.ApiType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param node
         * a Node to parse
         */
        public static com.evbevex.fisheye.config1.ApiType parse(org.w3c.dom.Node node)
                throws org.apache.xmlbeans.XmlException {
            // Builds a new object from the DOM node, checked against ApiType.type.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        /**
         * DOM variant with caller options.
         */
        public static com.evbevex.fisheye.config1.ApiType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        public static com.evbevex.fisheye.config1.ApiType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Parses the library's XMLInputStream. Stream errors come out as XMLStreamException.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        public static com.evbevex.fisheye.config1.ApiType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // XMLInputStream variant with caller options.
            return (com.evbevex.fisheye.config1.ApiType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Wraps the stream so that its events are validated against ApiType.type as they pass
            // through.
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.ApiType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Validating wrapper with caller options.
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.ApiType.type, options);
        }

        /**
         * The private constructor ensures this static factory holder is never instantiated.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
