package com.evbevex.crucible.metrics1.impl;

import com.evbevex.crucible.metrics1.Field;
import com.evbevex.crucible.metrics1.FieldGroup;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML FieldGroup(@http://www.evbevex.com/crucible/metrics-1).
 */
public class FieldGroupImpl extends XmlComplexContentImpl implements FieldGroup {
    public FieldGroupImpl(SchemaType sType) {
        super(sType);
    }

    private static final QName FIELD$0 =
            new QName("http://www.evbevex.com/crucible/metrics-1", "field");

    /**
     * Gets array of all "field" elements
     */
    public Field[] getFieldArray() {
        // Holds the document's monitor so the store is not changed while the field elements are
        // gathered.
        synchronized (monitor()) {
            // Throws if this object has been removed from its document.
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(FIELD$0, targetList);
            // A fresh array each call; an empty group gives a zero-length array, never null.
            Field[] result = new Field[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
}
