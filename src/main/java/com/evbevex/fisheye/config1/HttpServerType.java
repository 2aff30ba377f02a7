/*
 * Defines a typed view over an XML element for HTTP server settings: a bind string, optional
 * context, optional proxy host, port and scheme, and optional minimum and maximum thread counts,
 * with a Factory that builds or parses instances. bind is the one setting without isSet or unset,
 * so it is the only value here that cannot be removed. The port and thread counts are BigInteger
 * values typed as XML non-negative integers, so callers must handle any narrower range and any
 * conversion to int.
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
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Instances stay general XmlObjects, so schema validation of the whole element is available
 * alongside the typed accessors declared here.
 */
public interface HttpServerType extends XmlObject
{
    /**
     * Resolved once through this interface's class loader from the type system name shared with
     * the other config types; each Factory method passes this value to the loader.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(HttpServerType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("httpservertype8870type");

    /**
     * bind has no isSet or unset, unlike every other setting in this interface, so it can be read
     * and replaced but never removed.
     */
    java.lang.String getBind();

    org.apache.xmlbeans.XmlString xgetBind();

    void setBind(java.lang.String bind);

    void xsetBind(org.apache.xmlbeans.XmlString bind);

    /**
     * When context is absent the Java string result carries no value; use isSetContext to tell
     * absence apart from an empty string.
     */
    java.lang.String getContext();

    org.apache.xmlbeans.XmlString xgetContext();

    boolean isSetContext();

    void setContext(java.lang.String context);

    void xsetContext(org.apache.xmlbeans.XmlString context);

    /**
     * Removes context from the XML entirely, after which isSetContext reports false.
     */
    void unsetContext();

    java.lang.String getProxyHost();

    org.apache.xmlbeans.XmlString xgetProxyHost();

    boolean isSetProxyHost();

    void setProxyHost(java.lang.String proxyHost);

    void xsetProxyHost(org.apache.xmlbeans.XmlString proxyHost);

    void unsetProxyHost();

    /**
     * The port comes back as a BigInteger, which has no upper bound. For example, 4294967297 is a
     * valid non-negative integer, but intValue keeps only the low 32 bits and returns 1, so
     * callers must range-check before converting.
     */
    java.math.BigInteger getProxyPort();

    /**
     * Returns the schema-typed wrapper, whose validate call checks the value against the
     * non-negative integer constraint.
     */
    org.apache.xmlbeans.XmlNonNegativeInteger xgetProxyPort();

    boolean isSetProxyPort();

    void setProxyPort(java.math.BigInteger proxyPort);

    void xsetProxyPort(org.apache.xmlbeans.XmlNonNegativeInteger proxyPort);

    void unsetProxyPort();

    /**
     * The scheme is plain text, and this interface does not limit which scheme names are accepted.
     */
    java.lang.String getProxyScheme();

    org.apache.xmlbeans.XmlString xgetProxyScheme();

    boolean isSetProxyScheme();

    void setProxyScheme(java.lang.String proxyScheme);

    void xsetProxyScheme(org.apache.xmlbeans.XmlString proxyScheme);

    void unsetProxyScheme();

    /**
     * Nothing in this interface links minThreads to maxThreads; each is set, read and unset on its
     * own, so any ordering between the two is left to the caller.
     */
    java.math.BigInteger getMinThreads();

    org.apache.xmlbeans.XmlNonNegativeInteger xgetMinThreads();

    /**
     * Reports whether minThreads is present at all, which lets callers tell an absent count apart
     * from an explicit 0.
     */
    boolean isSetMinThreads();

    void setMinThreads(java.math.BigInteger minThreads);

    void xsetMinThreads(org.apache.xmlbeans.XmlNonNegativeInteger minThreads);

    void unsetMinThreads();

    /**
     * Same BigInteger range concern as getProxyPort: values larger than an int can hold are
     * truncated by intValue rather than rejected.
     */
    java.math.BigInteger getMaxThreads();

    org.apache.xmlbeans.XmlNonNegativeInteger xgetMaxThreads();

    boolean isSetMaxThreads();

    void setMaxThreads(java.math.BigInteger maxThreads);

    void xsetMaxThreads(org.apache.xmlbeans.XmlNonNegativeInteger maxThreads);

    void unsetMaxThreads();

    /**
     * Static constructors and parsers for HttpServerType. Each overload casts the loader's result
     * to this interface, and the variants without options pass null so the loader uses its
     * defaults.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance in which every optional setting starts out unset and bind has
         * no value yet.
         */
        public static HttpServerType newInstance()
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().newInstance(HttpServerType.type, null);
        }

        public static HttpServerType newInstance(XmlOptions options)
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().newInstance(HttpServerType.type, options);
        }

        /**
         * Parses XML text held in memory; malformed input is reported as XmlException.
         */
        public static HttpServerType parse(String xmlAsString)
                throws XmlException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(xmlAsString, HttpServerType.type, null);
        }

        public static HttpServerType parse(String xmlAsString, XmlOptions options)
                throws XmlException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(xmlAsString, HttpServerType.type, options);
        }

        /**
         * Reading from a file can fail with IOException before any XML is parsed.
         */
        public static HttpServerType parse(File file)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(file, HttpServerType.type, null);
        }

        public static HttpServerType parse(File file, XmlOptions options)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(file, HttpServerType.type, options);
        }

        /**
         * The URL is opened and read by the loader, so network or access failures surface as
         * IOException.
         */
        public static HttpServerType parse(URL u)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(u, HttpServerType.type, null);
        }

        public static HttpServerType parse(URL u, XmlOptions options)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(u, HttpServerType.type, options);
        }

        public static HttpServerType parse(InputStream is)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(is, HttpServerType.type, null);
        }

        public static HttpServerType parse(InputStream is, XmlOptions options)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(is, HttpServerType.type, options);
        }

        public static HttpServerType parse(Reader r)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(r, HttpServerType.type, null);
        }

        public static HttpServerType parse(Reader r, XmlOptions options)
                throws XmlException, IOException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(r, HttpServerType.type, options);
        }

        /**
         * Parses from an XMLStreamReader the caller has already opened over the XML.
         */
        public static HttpServerType parse(XMLStreamReader sr)
                throws XmlException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(sr, HttpServerType.type, null);
        }

        public static HttpServerType parse(XMLStreamReader sr, XmlOptions options)
                throws XmlException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(sr, HttpServerType.type, options);
        }

        /**
         * Wraps an existing DOM node as a typed instance instead of parsing raw text.
         */
        public static HttpServerType parse(Node node)
                throws XmlException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(node, HttpServerType.type, null);
        }

        public static HttpServerType parse(Node node, XmlOptions options)
                throws XmlException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(node, HttpServerType.type, options);
        }

        /**
         * XMLStreamException comes from the XMLInputStream itself, and XmlException comes from
         * parsing.
         */
        public static HttpServerType parse(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(xis, HttpServerType.type, null);
        }

        public static HttpServerType parse(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return (HttpServerType)
                    XmlBeans.getContextTypeLoader().parse(xis, HttpServerType.type, options);
        }

        /**
         * Returns a wrapper stream rather than an instance; it validates the passing events
         * against HttpServerType's schema type.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, HttpServerType.type, null);
        }

        /**
         * Same as the one-argument form, but the given options control how validation is carried
         * out.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, HttpServerType.type, options);
        }

        private Factory()
        {
        } // No instance
    }
}
