/*
 * XML Type:  hostAuthRepositoryConfigType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.HostAuthRepositoryConfigType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML hostAuthRepositoryConfigType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class HostAuthRepositoryConfigTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.HostAuthRepositoryConfigType
{
    private static final long serialVersionUID = 1L;
    
    public HostAuthRepositoryConfigTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The empty namespace URI means only an unprefixed required-group attribute matches. An
     * attribute with the same local name in a namespace is not found.
     */
    private static final javax.xml.namespace.QName REQUIREDGROUP$0 = 
        new javax.xml.namespace.QName("", "required-group");
    
    
    /**
     * Gets the "required-group" attribute
     */
    public java.lang.String getRequiredGroup()
    {
        // The store's monitor is held for the whole lookup, so a read cannot interleave with
        // another thread's change to the same document.
        synchronized (monitor())
        {
            // This fails on an object that has been detached from its document, rather than
            // reading from a store it no longer belongs to.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(REQUIREDGROUP$0);
            if (target == null)
            {
                // A missing attribute reads as null. This class has no isSet method, so null is
                // how callers detect absence.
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
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(REQUIREDGROUP$0);
            // This is the live value bound to the attribute, not a copy, so changes to it change
            // the document. It is null when the attribute is absent.
            return target;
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
            // The lookup comes before the add, so repeated sets overwrite the one attribute
            // instead of adding a second.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(REQUIREDGROUP$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(REQUIREDGROUP$0);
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
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(REQUIREDGROUP$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(REQUIREDGROUP$0);
            }
            target.set(requiredGroup);
        }
    }
}
