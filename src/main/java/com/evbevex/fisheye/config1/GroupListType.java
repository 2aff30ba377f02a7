/*
 * Gives XMLBeans-backed typed access to an element that holds a repeated sequence of group
 * children, each a GroupType. The nested Factory builds empty instances or parses one from any of
 * the supported XML sources, always through the context type loader and the static type field. The
 * rest of the interface treats the group children as an ordered, index-addressed list. Whole-array
 * get and set work on all children at once, indexed get and set work on one position, and insert,
 * add and remove change the count. Indices run from 0 to sizeOfGroupArray minus one, and insert
 * and remove shift the positions of later children.
 */
package com.evbevex.fisheye.config1;

/**
 * Obtained from the Factory or from an enclosing element, never by direct construction.
 */
public interface GroupListType extends org.apache.xmlbeans.XmlObject {
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * A new instance starts with no group children, so sizeOfGroupArray returns 0 until one is
         * added.
         */
        public static com.evbevex.fisheye.config1.GroupListType newInstance() {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.GroupListType.type, null);
        }

        /**
         * Takes creation options from the caller and otherwise behaves like the no-argument form.
         */
        public static com.evbevex.fisheye.config1.GroupListType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.GroupListType.type, options);
        }

        /**
         * Parses the XML text to create the document
         */

        public static com.evbevex.fisheye.config1.GroupListType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Parses XML text into this list type. Null options mean defaults, and malformed input
            // is reported as XmlException.
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /**
         * Input from a file can also fail with IOException when the file cannot be read.
         */
        public static com.evbevex.fisheye.config1.GroupListType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * Raw bytes are decoded by the parser. Use the Reader overloads when the characters are
         * already decoded.
         */
        public static com.evbevex.fisheye.config1.GroupListType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * Takes the older XMLBeans stream API, whose errors come as XMLStreamException.
         */
        public static com.evbevex.fisheye.config1.GroupListType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a stream wrapper that validates passing events against this type, not a parsed
         * object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * A StAX reader is accepted directly, with only XmlException declared.
         */
        public static com.evbevex.fisheye.config1.GroupListType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * A DOM node can be parsed as this type without going back through text.
         */
        public static com.evbevex.fisheye.config1.GroupListType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static com.evbevex.fisheye.config1.GroupListType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.GroupListType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }

    /**
     * Returns all group children in document order. An element with none gives an empty array.
     */
    public com.evbevex.fisheye.config1.GroupType[] getGroupArray();

    /**
     * The index must be between 0 and sizeOfGroupArray minus one.
     */
    public com.evbevex.fisheye.config1.GroupType getGroupArray(int i);

    /**
     * The current child count, which is the upper bound for every indexed method here.
     */
    public int sizeOfGroupArray();

    /**
     * Replaces the whole sequence: after the call, the child count equals the length of the array
     * passed in.
     */
    public void setGroupArray(com.evbevex.fisheye.config1.GroupType[] group);

    /**
     * Overwrites the child at position i without changing the count, so i must already exist.
     */
    public void setGroupArray(int i, com.evbevex.fisheye.config1.GroupType group);

    /**
     * Inserts an empty group at i and shifts later ones up. With three groups, insertNewGroup(1)
     * leaves the new one at 1, moves the old 1 and 2 to 2 and 3, and the size becomes 4.
     */
    public com.evbevex.fisheye.config1.GroupType insertNewGroup(int i);

    /**
     * Appends an empty group after the last one, so its index is the previous size.
     */
    public com.evbevex.fisheye.config1.GroupType addNewGroup();

    /**
     * Removes the child at i and shifts later ones down. With groups at 0, 1 and 2, removeGroup(0)
     * leaves the old 1 and 2 at 0 and 1.
     */
    public void removeGroup(int i);

    /**
     * The schema type that every Factory method passes to the loader, resolved by handle from the
     * named type system when this interface is initialized.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(GroupListType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("grouplisttype6610type");
}
