package com.evbevex.crucible.metrics1;

import java.math.BigInteger;

/**
 * An XML FieldTypes(@http://www.evbevex.com/crucible/metrics-1): the value type of a field.
 */
public interface FieldTypes extends org.apache.xmlbeans.XmlObject {
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(FieldTypes.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("fieldtypes90c4type");

    /**
     * getInteger gives null when no integer element is set; check isSetInteger first.
     */
    Integer getInteger();

    boolean isSetInteger();

    boolean isSetString();

    boolean isSetBoolean();

    /**
     * An XML integer(@http://www.evbevex.com/crucible/metrics-1), with optional bounds.
     */
    interface Integer extends EmptyElement {
        org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Integer.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("integer3b5eelemtype");

        /**
         * Bounds are BigInteger because the schema integer type has no size limit. getMax is null
         * when no max is given, so check isSetMax first.
         */
        BigInteger getMax();

        boolean isSetMax();

        BigInteger getMin();

        boolean isSetMin();
    }
}
