/*
 * Models a mail-server settings record held in an XML document: host, port, sender, optional
 * username and password, and an optional debug flag. Each setting can be read and written as a
 * plain Java value through get and set, or as a typed XmlBeans value through xget and xset. The
 * optional settings also have isSet and unset, which test for the value or remove it. The static
 * type field binds the interface to its schema type, and each Factory method passes that same
 * field to the context type loader, so every instance it creates or parses has this schema type.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface SmtpType extends XmlObject
{
    /**
     * Looked up once, when the interface is first initialised: the named type system is found
     * through this interface's own class loader and the handle is resolved in it. The Factory and
     * any caller that validates against or compares schema types rely on this single shared value.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(SmtpType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("smtptype3865type");

    /**
     * getHost returns the text as a Java String, while xgetHost returns it as an XmlString so it
     * can be validated or inspected as schema data. Host has no isSet or unset, so through this
     * interface it can be replaced but never removed.
     */
    java.lang.String getHost();

    org.apache.xmlbeans.XmlString xgetHost();

    void setHost(String host);

    void xsetHost(org.apache.xmlbeans.XmlString host);

    /**
     * Port is a BigInteger because its schema type is non-negative integer. Zero is allowed,
     * negatives fall outside the type and there is no upper bound, so 70000 is valid here even
     * though it cannot be a TCP port; check the range before narrowing with intValue.
     */
    java.math.BigInteger getPort();

    org.apache.xmlbeans.XmlNonNegativeInteger xgetPort();

    /**
     * Port is optional: check isSetPort before relying on getPort, and call unsetPort to remove
     * the value rather than writing zero.
     */
    boolean isSetPort();

    void setPort(java.math.BigInteger port);

    void xsetPort(org.apache.xmlbeans.XmlNonNegativeInteger port);

    void unsetPort();

    /**
     * Like host, from has no isSet or unset here, so it can only be read or replaced, either as a
     * String or in its typed XmlString form.
     */
    java.lang.String getFrom();

    org.apache.xmlbeans.XmlString xgetFrom();

    void setFrom(String from);

    void xsetFrom(org.apache.xmlbeans.XmlString from);

    /**
     * Username and password are optional and independent, each with its own isSet and unset. A
     * record may carry one without the other, so callers that need both must test both.
     */
    java.lang.String getUsername();

    org.apache.xmlbeans.XmlString xgetUsername();

    boolean isSetUsername();

    void setUsername(String username);

    void xsetUsername(org.apache.xmlbeans.XmlString username);

    void unsetUsername();

    java.lang.String getPassword();

    org.apache.xmlbeans.XmlString xgetPassword();

    boolean isSetPassword();

    void setPassword(String password);

    void xsetPassword(org.apache.xmlbeans.XmlString password);

    void unsetPassword();

    /**
     * getDebug returns a primitive boolean, which cannot express absence. Use isSetDebug to tell a
     * missing flag from an explicit false, and unsetDebug to return to the missing state.
     */
    boolean getDebug();

    org.apache.xmlbeans.XmlBoolean xgetDebug();

    boolean isSetDebug();

    void setDebug(boolean debug);

    void xsetDebug(org.apache.xmlbeans.XmlBoolean debug);

    void unsetDebug();

    /**
     * Static holder for the creation and parsing entry points; its private constructor keeps it
     * from being instantiated.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance of this schema type through the context type loader; passing
         * null for options means the loader's defaults apply.
         */
        public static com.evbevex.fisheye.config1.SmtpType newInstance()
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType newInstance(XmlOptions options)
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        /**
         * Each parse overload reads one kind of source and parses it as this schema type, throwing
         * XmlException when the input is not well-formed or cannot be read as this type. The
         * String form reads text already in memory and so declares no IOException, unlike the
         * File, URL, InputStream and Reader forms.
         */
        public static com.evbevex.fisheye.config1.SmtpType parse(String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        /**
         * The StAX reader and DOM node forms start from input that is already open or already
         * parsed, so they declare only XmlException.
         */
        public static com.evbevex.fisheye.config1.SmtpType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static com.evbevex.fisheye.config1.SmtpType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.SmtpType) XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        /**
         * Wraps an XmlBeans input stream so its events are checked against this schema type as
         * they are consumed, instead of building an instance as parse does.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SmtpType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SmtpType.type, options);
        }

        private Factory()
        {
        }
    }
}
