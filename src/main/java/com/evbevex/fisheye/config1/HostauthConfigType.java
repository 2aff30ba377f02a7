/*
 * Defines a typed view over an XML element with four settings (domain, autoAdd, requiredGroup and
 * positiveCacheTtl), plus a Factory that builds or parses instances through the context type
 * loader. domain and requiredGroup also have isSet and unset methods, while autoAdd and
 * positiveCacheTtl have only get and set. Each value has a plain Java accessor and an x-prefixed
 * accessor that returns the XmlBeans wrapper type, and both read and write the same XML content.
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
 * Instances are still XmlObjects, so whole-element operations such as validate or copy work on
 * them alongside the typed accessors below.
 */
public interface HostauthConfigType extends XmlObject
{
    /**
     * Used by every Factory method. It is resolved through this interface's class loader on first
     * use, from the same type system name that HostAuthRepositoryConfigType and HttpServerType
     * use.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(HostauthConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("hostauthconfigtypea9c9type");

    /**
     * When domain is absent the Java string result carries no value, so call isSetDomain first
     * when an absent domain must be told apart from an empty one.
     */
    java.lang.String getDomain();

    org.apache.xmlbeans.XmlString xgetDomain();

    /**
     * Tests only whether domain is present, not what it holds: an empty string still counts as
     * set.
     */
    boolean isSetDomain();

    void setDomain(java.lang.String domain);

    void xsetDomain(org.apache.xmlbeans.XmlString domain);

    /**
     * Removes domain from the XML, after which isSetDomain reports false; setting an empty string
     * would leave it present instead.
     */
    void unsetDomain();

    /**
     * Returns a primitive boolean, and there is no isSet method for autoAdd, so whether the value
     * is present cannot be checked through this interface; xgetAutoAdd returns the XmlBoolean
     * view.
     */
    boolean getAutoAdd();

    org.apache.xmlbeans.XmlBoolean xgetAutoAdd();

    void setAutoAdd(boolean autoAdd);

    void xsetAutoAdd(org.apache.xmlbeans.XmlBoolean autoAdd);

    java.lang.String getRequiredGroup();

    org.apache.xmlbeans.XmlString xgetRequiredGroup();

    /**
     * Presence check for the optional requiredGroup, with the same rules as isSetDomain.
     */
    boolean isSetRequiredGroup();

    void setRequiredGroup(java.lang.String requiredGroup);

    void xsetRequiredGroup(org.apache.xmlbeans.XmlString requiredGroup);

    void unsetRequiredGroup();

    /**
     * The TTL is stored as text, not as a number or duration; converting it to time units is left
     * to the caller, and this interface does not check its format.
     */
    java.lang.String getPositiveCacheTtl();

    org.apache.xmlbeans.XmlString xgetPositiveCacheTtl();

    /**
     * positiveCacheTtl has no unset method, so through this interface it can be replaced but not
     * removed.
     */
    void setPositiveCacheTtl(java.lang.String positiveCacheTtl);

    void xsetPositiveCacheTtl(org.apache.xmlbeans.XmlString positiveCacheTtl);

    /**
     * Static constructors and parsers. Every overload casts the loader's result to
     * HostauthConfigType, and the variants without options pass null so the loader uses its
     * defaults.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance in which domain and requiredGroup start out unset.
         */
        public static HostauthConfigType newInstance()
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().newInstance(HostauthConfigType.type, null);
        }

        public static HostauthConfigType newInstance(XmlOptions options)
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().newInstance(HostauthConfigType.type, options);
        }

        /**
         * Parses in-memory XML text; syntax errors are reported as XmlException.
         */
        public static HostauthConfigType parse(String xmlAsString)
                throws XmlException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(xmlAsString, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(String xmlAsString, XmlOptions options)
                throws XmlException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(xmlAsString, HostauthConfigType.type, options);
        }

        /**
         * File-based parsing can also throw IOException when the file cannot be read.
         */
        public static HostauthConfigType parse(File file)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(file, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(File file, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(file, HostauthConfigType.type, options);
        }

        public static HostauthConfigType parse(URL u)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(u, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(URL u, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(u, HostauthConfigType.type, options);
        }

        /**
         * Reads the XML from the given byte stream; IOException covers read failures, and
         * XmlException covers malformed content.
         */
        public static HostauthConfigType parse(InputStream is)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(is, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(InputStream is, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(is, HostauthConfigType.type, options);
        }

        public static HostauthConfigType parse(Reader r)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(r, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(Reader r, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(r, HostauthConfigType.type, options);
        }

        /**
         * Parses from an XMLStreamReader that the caller has already positioned over the XML.
         */
        public static HostauthConfigType parse(XMLStreamReader sr)
                throws XmlException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(sr, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(XMLStreamReader sr, XmlOptions options)
                throws XmlException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(sr, HostauthConfigType.type, options);
        }

        /**
         * Builds the typed view from an existing DOM node, so no text parsing of raw bytes is
         * involved.
         */
        public static HostauthConfigType parse(Node node)
                throws XmlException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(node, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(Node node, XmlOptions options)
                throws XmlException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(node, HostauthConfigType.type, options);
        }

        /**
         * Errors from the XMLInputStream itself surface as XMLStreamException, separate from
         * XmlException for parse problems.
         */
        public static HostauthConfigType parse(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(xis, HostauthConfigType.type, null);
        }

        public static HostauthConfigType parse(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return (HostauthConfigType)
                    XmlBeans.getContextTypeLoader().parse(xis, HostauthConfigType.type, options);
        }

        /**
         * Returns a wrapper stream, not an instance; it checks the events flowing through it
         * against this schema type.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, HostauthConfigType.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, HostauthConfigType.type, options);
        }

        private Factory()
        {
        } // No instance
    }
}
