/*
 * Binds a configuration element with one optional string value, the P4 location, to XML through
 * XmlBeans, and supplies a nested Factory that creates or parses it. All Factory methods hand the
 * interface's static type to the thread's context type loader and cast the result back. The value
 * can be read or written as a Java String or, through the x-prefixed pair, as a typed XmlString.
 * isSetP4Location reports whether the value is present and unsetP4Location removes it, so a caller
 * can tell an absent value from a set one.
 */
package com.evbevex.fisheye.config1;

/**
 * Inherits XmlObject, so a parsed or built instance supports the general XmlBeans operations,
 * among them validate() against this type's schema.
 */
public interface P4ConfigType extends org.apache.xmlbeans.XmlObject
{
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    public static final class Factory
    {
        /**
         * Creates an empty instance with default options; isSetP4Location reports false on it
         * until a location is set.
         */
        public static com.evbevex.fisheye.config1.P4ConfigType newInstance() {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

        /**
         * Same creation, with XmlOptions forwarded to the loader.
         */
        public static com.evbevex.fisheye.config1.P4ConfigType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * Parses XML text into this type. A location missing from the text leaves isSetP4Location
       * false rather than failing the parse, since the value is optional.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // The null argument selects default parse options; the two-argument overload below
          // differs only in supplying them.
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      /**
       * Text parse with options, for instance an error listener to collect problems the parser
       * reports.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * Reads the XML from a file, adding IOException for files that cannot be opened or read.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * Loads from a URL, so the fetch can fail with IOException and the parse with XmlException.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * Byte-stream form, in which the parser determines the character encoding from the XML
       * content.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * Character-stream form, in which the input is already decoded text.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      public static com.evbevex.fisheye.config1.P4ConfigType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * StAX form, which declares only XmlException.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      public static com.evbevex.fisheye.config1.P4ConfigType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * DOM form, which converts an existing node, so no text is parsed.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      public static com.evbevex.fisheye.config1.P4ConfigType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * Older XmlBeans stream form, whose read failures surface as XMLStreamException.
       */
      public static com.evbevex.fisheye.config1.P4ConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      public static com.evbevex.fisheye.config1.P4ConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.P4ConfigType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

      /**
       * Returns a wrapping stream that checks events against this type as they are read, without
       * building a P4ConfigType.
       */
      public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.P4ConfigType.type, null );
        }

      /**
       * As above, with XmlOptions passed on to the loader.
       */
      public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.P4ConfigType.type, options );
        }

        /**
         * Private so that Factory cannot be instantiated, since all its methods are static.
         */
        private Factory() { } // No instance of this class allowed
    }

    /**
     * Gets the P4 location
     */
    java.lang.String getP4Location();

    /**
     * Gets (as xml) the P4 location
     */
    org.apache.xmlbeans.XmlString xgetP4Location();

    /**
     * True if a P4 location is set
     */
    boolean isSetP4Location();

    /**
     * Sets the P4 location
     */
    void setP4Location(java.lang.String p4Location);

    /**
     * Sets (as xml) the P4 location
     */
    void xsetP4Location(org.apache.xmlbeans.XmlString p4Location);

    /**
     * Unsets the P4 location
     */
    void unsetP4Location();

    /**
     * A static reference to the type held by this class.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader( com.evbevex.fisheye.config1.P4ConfigType.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("p4configtypeb715type");
}
