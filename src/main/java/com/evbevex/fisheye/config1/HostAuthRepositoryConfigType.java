/*
 * Defines a typed view over an XML element that holds one string setting, requiredGroup, together
 * with a nested Factory that creates or parses instances. Every Factory method hands the shared
 * schema type to the thread's context type loader and casts the result to this interface, so
 * callers get typed accessors instead of a generic XmlObject. The value can be read or written
 * either as a Java string or as an XmlString wrapper, and both forms work on the same XML content.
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
 * Instances remain XmlObjects, so general operations such as validate or xmlText also apply to
 * them; this interface only adds typed access to requiredGroup.
 */
public interface HostAuthRepositoryConfigType extends XmlObject
{
    /**
     * Resolved once, when the interface is first initialised: the type system is looked up through
     * this interface's own class loader, and the handle selects this type from it. All instances
     * made by the Factory below share this one SchemaType object.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(HostAuthRepositoryConfigType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("hostauthrepositoryconfigtypefebftype");

    /**
     * Returns the value as a plain Java string; xgetRequiredGroup returns the same value as an
     * XmlString, which can be validated against the schema on its own.
     */
    java.lang.String getRequiredGroup();

    org.apache.xmlbeans.XmlString xgetRequiredGroup();

    /**
     * There is no isSet or unset pair for requiredGroup here, unlike in HostauthConfigType, so
     * through this interface the value can be replaced but never removed.
     */
    void setRequiredGroup(java.lang.String requiredGroup);

    /**
     * Takes an XmlString instead of a Java string, which suits values that already come from
     * another XmlBeans object.
     */
    void xsetRequiredGroup(org.apache.xmlbeans.XmlString requiredGroup);

    /**
     * Static entry points for getting instances. Each source type has two overloads, and the
     * one-argument form passes null options so the loader uses its defaults.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance that is not tied to any parsed document, so requiredGroup has
         * no value until one of the setters is called.
         */
        public static HostAuthRepositoryConfigType newInstance()
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().newInstance(HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType newInstance(XmlOptions options)
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().newInstance(HostAuthRepositoryConfigType.type, options);
        }

        /**
         * Parses XML text already held in memory; malformed text is reported as XmlException.
         */
        public static HostAuthRepositoryConfigType parse(String xmlAsString)
                throws XmlException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(xmlAsString, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(String xmlAsString, XmlOptions options)
                throws XmlException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(xmlAsString, HostAuthRepositoryConfigType.type, options);
        }

        /**
         * File, URL, InputStream and Reader sources can also fail while they are read, which is
         * why these overloads declare IOException and the String form does not.
         */
        public static HostAuthRepositoryConfigType parse(File file)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(file, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(File file, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(file, HostAuthRepositoryConfigType.type, options);
        }

        public static HostAuthRepositoryConfigType parse(URL u)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(u, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(URL u, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(u, HostAuthRepositoryConfigType.type, options);
        }

        public static HostAuthRepositoryConfigType parse(InputStream is)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(is, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(InputStream is, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(is, HostAuthRepositoryConfigType.type, options);
        }

        public static HostAuthRepositoryConfigType parse(Reader r)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(r, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(Reader r, XmlOptions options)
                throws XmlException, IOException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(r, HostAuthRepositoryConfigType.type, options);
        }

        /**
         * XMLStreamReader and DOM Node sources are XML views that are already open, so only
         * XmlException is declared here.
         */
        public static HostAuthRepositoryConfigType parse(XMLStreamReader sr)
                throws XmlException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(sr, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(XMLStreamReader sr, XmlOptions options)
                throws XmlException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(sr, HostAuthRepositoryConfigType.type, options);
        }

        public static HostAuthRepositoryConfigType parse(Node node)
                throws XmlException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(node, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(Node node, XmlOptions options)
                throws XmlException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(node, HostAuthRepositoryConfigType.type, options);
        }

        /**
         * An XMLInputStream source can raise XMLStreamException from the stream itself, in
         * addition to XmlException from parsing.
         */
        public static HostAuthRepositoryConfigType parse(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(xis, HostAuthRepositoryConfigType.type, null);
        }

        public static HostAuthRepositoryConfigType parse(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return (HostAuthRepositoryConfigType)
                    XmlBeans.getContextTypeLoader().parse(xis, HostAuthRepositoryConfigType.type, options);
        }

        /**
         * Returns a wrapping stream rather than an instance; the wrapper validates the events it
         * passes on against this schema type.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, HostAuthRepositoryConfigType.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, HostAuthRepositoryConfigType.type, options);
        }

        private Factory()
        {
        } // No instance
    }
}
