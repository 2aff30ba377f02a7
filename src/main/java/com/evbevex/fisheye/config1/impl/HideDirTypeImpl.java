/*
 * Maps a hide-directory rule node onto the XMLBeans store: a text pattern and a case-sensitivity
 * flag, both held as unqualified attributes. Each accessor takes the document monitor, checks that
 * the node is still attached, and finds or creates the attribute by name. Reading casesensitive
 * works differently from the rest. A missing attribute falls back to the schema's declared
 * default, and only then to false, while isSetCasesensitive reports only whether the attribute is
 * written in the document.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.HideDirType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class HideDirTypeImpl extends XmlComplexContentImpl implements HideDirType {

    public HideDirTypeImpl(SchemaType sType) {
        super(sType);
    }

    private static final QName PATTERN = new QName("", "pattern");
    private static final QName CASESENSITIVE = new QName("", "casesensitive");

    /**
     * Gets the "pattern" attribute
     */
    public String getPattern() {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            // A missing pattern reads as null; pattern has no isSet or unset in this class.
            target = (SimpleValue)get_store().find_attribute_user(PATTERN);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "pattern" attribute
     */
    public XmlString xgetPattern() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(PATTERN);
            return target;
        }
    }

    /**
     * Sets the "pattern" attribute
     */
    public void setPattern(String pattern) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(PATTERN);
            if (target == null) {
                target = (SimpleValue)get_store().add_attribute_user(PATTERN);
            }
            target.setStringValue(pattern);
        }
    }

    /**
     * Sets (as xml) the "pattern" attribute
     */
    public void xsetPattern(XmlString pattern) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(PATTERN);
            if (target == null) {
                target = (XmlString)get_store().add_attribute_user(PATTERN);
            }
            target.set(pattern);
        }
    }

    /**
     * Gets the "casesensitive" attribute
     */
    public boolean getCasesensitive() {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(CASESENSITIVE);
            if (target == null) {
                // When the attribute is absent the schema default is tried, so with a declared
                // default of true an element without casesensitive reads true even though
                // isSetCasesensitive is false.
                target = (SimpleValue)get_default_attribute_value(CASESENSITIVE);
            }
            // The result falls to false only when there is neither an attribute nor a default.
            if (target == null) {
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "casesensitive" attribute
     */
    public XmlBoolean xgetCasesensitive() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(CASESENSITIVE);
            if (target == null) {
                // May return the default value object instead of an attribute from the document,
                // or null when there is neither.
                target = (XmlBoolean)get_default_attribute_value(CASESENSITIVE);
            }
            return target;
        }
    }

    /**
     * True if has "casesensitive" attribute
     */
    public boolean isSetCasesensitive() {
        synchronized (monitor()) {
            check_orphaned();
            // Looks at the document only and ignores any default.
            return get_store().find_attribute_user(CASESENSITIVE) != null;
        }
    }

    /**
     * Sets the "casesensitive" attribute
     */
    public void setCasesensitive(boolean casesensitive) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(CASESENSITIVE);
            if (target == null) {
                // Writing creates the attribute, after which the default no longer applies to
                // reads.
                target = (SimpleValue)get_store().add_attribute_user(CASESENSITIVE);
            }
            target.setBooleanValue(casesensitive);
        }
    }

    /**
     * Sets (as xml) the "casesensitive" attribute
     */
    public void xsetCasesensitive(XmlBoolean casesensitive) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(CASESENSITIVE);
            if (target == null) {
                target = (XmlBoolean)get_store().add_attribute_user(CASESENSITIVE);
            }
            target.set(casesensitive);
        }
    }

    /**
     * Unsets the "casesensitive" attribute
     */
    public void unsetCasesensitive() {
        synchronized (monitor()) {
            check_orphaned();
            // Once the attribute is removed, reads fall back to the schema default again.
            get_store().remove_attribute(CASESENSITIVE);
        }
    }
}
