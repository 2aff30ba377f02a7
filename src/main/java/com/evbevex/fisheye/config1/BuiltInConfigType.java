/*
 * Binds an XML schema complex type whose single modeled child is a "signup" element of SignupType,
 * reached through a getter, a replacing setter and an addNew method that creates an empty child in
 * place. The type constant is resolved once, when the interface is initialized, from a compiled
 * type system found through this interface's own class loader. Every Factory method hands that
 * constant to the current thread's context type loader, so creating and parsing only work where
 * that loader can see the same compiled type system. Each Factory overload without options behaves
 * like its sibling given null options.
 */
package com.evbevex.fisheye.config1;

/**
 * XML Type:  BuiltInConfigType
 */
public interface BuiltInConfigType extends org.apache.xmlbeans.XmlObject {
    /**
     * The schema type, resolved from the compiled type system.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(BuiltInConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("builtinconfigtypefae8type");

    /**
     * Gets the "signup" element
     */
    com.evbevex.fisheye.config1.SignupType getSignup();

    /**
     * Sets the "signup" element
     */
    void setSignup(com.evbevex.fisheye.config1.SignupType signup);

    /**
     * Appends and returns a new empty "signup" element
     */
    com.evbevex.fisheye.config1.SignupType addNewSignup();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * Builds a fresh, empty instance that belongs to no parsed document; the cast is needed
         * because the type loader returns a plain XmlObject.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType newInstance() {
            // Passing null options makes the loader fall back to its default settings.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Same as the no-argument form, except that the caller's options steer how the new
         * instance is created.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param xmlAsString
         * the string value to parse
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.lang.String xmlAsString)
                throws org.apache.xmlbeans.XmlException {
            // The argument is the XML text itself, not a file name or URL; malformed XML is
            // reported as XmlException.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Options are forwarded untouched, so passing null here gives the same result as the
         * one-argument form.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param file
         * the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.io.File file)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Unlike the string form, reading the file can also fail, which is why IOException is
            // declared alongside XmlException.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * The file is read the same way as in the one-argument form, with the caller's options
         * passed through to the loader.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param u
         * the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.net.URL u)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The loader opens and reads the URL itself, so failures while fetching it appear as
            // IOException rather than XmlException.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Identical to the URL form above apart from the forwarded options.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param is
         * the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.io.InputStream is)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Bytes from the stream are decoded by the XML parser, so the character encoding comes
            // from the document rather than from the caller.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Same as the InputStream form, with options reaching the loader unchanged.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param r
         * the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.io.Reader r)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // A Reader already yields characters, so any encoding named in the XML declaration
            // plays no part in decoding here.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Same as the Reader form, with the caller's options forwarded.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param sr
         * an XMLStreamReader specifying the source from which to parse
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(javax.xml.stream.XMLStreamReader sr)
                throws org.apache.xmlbeans.XmlException {
            // Reads from an existing StAX reader; only XmlException is declared, unlike the File,
            // URL, stream and Reader forms.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Options are forwarded exactly as given; null behaves like the one-argument overload.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Parses the XML "source" and produces the corresponding in-memory object.
         * @param node
         * a Node to parse
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(org.w3c.dom.Node node)
                throws org.apache.xmlbeans.XmlException {
            // Builds the bean from an existing DOM node instead of raw text, so no I/O exception
            // is declared.
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Same DOM-based parse, with options passed through.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Takes the XMLBeans-specific XMLInputStream, whose read errors are declared as
         * XMLStreamException next to XmlException.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Same as the XMLInputStream form above, with the caller's options forwarded.
         */
        public static com.evbevex.fisheye.config1.BuiltInConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.BuiltInConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * Returns a wrapping stream rather than a bean: events pulled through it are checked
         * against this type as they pass.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Null options leave validation on the loader's default settings.
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.BuiltInConfigType.type, null);
        }

        /**
         * Same validating wrapper, with the caller's options handed to it.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options)
                throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.BuiltInConfigType.type, options);
        }

        /**
         * The private constructor leaves Factory usable only through its static methods; as a
         * member of an interface it is implicitly static and needs no outer instance.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
