/*
 * Represents a string-valued XML schema type as a typed XmlString, with a nested factory that
 * creates, converts or parses values of it. Every factory method passes the same `type` descriptor
 * to XmlBeans, so creating, reading and validating all work against one schema type. Each result
 * is cast to this interface, which relies on XmlBeans returning an object of that type.
 */
package com.evbevex.fisheye.config1;

import java.io.File;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public interface Repname extends org.apache.xmlbeans.XmlString {
    /**
     * Implicitly public, static and final as an interface field, and computed once when the
     * interface is first initialized. It loads the named schema type system through this
     * interface's own class loader and looks up the handle in it, so that type system must be
     * reachable from that loader before any factory method can work.
     */
    SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(Repname.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sBC4AAB3BFD62A27FE49EA8F501DEBB28").resolveHandle("repname4b9ftype");

    /**
     * Holds only static helpers. A class declared inside an interface is implicitly public and
     * static, so callers reach it as Repname.Factory without needing any instance.
     */
    static final class Factory {
        /**
         * Turns a plain Java object, such as a String, into a value of this simple type by calling
         * the descriptor directly instead of a loader, so no XML text is parsed.
         */
        public static Repname newValue(Object obj) {
            return (Repname) Repname.type.newValue(obj);
        }

        /**
         * Builds an empty instance through the current thread's context type loader. Passing null
         * for options, as here, means the library defaults apply.
         */
        public static Repname newInstance() {
            return (Repname) XmlBeans.getContextTypeLoader().newInstance(Repname.type, null);
        }

        public static Repname newInstance(XmlOptions options) {
            return (Repname) XmlBeans.getContextTypeLoader().newInstance(Repname.type, options);
        }

        /**
         * Reads the whole string as XML content of this type. Badly formed XML raises XmlException
         * instead of returning a partial value.
         */
        public static Repname parse(java.lang.String xmlAsString) throws XmlException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(xmlAsString, Repname.type, null);
        }

        public static Repname parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(xmlAsString, Repname.type, options);
        }

        /**
         * The File, URL, stream and reader forms also declare IOException, because the input may
         * fail while it is being read.
         */
        public static Repname parse(File file) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(file, Repname.type, null);
        }

        public static Repname parse(File file, XmlOptions options) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(file, Repname.type, options);
        }

        public static Repname parse(java.net.URL u) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(u, Repname.type, null);
        }

        public static Repname parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(u, Repname.type, options);
        }

        public static Repname parse(java.io.InputStream is) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(is, Repname.type, null);
        }

        public static Repname parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(is, Repname.type, options);
        }

        public static Repname parse(java.io.Reader r) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(r, Repname.type, null);
        }

        public static Repname parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(r, Repname.type, options);
        }

        public static Repname parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(sr, Repname.type, null);
        }

        public static Repname parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(sr, Repname.type, options);
        }

        public static Repname parse(org.w3c.dom.Node node) throws XmlException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(node, Repname.type, null);
        }

        public static Repname parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(node, Repname.type, options);
        }

        /**
         * Uses the library's older XMLInputStream interface, which adds XMLStreamException to the
         * exceptions callers must handle.
         */
        public static Repname parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(xis, Repname.type, null);
        }

        public static Repname parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return (Repname) XmlBeans.getContextTypeLoader().parse(xis, Repname.type, options);
        }

        /**
         * Returns a wrapping stream that checks events against this type as they are read, instead
         * of building an object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Repname.type, null);
        }

        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, Repname.type, options);
        }

        /**
         * The private constructor blocks instantiation, so all use goes through the static
         * methods.
         */
        private Factory() {
        } // No instance of this class allowed
    }
}
