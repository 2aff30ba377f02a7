/*
 * XML Type:  linkerType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.LinkerType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML linkerType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class LinkerTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.LinkerType
{
    /**
     * Kept fixed at 1 so serialized instances stay compatible as long as the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    public LinkerTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Both repeated children are qualified by the config namespace. Children with other names are
     * neither counted nor returned.
     */
    private static final javax.xml.namespace.QName SIMPLE$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "simple");
    private static final javax.xml.namespace.QName ADVANCED$2 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "advanced");
    
    
    /**
     * Gets array of all "simple" elements
     */
    public com.evbevex.fisheye.config1.LinkerSimpleType[] getSimpleArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            // Collects every "simple" child in document order. The array is built fresh on each
            // call, so later adds or removes do not resize an array already returned.
            get_store().find_all_element_users(SIMPLE$0, targetList);
            // The array is sized from the list so toArray fills it in place. No matches give an
            // empty array, never null.
            com.evbevex.fisheye.config1.LinkerSimpleType[] result = new com.evbevex.fisheye.config1.LinkerSimpleType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "simple" element
     */
    public com.evbevex.fisheye.config1.LinkerSimpleType getSimpleArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerSimpleType target = null;
            target = (com.evbevex.fisheye.config1.LinkerSimpleType)get_store().find_element_user(SIMPLE$0, i);
            // An index with no element is reported as IndexOutOfBoundsException rather than null,
            // unlike the single-valued getters in the other types.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "simple" element
     */
    public int sizeOfSimpleArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts only "simple" children; "advanced" children are counted separately.
            return get_store().count_elements(SIMPLE$0);
        }
    }
    
    /**
     * Sets array of all "simple" element  WARNING: This method is not atomicaly synchronized.
     */
    public void setSimpleArray(com.evbevex.fisheye.config1.LinkerSimpleType[] simpleArray)
    {
        // The orphan check runs before the helper replaces the whole "simple" sequence with the
        // given array.
        check_orphaned();
        arraySetterHelper(simpleArray, SIMPLE$0);
    }
    
    /**
     * Sets ith "simple" element
     */
    public void setSimpleArray(int i, com.evbevex.fisheye.config1.LinkerSimpleType simple)
    {
        // No bounds check is made here; index i is passed straight to the helper as an array-item
        // set.
        generatedSetterHelperImpl(simple, SIMPLE$0, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "simple" element
     */
    public com.evbevex.fisheye.config1.LinkerSimpleType insertNewSimple(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerSimpleType target = null;
            // Inserts at position i and shifts later "simple" elements up by one. For example,
            // inserting at 1 into [a, b] gives [a, new, b].
            target = (com.evbevex.fisheye.config1.LinkerSimpleType)get_store().insert_element_user(SIMPLE$0, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "simple" element
     */
    public com.evbevex.fisheye.config1.LinkerSimpleType addNewSimple()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerSimpleType target = null;
            // Always appends after the last "simple" element, whatever the current count.
            target = (com.evbevex.fisheye.config1.LinkerSimpleType)get_store().add_element_user(SIMPLE$0);
            return target;
        }
    }
    
    /**
     * Removes the ith "simple" element
     */
    public void removeSimple(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later elements shift down by one, so any index a caller holds past i becomes stale.
            get_store().remove_element(SIMPLE$0, i);
        }
    }
    
    /**
     * Gets array of all "advanced" elements
     */
    public com.evbevex.fisheye.config1.LinkerAdvancedType[] getAdvancedArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            // Same snapshot rule as the "simple" array: a fresh array in document order, empty
            // when there are no matches.
            get_store().find_all_element_users(ADVANCED$2, targetList);
            com.evbevex.fisheye.config1.LinkerAdvancedType[] result = new com.evbevex.fisheye.config1.LinkerAdvancedType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "advanced" element
     */
    public com.evbevex.fisheye.config1.LinkerAdvancedType getAdvancedArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerAdvancedType target = null;
            // A missing ith "advanced" element throws IndexOutOfBoundsException instead of
            // returning null.
            target = (com.evbevex.fisheye.config1.LinkerAdvancedType)get_store().find_element_user(ADVANCED$2, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "advanced" element
     */
    public int sizeOfAdvancedArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(ADVANCED$2);
        }
    }
    
    /**
     * Sets array of all "advanced" element  WARNING: This method is not atomicaly synchronized.
     */
    public void setAdvancedArray(com.evbevex.fisheye.config1.LinkerAdvancedType[] advancedArray)
    {
        check_orphaned();
        arraySetterHelper(advancedArray, ADVANCED$2);
    }
    
    /**
     * Sets ith "advanced" element
     */
    public void setAdvancedArray(int i, com.evbevex.fisheye.config1.LinkerAdvancedType advanced)
    {
        generatedSetterHelperImpl(advanced, ADVANCED$2, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "advanced" element
     */
    public com.evbevex.fisheye.config1.LinkerAdvancedType insertNewAdvanced(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerAdvancedType target = null;
            // Inserting at i shifts the later "advanced" elements up by one; "simple" indexes are
            // unaffected.
            target = (com.evbevex.fisheye.config1.LinkerAdvancedType)get_store().insert_element_user(ADVANCED$2, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "advanced" element
     */
    public com.evbevex.fisheye.config1.LinkerAdvancedType addNewAdvanced()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerAdvancedType target = null;
            target = (com.evbevex.fisheye.config1.LinkerAdvancedType)get_store().add_element_user(ADVANCED$2);
            return target;
        }
    }
    
    /**
     * Removes the ith "advanced" element
     */
    public void removeAdvanced(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removing shifts the later "advanced" elements down by one, so stored indexes past i
            // no longer match.
            get_store().remove_element(ADVANCED$2, i);
        }
    }
}
