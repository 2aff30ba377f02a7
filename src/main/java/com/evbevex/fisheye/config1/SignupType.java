/*
 * Wraps a single boolean attribute, enabled, which can be read and written either as a Java
 * boolean or as an XmlBoolean. No isSetEnabled or unsetEnabled method is declared, so callers can
 * change the value but have no typed way to test for the attribute or remove it. The type field
 * links the interface to its schema type. Factory hands that type to the context type loader to
 * create empty instances, parse XML from several kinds of source, or wrap a stream for validation.
 */
package com.evbevex.fisheye.config1;

/**
 * As an XmlObject, an instance can also be saved, copied or validated through the general
 * XmlObject methods.
 */
public interface SignupType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, at interface initialization, from the same named type system as the other
     * config types, through this interface's defining class loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(SignupType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("signuptype8ea3type");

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

    public static final class Factory
    {
        /**
         * Creates an instance before any call to setEnabled. Calling setEnabled or xsetEnabled
         * then writes the attribute.
         */
        public static com.evbevex.fisheye.config1.SignupType newInstance()
        {
            // Every Factory call asks the current thread's context class loader for a type loader
            // at that moment. The type field, by contrast, was resolved through this interface's
            // own class loader.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SignupType.type, null);
        }

        /**
         * Same as the no-argument form, with the options passed to the loader; a null argument
         * reproduces the no-argument call.
         */
        public static com.evbevex.fisheye.config1.SignupType newInstance(org.apache.xmlbeans.XmlOptions options)
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static com.evbevex.fisheye.config1.SignupType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            // Parses the string content directly. A string that cannot be parsed raises
            // XmlException.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        /**
         * Forwards the options to the parser, for example an error listener.
         */
        public static com.evbevex.fisheye.config1.SignupType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.SignupType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Opening or reading the file can fail with IOException. Problems with the parsed
            // content come back as XmlException.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        public static com.evbevex.fisheye.config1.SignupType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.SignupType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // The URL is opened and read before parsing, so access failures and content failures
            // arrive as two different exception types.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        public static com.evbevex.fisheye.config1.SignupType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.SignupType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Passes raw bytes, leaving the parser to choose the character decoding from the
            // document's XML declaration.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        public static com.evbevex.fisheye.config1.SignupType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.SignupType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Takes characters the Reader has already decoded, so any encoding named in the
            // document does not change how they were read.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        public static com.evbevex.fisheye.config1.SignupType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param sr the XMLStreamReader to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.SignupType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            // Declares only XmlException, so callers of this overload need no IOException
            // handling.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        public static com.evbevex.fisheye.config1.SignupType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param node the Node to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.SignupType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            // Binds an existing DOM node as a SignupType without serializing it to text first.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        public static com.evbevex.fisheye.config1.SignupType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * @param xis the XMLInputStream to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.SignupType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            // The XMLBeans XMLInputStream source adds XMLStreamException to the exceptions a
            // caller must handle.
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        public static com.evbevex.fisheye.config1.SignupType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.SignupType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * Produces no SignupType. It wraps the stream so that its events are validated against
         * this type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SignupType.type, null);
        }

        /**
         * Same wrapping as the one-argument form, with the options passed to the loader.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SignupType.type, options);
        }

        /**
         * Private and empty, so Factory cannot be instantiated and is used only through its static
         * methods.
         */
        private Factory()
        {
        } // No instance
    }
}
