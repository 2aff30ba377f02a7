package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.PropertiesType;
import com.evbevex.fisheye.config1.PropertyType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML PropertiesType.
 *
 * This is a complex type.
 */
public class PropertiesTypeImpl extends XmlComplexContentImpl implements PropertiesType
{
    /**
     * Built by the XmlBeans type system for the given schema type, not by application code.
     */
    public PropertiesTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Child elements live in the config namespace, so lookups must use this qualified name; a bare
     * local name would match nothing.
     */
    private static final QName PROPERTY_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","property");

    /**
     * Gets array of all "property" elements
     */
    public PropertyType[] getPropertyArray()
    {
        // Every accessor locks the document monitor so that reads and writes on the shared store
        // do not interleave across threads.
        synchronized(monitor())
        {
            // Fails fast if this object has been detached from its document, before the store is
            // touched.
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(PROPERTY_QNAME,targetList);
            // Sized exactly to the matches, so a parent with no "property" children yields an
            // empty array, never null.
            PropertyType[] result = new PropertyType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "property" element
     */
    public PropertyType getPropertyArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            PropertyType target = null;
            // The store returns null for an index past the last element; that is turned into an
            // exception here rather than passed on.
            target = (PropertyType)get_store().find_element_user(PROPERTY_QNAME,i);
            if (target == null)
            {
              throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "property" element
     */
    public int sizeOfPropertyArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME);
        }
    }

    /**
     * Sets array of all "property" element
     */
    public void setPropertyArray(PropertyType[] propertyArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Replaces the whole run of "property" children with the given array, so the previous
            // entries are dropped.
            arraySetterHelper(propertyArray,PROPERTY_QNAME);
        }
    }

    /**
     * Sets ith "property" element
     */
    public void setPropertyArray(int i, PropertyType property)
    {
        synchronized(monitor())
        {
            check_orphaned();
            PropertyType target = null;
            // Only an existing element can be overwritten; this setter never grows the list.
            target = (PropertyType)get_store().find_element_user(PROPERTY_QNAME,i);
            if (target == null)
            {
              throw new IndexOutOfBoundsException();
            }
            // The value is copied into the existing element, so later changes to the argument do
            // not reach the document.
            target.set(property);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "property" element
     */
    public PropertyType insertNewProperty(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            PropertyType target = null;
            // Elements at index i and after shift one place later.
            target = (PropertyType)get_store().insert_element_user(PROPERTY_QNAME,i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "property" element
     */
    public PropertyType addNewProperty()
    {
        synchronized(monitor())
        {
            check_orphaned();
            PropertyType target = null;
            target = (PropertyType)get_store().add_element_user(PROPERTY_QNAME);
            return target;
        }
    }

    /**
     * Removes the ith "property" element
     */
    public void removeProperty(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Later elements shift one place earlier, so removing in a loop must account for the
            // changed indices.
            get_store().remove_element(PROPERTY_QNAME,i);
        }
    }
}
