/*
 * Exposes two unqualified attributes of an XML complex type, a boolean auto-add flag and a string
 * positive-cache-ttl, kept only in the XMLBeans document store. Each accessor locks the document
 * monitor and checks that the object is still attached, then looks the attribute up by its QName.
 * Setters add the attribute when it is missing and overwrite it otherwise. Neither attribute has
 * an isSet or unset method here, so once written it stays in the document.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.AjpAuthConfigType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * This is a complex type.
 */
public class AjpAuthConfigTypeImpl extends XmlComplexContentImpl implements AjpAuthConfigType
{

    public AjpAuthConfigTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * With an empty namespace URI, both names match attributes written without a prefix.
     */
    private static final QName AUTOADD$0 = new QName("", "auto-add");
    private static final QName POSITIVECACHETTL$2 = new QName("", "positive-cache-ttl");


    /**
     * Gets the "auto-add" attribute
     */
    public boolean getAutoAdd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(AUTOADD$0);
            if (target == null)
            {
                // A missing auto-add reads the same as an explicit false; callers that must tell
                // the two apart use xgetAutoAdd, which returns null in that case.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "auto-add" attribute
     */
    public XmlBoolean xgetAutoAdd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(AUTOADD$0);
            // The live stored value is returned, or null when the attribute is absent.
            return target;
        }
    }

    /**
     * Sets the "auto-add" attribute
     */
    public void setAutoAdd(boolean autoAdd)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(AUTOADD$0);
            if (target == null)
            {
                // The attribute is added only when the lookup failed, so repeated writes keep a
                // single auto-add attribute on the element.
                target = (SimpleValue)get_store().add_attribute_user(AUTOADD$0);
            }
            target.setBooleanValue(autoAdd);
        }
    }

    /**
     * Sets (as xml) the "auto-add" attribute
     */
    public void xsetAutoAdd(XmlBoolean autoAdd)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(AUTOADD$0);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_attribute_user(AUTOADD$0);
            }
            target.set(autoAdd);
        }
    }

    /**
     * Gets the "positive-cache-ttl" attribute
     */
    public String getPositiveCacheTtl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL$2);
            if (target == null)
            {
                // The TTL is kept as an uninterpreted string: no number or unit parsing happens
                // here, and absence yields null.
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "positive-cache-ttl" attribute
     */
    public XmlString xgetPositiveCacheTtl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(POSITIVECACHETTL$2);
            return target;
        }
    }

    /**
     * Sets the "positive-cache-ttl" attribute
     */
    public void setPositiveCacheTtl(String positiveCacheTtl)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL$2);
            if (target == null)
            {
                // The attribute is created on the first write and overwritten on later ones.
                target = (SimpleValue)get_store().add_attribute_user(POSITIVECACHETTL$2);
            }
            target.setStringValue(positiveCacheTtl);
        }
    }

    /**
     * Sets (as xml) the "positive-cache-ttl" attribute
     */
    public void xsetPositiveCacheTtl(XmlString positiveCacheTtl)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(POSITIVECACHETTL$2);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(POSITIVECACHETTL$2);
            }
            // set copies the content of the supplied XmlString into the stored attribute rather
            // than attaching the caller's object.
            target.set(positiveCacheTtl);
        }
    }
}
