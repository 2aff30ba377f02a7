/*
 * Describes one repository entry in an XML-backed configuration. It has url and path without
 * presence checks, optional nested updater, symbolic and auth objects, and optional scalar
 * settings: block size, charset, cps, access, start revision, initial import and command timeout.
 * It extends RepositorySystemType, so instances also carry that type's members, and its static
 * type field fixes the exact schema type the nested Factory uses to create or parse instances.
 * Scalar settings use get and set for Java values and xget and xset for typed XmlBeans values,
 * while the nested ones use get, set, addNew, isSet and unset.
 */
package com.evbevex.fisheye.config1;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlOptions;

public interface SvnRepType extends RepositorySystemType
{
    /**
     * Resolved once from the named type system through this interface's own class loader. Each
     * Factory method below passes it on, so parsing targets this type rather than the parent type.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(SvnRepType.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("svnreptype2d49type");

    /**
     * Updater, symbolic and auth are nested objects. getX returns the child, isSetX tests for it,
     * setX places a given object in that slot, addNewX creates an empty child in the slot and
     * returns it for the caller to fill in, and unsetX removes it.
     */
    com.evbevex.fisheye.config1.PolledUpdaterType getUpdater();

    boolean isSetUpdater();

    void setUpdater(PolledUpdaterType updater);

    PolledUpdaterType addNewUpdater();

    void unsetUpdater();

    com.evbevex.fisheye.config1.SvnSymbolicType getSymbolic();

    boolean isSetSymbolic();

    void setSymbolic(SvnSymbolicType symbolic);

    SvnSymbolicType addNewSymbolic();

    void unsetSymbolic();

    com.evbevex.fisheye.config1.UserPassAuthType getAuth();

    boolean isSetAuth();

    void setAuth(UserPassAuthType auth);

    UserPassAuthType addNewAuth();

    void unsetAuth();

    /**
     * url and path have no isSet or unset, so through this interface they can be read and replaced
     * but never removed.
     */
    java.lang.String getUrl();

    org.apache.xmlbeans.XmlString xgetUrl();

    void setUrl(String url);

    void xsetUrl(org.apache.xmlbeans.XmlString url);

    java.lang.String getPath();

    org.apache.xmlbeans.XmlString xgetPath();

    void setPath(String path);

    void xsetPath(org.apache.xmlbeans.XmlString path);

    /**
     * blocksize and startRev share the non-negative integer type: zero is valid, negatives are
     * outside the type and there is no upper bound. A value such as 5000000000 would overflow an
     * int, so check the range before narrowing.
     */
    java.math.BigInteger getBlocksize();

    org.apache.xmlbeans.XmlNonNegativeInteger xgetBlocksize();

    boolean isSetBlocksize();

    void setBlocksize(java.math.BigInteger blocksize);

    void xsetBlocksize(org.apache.xmlbeans.XmlNonNegativeInteger blocksize);

    void unsetBlocksize();

    /**
     * charset is free text, and this type does not check that it names a known encoding.
     */
    java.lang.String getCharset();

    org.apache.xmlbeans.XmlString xgetCharset();

    boolean isSetCharset();

    void setCharset(String charset);

    void xsetCharset(org.apache.xmlbeans.XmlString charset);

    void unsetCharset();

    /**
     * getCps returns a primitive float, so an absent value and 0.0 look the same; use isSetCps to
     * tell them apart.
     */
    float getCps();

    org.apache.xmlbeans.XmlFloat xgetCps();

    boolean isSetCps();

    void setCps(float cps);

    void xsetCps(org.apache.xmlbeans.XmlFloat cps);

    void unsetCps();

    /**
     * access and initialImport are plain optional strings typed as XmlString, so this interface
     * enforces no fixed set of allowed words for them.
     */
    java.lang.String getAccess();

    org.apache.xmlbeans.XmlString xgetAccess();

    boolean isSetAccess();

    void setAccess(String access);

    void xsetAccess(org.apache.xmlbeans.XmlString access);

    void unsetAccess();

    java.math.BigInteger getStartRev();

    org.apache.xmlbeans.XmlNonNegativeInteger xgetStartRev();

    boolean isSetStartRev();

    void setStartRev(java.math.BigInteger startRev);

    void xsetStartRev(org.apache.xmlbeans.XmlNonNegativeInteger startRev);

    void unsetStartRev();

    java.lang.String getInitialImport();

    org.apache.xmlbeans.XmlString xgetInitialImport();

    boolean isSetInitialImport();

    void setInitialImport(String initialImport);

    void xsetInitialImport(org.apache.xmlbeans.XmlString initialImport);

    void unsetInitialImport();

    /**
     * commandTimeout is held as text rather than a number, so this type applies no unit, format or
     * range to it; whatever reads it must handle malformed values.
     */
    java.lang.String getCommandTimeout();

    org.apache.xmlbeans.XmlString xgetCommandTimeout();

    boolean isSetCommandTimeout();

    void setCommandTimeout(String commandTimeout);

    void xsetCommandTimeout(org.apache.xmlbeans.XmlString commandTimeout);

    void unsetCommandTimeout();

    /**
     * Holds only static entry points; the private constructor at the end prevents instantiation.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance of this type with no nested objects and no optional values
         * present.
         */
        public static com.evbevex.fisheye.config1.SvnRepType newInstance()
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType newInstance(XmlOptions options)
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().newInstance(com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        /**
         * Parses text as this schema type and throws XmlException when it is not well-formed or
         * cannot be read as this type. The String forms declare no IOException because the text is
         * already in memory.
         */
        public static com.evbevex.fisheye.config1.SvnRepType parse(String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        /**
         * The File, URL, stream and reader forms read outside data, so they can also throw
         * IOException.
         */
        public static com.evbevex.fisheye.config1.SvnRepType parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(file, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(u, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(is, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(r, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        /**
         * The StAX and DOM forms start from input that is already open or already parsed, so they
         * declare only XmlException.
         */
        public static com.evbevex.fisheye.config1.SvnRepType parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(sr, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(node, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        /**
         * The XmlBeans stream forms can also throw XMLStreamException from reading the underlying
         * stream.
         */
        public static com.evbevex.fisheye.config1.SvnRepType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static com.evbevex.fisheye.config1.SvnRepType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.evbevex.fisheye.config1.SvnRepType) XmlBeans.getContextTypeLoader().parse(xis, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        /**
         * Wraps the stream so its events are checked against this type as they are read. Nothing
         * is built, so the caller must still consume the returned stream.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SvnRepType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.evbevex.fisheye.config1.SvnRepType.type, options);
        }

        private Factory()
        {
        }
    }
}
