/*
 * XML Type:  svnSymbolicRuleType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.SvnSymbolicRuleType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML svnSymbolicRuleType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class SvnSymbolicRuleTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.SvnSymbolicRuleType
{
    private static final long serialVersionUID = 1L;
    
    public SvnSymbolicRuleTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The attribute names have an empty namespace, so only unqualified attributes match; a
     * prefixed "regex" attribute is not found by these accessors.
     */
    private static final javax.xml.namespace.QName REGEX$0 = 
        new javax.xml.namespace.QName("", "regex");
    private static final javax.xml.namespace.QName NAME$2 = 
        new javax.xml.namespace.QName("", "name");
    private static final javax.xml.namespace.QName LOGICAL$4 = 
        new javax.xml.namespace.QName("", "logical");
    
    
    /**
     * Gets the "regex" attribute
     */
    public java.lang.String getRegex()
    {
        // Every accessor holds the document's monitor(), so the find-then-add sequence in the
        // setters cannot interleave with another thread working on the same document.
        synchronized (monitor())
        {
            // This runs before the store is touched and stops use of an object that has been
            // detached from its document.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(REGEX$0);
            // A missing attribute reads as null rather than an empty string, so callers can tell
            // "not set" apart from "set to empty".
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "regex" attribute
     */
    public org.apache.xmlbeans.XmlString xgetRegex()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(REGEX$0);
            // This is null when the attribute is absent. Otherwise it is the stored value itself,
            // so calling set on it changes this document.
            return target;
        }
    }
    
    /**
     * Sets the "regex" attribute
     */
    public void setRegex(java.lang.String regex)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(REGEX$0);
            // The first set creates the attribute. Later sets overwrite that same attribute, so
            // repeated calls never add a second "regex".
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(REGEX$0);
            }
            target.setStringValue(regex);
        }
    }
    
    /**
     * Sets (as xml) the "regex" attribute
     */
    public void xsetRegex(org.apache.xmlbeans.XmlString regex)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(REGEX$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(REGEX$0);
            }
            target.set(regex);
        }
    }
    
    /**
     * Gets the "name" attribute
     */
    public java.lang.String getName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The same null-when-absent rule as getRegex applies to "name" and "logical".
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(NAME$2);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "name" attribute
     */
    public org.apache.xmlbeans.XmlString xgetName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(NAME$2);
            return target;
        }
    }
    
    /**
     * Sets the "name" attribute
     */
    public void setName(java.lang.String name)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(NAME$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(NAME$2);
            }
            target.setStringValue(name);
        }
    }
    
    /**
     * Sets (as xml) the "name" attribute
     */
    public void xsetName(org.apache.xmlbeans.XmlString name)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(NAME$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(NAME$2);
            }
            target.set(name);
        }
    }
    
    /**
     * Gets the "logical" attribute
     */
    public java.lang.String getLogical()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(LOGICAL$4);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "logical" attribute
     */
    public org.apache.xmlbeans.XmlString xgetLogical()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(LOGICAL$4);
            return target;
        }
    }
    
    /**
     * Sets the "logical" attribute
     */
    public void setLogical(java.lang.String logical)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(LOGICAL$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(LOGICAL$4);
            }
            target.setStringValue(logical);
        }
    }
    
    /**
     * Sets (as xml) the "logical" attribute
     */
    public void xsetLogical(org.apache.xmlbeans.XmlString logical)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(LOGICAL$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(LOGICAL$4);
            }
            target.set(logical);
        }
    }
}
