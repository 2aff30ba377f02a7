/*
 * Binds one linker entry, holding the string values regex, href and description, to XML through
 * XmlBeans, and gives a nested Factory that creates or parses such an entry. Each Factory method
 * hands the interface's static type to the thread's context type loader, so that resolved schema
 * type decides what is built or read. Each value has a String get/set pair and an x-prefixed pair
 * that works on the typed XmlString instead of its text. Only description has isSetDescription and
 * unsetDescription, so it alone can be tested for presence or removed.
 */
package com.evbevex.fisheye.config1;

/**
 * Extends XmlObject, so instances also carry the generic XmlBeans operations, such as validate(),
 * copy() and cursor access, on top of the accessors declared here.
 */
public interface LinkerSimpleType extends org.apache.xmlbeans.XmlObject
{
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */

    final class Factory
    {
        /**
         * Builds a new, empty instance of this schema type; passing null as options means the
         * loader's defaults apply, which makes this the same as newInstance(null).
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType newInstance() {
          // The type loader returns a plain XmlObject, and the cast to this interface relies on
          // the loader having been asked for this interface's own type.
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }

        /**
         * Same as the no-argument form, except that the given XmlOptions steer how the new
         * instance is created.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Parses XML text into an instance of this type, and malformed input surfaces as
         * XmlException. To check the content against the schema, call validate() on the result.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        /**
         * The options overload passes parser settings, such as a document type to load as or an
         * error listener, through to the loader; every other parse pair below follows the same
         * null-versus-options split.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Reads and parses a whole file; besides XmlException for bad XML, a file that is missing
         * or cannot be read raises IOException.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Fetches the document from the URL and then parses it, so network or access failures show
         * up as IOException.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Parses from a byte stream, so the parser works out the character encoding from the XML
         * itself.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Parses from a character stream whose text is already decoded, so an encoding named in
         * the XML declaration does not change how it is read.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Parses from a StAX reader; unlike the file and stream forms, this form declares only
         * XmlException.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Builds an instance from an existing DOM node instead of raw text, so no byte or
         * character decoding takes place.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Uses the older XmlBeans XMLInputStream interface, whose read errors surface as
         * XMLStreamException alongside XmlException.
         */
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.LinkerSimpleType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LinkerSimpleType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * Builds no object: it wraps the given stream so that events read from the result are
         * checked against this schema type, for callers that consume the stream themselves.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LinkerSimpleType.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LinkerSimpleType.type, options );
        }
        
        /**
         * The private constructor keeps Factory a holder of static methods only, so it cannot be
         * instantiated from outside.
         */
        private Factory() { } // No instance of this class allowed
    }

    /**
     * Gets the regex value
     */
    java.lang.String getRegex();
    
    /**
     * Gets (as xml) the regex value
     */
    org.apache.xmlbeans.XmlString xgetRegex();
    
    /**
     * Sets the regex value
     */
    void setRegex(java.lang.String regex);
    
    /**
     * Sets (as xml) the regex value
     */
    void xsetRegex(org.apache.xmlbeans.XmlString regex);
    
    /**
     * Gets the href value
     */
    java.lang.String getHref();
    
    /**
     * Gets (as xml) the href value
     */
    org.apache.xmlbeans.XmlString xgetHref();
    
    /**
     * Sets the href value
     */
    void setHref(java.lang.String href);
    
    /**
     * Sets (as xml) the href value
     */
    void xsetHref(org.apache.xmlbeans.XmlString href);
    
    /**
     * Gets the description value
     */
    java.lang.String getDescription();
    
    /**
     * Gets (as xml) the description value
     */
    org.apache.xmlbeans.XmlString xgetDescription();
    
    /**
     * True if a description is set
     */
    boolean isSetDescription();
    
    /**
     * Sets the description value
     */
    void setDescription(java.lang.String description);
    
    /**
     * Sets (as xml) the description value
     */
    void xsetDescription(org.apache.xmlbeans.XmlString description);
    
    /**
     * Unsets the description value
     */
    void unsetDescription();
    
    /**
     * A static reference to the type held by this class.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader( com.evbevex.fisheye.config1.LinkerSimpleType.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("linkersimpletypeb522type");
}
