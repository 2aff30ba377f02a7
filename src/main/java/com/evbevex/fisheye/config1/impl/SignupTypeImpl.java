/*
 * Exposes one unqualified boolean attribute, enabled, of an XMLBeans-backed element, both as a
 * plain boolean and as an XmlBoolean. Each accessor takes the store's monitor lock and runs
 * check_orphaned before looking the attribute up by the shared ENABLED name. The setters create
 * the attribute on first write.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.SignupType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class SignupTypeImpl extends XmlComplexContentImpl implements SignupType
{
    public SignupTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * The empty namespace URI means only an unqualified enabled attribute is matched; one in a
     * namespace is not found.
     */
    private static final QName ENABLED = new QName("", "enabled");

    public boolean getEnabled() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ENABLED);
            if (target == null)
            {
                // An absent attribute reads as false, so it looks the same as enabled="false".
                // xgetEnabled returns null in that case instead.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    public XmlBoolean xgetEnabled() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(ENABLED);
            return target;
        }
    }

    public void setEnabled(boolean enabled) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ENABLED);
            if (target == null)
            {
                // The first write adds the attribute and later writes reuse it, so repeated calls
                // leave a single enabled attribute.
                target = (SimpleValue) get_store().add_attribute_user(ENABLED);
            }
            target.setBooleanValue(enabled);
        }
    }

    public void xsetEnabled(XmlBoolean enabled) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(ENABLED);
            if (target == null)
            {
                target = (XmlBoolean) get_store().add_attribute_user(ENABLED);
            }
            target.set(enabled);
        }
    }
}
