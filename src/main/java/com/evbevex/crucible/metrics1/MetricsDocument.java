package com.evbevex.crucible.metrics1;

/**
 * A document containing one metrics(@http://www.evbevex.com/crucible/metrics-1) element.
 */
public interface MetricsDocument extends org.apache.xmlbeans.XmlObject {
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(MetricsDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("metrics8f3ddoctype");

    /**
     * Gets the "metrics" element
     */
    Metrics getMetrics();

    /**
     * The metrics element: the fields of reviews and of comments.
     */
    interface Metrics extends org.apache.xmlbeans.XmlObject {
        org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Metrics.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s22CA78F821F0DCA04D124273E1C9C926").resolveHandle("metrics6c1aelemtype");

        /**
         * Both field groups are optional; getReview and getComment give null when unset, so check
         * isSetReview and isSetComment.
         */
        FieldGroup getReview();

        boolean isSetReview();

        FieldGroup getComment();

        boolean isSetComment();
    }

    final class Factory {
        private Factory() {
        }

        public static MetricsDocument parse(String xmlAsString) throws org.apache.xmlbeans.XmlException {
            // Uses the context type loader with no options. Throws XmlException when the text is
            // not well-formed XML; parsing alone is not full schema validation.
            return (MetricsDocument) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }
    }
}
