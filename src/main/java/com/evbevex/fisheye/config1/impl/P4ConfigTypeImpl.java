/*
 * XML Type:  p4ConfigType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.P4ConfigType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML p4ConfigType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class P4ConfigTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.P4ConfigType
{
    private static final long serialVersionUID = 1L;
    
    public P4ConfigTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The attribute name has an empty namespace, so it matches only an unqualified p4-location
     * attribute. Qualifying it with the config namespace would make every lookup miss.
     */
    private static final javax.xml.namespace.QName P4LOCATION$0 = 
        new javax.xml.namespace.QName("", "p4-location");
    
    
    /**
     * Gets the "p4-location" attribute
     */
    public java.lang.String getP4Location()
    {
        // Every accessor locks the document's shared monitor, so reads and writes made through
        // other objects of the same document cannot interleave with this one.
        synchronized (monitor())
        {
            // Throws if this object has been removed from its document, rather than reading a
            // detached store.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(P4LOCATION$0);
            // An absent attribute reads as null, not as an empty string.
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "p4-location" attribute
     */
    public org.apache.xmlbeans.XmlString xgetP4Location()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(P4LOCATION$0);
            // This is the live attribute node, so changing it changes the document. It is null
            // when the attribute is absent.
            return target;
        }
    }
    
    /**
     * True if has "p4-location" attribute
     */
    public boolean isSetP4Location()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(P4LOCATION$0) != null;
        }
    }
    
    /**
     * Sets the "p4-location" attribute
     */
    public void setP4Location(java.lang.String p4Location)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(P4LOCATION$0);
            // Looking up before adding keeps at most one p4-location attribute, so repeated calls
            // overwrite it in place.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(P4LOCATION$0);
            }
            target.setStringValue(p4Location);
        }
    }
    
    /**
     * Sets (as xml) the "p4-location" attribute
     */
    public void xsetP4Location(org.apache.xmlbeans.XmlString p4Location)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(P4LOCATION$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(P4LOCATION$0);
            }
            target.set(p4Location);
        }
    }
    
    /**
     * Unsets the "p4-location" attribute
     */
    public void unsetP4Location()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(P4LOCATION$0);
        }
    }
}
