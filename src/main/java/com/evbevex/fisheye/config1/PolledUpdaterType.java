package com.evbevex.fisheye.config1;

/**
 * Schema-bound view of the polling-updater element. P4RepType reaches it through getUpdater,
 * setUpdater and addNewUpdater. Its only content shown here is the pollPeriod string element.
 */
public interface PolledUpdaterType extends org.apache.xmlbeans.XmlObject
{
    /**
     * A factory class with static methods for creating and parsing instances
     * of the document/type PolledUpdaterType.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance with default options. pollPeriod has no isSet or unset
         * accessor, so the schema treats it as required, and a new instance stays invalid until it
         * is set.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType newInstance() {
          return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
            getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Passes the caller's options to the type loader, which applies them to the new instance;
         * apart from that it behaves the same as the no-argument form.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
           getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text in the given string.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Parses a whole XML string into this type. Input that is malformed or not of this
            // schema type raises XmlException, not a ClassCastException.
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text in the given string, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text in the given file.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // Reads the named file. I/O failures surface as IOException, and content problems as
            // XmlException.
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text in the given file, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text from a URL.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text from a URL, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text from at InputStream.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            // The stream is not closed here; the caller that opened it has to close it.
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text from at InputStream, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text from at Reader.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text from at Reader, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text from at XMLStreamReader.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
            // Parses from a StAX reader. Only XmlException is declared for this source.
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text from at XMLStreamReader, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text from at DOM Node.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
            // Builds the bean from an existing DOM node, using default options.
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text from at DOM Node, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Parses the XML text from at XMLInputStream.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            // Uses the XMLInputStream API from the xmlbeans stream package, separate from
            // javax.xml.stream. That is why it declares that package's XMLStreamException.
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /**
         * Parses the XML text from at XMLInputStream, using options.
         */
        public static com.evbevex.fisheye.config1.PolledUpdaterType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (com.evbevex.fisheye.config1.PolledUpdaterType) org.apache.xmlbeans.XmlBeans.
              getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /** Wraps the given XMLInputStream in one that validates against this type. */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Wraps the stream so that events are validated against PolledUpdaterType as they are
          // read. Nothing is parsed until the caller reads from the returned stream.
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.PolledUpdaterType.type, null );
        }

        /** Wraps the given XMLInputStream in one that validates against this type, using options. */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.PolledUpdaterType.type, options );
        }

        /**
         * Private constructor, so Factory cannot be instantiated.
         */
        private Factory() { } // No instance of this class allowed
    }

    /**
     * Looked up from the same compiled type system as the other config types here, through this
     * interface's class loader. A failure to resolve it breaks class initialisation and, with it,
     * every Factory call.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(PolledUpdaterType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("polledupdatertype4642type");

    /**
     * Gets the "pollPeriod" element
     */
    java.lang.String getPollPeriod();

    /**
     * Gets (as xml) the "pollPeriod" element
     */
    org.apache.xmlbeans.XmlString xgetPollPeriod();

    /**
     * Sets the "pollPeriod" element
     */
    void setPollPeriod(java.lang.String pollPeriod);

    /**
     * Sets (as xml) the "pollPeriod" element
     */
    void xsetPollPeriod(org.apache.xmlbeans.XmlString pollPeriod);
}
