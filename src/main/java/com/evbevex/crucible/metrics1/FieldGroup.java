package com.evbevex.crucible.metrics1;

/**
 * An XML FieldGroup(@http://www.evbevex.com/crucible/metrics-1): a list of fields.
 */
public interface FieldGroup extends org.apache.xmlbeans.XmlObject {
    /**
     * A handle into the same compiled type system as the other metrics-1 types.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(FieldGroup.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("fieldgroup2e0btype");

    /**
     * Gets array of all "field" elements
     */
    Field[] getFieldArray();
}
