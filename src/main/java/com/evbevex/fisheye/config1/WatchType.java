package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

/**
 * XMLBeans type for the watch configuration.
 * Java type: com.evbevex.fisheye.config1.WatchType
 */
public interface WatchType extends XmlObject
{
    /**
     * Resolved once on first load of this interface from the same compiled schema type system as
     * the other config types; a missing schema resource makes the type, and with it every factory
     * method here, unusable.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(WatchType.class.getClassLoader(),
                                          "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("watchtype8a3etype");
    
    /**
     * Gets the "enabled" value
     */
    boolean getEnabled();
    
    /**
     * Gets (as xml) the "enabled" value
     */
    org.apache.xmlbeans.XmlBoolean xgetEnabled();
    
    /**
     * Sets the "enabled" value
     */
    void setEnabled(boolean enabled);
    
    /**
     * Sets (as xml) the "enabled" value
     */
    void xsetEnabled(org.apache.xmlbeans.XmlBoolean enabled);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * Creates an empty watch element; until set, the enabled value is absent from the XML even
         * though getEnabled returns a primitive boolean.
         */
        public static com.evbevex.fisheye.config1.WatchType newInstance() {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /**
         * Same as the no-argument form, with the options passed to the type loader; null options
         * match the no-argument form.
         */
        public static com.evbevex.fisheye.config1.WatchType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.WatchType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the string as a watch document; input that does not fit the schema type raises
          // XmlException.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.WatchType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param file a file from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Read failures surface as IOException and content problems as XmlException.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param file a file from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param u a URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Loading from a URL may block on network or file access.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param u a URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param is an InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader reads the stream; closing it remains with the caller.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param is an InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The reader supplies decoded characters, so any encoding declared in the document is
          // not used to decode it.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Parses from the reader's current position using the standard StAX interface.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param node a Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the typed view from an existing DOM node; no text parsing or decoding takes
          // place.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param node a Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Takes the XMLBeans-specific stream type, which is distinct from the standard StAX
          // reader.
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WatchType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.WatchType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /** @param xis the XMLInputStream to wrap with validation against this type */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a wrapper that checks events against the watch type as they are read, so
          // errors appear during reading, not here.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.WatchType.type, null );
        }
        
        /** @param xis the XMLInputStream to wrap with validation against this type */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.WatchType.type, options );
        }
        
        /**
         * The private constructor keeps this a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}
