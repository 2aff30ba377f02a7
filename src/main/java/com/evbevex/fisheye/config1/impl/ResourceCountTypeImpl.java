/*
 * Stores two optional non-negative integer bounds, min and max, as unqualified attributes on an
 * XmlBeans complex-content element. Each accessor takes the object's monitor lock and checks that
 * the object is still attached to its document before it touches the backing store. As a result, a
 * single read or write cannot interleave with other threads that use the same document. The plain
 * getters and setters convert to and from BigInteger, while the x-prefixed variants work with the
 * XmlNonNegativeInteger node itself. Reads fall back to the schema default when the attribute is
 * absent, but isSet counts only an attribute that is actually present.
 */
package com.evbevex.fisheye.config1.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML ResourceCountType.
 *
 * This is a complex type.
 */
public class ResourceCountTypeImpl extends XmlComplexContentImpl implements com.evbevex.fisheye.config1.ResourceCountType {
    /**
     * XmlBeans supplies the schema type; the class keeps no values in fields, and every value
     * lives in the backing store.
     */
    public ResourceCountTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * The empty namespace URI matches unqualified attributes, so min and max are looked up without
     * a prefix even though the element is namespaced.
     */
    private static final QName MIN_QNAME = new QName("", "min");
    private static final QName MAX_QNAME = new QName("", "max");

    /**
     * Gets the "min" attribute
     */
    public java.math.BigInteger getMin()
    {
        // Locking on monitor() keeps this lookup-then-read sequence from interleaving with writes
        // from other threads on the same document.
        synchronized (monitor())
        {
            // Throws if this object has been detached from its document, before any store access
            // is attempted.
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(MIN_QNAME);
            if (target == null)
            {
                // If min is absent, the schema default is used; so an element written without min
                // can still return a value while isSetMin reports false.
                target = (SimpleValue) get_default_attribute_value(MIN_QNAME);
            }
            if (target == null)
            {
                // Neither present nor defaulted, so callers must handle a null BigInteger.
                return null;
            }
            return target.getBigIntegerValue();
        }
    }

    /**
     * Gets (as xml) the "min" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetMin()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MIN_QNAME);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_default_attribute_value(MIN_QNAME);
            }
            // Returns the stored node itself, so changing it changes the document; the result is
            // null when min is absent and has no default.
            return target;
        }
    }

    /**
     * True if has "min" attribute
     */
    public boolean isSetMin()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Checks only for an attribute that is explicitly present; a value that comes from the
            // default does not count as set.
            return get_store().find_attribute_user(MIN_QNAME) != null;
        }
    }

    /**
     * Sets the "min" attribute
     */
    public void setMin(java.math.BigInteger min)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MIN_QNAME);
            if (target == null)
            {
                // Creates the attribute only on the first write, so repeated calls update one
                // attribute instead of adding another.
                target = (SimpleValue)get_store().add_attribute_user(MIN_QNAME);
            }
            target.setBigIntegerValue(min);
        }
    }

    /**
     * Sets (as xml) the "min" attribute
     */
    public void xsetMin(org.apache.xmlbeans.XmlNonNegativeInteger min)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MIN_QNAME);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().add_attribute_user(MIN_QNAME);
            }
            // Copies the given node's value into the stored attribute instead of keeping the
            // argument object.
            target.set(min);
        }
    }

    /**
     * Unsets the "min" attribute
     */
    public void unsetMin()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getMin falls back to the default again, or null if there is none.
            get_store().remove_attribute(MIN_QNAME);
        }
    }

    /**
     * Gets the "max" attribute
     */
    public java.math.BigInteger getMax()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(MAX_QNAME);
            if (target == null)
            {
                target = (SimpleValue) get_default_attribute_value(MAX_QNAME);
            }
            if (target == null)
            {
                return null;
            }
            // Same fallback as min: an absent max with no schema default yields null.
            return target.getBigIntegerValue();
        }
    }

    /**
     * Gets (as xml) the "max" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetMax()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MAX_QNAME);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_default_attribute_value(MAX_QNAME);
            }
            return target;
        }
    }

    /**
     * True if has "max" attribute
     */
    public boolean isSetMax()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // As with min, a value supplied only by the default reads as not set.
            return get_store().find_attribute_user(MAX_QNAME) != null;
        }
    }

    /**
     * Sets the "max" attribute
     */
    public void setMax(java.math.BigInteger max)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MAX_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(MAX_QNAME);
            }
            target.setBigIntegerValue(max);
        }
    }

    /**
     * Sets (as xml) the "max" attribute
     */
    public void xsetMax(org.apache.xmlbeans.XmlNonNegativeInteger max)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MAX_QNAME);
            if (target == null)
            {
                // A new attribute is created only when none exists, so at most one max attribute
                // is kept.
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().add_attribute_user(MAX_QNAME);
            }
            target.set(max);
        }
    }

    /**
     * Unsets the "max" attribute
     */
    public void unsetMax()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After this call, isSetMax returns false and getMax returns the default or null.
            get_store().remove_attribute(MAX_QNAME);
        }
    }
}
