/*
 * Gives typed access to an XML element with a bind string and two optional non-negative integer
 * attributes, minThreads and maxThreads, bound to one schema type in an XMLBeans type system. The
 * plain getters and setters use Java values, and the x-prefixed ones use schema-typed XML values.
 * Only the two thread counts have isSet and unset methods; bind has neither. Factory creates empty
 * instances or parses one from a string, file, URL, stream, reader, StAX reader, DOM node or
 * XMLInputStream. Each Factory method goes through the context type loader and passes this
 * interface's type, so the loader knows what result is expected.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML ajp13servertype.
 *
 * This is a complex type.
 */
public interface Ajp13ServerType extends XmlObject
{
    /**
     * Resolved once, when the interface is initialised, from the type system found through this
     * interface's own class loader. Every Factory method below passes this handle to the loader,
     * so it must resolve for any of them to work.
     */
    public static final SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(Ajp13ServerType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("ajp13servertype79c1type");
    
    /**
     * Gets the "bind" attribute
     */
    java.lang.String getBind();
    
    /**
     * Gets (as xml) the "bind" attribute
     */
    org.apache.xmlbeans.XmlString xgetBind();
    
    /**
     * Sets the "bind" attribute
     */
    void setBind(java.lang.String bind);
    
    /**
     * Sets (as xml) the "bind" attribute
     */
    void xsetBind(org.apache.xmlbeans.XmlString bind);
    
    /**
     * Gets the "minThreads" attribute
     */
    java.math.BigInteger getMinThreads();
    
    /**
     * Gets (as xml) the "minThreads" attribute
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetMinThreads();
    
    /**
     * True if has "minThreads" attribute
     */
    boolean isSetMinThreads();
    
    /**
     * Sets the "minThreads" attribute
     */
    void setMinThreads(java.math.BigInteger minThreads);
    
    /**
     * Sets (as xml) the "minThreads" attribute
     */
    void xsetMinThreads(org.apache.xmlbeans.XmlNonNegativeInteger minThreads);
    
    /**
     * Unsets the "minThreads" attribute
     */
    void unsetMinThreads();
    
    /**
     * Gets the "maxThreads" attribute
     */
    java.math.BigInteger getMaxThreads();
    
    /**
     * Gets (as xml) the "maxThreads" attribute
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetMaxThreads();
    
    /**
     * True if has "maxThreads" attribute
     */
    boolean isSetMaxThreads();
    
    /**
     * Sets the "maxThreads" attribute
     */
    void setMaxThreads(java.math.BigInteger maxThreads);
    
    /**
     * Sets (as xml) the "maxThreads" attribute
     */
    void xsetMaxThreads(org.apache.xmlbeans.XmlNonNegativeInteger maxThreads);
    
    /**
     * Unsets the "maxThreads" attribute
     */
    void unsetMaxThreads();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static com.evbevex.fisheye.config1.Ajp13ServerType newInstance() {
          // Returns a new, empty instance of this type; a null options argument means the loader's
          // defaults.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType newInstance(XmlOptions options) {
          // Same as the no-argument form, but the caller's options control how the instance is
          // created.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses XML text held in memory; malformed input surfaces as XmlException, and the cast
          // expects the loader to return this type.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // As the string form, with caller-supplied options passed to the parser.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads the whole document from the file. A failure to read throws IOException; a
          // failure to parse throws XmlException.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // File form with options, for example to control whitespace or validation during the
          // load.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @param u the URL from which to load an xml document */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Opens and reads the URL, so network or access errors appear as IOException.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // URL form with caller-supplied options.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Parses from the caller's byte stream; the encoding is worked out by the XML parser,
          // not by this method.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Byte-stream form with options passed through to the loader.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @param r the Reader from which to load an xml document */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Parses from a character reader, so the text is already decoded.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reader form with options passed through to the loader.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @param sr the XMLStreamReader to use as the source of events for the parser */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          // Builds the instance from the events of an existing StAX reader, starting at its
          // current position.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // StAX form with options passed through to the loader.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Builds the instance from a DOM node that is already in memory; no I/O takes place.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // DOM form with options passed through to the loader.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Older streaming form, kept for callers of the XMLBeans XMLInputStream API.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static com.evbevex.fisheye.config1.Ajp13ServerType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Older streaming form with options.
          return (com.evbevex.fisheye.config1.Ajp13ServerType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Does not build an instance; it returns a stream over xis that is checked against this
          // type as it is read.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.Ajp13ServerType.type, null );
        }
        
        /** @deprecated {@link org.apache.xmlbeans.xml.stream.XMLInputStream} */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Validating stream with options passed through to the loader.
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.Ajp13ServerType.type, options );
        }
        
        /**
         * A private constructor, so Factory is used only through its static methods.
         */
        private Factory() { } // No instance of this class allowed
    }
}
