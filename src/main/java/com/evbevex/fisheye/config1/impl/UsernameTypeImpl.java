/*
 * XML Type:  usernameType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.UsernameType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML usernameType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class UsernameTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.UsernameType
{
    /**
     * Fixed value, so the serialized form does not depend on a computed class fingerprint.
     */
    private static final long serialVersionUID = 1L;
    
    public UsernameTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The QName keeps the XML spelling with its hyphen and has no namespace.
     */
    private static final javax.xml.namespace.QName FORCELOWERCASE$0 = 
        new javax.xml.namespace.QName("", "force-lowercase");
    
    
    /**
     * Gets the "force-lowercase" attribute
     */
    public boolean getForceLowercase()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(FORCELOWERCASE$0);
            if (target == null)
            {
                // An absent attribute reads as false, the same as an explicit "false". Use
                // xgetForceLowercase to tell the two apart.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "force-lowercase" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetForceLowercase()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(FORCELOWERCASE$0);
            // Null when the attribute is absent, where getForceLowercase would return false.
            return target;
        }
    }
    
    /**
     * Sets the "force-lowercase" attribute
     */
    public void setForceLowercase(boolean forceLowercase)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(FORCELOWERCASE$0);
            if (target == null)
            {
                // The attribute is added on the first set, so a document without it gets one.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(FORCELOWERCASE$0);
            }
            target.setBooleanValue(forceLowercase);
        }
    }
    
    /**
     * Sets (as xml) the "force-lowercase" attribute
     */
    public void xsetForceLowercase(org.apache.xmlbeans.XmlBoolean forceLowercase)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(FORCELOWERCASE$0);
            if (target == null)
            {
                // The attribute is added on the first set, as in setForceLowercase.
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(FORCELOWERCASE$0);
            }
            target.set(forceLowercase);
        }
    }
}
