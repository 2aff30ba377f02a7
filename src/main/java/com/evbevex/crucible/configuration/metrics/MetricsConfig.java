/*
 * Parses and validates a metrics XML document with XmlBeans and, when it is valid, turns its
 * review and comment field lists into FieldDefinition maps keyed by field name. The constructor
 * that takes XML runs config, which parses once and then fills both maps. If validation fails,
 * each collected error is logged and the maps stay empty. Parse and validation errors accumulate
 * in one list, which getErrors exposes.
 */
package com.evbevex.crucible.configuration.metrics;

import com.evbevex.crucible.metrics1.Field;
import com.evbevex.crucible.metrics1.MetricsDocument;
import com.evbevex.fisheye.logging.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class MetricsConfig {
    private HashMap<String, FieldDefinition> reviewFields = new HashMap<String, FieldDefinition>();
    private HashMap<String, FieldDefinition> commentFields = new HashMap<String, FieldDefinition>();
    private boolean parsed = false;
    private boolean valid = false;
    /**
     * Registered as the XmlBeans error listener in setValidationOpts, so validate() appends its
     * errors here.
     */
    private ArrayList validationErrors = new ArrayList();
    private XmlOptions validationOptions = new XmlOptions();
    private MetricsDocument doc;


    public MetricsConfig() {
        setValidationOpts();
    }

    public MetricsConfig(String xml, Integer version) {
        setValidationOpts();
        config(xml, version);
    }

    private void setValidationOpts() {
        validationOptions.setErrorListener(validationErrors);
        validationOptions.setLoadLineNumbers();
        validationOptions.setDocumentSourceName("metrics");
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Skips parsing when parseXml has already run, reusing the earlier document and validity.
     */
    public void config(String xml, Integer version) {
        if (!parsed)
            valid = parseXml(xml);

        if (valid) {
            MetricsDocument.Metrics metDoc = doc.getMetrics();
            if (metDoc.isSetReview()) {
                processFields(metDoc.getReview().getFieldArray(), reviewFields, "review", version);
            }
            if (metDoc.isSetComment()) {
                processFields(metDoc.getComment().getFieldArray(), commentFields, "comment", version);
            }
        } else {
            for (Iterator iterator = validationErrors.iterator(); iterator.hasNext();) {
                XmlError xmlError = (XmlError) iterator.next();
                Logs.APP_LOG.error("Metrics Config error: " + xmlError);
            }

        }

    }

    public String getXML() {
        return doc.xmlText();
    }

    /**
     * Clears earlier errors and marks the config as parsed even if parsing fails. A syntax error
     * returns false with the parser's errors; otherwise the result is the schema validation
     * outcome.
     */
    public boolean parseXml(String xml) {
        validationErrors.clear();
        parsed = true;
        try {
            doc = MetricsDocument.Factory.parse(xml);
        } catch (XmlException e) {
            validationErrors.addAll(e.getErrors());
            return false;
        }
        return doc.validate(validationOptions);
    }

    public List getErrors() {
        return validationErrors;
    }

    /**
     * Keys by field name, so a later field with the same name replaces an earlier one in that
     * scope.
     */
    private void processFields(Field[] fields, HashMap<String, FieldDefinition> list, String scope, Integer version) {
        for (Field field : fields) {
            FieldDefinition fd = new FieldDefinition(field, scope, version);
            list.put(fd.getName(), fd);
        }
    }

    /**
     * Any scope other than review or comment yields null.
     */
    public FieldDefinition getField(String scope, String name) {
        if (scope.equals("review"))
            return reviewFields.get(name);
        else if (scope.equals("comment"))
            return commentFields.get(name);
        else
            return null;
    }

    public HashMap<String, FieldDefinition> getReviewFields() {
        return reviewFields;
    }

    public HashMap<String, FieldDefinition> getCommentFields() {
        return commentFields;
    }

}
