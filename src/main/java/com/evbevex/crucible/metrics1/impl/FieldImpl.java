/*
 * Binds the metrics-1 field XML type to Java for XMLBeans. Every accessor works on the underlying
 * store while holding the object's monitor, after check_orphaned has confirmed the object is still
 * attached. A field has optional label, type and select child elements, found by qualified name in
 * the metrics namespace and read from the first occurrence. It also has unqualified name and
 * required attributes. Plain getters convert to Java values, x-prefixed accessors hand out the
 * XmlString or XmlBoolean nodes themselves, and setters reuse an existing node or create one
 * before assigning.
 */
package com.evbevex.crucible.metrics1.impl;

import com.evbevex.crucible.metrics1.Field;
import com.evbevex.crucible.metrics1.FieldTypes;
import com.evbevex.crucible.metrics1.Select;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML Field(@http://www.evbevex.com/crucible/metrics-1).
 * <p/>
 * This is a complex type.
 */
public class FieldImpl extends XmlComplexContentImpl implements Field {
    /**
     * XMLBeans supplies the schema type for this element, and the constructor only passes it to
     * the superclass.
     */
    public FieldImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Child elements are qualified by the metrics-1 namespace, so a label element in any other
     * namespace, or in none, is not found.
     */
    private static final javax.xml.namespace.QName LABEL$0 =
            new javax.xml.namespace.QName("http://www.evbevex.com/crucible/metrics-1", "label");
    private static final javax.xml.namespace.QName TYPE$2 =
            new javax.xml.namespace.QName("http://www.evbevex.com/crucible/metrics-1", "type");
    private static final javax.xml.namespace.QName SELECT$4 =
            new javax.xml.namespace.QName("http://www.evbevex.com/crucible/metrics-1", "select");
    /**
     * Attribute names use the empty namespace, so they match unqualified name and required
     * attributes.
     */
    private static final javax.xml.namespace.QName NAME$6 =
            new javax.xml.namespace.QName("", "name");
    private static final javax.xml.namespace.QName REQUIRED$8 =
            new javax.xml.namespace.QName("", "required");


    /**
     * Gets the value of the label element
     */
    public String getLabel() {
        // Holding the monitor keeps the lookup and the read together as one step with respect to
        // other threads using the same document.
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Index 0 picks the first label element; the get and set accessors here ignore any
            // later ones.
            target = (SimpleValue) get_store().find_element_user(LABEL$0, 0);
            if (target == null) {
                return null;
            }
            // An absent label gives null, while a present label gives its text, even if that text
            // is empty.
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the value of the label element
     */
    public XmlString xgetLabel() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            // Returns the store's own node, so changes made through it alter this document; the
            // result is null when no label exists.
            target = (XmlString) get_store().find_element_user(LABEL$0, 0);
            return target;
        }
    }

    /**
     * True if has "label" element
     */
    public boolean isSetLabel() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts every label element, so if several exist this stays true after unsetLabel has
            // removed only the first.
            return get_store().count_elements(LABEL$0) != 0;
        }
    }

    /**
     * Sets the value of the label element
     */
    public void setLabel(String label) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(LABEL$0, 0);
            // Find-or-add means repeated calls overwrite one label instead of appending more.
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(LABEL$0);
            }
            target.setStringValue(label);
        }
    }

    /**
     * Sets (as xml) the value of the label element
     */
    public void xsetLabel(XmlString label) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(LABEL$0, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(LABEL$0);
            }
            // set copies the given value into the stored node rather than attaching the argument
            // object itself.
            target.set(label);
        }
    }

    /**
     * Unsets the "label" element
     */
    public void unsetLabel() {
        synchronized (monitor()) {
            check_orphaned();
            // Only the first label element is removed.
            get_store().remove_element(LABEL$0, 0);
        }
    }

    /**
     * Gets the "type" element
     */
    public FieldTypes getType() {
        synchronized (monitor()) {
            check_orphaned();
            FieldTypes target = null;
            // The cast relies on the schema binding type elements to FieldTypes objects.
            target = (FieldTypes) get_store().find_element_user(TYPE$2, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "type" element
     */
    public void setType(FieldTypes type) {
        synchronized (monitor()) {
            check_orphaned();
            FieldTypes target = null;
            target = (FieldTypes) get_store().find_element_user(TYPE$2, 0);
            if (target == null) {
                target = (FieldTypes) get_store().add_element_user(TYPE$2);
            }
            // Copies the whole content of the given FieldTypes, including its child elements, into
            // the single stored type element.
            target.set(type);
        }
    }

    /**
     * Appends and returns a new empty "type" element
     */
    public FieldTypes addNewType() {
        synchronized (monitor()) {
            check_orphaned();
            FieldTypes target = null;
            // Unlike setType, this always appends, so calling it when a type already exists adds a
            // second element that getType does not return.
            target = (FieldTypes) get_store().add_element_user(TYPE$2);
            return target;
        }
    }

    /**
     * Gets the "select" element
     */
    public Select getSelect() {
        synchronized (monitor()) {
            check_orphaned();
            Select target = null;
            target = (Select) get_store().find_element_user(SELECT$4, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "select" element
     */
    public boolean isSetSelect() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(SELECT$4) != 0;
        }
    }

    /**
     * Sets the "select" element
     */
    public void setSelect(Select select) {
        synchronized (monitor()) {
            check_orphaned();
            Select target = null;
            target = (Select) get_store().find_element_user(SELECT$4, 0);
            if (target == null) {
                target = (Select) get_store().add_element_user(SELECT$4);
            }
            // Copies the given select into the first select element, creating that element if none
            // exists.
            target.set(select);
        }
    }

    /**
     * Appends and returns a new empty "select" element
     */
    public Select addNewSelect() {
        synchronized (monitor()) {
            check_orphaned();
            Select target = null;
            // Appends without checking for an existing select, and getSelect keeps returning the
            // first one.
            target = (Select) get_store().add_element_user(SELECT$4);
            return target;
        }
    }

    /**
     * Unsets the "select" element
     */
    public void unsetSelect() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(SELECT$4, 0);
        }
    }

    /**
     * Gets the value of the "name" attribute
     */
    public String getName() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            // Attributes are looked up by name alone, with no index, because an element holds each
            // attribute at most once.
            target = (SimpleValue) get_store().find_attribute_user(NAME$6);
            if (target == null) {
                return null;
            }
            // A missing name gives null, and no schema default is consulted here, unlike required.
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the value of the "name" attribute
     */
    public XmlString xgetName() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(NAME$6);
            return target;
        }
    }

    /**
     * Sets the value of the "name" attribute
     */
    public void setName(String name) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(NAME$6);
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(NAME$6);
            }
            target.setStringValue(name);
        }
    }

    /**
     * Sets (as xml) the value of the "name" attribute
     */
    public void xsetName(XmlString name) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(NAME$6);
            if (target == null) {
                target = (XmlString) get_store().add_attribute_user(NAME$6);
            }
            target.set(name);
        }
    }

    /**
     * Gets the value of the "required" attribute
     */
    public boolean getRequired() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(REQUIRED$8);
            if (target == null) {
                // When the attribute is not written in the document, the schema's default value
                // for required is used.
                target = (SimpleValue) get_default_attribute_value(REQUIRED$8);
            }
            // With neither a written value nor a default, the field counts as not required.
            if (target == null) {
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the value of the "required" attribute
     */
    public XmlBoolean xgetRequired() {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(REQUIRED$8);
            if (target == null) {
                // The result may be the schema default's value object, or null when there is
                // neither a written attribute nor a default.
                target = (XmlBoolean) get_default_attribute_value(REQUIRED$8);
            }
            return target;
        }
    }

    /**
     * True if has "required" attribute
     */
    public boolean isSetRequired() {
        synchronized (monitor()) {
            check_orphaned();
            // Checks only the written attribute, so this is false even when getRequired is
            // reporting a default value.
            return get_store().find_attribute_user(REQUIRED$8) != null;
        }
    }

    /**
     * Sets the value of the "required" attribute
     */
    public void setRequired(boolean required) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(REQUIRED$8);
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(REQUIRED$8);
            }
            // Writing false still creates the attribute, so afterwards isSetRequired is true.
            target.setBooleanValue(required);
        }
    }

    /**
     * Sets (as xml) the value of the "required" attribute
     */
    public void xsetRequired(XmlBoolean required) {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(REQUIRED$8);
            if (target == null) {
                target = (XmlBoolean) get_store().add_attribute_user(REQUIRED$8);
            }
            target.set(required);
        }
    }

    /**
     * Unsets the "required" attribute
     */
    public void unsetRequired() {
        synchronized (monitor()) {
            check_orphaned();
            // After removal, getRequired falls back to the default again.
            get_store().remove_attribute(REQUIRED$8);
        }
    }
}
