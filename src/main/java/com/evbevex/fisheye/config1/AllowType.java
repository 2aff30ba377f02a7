package com.evbevex.fisheye.config1;

/**
 * XML Type:  AllowType
 */
public interface AllowType extends org.apache.xmlbeans.XmlObject {
    /**
     * The schema type, resolved from the compiled type system.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(AllowType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("allowtype2384type");

    /**
     * Gets array of all "include" elements
     */
    Include[] getIncludeArray();

    /**
     * Gets ith "include" element
     */
    Include getIncludeArray(int i);

    /**
     * Returns number of "include" element
     */
    int sizeOfIncludeArray();

    /**
     * Sets array of all "include" element
     */
    void setIncludeArray(Include[] include);

    /**
     * Sets ith "include" element
     */
    void setIncludeArray(int i, Include include);

    /**
     * Inserts and returns a new empty value (as xml) as the ith "include" element
     */
    Include insertNewInclude(int i);

    /**
     * Appends and returns a new empty value (as xml) as the last "include" element
     */
    Include addNewInclude();

    /**
     * Removes the ith "include" element
     */
    void removeInclude(int i);

    /**
     * Gets array of all "exclude" elements
     */
    Exclude[] getExcludeArray();

    /**
     * Gets ith "exclude" element
     */
    Exclude getExcludeArray(int i);

    /**
     * Returns number of "exclude" element
     */
    int sizeOfExcludeArray();

    /**
     * Sets array of all "exclude" element
     */
    void setExcludeArray(Exclude[] exclude);

    /**
     * Sets ith "exclude" element
     */
    void setExcludeArray(int i, Exclude exclude);

    /**
     * Inserts and returns a new empty value (as xml) as the ith "exclude" element
     */
    Exclude insertNewExclude(int i);

    /**
     * Appends and returns a new empty value (as xml) as the last "exclude" element
     */
    Exclude addNewExclude();

    /**
     * Removes the ith "exclude" element
     */
    void removeExclude(int i);

    /**
     * An XML exclude element.
     * This is a complex type.
     */
    interface Exclude extends org.apache.xmlbeans.XmlObject {
        /**
         * The schema type, resolved from the compiled type system.
         */
        org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Exclude.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("exclude9f7eelemtype");

        /**
         * Gets the "pattern" element
         */
        java.lang.String getPattern();

        /**
         * Gets (as xml) the "pattern" element
         */
        org.apache.xmlbeans.XmlString xgetPattern();

        /**
         * Sets the "pattern" element
         */
        void setPattern(java.lang.String pattern);

        /**
         * Sets (as xml) the "pattern" element
         */
        void xsetPattern(org.apache.xmlbeans.XmlString pattern);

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
         * A factory class with static methods for creating instances
         * of this type.
         */

        public static final class Factory {
            /**
             * Creates an empty, detached exclude element through the context type loader; passing
             * null options keeps the library defaults.
             */
            public static com.evbevex.fisheye.config1.AllowType.Exclude newInstance() {
                return (com.evbevex.fisheye.config1.AllowType.Exclude) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AllowType.Exclude.type, null);
            }

            /**
             * Same as the no-argument form, but the given options control how the new exclude
             * element is built.
             */
            public static com.evbevex.fisheye.config1.AllowType.Exclude newInstance(org.apache.xmlbeans.XmlOptions options) {
                return (com.evbevex.fisheye.config1.AllowType.Exclude) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AllowType.Exclude.type, options);
            }

