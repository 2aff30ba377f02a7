/*
 * Wraps an XMLBeans schema type carrying a pattern string and an optional casesensitive flag, so
 * callers can read, set and clear them as typed Java values. The nested Factory builds empty
 * instances or parses one from any supported XML source, always via the context type loader and
 * this interface's static type field. The pattern has only get and set in both plain and XmlString
 * form, while casesensitive also has isSet and unset, so its presence can be tested and removed.
 * Callers that need to tell an absent flag from one that was given should check isSetCasesensitive
 * before reading getCasesensitive.
 */
package com.evbevex.fisheye.config1;

/**
 * Obtained through the Factory or from an enclosing element, never by direct construction.
 */
public interface HideDirType extends org.apache.xmlbeans.XmlObject {
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory {
        /**
         * A new instance has neither pattern nor casesensitive set, so isSetCasesensitive is false
         * until a value is written.
         */
        public static com.evbevex.fisheye.config1.HideDirType newInstance() {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.HideDirType.type, null);
        }

        /**
         * Applies the caller's creation options, otherwise the same as the no-argument form.
         */
        public static com.evbevex.fisheye.config1.HideDirType newInstance(org.apache.xmlbeans.XmlOptions options) {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.HideDirType.type, options);
        }

        /**
         * Parses the XML text to create the document
         */

        public static com.evbevex.fisheye.config1.HideDirType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Parses XML text as this type. Null options keep loading at its defaults, and
            // malformed text raises XmlException.
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        /**
         * File-based loading adds IOException for read failures.
         */
        public static com.evbevex.fisheye.config1.HideDirType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        /**
         * Bytes are decoded by the parser. The Reader overloads take characters instead.
         */
        public static com.evbevex.fisheye.config1.HideDirType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * Uses the older XMLBeans stream API and so declares its XMLStreamException.
         */
        public static com.evbevex.fisheye.config1.HideDirType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Does not parse: it returns a stream wrapper that validates events against this type as
         * they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * Parses from a StAX reader, declaring only XmlException.
         */
        public static com.evbevex.fisheye.config1.HideDirType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        /**
         * Parses from a DOM node that is already in memory.
         */
        public static com.evbevex.fisheye.config1.HideDirType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static com.evbevex.fisheye.config1.HideDirType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.HideDirType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        private Factory() {
        } // No instance of this class allowed
    }

    /**
     * Returns the pattern as a Java String.
     */
    public java.lang.String getPattern();

    /**
     * Returns the pattern as a bound XmlString, keeping its schema-level form.
     */
    public org.apache.xmlbeans.XmlString xgetPattern();

    /**
     * Writes the pattern from a Java String.
     */
    public void setPattern(java.lang.String pattern);

    /**
     * Writes the pattern from an XmlString value.
     */
    public void xsetPattern(org.apache.xmlbeans.XmlString pattern);

    /**
     * Returns the flag as a Java boolean. Because a primitive cannot show absence, check
     * isSetCasesensitive first when presence matters.
     */
    public boolean getCasesensitive();

    /**
     * Returns the flag as an XmlBoolean bound to this object.
     */
    public org.apache.xmlbeans.XmlBoolean xgetCasesensitive();

    /**
     * True only while the casesensitive value is present. setCasesensitive makes it true and
     * unsetCasesensitive makes it false.
     */
    public boolean isSetCasesensitive();

    /**
     * Writes the flag, which also makes isSetCasesensitive true.
     */
    public void setCasesensitive(boolean casesensitive);

    /**
     * Writes the flag from an XmlBoolean, for callers holding schema-typed values.
     */
    public void xsetCasesensitive(org.apache.xmlbeans.XmlBoolean casesensitive);

    /**
     * Removes the casesensitive value so that isSetCasesensitive returns false again.
     */
    public void unsetCasesensitive();

    /**
     * The schema type passed to every Factory call, resolved by handle from the named type system
     * when this interface is initialized.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(HideDirType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("hidedirtype6f62type");
}
