/*
 * Stands for a repository-system schema type that declares no accessors of its own, so its content
 * can be reached only through the generic XmlObject methods it inherits. Its descriptor and nested
 * factory follow the same pattern as the other types in this package, and every factory method
 * passes `type` to the context type loader and casts the result to this interface.
 */
package com.evbevex.fisheye.config1;

import java.io.File;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface RepositorySystemType extends XmlObject {
    /**
     * Computed once when the interface is initialized, by loading the named type system through
     * this interface's class loader and resolving the handle in it. Each factory method reads this
     * field, so any problem loading it appears on first use.
     */
    SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(RepositorySystemType.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("repositorysystemtype7642type");

    /**
     * Nested in the interface, so it is implicitly public and static. Callers use
     * RepositorySystemType.Factory directly.
     */
    static final class Factory {
        /**
         * Creates an empty instance through the current thread's context type loader, using
         * default options because null is passed.
         */
        public static RepositorySystemType newInstance() {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().newInstance(RepositorySystemType.type, null);
        }

        /**
         * Same as the no-argument form, but the caller's options control how the new instance is
         * built.
         */
        public static RepositorySystemType newInstance(XmlOptions options) {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().newInstance(RepositorySystemType.type, options);
        }

        /**
         * Treats the string as XML content for this type. Malformed input raises XmlException and
         * returns no object.
         */
        public static RepositorySystemType parse(java.lang.String xmlAsString) throws XmlException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(xmlAsString, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(xmlAsString, RepositorySystemType.type, options);
        }

        /**
         * File, URL, stream and reader sources also declare IOException for failures while reading
         * the input.
         */
        public static RepositorySystemType parse(File file) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(file, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(File file, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(file, RepositorySystemType.type, options);
        }

        public static RepositorySystemType parse(java.net.URL u) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(u, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(u, RepositorySystemType.type, options);
        }

        public static RepositorySystemType parse(java.io.InputStream is) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(is, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(is, RepositorySystemType.type, options);
        }

        public static RepositorySystemType parse(java.io.Reader r) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(r, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(r, RepositorySystemType.type, options);
        }

        /**
         * Reads from an XMLStreamReader supplied by the caller, so no IOException is declared
         * here.
         */
        public static RepositorySystemType parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(sr, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(sr, RepositorySystemType.type, options);
        }

        /**
         * Builds the typed object from an existing DOM node instead of text.
         */
        public static RepositorySystemType parse(org.w3c.dom.Node node) throws XmlException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(node, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(node, RepositorySystemType.type, options);
        }

        /**
         * Accepts the library's older XMLInputStream interface, which adds XMLStreamException to
         * the checked exceptions.
         */
        public static RepositorySystemType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(xis, RepositorySystemType.type, null);
        }

        public static RepositorySystemType parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (RepositorySystemType) XmlBeans.getContextTypeLoader().parse(xis, RepositorySystemType.type, options);
        }

        /**
         * Returns a stream that validates events against this type as they are read, instead of
         * producing a parsed object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, RepositorySystemType.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, RepositorySystemType.type, options);
        }

        /**
         * The private constructor stops anyone from creating a Factory, so only its static methods
         * are used.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
