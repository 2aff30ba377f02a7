package com.evbevex.crucible.metrics1;

/**
 * An XML select(@http://www.evbevex.com/crucible/metrics-1): the choices of a field.
 */
public interface Select extends org.apache.xmlbeans.XmlObject {
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Select.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("select1f06type");

    Option[] getOptionArray();

    /**
     * Unset multiple and combo give their schema defaults; use the isSet methods to tell unset
     * from false.
     */
    boolean getMultiple();

    boolean isSetMultiple();

    boolean getCombo();

    boolean isSetCombo();
}