            /**
             * The private constructor leaves the static methods as the only way in, so this class
             * is never instantiated.
             */
            private Factory() {
            } // No instance of this class allowed
        }
    }

    /**
     * An XML include element.
     * This is a complex type.
     */
    interface Include extends org.apache.xmlbeans.XmlObject {
        /**
         * The schema type, resolved from the compiled type system.
         */
        org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Include.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("includea1f0elemtype");

        /**
         * Gets the "tree" element
         */
        java.lang.String getTree();

        /**
         * Gets (as xml) the "tree" element
         */
        org.apache.xmlbeans.XmlString xgetTree();

        /**
         * Sets the "tree" element
         */
        void setTree(java.lang.String tree);

        /**
         * Sets (as xml) the "tree" element
         */
        void xsetTree(org.apache.xmlbeans.XmlString tree);

        /**
         * A factory class with static methods for creating instances
         * of this type.
         */

        public static final class Factory {
            /**
             * Creates an empty, detached include element whose tree value starts unset; null
             * options mean library defaults.
             */
            public static com.evbevex.fisheye.config1.AllowType.Include newInstance() {
                return (com.evbevex.fisheye.config1.AllowType.Include) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AllowType.Include.type, null);
            }

            /**
             * Use this overload when the new include element needs non-default creation options.
             */
            public static com.evbevex.fisheye.config1.AllowType.Include newInstance(org.apache.xmlbeans.XmlOptions options) {
                return (com.evbevex.fisheye.config1.AllowType.Include) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AllowType.Include.type, options);
            }

            /**
             * The private constructor means Factory only holds static helpers and has no
             * instances.
             */
            private Factory() {
            } // No instance of this class allowed
        }
    }

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory {
        /**
         * Creates an empty allow value with no include or exclude children, so both sizeOf counts
         * start at zero.
         */
        public static com.evbevex.fisheye.config1.AllowType newInstance() {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * Builds an empty allow value using the caller's options in place of the defaults.
         */
        public static com.evbevex.fisheye.config1.AllowType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param xmlAsString
         * the string value to parse
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.lang.String xmlAsString)
                throws org.apache.xmlbeans.XmlException {
            // The text is parsed against AllowType.type, so input whose root does not fit this
            // type fails with XmlException rather than returning a different type.
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * Same as parsing a string, but the options can change parser behaviour, for example
         * whether parsing validates.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param file
         * the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.io.File file)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads and parses the whole file. An unreadable file raises IOException, and content
            // that does not fit this type raises XmlException.
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * File variant with caller options. The two checked exceptions have the same meaning as in
         * the single-argument form.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param u
         * the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.net.URL u)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Opens and reads the URL. Network or stream failures surface as IOException, separate
            // from XML errors.
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * URL variant that takes caller options for the parse.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param is
         * the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.io.InputStream is)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Consumes the stream, and the caller stays responsible for closing it. Bytes are
            // decoded by the XML parser, not by a charset chosen here.
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * InputStream variant with caller options, for example to override the character encoding.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param r
         * the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.io.Reader r)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads characters that are already decoded, so any encoding declared inside the XML
            // plays no part in decoding.
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * Reader variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param sr
         * an XMLStreamReader specifying the source from which to parse
         */
        public static com.evbevex.fisheye.config1.AllowType parse(javax.xml.stream.XMLStreamReader sr)
                throws org.apache.xmlbeans.XmlException {
            // Parses from the reader's current position, so the StAX reader must already be
            // positioned on the content for this type.
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * StAX variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param node
         * a Node to parse
         */
        public static com.evbevex.fisheye.config1.AllowType parse(org.w3c.dom.Node node)
                throws org.apache.xmlbeans.XmlException {
            // Builds a new XmlBeans object from the DOM node's content, checked against
            // AllowType.type.
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * DOM variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Parses from the library's own XMLInputStream, which can also fail with its stream-level
         * XMLStreamException.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * XMLInputStream variant with caller options.
         */
        public static com.evbevex.fisheye.config1.AllowType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.AllowType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * Returns a wrapping stream that validates events against AllowType.type while they are
         * read, and does not build an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.AllowType.type, null);
        }

        /**
         * Validating wrapper with caller options, for example to collect errors.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.AllowType.type, options);
        }

        /**
         * The private constructor keeps this holder of static factory methods from being
         * instantiated.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
