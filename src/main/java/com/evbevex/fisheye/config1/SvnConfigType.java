/*
 * Holds two optional text settings, jar and jnilib, in an XML-backed object whose schema type is
 * resolved once into the static type field. Both values are optional, so each has get and set for
 * plain Strings, xget and xset for typed XmlString values, and isSet and unset for presence; a
 * caller must test presence before trusting a value. The nested Factory creates empty instances or
 * parses eight kinds of input, and each time it passes the type field to the context type loader.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface SvnConfigType extends XmlObject
{
    /**
     * Resolved once, when the interface is first initialised, from the named type system through
     * this interface's own class loader. Every Factory method passes this value on, so all
     * instances it returns share this one schema type.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(SvnConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("svnconfigtype3640type");

    /**
     * An absent jar and a jar set to an empty string are different states: isSetJar reports false
     * for the first and true for the second. Test presence instead of comparing the text.
     */
    java.lang.String getJar();

    org.apache.xmlbeans.XmlString xgetJar();

    boolean isSetJar();

    void setJar(String jar);

    void xsetJar(org.apache.xmlbeans.XmlString jar);

    /**
     * unsetJar removes the value entirely, after which isSetJar reports false; this differs from
     * setting an empty string.
     */
    void unsetJar();

    /**
     * jnilib follows the same pattern as jar but is tracked separately, so either one may be
     * present without the other.
     */
    java.lang.String getJnilib();

    org.apache.xmlbeans.XmlString xgetJnilib();

    boolean isSetJnilib();

    void setJnilib(String jnilib);

    void xsetJnilib(org.apache.xmlbeans.XmlString jnilib);

    void unsetJnilib();

    /**
     * Holds only static methods; the private constructor at the end stops instances from being
     * made.
     */
    public static final class Factory
    {
        /**
         * Returns a new, empty instance of this type with neither jar nor jnilib present, so both
         * isSet methods report false until a setter is called.
         */
        public static com.evbevex.fisheye.config1.SvnConfigType newInstance()
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType newInstance(XmlOptions options)
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        /**
         * Parses the text as this schema type and throws XmlException if it is not well-formed or
         * cannot be read as this type. The source is already in memory, so no IOException is
         * declared.
         */
        public static com.evbevex.fisheye.config1.SvnConfigType parse(String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        /**
         * The File and URL forms read from outside the process, so they can also throw IOException
         * when the source cannot be opened or read.
         */
        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        /**
         * The stream and reader forms consume the given source. With the byte stream the parser
         * detects the character encoding, while the Reader form already supplies characters.
         */
        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        /**
         * The StAX and DOM forms start from input that is already open or already parsed, so they
         * declare only XmlException.
         */
        public static com.evbevex.fisheye.config1.SvnConfigType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnConfigType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.SvnConfigType) XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        /**
         * Returns a wrapping stream that checks events against this type as they are read. Unlike
         * parse it builds no instance, so the caller must still consume the returned stream.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SvnConfigType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SvnConfigType.type, options);
        }

        private Factory()
        {
        }
    }
}
