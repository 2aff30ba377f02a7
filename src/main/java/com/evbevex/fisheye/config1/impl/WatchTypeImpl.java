/*
 * Backs an XML element whose only data is an optional boolean enabled attribute, read and written
 * through the XMLBeans store while holding the monitor() lock and after check_orphaned() confirms
 * the node is still in its document.
 */
package com.evbevex.fisheye.config1.impl;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class WatchTypeImpl extends XmlComplexContentImpl implements com.evbevex.fisheye.config1.WatchType {

    public WatchTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Unqualified attribute name, matched in the empty namespace.
     */
    private static final javax.xml.namespace.QName ENABLED = new javax.xml.namespace.QName("", "enabled");


    /**
     * Gets the "enabled" attribute
     */
    public boolean getEnabled() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(ENABLED);
            // No schema default is consulted, so a missing attribute reads as false, just like an
            // explicit false; xgetEnabled, which returns null in that case, tells the two apart.
            if (target == null) {
                return false;
            }
            // getBooleanValue follows the XML Schema boolean type, so both "1" and "true" read as
            // true.
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "enabled" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetEnabled() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean) get_store().find_attribute_user(ENABLED);
            return target;
        }
    }

    /**
     * Sets the "enabled" attribute
     */
    public void setEnabled(boolean enabled) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The attribute is created on first use; later calls overwrite that same attribute.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(ENABLED);
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(ENABLED);
            }
            target.setBooleanValue(enabled);
        }
    }

    /**
     * Sets (as xml) the "enabled" attribute
     */
    public void xsetEnabled(org.apache.xmlbeans.XmlBoolean enabled) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            // Like the plain setter, this finds or creates the attribute and then copies in the
            // given XmlBoolean's value.
            target = (org.apache.xmlbeans.XmlBoolean) get_store().find_attribute_user(ENABLED);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlBoolean) get_store().add_attribute_user(ENABLED);
            }
            target.set(enabled);
        }
    }
}
