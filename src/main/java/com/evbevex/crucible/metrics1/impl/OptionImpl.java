/*
 * Wraps an option element whose text content is a string and which carries two unqualified
 * attributes, value and selected. The base string holder handles the text content. These methods
 * read and write the attributes in the XML store under the object's monitor, after checking that
 * the object is still attached to its document. Plain getters convert to Java types, x-prefixed
 * ones return the typed XML value, and setters create the attribute on first use. A missing value
 * yields null, while a missing selected falls back to the schema default and then to false.
 */
package com.evbevex.crucible.metrics1.impl;

import com.evbevex.crucible.metrics1.Option;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.JavaStringHolderEx;

/**
 * An XML option(@http://www.evbevex.com/crucible/metrics-1).
 * This is an atomic type that is a restriction of com.evbevex.crucible.metrics1.Option.
 */
public class OptionImpl extends JavaStringHolderEx implements Option
{
    public OptionImpl(SchemaType sType)
    {
        // Passes true as the base holder's flag; the protected constructor below lets subclasses
        // pass their own choice.
        super(sType, true);
    }
    
    protected OptionImpl(SchemaType sType, boolean b)
    {
        super(sType, b);
    }
    
    
    /**
     * Empty namespace URI because both attributes are unqualified in the XML.
     */
    private static final QName VALUE$0 = 
        new QName("", "value");
    private static final QName SELECTED$2 = 
        new QName("", "selected");
    
    
    /**
     * Gets the "value" attribute
     */
    public String getValue()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(VALUE$0);
            if (target == null)
            {
                // No default lookup is made for value, so an absent attribute reads as null.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "value" attribute
     */
    public org.apache.xmlbeans.XmlString xgetValue()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Returns the live typed attribute, or null when it is absent.
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(VALUE$0);
            return target;
        }
    }
    
    /**
     * Sets the "value" attribute
     */
    public void setValue(String value)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Creates the attribute on first use, then stores the string in it.
            target = (SimpleValue)get_store().find_attribute_user(VALUE$0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(VALUE$0);
            }
            target.setStringValue(value);
        }
    }
    
    /**
     * Sets (as xml) the "value" attribute
     */
    public void xsetValue(org.apache.xmlbeans.XmlString value)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(VALUE$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(VALUE$0);
            }
            // Copies the typed value into the attribute rather than keeping the passed object.
            target.set(value);
        }
    }
    
    /**
     * Gets the "selected" attribute
     */
    public boolean getSelected()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(SELECTED$2);
            if (target == null)
            {
                // An absent attribute falls back to the default declared for it in the schema, if
                // there is one.
                target = (SimpleValue)get_default_attribute_value(SELECTED$2);
            }
            if (target == null)
            {
                // With neither an attribute nor a default the answer is false, so only
                // isSetSelected tells an absent attribute from an explicit false.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "selected" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetSelected()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(SELECTED$2);
            if (target == null)
            {
                // May still return null when the attribute is absent and the schema declares no
                // default.
                target = (org.apache.xmlbeans.XmlBoolean)get_default_attribute_value(SELECTED$2);
            }
            return target;
        }
    }
    
    /**
     * True if has "selected" attribute
     */
    public boolean isSetSelected()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Checks only the document itself; a schema default does not make this true.
            return get_store().find_attribute_user(SELECTED$2) != null;
        }
    }
    
    /**
     * Sets the "selected" attribute
     */
    public void setSelected(boolean selected)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(SELECTED$2);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(SELECTED$2);
            }
            target.setBooleanValue(selected);
        }
    }
    
    /**
     * Sets (as xml) the "selected" attribute
     */
    public void xsetSelected(org.apache.xmlbeans.XmlBoolean selected)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(SELECTED$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(SELECTED$2);
            }
            target.set(selected);
        }
    }
    
    /**
     * Unsets the "selected" attribute
     */
    public void unsetSelected()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Afterwards getSelected reports the schema default, or false when there is none.
            get_store().remove_attribute(SELECTED$2);
        }
    }
}
