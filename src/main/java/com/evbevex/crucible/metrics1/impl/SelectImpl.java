/*
 * Wraps a select element holding an ordered, repeatable list of option child elements plus two
 * unqualified boolean attributes, multiple and combo. Each method takes the object's monitor and
 * checks that the object is still attached to its document before it touches the XML store, which
 * is where the data lives. Indexed option methods address children by their position in document
 * order. The indexed getter and setter throw IndexOutOfBoundsException when no option exists at
 * that position. The boolean getters fall back to the schema default and then to false when an
 * attribute is absent, while the isSet methods report only what the document contains.
 */
package com.evbevex.crucible.metrics1.impl;

import com.evbevex.crucible.metrics1.Option;
import com.evbevex.crucible.metrics1.Select;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML select(@http://www.evbevex.com/crucible/metrics-1).
 * This is a complex type.
 */
public class SelectImpl extends XmlComplexContentImpl implements Select
{
    public SelectImpl(SchemaType sType)
    {
        super(sType);
    }
    
    
    /**
     * Options are namespace-qualified child elements, while multiple and combo are unqualified
     * attributes with an empty namespace.
     */
    private static final QName OPTION$0 = 
        new QName("http://www.evbevex.com/crucible/metrics-1", "option");
    private static final QName MULTIPLE$2 = 
        new QName("", "multiple");
    private static final QName COMBO$4 = 
        new QName("", "combo");
    
    
    /**
     * Gets array of all "option" elements
     */
    public Option[] getOptionArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Collects the store-backed option objects in document order; the array is a new
            // container, but editing one of its elements changes the document.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(OPTION$0, targetList);
            // Sized to the count found, so a select with no options yields a zero-length array,
            // not null.
            Option[] result = new Option[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "option" element
     */
    public Option getOptionArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Option target = null;
            // Positions count from 0 in document order among option children only.
            target = (Option)get_store().find_element_user(OPTION$0, i);
            if (target == null)
            {
                // A missing option is reported as an exception, not null; for example, with three
                // options, i = 3 finds nothing and throws.
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "option" element
     */
    public int sizeOfOptionArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts option children only; the attributes do not affect this number.
            return get_store().count_elements(OPTION$0);
        }
    }
    
    /**
     * Sets array of all "option" element
     */
    public void setOptionArray(Option[] optionArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Makes the option children match the given array in a single call, under the same
            // lock as every other accessor.
            arraySetterHelper(optionArray, OPTION$0);
        }
    }
    
    /**
     * Sets ith "option" element
     */
    public void setOptionArray(int i, Option option)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Option target = null;
            // Setting by index needs an option already at position i; unlike the single-element
            // setters in the sibling classes, nothing is appended when it is missing.
            target = (Option)get_store().find_element_user(OPTION$0, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Copies the given option's content into the existing element at i.
            target.set(option);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "option" element
     */
    public Option insertNewOption(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Option target = null;
            // Inserts before the current option at position i and shifts later ones up; with two
            // options, insertNewOption(0) moves the old first option to index 1.
            target = (Option)get_store().insert_element_user(OPTION$0, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "option" element
     */
    public Option addNewOption()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Option target = null;
            // Appends after the last option, so the new element's index equals the previous
            // sizeOfOptionArray.
            target = (Option)get_store().add_element_user(OPTION$0);
            return target;
        }
    }
    
    /**
     * Removes the ith "option" element
     */
    public void removeOption(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later options shift down by one, so removing in a forward loop skips elements unless
            // the index is adjusted.
            get_store().remove_element(OPTION$0, i);
        }
    }
    
    /**
     * Gets the "multiple" attribute
     */
    public boolean getMultiple()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MULTIPLE$2);
            if (target == null)
            {
                // Falls back to the schema's declared default when the document has no multiple
                // attribute.
                target = (SimpleValue)get_default_attribute_value(MULTIPLE$2);
            }
            if (target == null)
            {
                // Without an attribute or a default, multiple reads as false.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "multiple" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetMultiple()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(MULTIPLE$2);
            if (target == null)
            {
                // Can return null when neither the attribute nor a schema default exists.
                target = (org.apache.xmlbeans.XmlBoolean)get_default_attribute_value(MULTIPLE$2);
            }
            return target;
        }
    }
    
    /**
     * True if has "multiple" attribute
     */
    public boolean isSetMultiple()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Ignores defaults: true only when the attribute is written in the document.
            return get_store().find_attribute_user(MULTIPLE$2) != null;
        }
    }
    
    /**
     * Sets the "multiple" attribute
     */
    public void setMultiple(boolean multiple)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MULTIPLE$2);
            if (target == null)
            {
                // Creates the attribute on first write so later calls update it in place.
                target = (SimpleValue)get_store().add_attribute_user(MULTIPLE$2);
            }
            target.setBooleanValue(multiple);
        }
    }
    
    /**
     * Sets (as xml) the "multiple" attribute
     */
    public void xsetMultiple(org.apache.xmlbeans.XmlBoolean multiple)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(MULTIPLE$2);
            if (target == null)
            {
                // Copies the typed value into the attribute instead of keeping the passed object.
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(MULTIPLE$2);
            }
            target.set(multiple);
        }
    }
    
    /**
     * Unsets the "multiple" attribute
     */
    public void unsetMultiple()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getMultiple falls back to the default or false.
            get_store().remove_attribute(MULTIPLE$2);
        }
    }
    
    /**
     * Gets the "combo" attribute
     */
    public boolean getCombo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(COMBO$4);
            if (target == null)
            {
                // Same fallback order as getMultiple: attribute, then schema default, then false.
                target = (SimpleValue)get_default_attribute_value(COMBO$4);
            }
            if (target == null)
            {
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "combo" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetCombo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(COMBO$4);
            if (target == null)
            {
                // Returns null when combo is absent and has no default.
                target = (org.apache.xmlbeans.XmlBoolean)get_default_attribute_value(COMBO$4);
            }
            return target;
        }
    }
    
    /**
     * True if has "combo" attribute
     */
    public boolean isSetCombo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // A default value alone never makes combo count as set.
            return get_store().find_attribute_user(COMBO$4) != null;
        }
    }
    
    /**
     * Sets the "combo" attribute
     */
    public void setCombo(boolean combo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(COMBO$4);
            if (target == null)
            {
                // Adds the combo attribute only when it is absent, then writes the boolean.
                target = (SimpleValue)get_store().add_attribute_user(COMBO$4);
            }
            target.setBooleanValue(combo);
        }
    }
    
    /**
     * Sets (as xml) the "combo" attribute
     */
    public void xsetCombo(org.apache.xmlbeans.XmlBoolean combo)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(COMBO$4);
            if (target == null)
            {
                // Ensures the attribute exists before copying the typed value into it.
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(COMBO$4);
            }
            target.set(combo);
        }
    }
    
    /**
     * Unsets the "combo" attribute
     */
    public void unsetCombo()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes combo from the document, so getCombo reverts to the default or false.
            get_store().remove_attribute(COMBO$4);
        }
    }
}
