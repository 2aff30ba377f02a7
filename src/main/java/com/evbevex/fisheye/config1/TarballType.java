package com.evbevex.fisheye.config1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlNonNegativeInteger;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * An XML schema type.
 * Java type: com.evbevex.fisheye.config1.TarballType
 */
public interface TarballType extends XmlObject
{
    /**
     * Resolved once at class initialisation through this interface's class loader; the same
     * generated type system name is shared with the other types here, so all must be regenerated
     * together.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(TarballType.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("tarballtypeaa89type");
    
    /**
     * Gets array of all "exclude" elements
     */
    com.evbevex.fisheye.config1.TarballType.Exclude[] getExcludeArray();
    
    /**
     * Gets ith "exclude" element
     */
    com.evbevex.fisheye.config1.TarballType.Exclude getExcludeArray(int i);
    
    /**
     * Returns number of "exclude" element
     */
    int sizeOfExcludeArray();
    
    /**
     * Sets array of all "exclude" element
     */
    void setExcludeArray(com.evbevex.fisheye.config1.TarballType.Exclude[] excludeArray);
    
    /**
     * Sets ith "exclude" element
     */
    void setExcludeArray(int i, com.evbevex.fisheye.config1.TarballType.Exclude exclude);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "exclude" element
     */
    com.evbevex.fisheye.config1.TarballType.Exclude insertNewExclude(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "exclude" element
     */
    com.evbevex.fisheye.config1.TarballType.Exclude addNewExclude();
    
    /**
     * Removes the ith "exclude" element
     */
    void removeExclude(int i);
    
    /**
     * Gets the "enabled" value
     */
    boolean getEnabled();
    
    /**
     * Gets (as xml) the "enabled" value
     */
    XmlBoolean xgetEnabled();
    
    /**
     * Sets the "enabled" value
     */
    void setEnabled(boolean enabled);
    
    /**
     * Sets (as xml) the "enabled" value
     */
    void xsetEnabled(XmlBoolean enabled);
    
    /**
     * Gets the "maxFileCount" value
     */
    BigInteger getMaxFileCount();
    
    /**
     * Gets (as xml) the "maxFileCount" value
     */
    XmlNonNegativeInteger xgetMaxFileCount();
    
    /**
     * True if has "maxFileCount" value
     */
    boolean isSetMaxFileCount();
    
    /**
     * Sets the "maxFileCount" value
     */
    void setMaxFileCount(BigInteger maxFileCount);
    
    /**
     * Sets (as xml) the "maxFileCount" value
     */
    void xsetMaxFileCount(XmlNonNegativeInteger maxFileCount);
    
    /**
     * Unsets the "maxFileCount" value
     */
    void unsetMaxFileCount();
    
    /**
     * An XML element.
     * Java type: com.evbevex.fisheye.config1.TarballType.Exclude
     */
    public static interface Exclude extends XmlObject
    {
        /**
         * The nested Exclude element resolves its own handle in the same type system, so it can be
         * created independently of a TarballType parent.
         */
        public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Exclude.class.getClassLoader(),
                "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28")
                .resolveHandle("exclude1003elemtype");
        
        /**
         * Gets the "dir" value
         */
        java.lang.String getDir();
        
        /**
         * Gets (as xml) the "dir" value
         */
        XmlString xgetDir();
        
        /**
         * True if has "dir" value
         */
        boolean isSetDir();
        
        /**
         * Sets the "dir" value
         */
        void setDir(java.lang.String dir);
        
        /**
         * Sets (as xml) the "dir" value
         */
        void xsetDir(XmlString dir);
        
        /**
         * Unsets the "dir" value
         */
        void unsetDir();
        
        /**
         * Gets the "tree" value
         */
        java.lang.String getTree();
        
        /**
         * Gets (as xml) the "tree" value
         */
        XmlString xgetTree();
        
        /**
         * True if has "tree" value
         */
        boolean isSetTree();
        
        /**
         * Sets the "tree" value
         */
        void setTree(java.lang.String tree);
        
        /**
         * Sets (as xml) the "tree" value
         */
        void xsetTree(XmlString tree);
        
        /**
         * Unsets the "tree" value
         */
        void unsetTree();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * An Exclude factory only offers creation, not parsing; new entries are empty with
             * neither dir nor tree set, so callers check isSetDir and isSetTree before reading.
             */
            public static com.evbevex.fisheye.config1.TarballType.Exclude newInstance() {
              return (com.evbevex.fisheye.config1.TarballType.Exclude) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TarballType.Exclude.type, null );
            }
                
            public static com.evbevex.fisheye.config1.TarballType.Exclude newInstance(XmlOptions options) {
              return (com.evbevex.fisheye.config1.TarballType.Exclude) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TarballType.Exclude.type, options );
            }
                
                /**
                 * Static-only holder; the private constructor stops instantiation.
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
         * New tarball settings start with no exclude entries and maxFileCount unset; check
         * isSetMaxFileCount before relying on getMaxFileCount.
         */
        public static com.evbevex.fisheye.config1.TarballType newInstance() {
          return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType newInstance(XmlOptions options) {
          return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.TarballType parse(java.lang.String xmlAsString) throws XmlException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.TarballType parse(File file) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(File file, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(URL u) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        /**
         * The caller keeps ownership of the stream and must close it after parsing.
         */
        public static com.evbevex.fisheye.config1.TarballType parse(InputStream is) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(Reader r) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        /**
         * Null options select loader defaults, so the one-argument overloads equal their
         * two-argument forms called with null.
         */
        public static com.evbevex.fisheye.config1.TarballType parse(XMLStreamReader sr) throws XmlException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(Node node) throws XmlException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(Node node, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(XMLInputStream xis) throws XmlException, XMLStreamException {
          return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.TarballType parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return (com.evbevex.fisheye.config1.TarballType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        /**
         * Returns a wrapper that checks events against this type as they are pulled, so errors
         * appear mid-read.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.TarballType.type, null );
        }
        
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.TarballType.type, options );
        }
        
        /**
         * Static-only holder; the private constructor stops instantiation.
         */
        private Factory() { } // No instance of this class allowed
    }
}
