/*
 * Maps a schema type with a single string value, name, onto a Java interface through Apache
 * XMLBeans, and is used as the element type of GroupListType's group children. The nested Factory
 * creates an empty instance or parses one from text, files, URLs, streams, readers, StAX readers
 * or DOM nodes. Each Factory call goes through the context type loader together with this
 * interface's static type field. The name can be read and written either as a plain Java String or
 * as an XmlString, which keeps the schema-level view of the value.
 */
package com.evbevex.fisheye.config1;

/**
 * Instances come from the Factory, or from GroupListType's group accessors when they are part of a
 * list.
 */
public interface GroupType extends org.apache.xmlbeans.XmlObject {
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * Produces a standalone group with no name set. Inside a list, GroupListType.addNewGroup
         * creates one in place instead.
         */
        public static com.evbevex.fisheye.config1.GroupType newInstance() {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.GroupType.type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.GroupType.type, options);
        }

        /**
         * Parses the XML text to create the document
         */

        public static com.evbevex.fisheye.config1.GroupType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Reads XML text as this type. Null options leave loading at its defaults, and
            // malformed input raises XmlException.
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /**
         * Reading from a file can fail with IOException as well as with XmlException for bad
         * content.
         */
        public static com.evbevex.fisheye.config1.GroupType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * The stream is read as bytes and decoded by the parser.
         */
        public static com.evbevex.fisheye.config1.GroupType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * Uses the older XMLBeans stream interface, so its XMLStreamException is declared instead
         * of IOException.
         */
        public static com.evbevex.fisheye.config1.GroupType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a wrapping stream that validates its events against this type while they pass
         * through.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * StAX input declares only XmlException.
         */
        public static com.evbevex.fisheye.config1.GroupType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * Parses from an in-memory DOM node rather than from serialized text.
         */
        public static com.evbevex.fisheye.config1.GroupType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }

    /**
     * Returns the name as a Java String, converted from the XML value.
     */
    public java.lang.String getName();

    /**
     * Returns the name as an XmlString bound to this object. This is useful when the schema-level
     * value, not just the Java text, is needed.
     */
    public org.apache.xmlbeans.XmlString xgetName();

    /**
     * Writes the name from a plain Java String.
     */
    public void setName(java.lang.String name);

    /**
     * Writes the name from an XmlString, for callers that already hold schema-typed values.
     */
    public void xsetName(org.apache.xmlbeans.XmlString name);

    /**
     * The schema type handed to every Factory call, resolved by handle from the named type system
     * through this interface's class loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(GroupType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("grouptype2a8etype");
}
