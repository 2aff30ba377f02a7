/*
 * XML Type:  polledUpdaterType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.PolledUpdaterType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML polledUpdaterType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class PolledUpdaterTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.PolledUpdaterType
{
    /**
     * Kept at 1 so that instances serialized earlier can still be read back. Changing it makes
     * those serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    public PolledUpdaterTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * This element is qualified by the config namespace, so a pollPeriod child without that
     * namespace is not matched.
     */
    private static final javax.xml.namespace.QName POLLPERIOD$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "pollPeriod");
    
    
    /**
     * Gets the "pollPeriod" element
     */
    public java.lang.String getPollPeriod()
    {
        // Every accessor locks monitor() before touching the store, so it never interleaves with
        // other accessors holding the same lock.
        synchronized (monitor())
        {
            // Throws if this object has been detached from its document, rather than reading a
            // store it no longer belongs to.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(POLLPERIOD$0, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "pollPeriod" element
     */
    public org.apache.xmlbeans.XmlString xgetPollPeriod()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Returns null when the element is absent. Only the first pollPeriod occurrence is
            // ever read.
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(POLLPERIOD$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "pollPeriod" element
     */
    public void setPollPeriod(java.lang.String pollPeriod)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looking the element up before adding it keeps a single pollPeriod element, so
            // repeated sets overwrite its text instead of appending more.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(POLLPERIOD$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(POLLPERIOD$0);
            }
            target.setStringValue(pollPeriod);
        }
    }
    
    /**
     * Sets (as xml) the "pollPeriod" element
     */
    public void xsetPollPeriod(org.apache.xmlbeans.XmlString pollPeriod)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(POLLPERIOD$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(POLLPERIOD$0);
            }
            target.set(pollPeriod);
        }
    }
}
