package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;

/**
 * XMLBeans type for the web server configuration.
 * Java type: com.evbevex.fisheye.config1.WebServerType
 */
public interface WebServerType extends XmlObject
{
    /**
     * Resolved once on first load of this interface from the shared compiled schema type system;
     * all config types in this package must come from the same schema build for their handles to
     * resolve.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(WebServerType.class.getClassLoader(),
                                          "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("webservertype19d6type");
    
    /**
     * Gets the "http" element
     */
    com.evbevex.fisheye.config1.HttpServerType getHttp();
    
    /**
     * True if has "http" element
     */
    boolean isSetHttp();
    
    /**
     * Sets the "http" element
     */
    void setHttp(com.evbevex.fisheye.config1.HttpServerType http);
    
    /**
     * Appends and returns a new empty "http" element
     */
    com.evbevex.fisheye.config1.HttpServerType addNewHttp();
    
    /**
     * Unsets the "http" element
     */
    void unsetHttp();
    
    /**
     * Gets the "ajp13" element
     */
    com.evbevex.fisheye.config1.Ajp13ServerType getAjp13();
    
    /**
     * True if has "ajp13" element
     */
    boolean isSetAjp13();
    
    /**
     * Sets the "ajp13" element
     */
    void setAjp13(com.evbevex.fisheye.config1.Ajp13ServerType ajp13);
    
    /**
     * Appends and returns a new empty "ajp13" element
     */
    com.evbevex.fisheye.config1.Ajp13ServerType addNewAjp13();
    
    /**
     * Unsets the "ajp13" element
     */
    void unsetAjp13();
    
    /**
     * Gets the site URL
     */
    java.lang.String getSiteUrl();
    
    /**
     * Gets (as xml) the site URL
     */
    org.apache.xmlbeans.XmlString xgetSiteUrl();
    
    /**
     * True if has site URL
     */
    boolean isSetSiteUrl();
    
    /**
     * Sets the site URL
     */
    void setSiteUrl(java.lang.String siteUrl);
    
    /**
     * Sets (as xml) the site URL
     */
    void xsetSiteUrl(org.apache.xmlbeans.XmlString siteUrl);
    
    /**
     * Unsets the site URL
     */
    void unsetSiteUrl();
    
    /**
     * Gets the context
     */
    java.lang.String getContext();
    
    /**
     * Gets (as xml) the context
     */
    org.apache.xmlbeans.XmlString xgetContext();
    
    /**
     * True if has context
     */
    boolean isSetContext();
    
    /**
     * Sets the context
     */
    void setContext(java.lang.String context);
    
    /**
     * Sets (as xml) the context
     */
    void xsetContext(org.apache.xmlbeans.XmlString context);
    
    /**
     * Unsets the context
     */
    void unsetContext();
    
    /**
     * Gets the minimum thread count
     */
    java.math.BigInteger getMinThreads();
    
    /**
     * Gets (as xml) the minimum thread count
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetMinThreads();
    
    /**
     * True if has minimum thread count
     */
    boolean isSetMinThreads();
    
    /**
     * Sets the minimum thread count
     */
    void setMinThreads(java.math.BigInteger minThreads);
    
    /**
     * Sets (as xml) the minimum thread count
     */
    void xsetMinThreads(org.apache.xmlbeans.XmlNonNegativeInteger minThreads);
    
    /**
     * Unsets the minimum thread count
     */
    void unsetMinThreads();
    
    /**
     * Gets the maximum thread count
     */
    java.math.BigInteger getMaxThreads();
    
    /**
     * Gets (as xml) the maximum thread count
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetMaxThreads();
    
    /**
     * True if has maximum thread count
     */
    boolean isSetMaxThreads();
    
    /**
     * Sets the maximum thread count
     */
    void setMaxThreads(java.math.BigInteger maxThreads);
    
    /**
     * Sets (as xml) the maximum thread count
     */
    void xsetMaxThreads(org.apache.xmlbeans.XmlNonNegativeInteger maxThreads);
    
    /**
     * Unsets the maximum thread count
     */
    void unsetMaxThreads();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    public static final class Factory
    {
        /**
         * Creates an empty server element with none of http, ajp13, site URL, context or thread
         * counts set; each optional part must be added or set before its getter returns anything
         * useful.
         */
        public static com.evbevex.fisheye.config1.WebServerType newInstance() {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /**
         * Same as the no-argument form, with the options passed to the type loader; null options
         * match the no-argument form.
         */
        public static com.evbevex.fisheye.config1.WebServerType newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the string as a web server document; input that does not fit the schema type
          // raises XmlException.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param file a file from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Read failures surface as IOException and content problems as XmlException.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param file a file from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param u a URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Loading from a URL may block on network or file access and fails with IOException when
          // the resource cannot be read.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param u a URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param is an InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The loader reads the stream; closing it remains with the caller.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param is an InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The reader supplies decoded characters, so any encoding declared in the document is
          // not used to decode it.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param r a Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Parses from the reader's current position using the standard StAX interface.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param sr an XMLStreamReader from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param node a Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the typed view from an existing DOM node; no text parsing or decoding takes
          // place.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param node a Node from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Takes the XMLBeans-specific stream type, which is distinct from the standard StAX
          // reader.
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param xis an XMLInputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.WebServerType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.evbevex.fisheye.config1.WebServerType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /** @param xis the XMLInputStream to wrap with validation against this type */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Returns a wrapper that checks events against this type while they are read, so a
          // negative thread count or other schema error shows up during reading, not here.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.WebServerType.type, null );
        }
        
        /** @param xis the XMLInputStream to wrap with validation against this type */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.WebServerType.type, options );
        }
        
        /**
         * The private constructor keeps this a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
}
