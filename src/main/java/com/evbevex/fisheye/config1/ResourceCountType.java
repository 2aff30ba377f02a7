/*
 * Describes an XML value with two optional non-negative integer attributes, min and max. Each can
 * be read as a BigInteger or as an XmlNonNegativeInteger, and each can be tested with isSet and
 * removed with unset. The static type field binds the interface to its schema type once. Every
 * Factory method passes that same type to the context type loader, which either builds an empty
 * instance, parses XML from one of several sources, or wraps an input stream for validation.
 * Callers get instances only through Factory and then read or change the attributes through the
 * accessors.
 */
package com.evbevex.fisheye.config1;

/**
 * Extending XmlObject means every instance also supports the general XmlObject operations, such as
 * saving, copying and validating against its schema type.
 */
public interface ResourceCountType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is first initialized. The handle is looked up in the named
     * type system found through the class loader that defined this interface, not the thread
     * context loader that the Factory methods use.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ResourceCountType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("resourcecounttype512ctype");

    /**
     * Gets the "min" attribute
     */
    java.math.BigInteger getMin();

    /**
     * Gets (as xml) the "min" attribute
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetMin();

    /**
     * True if has "min" attribute
     */
    boolean isSetMin();

    /**
     * Sets the "min" attribute
     */
    void setMin(java.math.BigInteger min);

    /**
     * Sets (as xml) the "min" attribute
     */
    void xsetMin(org.apache.xmlbeans.XmlNonNegativeInteger min);

    /**
     * Unsets the "min" attribute
     */
    void unsetMin();

    /**
     * Gets the "max" attribute
     */
    java.math.BigInteger getMax();

    /**
     * Gets (as xml) the "max" attribute
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetMax();

    /**
     * True if has "max" attribute
     */
    boolean isSetMax();

    /**
     * Sets the "max" attribute
     */
    void setMax(java.math.BigInteger max);

    /**
     * Sets (as xml) the "max" attribute
     */
    void xsetMax(org.apache.xmlbeans.XmlNonNegativeInteger max);

    /**
     * Unsets the "max" attribute
     */
    void unsetMax();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Creates an empty instance with neither min nor max written, so isSetMin and isSetMax
         * report false until a setter runs.
         */
        public static com.evbevex.fisheye.config1.ResourceCountType newInstance()
        {
            // The type loader is fetched again on each call from the current thread's context
            // class loader. The result is cast to this interface, so an object of another type
            // would raise ClassCastException here.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        /**
         * Behaves like the no-argument form but forwards the options to the loader. Passing null
         * gives exactly the no-argument behaviour.
         */
        public static com.evbevex.fisheye.config1.ResourceCountType newInstance(org.apache.xmlbeans.XmlOptions options)
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            // Parses the whole string as XML for this type. A string that cannot be parsed
            // surfaces as XmlException, and no IOException is declared because no external
            // resource is opened.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Reads and parses the named file. Failing to open or read it raises IOException,
            // while bad content raises XmlException, so callers must handle both.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Fetches the document from the URL before parsing, so network or protocol errors
            // arrive as IOException, separately from XmlException for the content itself.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Reading raw bytes lets the parser work out the character encoding from the XML
            // declaration. The Reader overloads, by contrast, receive characters that are already
            // decoded.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param sr the XMLStreamReader to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            // Builds the instance from a StAX XMLStreamReader. Only XmlException is declared for
            // this overload.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param node the Node to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            // Binds an existing DOM node to this type instead of reading text, so XML that is
            // already parsed need not be serialized again.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * @param xis the XMLInputStream to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.ResourceCountType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            // Parses from the XMLBeans XMLInputStream, which is the only source in this Factory
            // that may also raise XMLStreamException.
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourceCountType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.ResourceCountType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * Builds no instance. It wraps the given stream so that events are checked against this
         * type as they are read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.ResourceCountType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.ResourceCountType.type, options);
        }

        /**
         * Private and empty so that Factory cannot be instantiated. All of its members are static
         * and are reached as ResourceCountType.Factory.
         */
        private Factory()
        {
        } // No instance
    }
}
