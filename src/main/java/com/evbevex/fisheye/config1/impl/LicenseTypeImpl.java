/*
 * XML Type:  licenseType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.LicenseType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML licenseType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class LicenseTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.LicenseType
{
    /**
     * Kept fixed at 1 so serialized instances stay compatible as long as the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The schema type is passed straight to the base class, which uses it for every typed lookup
     * below.
     */
    public LicenseTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The two child elements are qualified by the config namespace, while SID below uses the empty
     * namespace, as unqualified attributes do; a QName with any other namespace finds nothing.
     */
    private static final javax.xml.namespace.QName FISHEYE$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "fisheye");
    private static final javax.xml.namespace.QName CRUCIBLE$2 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "crucible");
    private static final javax.xml.namespace.QName SID$4 = 
        new javax.xml.namespace.QName("", "SID");
    
    
    /**
     * Gets the "fisheye" element
     */
    public java.lang.String getFisheye()
    {
        // Every accessor holds the document monitor, so a read or write of the store is not
        // interleaved with another thread working on the same document.
        synchronized (monitor())
        {
            // Runs before each store access, so an object already detached from its document is
            // rejected before the store is used.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Only the first "fisheye" element (index 0) is read. An absent element gives null,
            // never an empty string.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(FISHEYE$0, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "fisheye" element
     */
    public org.apache.xmlbeans.XmlString xgetFisheye()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Null when the element is absent, so callers must test before use.
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(FISHEYE$0, 0);
            return target;
        }
    }
    
    /**
     * True if has "fisheye" element
     */
    public boolean isSetFisheye()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts occurrences rather than fetching one, so this is true for one or more
            // "fisheye" elements.
            return get_store().count_elements(FISHEYE$0) != 0;
        }
    }
    
    /**
     * Sets the "fisheye" element
     */
    public void setFisheye(java.lang.String fisheye)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Reuses the first existing element, so repeated calls overwrite the value instead of
            // adding another "fisheye" element. An element is appended only when none exists.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(FISHEYE$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(FISHEYE$0);
            }
            target.setStringValue(fisheye);
        }
    }
    
    /**
     * Sets (as xml) the "fisheye" element
     */
    public void xsetFisheye(org.apache.xmlbeans.XmlString fisheye)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(FISHEYE$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(FISHEYE$0);
            }
            target.set(fisheye);
        }
    }
    
    /**
     * Unsets the "fisheye" element
     */
    public void unsetFisheye()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the element at index 0; any later "fisheye" elements stay in place.
            get_store().remove_element(FISHEYE$0, 0);
        }
    }
    
    /**
     * Gets the "crucible" element
     */
    public java.lang.String getCrucible()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Same rule as "fisheye": index 0 only, and null when absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CRUCIBLE$2, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "crucible" element
     */
    public org.apache.xmlbeans.XmlString xgetCrucible()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(CRUCIBLE$2, 0);
            return target;
        }
    }
    
    /**
     * True if has "crucible" element
     */
    public boolean isSetCrucible()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(CRUCIBLE$2) != 0;
        }
    }
    
    /**
     * Sets the "crucible" element
     */
    public void setCrucible(java.lang.String crucible)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-then-add keeps at most the one "crucible" element this method manages.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CRUCIBLE$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CRUCIBLE$2);
            }
            target.setStringValue(crucible);
        }
    }
    
    /**
     * Sets (as xml) the "crucible" element
     */
    public void xsetCrucible(org.apache.xmlbeans.XmlString crucible)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(CRUCIBLE$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(CRUCIBLE$2);
            }
            target.set(crucible);
        }
    }
    
    /**
     * Unsets the "crucible" element
     */
    public void unsetCrucible()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(CRUCIBLE$2, 0);
        }
    }
    
    /**
     * Gets the "SID" attribute
     */
    public java.lang.String getSID()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Attributes are found by name alone. An element carries at most one attribute of a
            // given name, so no index is needed.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(SID$4);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "SID" attribute
     */
    public org.apache.xmlbeans.XmlString xgetSID()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SID$4);
            return target;
        }
    }
    
    /**
     * True if has "SID" attribute
     */
    public boolean isSetSID()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is a plain lookup rather than a count, because SID can occur at most once.
            return get_store().find_attribute_user(SID$4) != null;
        }
    }
    
    /**
     * Sets the "SID" attribute
     */
    public void setSID(java.lang.String sid)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An existing SID is overwritten in place; it is created only when missing.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(SID$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(SID$4);
            }
            target.setStringValue(sid);
        }
    }
    
    /**
     * Sets (as xml) the "SID" attribute
     */
    public void xsetSID(org.apache.xmlbeans.XmlString sid)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SID$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(SID$4);
            }
            target.set(sid);
        }
    }
    
    /**
     * Unsets the "SID" attribute
     */
    public void unsetSID()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(SID$4);
        }
    }
}
