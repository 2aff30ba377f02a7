/*
 * Binds a linker container to XML through XmlBeans. The container holds two independent, ordered
 * lists of entries: "simple" ones typed LinkerSimpleType and "advanced" ones typed
 * LinkerAdvancedType. Each list is handled by index with the same operations: read, count,
 * replace, insert, append and remove. Entries returned by insertNew and addNew are new empty
 * children of the container, so values set on them afterwards land in the container's XML. A
 * nested Factory creates or parses containers by passing the static type field to the thread's
 * context type loader.
 */
package com.evbevex.fisheye.config1;

/**
 * Being an XmlObject, a built or parsed container can be checked against its schema with
 * validate() and written out with the usual XmlObject save and xmlText methods.
 */
public interface LinkerType extends org.apache.xmlbeans.XmlObject
{
    /**
     * The schema type for this interface is resolved once, when the interface initializes, by
     * loading the compiled type system through this interface's class loader and looking up the
     * handle. Every Factory method below passes this type to the loader, so the first Factory call
     * also triggers the lookup.
     */
    final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(com.evbevex.fisheye.config1.LinkerType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("linkertype6634type");
    
    /**
     * Gets array of all "simple" entries
     */
    com.evbevex.fisheye.config1.LinkerSimpleType[] getSimpleArray();
    
    /**
     * Gets ith "simple" entry
     */
    com.evbevex.fisheye.config1.LinkerSimpleType getSimpleArray(int i);
    
    /**
     * Returns number of "simple" entries
     */
    int sizeOfSimpleArray();
    
    /**
     * Sets array of all "simple" entries
     */
    void setSimpleArray(com.evbevex.fisheye.config1.LinkerSimpleType[] simpleArray);
    
    /**
     * Sets ith "simple" entry
     */
    void setSimpleArray(int i, com.evbevex.fisheye.config1.LinkerSimpleType simple);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "simple" entry
     */
    com.evbevex.fisheye.config1.LinkerSimpleType insertNewSimple(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "simple" entry
     */
    com.evbevex.fisheye.config1.LinkerSimpleType addNewSimple();
    
    /**
     * Removes the ith "simple" entry
     */
    void removeSimple(int i);
    
    /**
     * Gets array of all "advanced" entries
     */
    com.evbevex.fisheye.config1.LinkerAdvancedType[] getAdvancedArray();
    
    /**
     * Gets ith "advanced" entry
     */
    com.evbevex.fisheye.config1.LinkerAdvancedType getAdvancedArray(int i);
    
    /**
     * Returns number of "advanced" entries
     */
    int sizeOfAdvancedArray();
    
    /**
     * Sets array of all "advanced" entries
     */
    void setAdvancedArray(com.evbevex.fisheye.config1.LinkerAdvancedType[] advancedArray);
    
    /**
     * Sets ith "advanced" entry
     */
    void setAdvancedArray(int i, com.evbevex.fisheye.config1.LinkerAdvancedType advanced);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "advanced" entry
     */
    com.evbevex.fisheye.config1.LinkerAdvancedType insertNewAdvanced(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "advanced" entry
     */
    com.evbevex.fisheye.config1.LinkerAdvancedType addNewAdvanced();
    
    /**
     * Removes the ith "advanced" entry
     */
    void removeAdvanced(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty container whose simple and advanced lists both start with zero entries,
         * using default options since null is passed.
         */
        public static com.evbevex.fisheye.config1.LinkerType newInstance() {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        /**
         * Variant that passes caller-supplied XmlOptions to the loader when creating the empty
         * container.
         */
        public static com.evbevex.fisheye.config1.LinkerType newInstance( org.apache.xmlbeans.XmlOptions options ) {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.lang.String xmlAsString ) throws org.apache.xmlbeans.XmlException {
          // The text must hold the container's XML, and a syntax error raises XmlException.
          // Because the loader is asked for this interface's type, the cast lets the result be
          // used directly to read its simple and advanced lists.
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        /**
         * Options are forwarded as given, so settings such as an error listener or a document type
         * apply to this one parse.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.io.File file ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Loads the XML from a file. Failure to open or read it is reported as IOException,
          // separately from XmlException for content the parser rejects.
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        /**
         * Same file parse with options; passing null here behaves like the one-argument form,
         * which itself passes null.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.io.File file, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Retrieves the document at the URL before parsing it, so either the fetch or the parse
         * may fail.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.net.URL u ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        /**
         * URL parse with caller options forwarded to the loader.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.net.URL u, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Parses from an InputStream of bytes, so the parser works out the encoding from the
         * document itself.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.io.InputStream is ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        public static com.evbevex.fisheye.config1.LinkerType parse( java.io.InputStream is, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Parses from a Reader, whose text has already been decoded into characters.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( java.io.Reader r ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        public static com.evbevex.fisheye.config1.LinkerType parse( java.io.Reader r, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Takes XML from a StAX XMLStreamReader; only XmlException is declared, with no
         * IOException.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( javax.xml.stream.XMLStreamReader sr ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        public static com.evbevex.fisheye.config1.LinkerType parse( javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Turns an existing DOM node into a container, for XML that is already held as a DOM tree.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( org.w3c.dom.Node node ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        public static com.evbevex.fisheye.config1.LinkerType parse( org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Reads from the older XmlBeans XMLInputStream, which adds XMLStreamException to the
         * declared failures.
         */
        public static com.evbevex.fisheye.config1.LinkerType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        public static com.evbevex.fisheye.config1.LinkerType parse( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.LinkerType) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Wraps a stream so that each event read through the returned stream is checked against
         * this container's schema type; no container object is built.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LinkerType.type, null ); }
        
        /**
         * Validating wrapper with XmlOptions passed on to the loader.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream( org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options ) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.LinkerType.type, options ); }
        
        /**
         * Blocks instantiation, so Factory is used only through its static methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
