/*
 * Defines an XML schema type with three string values, regex, name and logical, each readable and
 * writable either as a plain Java String or as an XmlString. The type field resolves the schema
 * type from a compiled type system found through this interface's class loader. Every Factory
 * method hands that type to the XmlBeans context type loader, so each object it creates or parses
 * is bound to this schema type. Factory methods come in pairs: one passes null options and the
 * other passes the caller's XmlOptions.
 */
package com.evbevex.fisheye.config1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * An XML schema type.
 * Java type: com.evbevex.fisheye.config1.SvnSymbolicRuleType
 */
public interface SvnSymbolicRuleType extends XmlObject
{
    /**
     * Resolved once, when the interface is initialized, and shared by every Factory method below
     * as the expected type. The lookup goes through this interface's own class loader, so the
     * compiled schema resources must be visible to that loader.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(SvnSymbolicRuleType.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28")
            .resolveHandle("svnsymbolicruletype94b4type");
    
    /**
     * Gets the "regex" value
     */
    java.lang.String getRegex();
    
    /**
     * Gets (as xml) the "regex" value
     */
    XmlString xgetRegex();
    
    /**
     * Sets the "regex" value
     */
    void setRegex(java.lang.String regex);
    
    /**
     * Sets (as xml) the "regex" value
     */
    void xsetRegex(XmlString regex);
    
    /**
     * Gets the "name" value
     */
    java.lang.String getName();
    
    /**
     * Gets (as xml) the "name" value
     */
    XmlString xgetName();
    
    /**
     * Sets the "name" value
     */
    void setName(java.lang.String name);
    
    /**
     * Sets (as xml) the "name" value
     */
    void xsetName(XmlString name);
    
    /**
     * Gets the "logical" value
     */
    java.lang.String getLogical();
    
    /**
     * Gets (as xml) the "logical" value
     */
    XmlString xgetLogical();
    
    /**
     * Sets the "logical" value
     */
    void setLogical(java.lang.String logical);
    
    /**
     * Sets (as xml) the "logical" value
     */
    void xsetLogical(XmlString logical);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Builds an empty instance with none of the three values filled in; callers set them
         * afterwards through the setters.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType newInstance() {
          // Passing null options makes the loader use its defaults; the cast relies on the loader
          // returning an object bound to this type.
          return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * Same as the no-argument form, but lets the caller pass options to the loader.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType newInstance(XmlOptions options) {
          return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(java.lang.String xmlAsString) throws XmlException {
            // Parses XML text held in memory, so only XmlException can be thrown; malformed text
            // surfaces as that exception rather than as a null result.
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * Same as the single-argument string parse, but applies the caller's options while
         * parsing.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(File file) throws XmlException, IOException {
            // Reads the document from disk, so read failures surface as IOException and XML
            // problems as XmlException.
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * File variant with caller options.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(File file, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /**
         * Fetches the document from the URL; reading can fail with IOException just as for a file.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(URL u) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * URL variant with caller options.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /**
         * Consumes bytes from the stream, so the loader is left to determine the character
         * encoding.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(InputStream is) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * InputStream variant with caller options.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /**
         * Reads already-decoded characters, so the encoding question does not arise here, unlike
         * the InputStream form.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(Reader r) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * Reader variant with caller options.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /**
         * Builds the object from a StAX reader. Only XmlException is declared because the input
         * comes from a reader the caller already opened.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(XMLStreamReader sr) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * StAX variant with caller options.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /**
         * Builds the object from an existing DOM node. No I/O happens here, which is why only
         * XmlException is declared.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(Node node) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * DOM variant with caller options.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(Node node, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /**
         * Reads from the XmlBeans XMLInputStream API. Errors from that stream surface as its own
         * XMLStreamException alongside XmlException.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(XMLInputStream xis) throws XmlException, XMLStreamException {
          return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * XMLInputStream variant with caller options.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicRuleType parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return (com.evbevex.fisheye.config1.SvnSymbolicRuleType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        /**
         * Returns a stream rather than a parsed object; the returned stream checks its events
         * against this type as the caller reads them.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, null );
        }
        
        /**
         * Validating-stream variant with caller options.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.SvnSymbolicRuleType.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
