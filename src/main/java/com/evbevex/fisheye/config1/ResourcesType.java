/*
 * Models a container with two optional child elements, incremental-index-threads and
 * initial-index-threads. Each child holds a ResourceCountType and so carries its own optional min
 * and max. For each child, get returns the element, isSet reports whether it is present, set
 * replaces it with a given value, addNew creates an empty one in place and returns it for filling
 * in, and unset removes it. The type field ties the interface to its schema type, and Factory
 * passes that type to the context type loader to create or parse instances. A typical build calls
 * newInstance, then addNewInitialIndexThreads, then setMin or setMax on the child it returns.
 */
package com.evbevex.fisheye.config1;

/**
 * Extending XmlObject lets the children be reached through generic XmlObject methods such as
 * selectPath as well as through the typed accessors.
 */
public interface ResourcesType extends org.apache.xmlbeans.XmlObject
{
    /**
     * Uses the same named type system as ResourceCountType, so both interfaces draw on one schema
     * type system. It is loaded through this interface's own class loader.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ResourcesType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("resourcestypefaa8type");

    /**
     * Gets the "incremental-index-threads" element
     */
    com.evbevex.fisheye.config1.ResourceCountType getIncrementalIndexThreads();

    /**
     * True if has "incremental-index-threads" element
     */
    boolean isSetIncrementalIndexThreads();

    /**
     * Sets the "incremental-index-threads" element
     */
    void setIncrementalIndexThreads(com.evbevex.fisheye.config1.ResourceCountType incrementalIndexThreads);

    /**
     * Appends and returns a new empty "incremental-index-threads" element
     */
    com.evbevex.fisheye.config1.ResourceCountType addNewIncrementalIndexThreads();

    /**
     * Unsets the "incremental-index-threads" element
     */
    void unsetIncrementalIndexThreads();

    /**
     * Gets the "initial-index-threads" element
     */
    com.evbevex.fisheye.config1.ResourceCountType getInitialIndexThreads();

    /**
     * True if has "initial-index-threads" element
     */
    boolean isSetInitialIndexThreads();

    /**
     * Sets the "initial-index-threads" element
     */
    void setInitialIndexThreads(com.evbevex.fisheye.config1.ResourceCountType initialIndexThreads);

    /**
     * Appends and returns a new empty "initial-index-threads" element
     */
    com.evbevex.fisheye.config1.ResourceCountType addNewInitialIndexThreads();

    /**
     * Unsets the "initial-index-threads" element
     */
    void unsetInitialIndexThreads();

    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Returns an empty container with neither thread element present. The addNew calls are the
         * usual way to populate it, because each one returns the new child for further setting.
         */
        public static com.evbevex.fisheye.config1.ResourcesType newInstance()
        {
            // Passes null options, so the loader applies its defaults. The effect is the same as
            // calling the options overload with null.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        /**
         * Hands the options unchanged to the loader, which decides how they affect creation.
         */
        public static com.evbevex.fisheye.config1.ResourcesType newInstance(org.apache.xmlbeans.XmlOptions options)
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            // The cast relies on the loader returning an object of the requested type. A mismatch
            // shows up as ClassCastException at this line rather than later.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        /**
         * Identical to the single-argument string parse except that the options reach the parser,
         * for instance to set an error listener.
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // A missing or unreadable file raises IOException before parsing starts. A readable
            // file whose content cannot be parsed raises XmlException.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourcesType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Both checked exceptions are declared because opening and reading the URL can fail
            // independently of the XML content.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourcesType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Passes the byte stream straight to the loader with default options. The parser
            // decodes the bytes according to the document's own encoding declaration.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourcesType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // The Reader supplies characters already decoded by the caller, so the document's
            // encoding declaration does not decide the decoding here.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourcesType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param sr the XMLStreamReader to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            // Declares only XmlException, so callers of this StAX overload need no IOException
            // handling.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourcesType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param node the Node to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            // Binds a DOM node to this type, so a resources element taken from a larger DOM tree
            // can be used without turning it back into text.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourcesType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * @param xis the XMLInputStream to use as the source of the xml document
         */
        public static com.evbevex.fisheye.config1.ResourcesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            // Accepts an XMLBeans XMLInputStream and therefore may also throw XMLStreamException,
            // as the validating wrappers below may.
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static com.evbevex.fisheye.config1.ResourcesType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.ResourcesType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * Returns a stream, not a ResourcesType. Events pass through it and are validated against
         * the type as they are consumed.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.ResourcesType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.ResourcesType.type, options);
        }

        /**
         * Blocks construction, so Factory serves only as a holder for static methods.
         */
        private Factory()
        {
        } // No instance
    }
}
