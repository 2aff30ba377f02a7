/*
 * Reads and writes one child element and three attributes of a custom security configuration node,
 * all held in the XMLBeans store behind this object. Every accessor locks the store's monitor,
 * checks that the node is still attached, and then looks the item up by its qualified name.
 * Setters create the item on first write, so a get after a set finds it. The plain accessors
 * convert to Java strings or booleans, while the x-prefixed ones return or accept the XMLBeans
 * typed value objects that live in the document. Absent items read as null, except auto-add, which
 * reads as false.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.CustomSecurityConfigType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class CustomSecurityConfigTypeImpl extends XmlComplexContentImpl implements CustomSecurityConfigType {

    /**
     * The schema type given here is kept by the XMLBeans base class and describes which elements
     * and attributes this node may hold.
     */
    public CustomSecurityConfigTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * properties is a child element qualified with the config-1 namespace, whereas the three
     * attribute names below use the empty namespace, so they match only unprefixed attributes.
     */
    private static final QName PROPERTIES = new QName("http://www.evbevex.com/fisheye/config-1", "properties");
    private static final QName CLASSNAME = new QName("", "classname");
    private static final QName AUTOADD = new QName("", "auto-add");
    private static final QName POSITIVECACHETTL = new QName("", "positive-cache-ttl");

    /**
     * Gets the "properties" element
     */
    public String getProperties() {
        // Every read and write locks the monitor of the document this node belongs to, so a lookup
        // and the conversion that follows see one consistent store state.
        synchronized (monitor()) {
            // check_orphaned runs before any store access, so a node cut off from its document
            // fails here instead of reading stale data.
            check_orphaned();
            
SimpleValue target = null;
            // Only the first properties element (index 0) is read; find_element_user gives null
            // when there is none, which becomes a null result rather than an empty string.
            target = (SimpleValue)get_store().find_element_user(PROPERTIES, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "properties" element
     */
    public XmlString xgetProperties() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            // Returns the typed element held in the store, or null when absent, so changes made
            // through it alter the document directly.
            target = (XmlString)get_store().find_element_user(PROPERTIES, 0);
            return target;
        }
    }

    /**
     * True if has "properties" element
     */
    public boolean isSetProperties() {
        synchronized (monitor()) {
            check_orphaned();
            // Presence is judged by counting properties elements, so an element that exists but
            // holds an empty string still counts as set.
            return get_store().count_elements(PROPERTIES) != 0;
        }
    }

    /**
     * Sets the "properties" element
     */
    public void setProperties(String properties) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            // The first existing element is reused and one is appended only when none exists, so
            // repeated calls overwrite a single value instead of adding elements.
            target = (SimpleValue)get_store().find_element_user(PROPERTIES, 0);
            if (target == null) {
                target = (SimpleValue)get_store().add_element_user(PROPERTIES);
            }
            target.setStringValue(properties);
        }
    }

    /**
     * Sets (as xml) the "properties" element
     */
    public void xsetProperties(XmlString properties) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_element_user(PROPERTIES, 0);
            if (target == null) {
                target = (XmlString)get_store().add_element_user(PROPERTIES);
            }
            // The element owned by this document takes the value of the given XmlString, whether
            // it was just created or already present.
            target.set(properties);
        }
    }

    /**
     * Unsets the "properties" element
     */
    public void unsetProperties() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes the element at index 0, the same one the getters and setters work on.
            get_store().remove_element(PROPERTIES, 0);
        }
    }

    /**
     * Gets the "classname" attribute
     */
    public String getClassname() {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            // Attributes are found by name alone with no index, since an XML element can carry at
            // most one attribute of a given name.
            target = (SimpleValue)get_store().find_attribute_user(CLASSNAME);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "classname" attribute
     */
    public XmlString xgetClassname() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(CLASSNAME);
            return target;
        }
    }

    /**
     * Sets the "classname" attribute
     */
    public void setClassname(String classname) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(CLASSNAME);
            if (target == null) {
                // The attribute is added only when missing, so setClassname both creates and
                // overwrites.
                target = (SimpleValue)get_store().add_attribute_user(CLASSNAME);
            }
            target.setStringValue(classname);
        }
    }

    /**
     * Sets (as xml) the "classname" attribute
     */
    public void xsetClassname(XmlString classname) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(CLASSNAME);
            if (target == null) {
                target = (XmlString)get_store().add_attribute_user(CLASSNAME);
            }
            target.set(classname);
        }
    }

    /**
     * Gets the "auto-add" attribute
     */
    public boolean getAutoAdd() {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(AUTOADD);
            if (target == null) {
                // With no auto-add attribute the result is false, the same as an explicit false,
                // and this class has no isSet method to tell the two apart.
                return false;
            }
            // getBooleanValue reads the XML boolean lexical form, so both "true" and "1" yield
            // true.
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "auto-add" attribute
     */
    public XmlBoolean xgetAutoAdd() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(AUTOADD);
            return target;
        }
    }

    /**
     * Sets the "auto-add" attribute
     */
    public void setAutoAdd(boolean autoAdd) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(AUTOADD);
            if (target == null) {
                target = (SimpleValue)get_store().add_attribute_user(AUTOADD);
            }
            target.setBooleanValue(autoAdd);
        }
    }

    /**
     * Sets (as xml) the "auto-add" attribute
     */
    public void xsetAutoAdd(XmlBoolean autoAdd) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(AUTOADD);
            if (target == null) {
                target = (XmlBoolean)get_store().add_attribute_user(AUTOADD);
            }
            target.set(autoAdd);
        }
    }

    /**
     * Gets the "positive-cache-ttl" attribute
     */
    public String getPositiveCacheTtl() {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL);
            if (target == null) {
                // The time-to-live is kept as raw text and not parsed here, so any unit or range
                // check falls to the caller.
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "positive-cache-ttl" attribute
     */
    public XmlString xgetPositiveCacheTtl() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(POSITIVECACHETTL);
            return target;
        }
    }

    /**
     * Sets the "positive-cache-ttl" attribute
     */
    public void setPositiveCacheTtl(String positiveCacheTtl) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL);
            if (target == null) {
                target = (SimpleValue)get_store().add_attribute_user(POSITIVECACHETTL);
            }
            target.setStringValue(positiveCacheTtl);
        }
    }

    /**
     * Sets (as xml) the "positive-cache-ttl" attribute
     */
    public void xsetPositiveCacheTtl(XmlString positiveCacheTtl) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(POSITIVECACHETTL);
            if (target == null) {
                // As in the other x-setters, the attribute is created on demand before the typed
                // value is written into it.
                target = (XmlString)get_store().add_attribute_user(POSITIVECACHETTL);
            }
            target.set(positiveCacheTtl);
        }
    }
}
