/*
 * XML Type:  hostauthConfigType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.HostauthConfigType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML hostauthConfigType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class HostauthConfigTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.HostauthConfigType
{
    private static final long serialVersionUID = 1L;
    
    public HostauthConfigTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * All four names use an empty namespace URI, so only unprefixed attributes on the element
     * match.
     */
    private static final javax.xml.namespace.QName DOMAIN$0 = 
        new javax.xml.namespace.QName("", "domain");
    private static final javax.xml.namespace.QName AUTOADD$2 = 
        new javax.xml.namespace.QName("", "auto-add");
    /**
     * This constant is separate from the one in HostAuthRepositoryConfigTypeImpl, though both name
     * the same unqualified required-group attribute.
     */
    private static final javax.xml.namespace.QName REQUIREDGROUP$4 = 
        new javax.xml.namespace.QName("", "required-group");
    private static final javax.xml.namespace.QName POSITIVECACHETTL$6 = 
        new javax.xml.namespace.QName("", "positive-cache-ttl");
    
    
    /**
     * Gets the "domain" attribute
     */
    public java.lang.String getDomain()
    {
        // The monitor is held across the whole lookup, so this cannot observe a half-finished
        // find-then-add from another thread.
        synchronized (monitor())
        {
            // This rejects use after the object has been detached from its document.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(DOMAIN$0);
            if (target == null)
            {
                // A missing domain reads as null. isSetDomain gives the same presence answer
                // without converting the value.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "domain" attribute
     */
    public org.apache.xmlbeans.XmlString xgetDomain()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(DOMAIN$0);
            // This returns the attribute's live value object, or null when it is absent. Changing
            // the returned object changes the document.
            return target;
        }
    }
    
    /**
     * True if has "domain" attribute
     */
    public boolean isSetDomain()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(DOMAIN$0) != null;
        }
    }
    
    /**
     * Sets the "domain" attribute
     */
    public void setDomain(java.lang.String domain)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(DOMAIN$0);
            // Finding before adding keeps at most one domain attribute. A second call replaces the
            // text instead of adding a duplicate.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(DOMAIN$0);
            }
            target.setStringValue(domain);
        }
    }
    
    /**
     * Sets (as xml) the "domain" attribute
     */
    public void xsetDomain(org.apache.xmlbeans.XmlString domain)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(DOMAIN$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(DOMAIN$0);
            }
            target.set(domain);
        }
    }
    
    /**
     * Unsets the "domain" attribute
     */
    public void unsetDomain()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getDomain returns null and isSetDomain returns false until a setter
            // adds the attribute again.
            get_store().remove_attribute(DOMAIN$0);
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
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(AUTOADD$2);
            if (target == null)
            {
                // A missing auto-add reads as false, the same as an explicit false. Use
                // xgetAutoAdd, which returns null when absent, to tell the two apart.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "auto-add" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetAutoAdd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(AUTOADD$2);
            // This class has no isSet or unset for auto-add. This null check is the only presence
            // test, and once written the attribute can only be changed, not removed, through this
            // class.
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
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(AUTOADD$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(AUTOADD$2);
            }
            // The boolean is written as schema boolean text, true or false.
            target.setBooleanValue(autoAdd);
        }
    }
    
    /**
     * Sets (as xml) the "auto-add" attribute
     */
    public void xsetAutoAdd(org.apache.xmlbeans.XmlBoolean autoAdd)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(AUTOADD$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(AUTOADD$2);
            }
            // This takes the value of the argument. The argument object itself is not inserted
            // into this document.
            target.set(autoAdd);
        }
    }
    
    /**
     * Gets the "required-group" attribute
     */
    public java.lang.String getRequiredGroup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(REQUIREDGROUP$4);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "required-group" attribute
     */
    public org.apache.xmlbeans.XmlString xgetRequiredGroup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(REQUIREDGROUP$4);
            return target;
        }
    }
    
    /**
     * True if has "required-group" attribute
     */
    public boolean isSetRequiredGroup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This is a presence test only. An attribute holding empty text still counts as set.
            return get_store().find_attribute_user(REQUIREDGROUP$4) != null;
        }
    }
    
    /**
     * Sets the "required-group" attribute
     */
    public void setRequiredGroup(java.lang.String requiredGroup)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(REQUIREDGROUP$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(REQUIREDGROUP$4);
            }
            target.setStringValue(requiredGroup);
        }
    }
    
    /**
     * Sets (as xml) the "required-group" attribute
     */
    public void xsetRequiredGroup(org.apache.xmlbeans.XmlString requiredGroup)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(REQUIREDGROUP$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(REQUIREDGROUP$4);
            }
            target.set(requiredGroup);
        }
    }
    
    /**
     * Unsets the "required-group" attribute
     */
    public void unsetRequiredGroup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This removes the attribute entirely. The repository config type has no equivalent
            // unset.
            get_store().remove_attribute(REQUIREDGROUP$4);
        }
    }
    
    /**
     * Gets the "positive-cache-ttl" attribute
     */
    public java.lang.String getPositiveCacheTtl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL$6);
            if (target == null)
            {
                return null;
            }
            // The value is returned as raw text. No numeric or unit parsing happens here, so
            // whatever the document holds comes back unchanged.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "positive-cache-ttl" attribute
     */
    public org.apache.xmlbeans.XmlString xgetPositiveCacheTtl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(POSITIVECACHETTL$6);
            // There is no isSet or unset for positive-cache-ttl. A null from here is the only way
            // to detect that the attribute is absent.
            return target;
        }
    }
    
    /**
     * Sets the "positive-cache-ttl" attribute
     */
    public void setPositiveCacheTtl(java.lang.String positiveCacheTtl)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL$6);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(POSITIVECACHETTL$6);
            }
            target.setStringValue(positiveCacheTtl);
        }
    }
    
    /**
     * Sets (as xml) the "positive-cache-ttl" attribute
     */
    public void xsetPositiveCacheTtl(org.apache.xmlbeans.XmlString positiveCacheTtl)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(POSITIVECACHETTL$6);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(POSITIVECACHETTL$6);
            }
            target.set(positiveCacheTtl);
        }
    }
}
