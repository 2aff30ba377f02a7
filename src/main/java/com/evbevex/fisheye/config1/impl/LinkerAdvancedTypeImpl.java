/*
 * XML Type:  linkerAdvancedType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.LinkerAdvancedType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML linkerAdvancedType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class LinkerAdvancedTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.LinkerAdvancedType
{
    /**
     * Kept fixed at 1 so serialized instances stay compatible as long as the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    public LinkerAdvancedTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Both attributes use the empty namespace, unlike child elements in the config namespace; a
     * qualified QName here would never match.
     */
    private static final javax.xml.namespace.QName SYNTAXDEF$0 = 
        new javax.xml.namespace.QName("", "syntaxdef");
    private static final javax.xml.namespace.QName DESCRIPTION$2 = 
        new javax.xml.namespace.QName("", "description");
    
    
    /**
     * Gets the "syntaxdef" attribute
     */
    public java.lang.String getSyntaxdef()
    {
        // Reads run under the document monitor, and the orphan check comes before any store
        // access.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An absent "syntaxdef" gives null; no default value is substituted here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(SYNTAXDEF$0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "syntaxdef" attribute
     */
    public org.apache.xmlbeans.XmlString xgetSyntaxdef()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Null when the attribute is absent, so callers must test before use.
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SYNTAXDEF$0);
            return target;
        }
    }
    
    /**
     * Sets the "syntaxdef" attribute
     */
    public void setSyntaxdef(java.lang.String syntaxdef)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The attribute is created on the first call; later calls overwrite that same
            // attribute, because a name occurs only once per element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(SYNTAXDEF$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(SYNTAXDEF$0);
            }
            target.setStringValue(syntaxdef);
        }
    }
    
    /**
     * Sets (as xml) the "syntaxdef" attribute
     */
    public void xsetSyntaxdef(org.apache.xmlbeans.XmlString syntaxdef)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SYNTAXDEF$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(SYNTAXDEF$0);
            }
            target.set(syntaxdef);
        }
    }
    
    /**
     * Gets the "description" attribute
     */
    public java.lang.String getDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(DESCRIPTION$2);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "description" attribute
     */
    public org.apache.xmlbeans.XmlString xgetDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(DESCRIPTION$2);
            return target;
        }
    }
    
    /**
     * True if has "description" attribute
     */
    public boolean isSetDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only the "description" attribute offers a presence test and removal in this class.
            return get_store().find_attribute_user(DESCRIPTION$2) != null;
        }
    }
    
    /**
     * Sets the "description" attribute
     */
    public void setDescription(java.lang.String description)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-then-add means setting twice leaves a single "description" attribute holding
            // the second value.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(DESCRIPTION$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(DESCRIPTION$2);
            }
            target.setStringValue(description);
        }
    }
    
    /**
     * Sets (as xml) the "description" attribute
     */
    public void xsetDescription(org.apache.xmlbeans.XmlString description)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(DESCRIPTION$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(DESCRIPTION$2);
            }
            target.set(description);
        }
    }
    
    /**
     * Unsets the "description" attribute
     */
    public void unsetDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(DESCRIPTION$2);
        }
    }
}
