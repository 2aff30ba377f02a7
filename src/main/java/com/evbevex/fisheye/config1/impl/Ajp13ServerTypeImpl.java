/*
 * Reads and writes three unqualified attributes of an XML complex type: a string bind value and
 * two non-negative integer thread counts. The values live only in the XMLBeans document store, not
 * in Java fields. Every accessor locks the document's shared monitor and calls check_orphaned
 * before touching the store, so calls on one document are serialized and a detached object fails
 * before any read or write. Plain getters convert the stored text to String or BigInteger, while
 * the x-prefixed getters return the stored XML value object itself. Setters create the attribute
 * on first use and overwrite it afterwards; only the two thread counts can be tested for presence
 * or removed.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.Ajp13ServerType;

import java.math.BigInteger;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlNonNegativeInteger;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * This is a complex type.
 */
public class Ajp13ServerTypeImpl extends XmlComplexContentImpl implements Ajp13ServerType
{

    /**
     * The schema type passed in tells the store how attribute text is typed and converted; the
     * class keeps no other state to initialise.
     */
    public Ajp13ServerTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * An empty namespace URI makes these names match attributes written without a prefix, such as
     * bind on the element itself.
     */
    private static final QName BIND$0 = new QName("", "bind");
    private static final QName MINTHREADS$2 = new QName("", "min-threads");
    private static final QName MAXTHREADS$4 = new QName("", "max-threads");


    /**
     * Gets the "bind" attribute
     */
    public String getBind()
    {
        // The lock is the monitor of the whole document, not this object, so the lookup cannot
        // interleave with a write made through another object on the same document.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(BIND$0);
            // A missing bind attribute yields null rather than an empty string, so callers can
            // tell an unset value from an empty one.
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "bind" attribute
     */
    public XmlString xgetBind()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            // The stored value object is returned as is, or null when the attribute is absent;
            // changes made through it go straight into the document.
            target = (XmlString)get_store().find_attribute_user(BIND$0);
            return target;
        }
    }

    /**
     * Sets the "bind" attribute
     */
    public void setBind(String bind)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(BIND$0);
            // The attribute is added only when the lookup finds none, so a second write overwrites
            // the existing value instead of adding another bind attribute.
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(BIND$0);
            }
            target.setStringValue(bind);
        }
    }

    /**
     * Sets (as xml) the "bind" attribute
     */
    public void xsetBind(XmlString bind)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(BIND$0);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(BIND$0);
            }
            // set copies the content of the given XmlString into the stored attribute; the
            // caller's object does not itself become part of this document.
            target.set(bind);
        }
    }

    /**
     * Gets the "min-threads" attribute
     */
    public BigInteger getMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MINTHREADS$2);
            // A missing min-threads yields null rather than zero, so callers must check for null
            // (or isSetMinThreads) before doing arithmetic on the result.
            if (target == null)
            {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }

    /**
     * Gets (as xml) the "min-threads" attribute
     */
    public XmlNonNegativeInteger xgetMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            // The cast relies on the schema typing this attribute as a non-negative integer;
            // getMinThreads reads the same node through the SimpleValue view instead.
            target = (XmlNonNegativeInteger)get_store().find_attribute_user(MINTHREADS$2);
            return target;
        }
    }

    /**
     * True if has "min-threads" attribute
     */
    public boolean isSetMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence depends only on the lookup, so an attribute holding any value, zero
            // included, counts as set.
            return get_store().find_attribute_user(MINTHREADS$2) != null;
        }
    }

    /**
     * Sets the "min-threads" attribute
     */
    public void setMinThreads(BigInteger minThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MINTHREADS$2);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(MINTHREADS$2);
            }
            // Each thread count is stored on its own; nothing here compares min-threads with
            // max-threads, so for example min 10 with max 5 is written as given.
            target.setBigIntegerValue(minThreads);
        }
    }

    /**
     * Sets (as xml) the "min-threads" attribute
     */
    public void xsetMinThreads(XmlNonNegativeInteger minThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            target = (XmlNonNegativeInteger)get_store().find_attribute_user(MINTHREADS$2);
            if (target == null)
            {
                target = (XmlNonNegativeInteger)get_store().add_attribute_user(MINTHREADS$2);
            }
            target.set(minThreads);
        }
    }

    /**
     * Unsets the "min-threads" attribute
     */
    public void unsetMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getMinThreads returns null and isSetMinThreads returns false until a
            // setter adds the attribute again.
            get_store().remove_attribute(MINTHREADS$2);
        }
    }

    /**
     * Gets the "max-threads" attribute
     */
    public BigInteger getMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MAXTHREADS$4);
            if (target == null)
            {
                // As with min-threads, absence is reported as null, not as a default count.
                return null;
            }
            return target.getBigIntegerValue();
        }
    }

    /**
     * Gets (as xml) the "max-threads" attribute
     */
    public XmlNonNegativeInteger xgetMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            target = (XmlNonNegativeInteger)get_store().find_attribute_user(MAXTHREADS$4);
            return target;
        }
    }

    /**
     * True if has "max-threads" attribute
     */
    public boolean isSetMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is tested by the lookup alone, regardless of the stored value.
            return get_store().find_attribute_user(MAXTHREADS$4) != null;
        }
    }

    /**
     * Sets the "max-threads" attribute
     */
    public void setMaxThreads(BigInteger maxThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MAXTHREADS$4);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(MAXTHREADS$4);
            }
            // The attribute is created on first use and reused afterwards, as in setMinThreads.
            target.setBigIntegerValue(maxThreads);
        }
    }

    /**
     * Sets (as xml) the "max-threads" attribute
     */
    public void xsetMaxThreads(XmlNonNegativeInteger maxThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            target = (XmlNonNegativeInteger)get_store().find_attribute_user(MAXTHREADS$4);
            if (target == null)
            {
                target = (XmlNonNegativeInteger)get_store().add_attribute_user(MAXTHREADS$4);
            }
            target.set(maxThreads);
        }
    }

    /**
     * Unsets the "max-threads" attribute
     */
    public void unsetMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getMaxThreads returns null and isSetMaxThreads returns false.
            get_store().remove_attribute(MAXTHREADS$4);
        }
    }
}
