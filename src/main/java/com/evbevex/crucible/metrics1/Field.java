package com.evbevex.crucible.metrics1;

/**
 * An XML Field(@http://www.evbevex.com/crucible/metrics-1): one custom metric field.
 */
public interface Field extends org.apache.xmlbeans.XmlObject {
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Field.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("field5d29type");

    String getLabel();

    boolean isSetLabel();

    FieldTypes getType();

    Select getSelect();

    boolean isSetSelect();

    String getName();

    /**
     * An unset required gives the schema default, so use isSetRequired to tell unset from false.
     */
    boolean getRequired();

    boolean isSetRequired();
}
