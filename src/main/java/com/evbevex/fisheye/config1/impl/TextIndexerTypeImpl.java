/*
 * Gives locked, typed access to the boolean enabled attribute of a text-indexer configuration
 * element, storing it in the XmlBeans store and checking that the value is still attached before
 * each access.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.TextIndexerType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class TextIndexerTypeImpl extends XmlComplexContentImpl implements TextIndexerType {
    public TextIndexerTypeImpl(SchemaType sType) {
        super(sType);
    }

    private static final QName ENABLED_QNAME = new QName("", "enabled");

    /**
     * A missing attribute reads as false, the same as an explicit false.
     */
    public boolean getEnabled() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ENABLED_QNAME);
            if (target == null) {
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Returns the raw attribute object, or null when it is absent; it does not apply a default.
     */
    public XmlBoolean xgetEnabled() {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(ENABLED_QNAME);
            return target;
        }
    }

    /**
     * Creates the attribute on first use and reuses it afterwards, so the element never holds more
     * than one enabled attribute.
     */
    public void setEnabled(boolean enabled) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ENABLED_QNAME);
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(ENABLED_QNAME);
            }
            target.setBooleanValue(enabled);
        }
    }

    /**
     * Copies the value of the given XmlBoolean into this element's own attribute.
     */
    public void xsetEnabled(XmlBoolean enabled) {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(ENABLED_QNAME);
            if (target == null) {
                target = (XmlBoolean) get_store().add_attribute_user(ENABLED_QNAME);
            }
            target.set(enabled);
        }
    }
}
