package com.evbevex.crucible.metrics1;

/**
 * An XML EmptyElement(@http://www.evbevex.com/crucible/metrics-1).
 */
public interface EmptyElement extends org.apache.xmlbeans.XmlObject {
    /**
     * Resolved once when the interface loads, from the compiled schema type system this class
     * loader finds.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(EmptyElement.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("emptyelement7a42type");
}
