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
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * An XML schema type.
 * Java type: com.evbevex.fisheye.config1.SvnSymbolicType
 */
public interface SvnSymbolicType extends XmlObject
{
    /**
     * The type system is looked up by name through the class loader that loaded this interface, so
     * the generated schema resources must ship alongside it; if the resource or handle cannot be
     * resolved, class initialisation of this interface fails.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(SvnSymbolicType.class.getClassLoader(),
            "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28")
            .resolveHandle("svnsymbolictype7f50type");
    
    /**
     * Gets array of all "trunk" elements
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType[] getTrunkArray();
    
    /**
     * Gets ith "trunk" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType getTrunkArray(int i);
    
    /**
     * Returns number of "trunk" element
     */
    int sizeOfTrunkArray();
    
    /**
     * Sets array of all "trunk" element
     */
    void setTrunkArray(com.evbevex.fisheye.config1.SvnSymbolicRuleType[] trunkArray);
    
    /**
     * Sets ith "trunk" element
     */
    void setTrunkArray(int i, com.evbevex.fisheye.config1.SvnSymbolicRuleType trunk);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "trunk" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType insertNewTrunk(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "trunk" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType addNewTrunk();
    
    /**
     * Removes the ith "trunk" element
     */
    void removeTrunk(int i);
    
    /**
     * Gets array of all "branch" elements
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType[] getBranchArray();
    
    /**
     * Gets ith "branch" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType getBranchArray(int i);
    
    /**
     * Returns number of "branch" element
     */
    int sizeOfBranchArray();
    
    /**
     * Sets array of all "branch" element
     */
    void setBranchArray(com.evbevex.fisheye.config1.SvnSymbolicRuleType[] branchArray);
    
    /**
     * Sets ith "branch" element
     */
    void setBranchArray(int i, com.evbevex.fisheye.config1.SvnSymbolicRuleType branch);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "branch" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType insertNewBranch(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "branch" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType addNewBranch();
    
    /**
     * Removes the ith "branch" element
     */
    void removeBranch(int i);
    
    /**
     * Gets array of all "tag" elements
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType[] getTagArray();
    
    /**
     * Gets ith "tag" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType getTagArray(int i);
    
    /**
     * Returns number of "tag" element
     */
    int sizeOfTagArray();
    
    /**
     * Sets array of all "tag" element
     */
    void setTagArray(com.evbevex.fisheye.config1.SvnSymbolicRuleType[] tagArray);
    
    /**
     * Sets ith "tag" element
     */
    void setTagArray(int i, com.evbevex.fisheye.config1.SvnSymbolicRuleType tag);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "tag" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType insertNewTag(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "tag" element
     */
    com.evbevex.fisheye.config1.SvnSymbolicRuleType addNewTag();
    
    /**
     * Removes the ith "tag" element
     */
    void removeTag(int i);
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Starts an empty symbolic configuration: the trunk, branch and tag lists each begin with
         * zero entries.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicType newInstance() {
          return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType newInstance(XmlOptions options) {
          return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().newInstance( com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(java.lang.String xmlAsString) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( xmlAsString, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(File file) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(File file, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( file, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(URL u) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( u, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(InputStream is) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( is, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(Reader r) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( r, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        /**
         * The reader is consumed from its current position; the caller keeps ownership and must
         * close it.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(XMLStreamReader sr) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( sr, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        /**
         * Builds a new document from the DOM node's content; later edits to the returned object
         * are not made through the node.
         */
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(Node node) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(Node node, XmlOptions options) throws XmlException {
            return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( node, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(XMLInputStream xis) throws XmlException, XMLStreamException {
          return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static com.evbevex.fisheye.config1.SvnSymbolicType parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return (com.evbevex.fisheye.config1.SvnSymbolicType) XmlBeans.getContextTypeLoader().parse( xis, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        /**
         * Validation happens while the caller pulls events, so a schema error surfaces during
         * reading, not when this method returns.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.SvnSymbolicType.type, null );
        }
        
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.evbevex.fisheye.config1.SvnSymbolicType.type, options );
        }
        
        /**
         * Static-only holder; the private constructor stops instantiation.
         */
        private Factory() { } // No instance of this class allowed
    }
}
