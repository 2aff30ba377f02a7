package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

/**
 * XMLBeans type for the viewcvs URL mapper configuration.
 * Java type: com.evbevex.fisheye.config1.ViewcvsUrlMapperType
 */
public interface ViewcvsUrlMapperType extends XmlObject
{
    /**
     * The type is resolved once, when this interface is first loaded, from the compiled schema
     * type system found through this interface's own class loader. If that schema resource is
     * missing from the class path, initialising the interface fails and every use of this type and
     * its factories fails with it.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(ViewcvsUrlMapperType.class.getClassLoader(),
                                          "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("viewcvsurlmappertype21a6type");
    
    /**
     * Gets array of all "map" elements
     */
    com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map[] getMapArray();
    
    /**
     * Gets ith "map" element
     */
    com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map getMapArray(int i);
    
    /**
     * Returns number of "map" element
     */
    int sizeOfMapArray();
    
    /**
     * Sets array of all "map" element
     */
    void setMapArray(com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map[] mapArray);
    
    /**
     * Sets ith "map" element
     */
    void setMapArray(int i, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map map);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "map" element
     */
    com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map insertNewMap(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "map" element
     */
    com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map addNewMap();
    
    /**
     * Removes the ith "map" element
     */
    void removeMap(int i);
    
    /**
     * Gets the "defaultrep" value
     */
    java.lang.String getDefaultrep();
    
    /**
     * Gets (as xml) the "defaultrep" value
     */
    com.evbevex.fisheye.config1.Repname xgetDefaultrep();
    
    /**
     * True if has "defaultrep" value
     */
    boolean isSetDefaultrep();
    
    /**
     * Sets the "defaultrep" value
     */
    void setDefaultrep(java.lang.String defaultrep);
    
    /**
     * Sets (as xml) the "defaultrep" value
     */
    void xsetDefaultrep(com.evbevex.fisheye.config1.Repname defaultrep);
    
    /**
     * Unsets the "defaultrep" value
     */
    void unsetDefaultrep();
    
    /**
     * Type of the "map" element.
     *
     * This is a complex type.
     */
    public interface Map extends XmlObject
    {
        /**
         * The nested map type is resolved from the same compiled schema type system as the outer
         * type, so both must be built from the same schema. The handle names the anonymous element
         * type of "map", which is why it has no top-level name of its own.
         */
        public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(Map.class.getClassLoader(),
                                              "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("map696eelemtype");
        
        /**
         * Gets the "viewcvsname" value
         */
        java.lang.String getViewcvsname();
        
        /**
         * Gets (as xml) the "viewcvsname" value
         */
        org.apache.xmlbeans.XmlString xgetViewcvsname();
        
        /**
         * Sets the "viewcvsname" value
         */
        void setViewcvsname(java.lang.String viewcvsname);
        
        /**
         * Sets (as xml) the "viewcvsname" value
         */
        void xsetViewcvsname(org.apache.xmlbeans.XmlString viewcvsname);
        
        /**
         * Gets the "rep" value
         */
        java.lang.String getRep();
        
        /**
         * Gets (as xml) the "rep" value
         */
        com.evbevex.fisheye.config1.Repname xgetRep();
        
        /**
         * Sets the "rep" value
         */
        void setRep(java.lang.String rep);
        
        /**
         * Sets (as xml) the "rep" value
         */
        void xsetRep(com.evbevex.fisheye.config1.Repname rep);
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        public static final class Factory
        {
            /**
             * Creates an empty, unattached map element of the nested type through the context type
             * loader. A map made this way is standalone; to place it in a mapper it must be set
             * into the array, or addNewMap or insertNewMap used instead.
             */
            public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map newInstance() {
              return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map.type, null );
            }
            
            /**
             * Same as the no-argument form, but the given options are passed through to the type
             * loader; passing null behaves like the no-argument form.
             */
            public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map.type, options );
            }
            
            /**
             * The private constructor keeps this a holder of static methods only.
             */
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * Creates an empty mapper with no map elements and no defaultrep set, using the context
         * type loader rather than the class loader that resolved the type.
         */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType newInstance() {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /**
         * Like the no-argument form, with the given options passed through; null options match the
         * no-argument form.
         */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as a document of this type; input that does not match the
          // schema type raises XmlException instead of returning a partial object.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param file a file from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads and parses the file; read failures surface as IOException, content problems as
          // XmlException.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param file a file from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param u a URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Loads the document from the URL, so this may block on network or file access and fails
          // with IOException if the resource cannot be read.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param u a URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param is an InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The stream is read by the loader; closing it stays the caller's job.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param is an InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The reader is consumed by the loader; character decoding is already done by the
          // reader, so no encoding is detected from the document.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Parses from the reader's current position using the standard StAX interface.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param node a Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Parses from an existing DOM node instead of raw text, so no character decoding takes
          // place here.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param node a Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Parses from the XMLBeans-specific stream type, which is separate from the standard
          // StAX reader above.
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.ViewcvsUrlMapperType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.ViewcvsUrlMapperType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /** @param xis the XMLInputStream to wrap with validation against this type */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Wraps the stream so events read through it are checked against this type; validation
          // errors appear while reading, not when this method returns.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, null );
        }
        
        /** @param xis the XMLInputStream to wrap with validation against this type */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.type, options );
        }
        
        /**
         * The private constructor keeps this a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}
