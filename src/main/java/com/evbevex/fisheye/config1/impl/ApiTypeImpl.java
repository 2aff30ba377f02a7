/*
 * Reads and writes a single unqualified boolean attribute, enabled, on an XML complex type through
 * the XMLBeans store, locking the document monitor and checking the object is still attached on
 * every call.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.ApiType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * This is a complex type.
 */
public class ApiTypeImpl extends XmlComplexContentImpl implements ApiType
{

    public ApiTypeImpl(SchemaType sType)
    {
        // The schema type passed in decides how the enabled attribute's text is typed; there is no
        // other state.
        super(sType);
    }

    /**
     * The empty namespace URI matches an enabled attribute written without a prefix.
     */
    private static final QName ENABLED$0 = new QName("", "enabled");


    /**
     * Gets the "enabled" attribute
     */
    public boolean getEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(ENABLED$0);
            if (target == null)
            {
                // An element without enabled reads as false, so the flag is off unless the
                // attribute is present and true.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "enabled" attribute
     */
    public XmlBoolean xgetEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(ENABLED$0);
            // A null result here tells a missing attribute apart from an explicit false, which
            // getEnabled cannot do.
            return target;
        }
    }

    /**
     * Sets the "enabled" attribute
     */
    public void setEnabled(boolean enabled)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(ENABLED$0);
            if (target == null)
            {
                // The attribute is added only on the first write, and later writes overwrite the
                // same one.
                target = (SimpleValue)get_store().add_attribute_user(ENABLED$0);
            }
            target.setBooleanValue(enabled);
        }
    }

    /**
     * Sets (as xml) the "enabled" attribute
     */
    public void xsetEnabled(XmlBoolean enabled)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(ENABLED$0);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_attribute_user(ENABLED$0);
            }
            // set copies the given XmlBoolean's value into the stored attribute instead of
            // attaching the caller's object.
            target.set(enabled);
        }
    }
}
