package com.evbevex.crucible.metrics1;

/**
 * An XML option(@http://www.evbevex.com/crucible/metrics-1): a choice's name as text, its value
 * as attribute.
 */
public interface Option extends org.apache.xmlbeans.XmlString {
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Option.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("optionc4a7type");

    /**
     * The value attribute; the option's shown name is the element text, read with getStringValue.
     */
    String getValue();

    boolean getSelected();

    boolean isSetSelected();
}
