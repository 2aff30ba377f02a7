/*
 * Binds a Crowd authentication settings element: a crowd-properties child string plus two boolean
 * attributes, auto-add and sso-enabled. The element accessors use find_element_user and
 * add_element_user, and the attribute accessors use find_attribute_user and add_attribute_user,
 * all on the store behind this object. The two attributes behave differently when absent. auto-add
 * reads as false, while sso-enabled first falls back to the schema default before reading false,
 * and only sso-enabled can be tested for presence and removed. Every accessor locks the document
 * monitor and checks that the object is still attached before it does anything else.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.CrowdAuthConfigType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML crowdAuthConfigType.
 *
 * This is a complex type.
 */
public class CrowdAuthConfigTypeImpl extends XmlComplexContentImpl implements CrowdAuthConfigType
{
    public CrowdAuthConfigTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * The element name is in the config-1 namespace; the attribute names below are matched by
     * their own QNames exactly as declared.
     */
    private static final QName CROWDPROPERTIES$0 = new QName("http://www.evbevex.com/fisheye/config-1", "crowd-properties");
    private static final QName AUTOADD$2 = new QName("", "auto-add");
    private static final QName SSOENABLED$4 = new QName("", "sso-enabled");

    /**
     * Gets the "crowd-properties" element
     */
    public String getCrowdProperties()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(CROWDPROPERTIES$0, 0);
            if (target == null)
            {
                // A missing crowd-properties element returns null; reading never creates it.
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "crowd-properties" element
     */
    public XmlString xgetCrowdProperties()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            // Null when the element is absent; no schema default is supplied for this element.
            target = (XmlString) get_store().find_element_user(CROWDPROPERTIES$0, 0);
            return target;
        }
    }

    /**
     * Sets the "crowd-properties" element
     */
    public void setCrowdProperties(String crowdProperties)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(CROWDPROPERTIES$0, 0);
            if (target == null)
            {
                // Adds the element only when none exists, so the setter never produces a second
                // crowd-properties child.
                target = (SimpleValue) get_store().add_element_user(CROWDPROPERTIES$0);
            }
            target.setStringValue(crowdProperties);
        }
    }

    /**
     * Sets (as xml) the "crowd-properties" element
     */
    public void xsetCrowdProperties(XmlString crowdProperties)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(CROWDPROPERTIES$0, 0);
            if (target == null)
            {
                target = (XmlString) get_store().add_element_user(CROWDPROPERTIES$0);
            }
            target.set(crowdProperties);
        }
    }

    /**
     * Gets the "auto-add" attribute
     */
    public boolean getAutoAdd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Attributes are looked up by name with no index, because an XML element carries at
            // most one attribute of a given name.
            target = (SimpleValue) get_store().find_attribute_user(AUTOADD$2);
            if (target == null)
            {
                // No schema default is consulted for auto-add, so an absent attribute reads as
                // false; xgetAutoAdd returns null instead and can tell absent apart from false.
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
            target = (XmlBoolean) get_store().find_attribute_user(AUTOADD$2);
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
            target = (SimpleValue) get_store().find_attribute_user(AUTOADD$2);
            if (target == null)
            {
                // Creates the attribute on the first write; later writes update it in place.
                target = (SimpleValue) get_store().add_attribute_user(AUTOADD$2);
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
            target = (XmlBoolean) get_store().find_attribute_user(AUTOADD$2);
            if (target == null)
            {
                target = (XmlBoolean) get_store().add_attribute_user(AUTOADD$2);
            }
            target.set(autoAdd);
        }
    }

    /**
     * Gets the "sso-enabled" attribute
     */
    public boolean getSsoEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(SSOENABLED$4);
            if (target == null)
            {
                // Falls back to the default declared for sso-enabled in the schema, so an absent
                // attribute still reads as that default.
                target = (SimpleValue) get_default_attribute_value(SSOENABLED$4);
            }
            if (target == null)
            {
                // Reached only when neither the attribute nor a schema default exists.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "sso-enabled" attribute
     */
    public XmlBoolean xgetSsoEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(SSOENABLED$4);
            if (target == null)
            {
                // May return the schema default rather than a node in this element, and returns
                // null only when both are missing; use isSetSsoEnabled to learn whether the
                // attribute is actually present.
                target = (XmlBoolean) get_default_attribute_value(SSOENABLED$4);
            }
            return target;
        }
    }

    /**
     * True if has "sso-enabled" attribute
     */
    public boolean isSetSsoEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Checks only for presence and ignores the schema default, so this can be false while
            // getSsoEnabled returns true.
            return get_store().find_attribute_user(SSOENABLED$4) != null;
        }
    }

    /**
     * Sets the "sso-enabled" attribute
     */
    public void setSsoEnabled(boolean ssoEnabled)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(SSOENABLED$4);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_attribute_user(SSOENABLED$4);
            }
            target.setBooleanValue(ssoEnabled);
        }
    }

    /**
     * Sets (as xml) the "sso-enabled" attribute
     */
    public void xsetSsoEnabled(XmlBoolean ssoEnabled)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(SSOENABLED$4);
            if (target == null)
            {
                target = (XmlBoolean) get_store().add_attribute_user(SSOENABLED$4);
            }
            // Sets the attribute to a copy of the argument's value, not the argument object
            // itself.
            target.set(ssoEnabled);
        }
    }

    /**
     * Unsets the "sso-enabled" attribute
     */
    public void unsetSsoEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getSsoEnabled reverts to the schema default, or to false when there
            // is none.
            get_store().remove_attribute(SSOENABLED$4);
        }
    }
}
