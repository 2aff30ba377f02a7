/*
 * XML Type:  groupListType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.GroupListType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML groupListType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class GroupListTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.GroupListType
{
    private static final long serialVersionUID = 1L;
    
    public GroupListTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Qualified with the config namespace. Group children in any other namespace, or in none, are
     * not matched by these accessors.
     */
    private static final javax.xml.namespace.QName GROUP$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "group");
    
    
    /**
     * Gets array of all "group" elements
     */
    public com.evbevex.fisheye.config1.GroupType[] getGroupArray()
    {
        // Every locked accessor holds the document monitor, so the store is not changed by another
        // thread mid-read.
        synchronized (monitor())
        {
            // Throws if this object has been disconnected from its document.
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(GROUP$0, targetList);
            // The returned array is a snapshot. Groups added or removed later do not change it.
            com.evbevex.fisheye.config1.GroupType[] result = new com.evbevex.fisheye.config1.GroupType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "group" element
     */
    public com.evbevex.fisheye.config1.GroupType getGroupArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.GroupType target = null;
            target = (com.evbevex.fisheye.config1.GroupType)get_store().find_element_user(GROUP$0, i);
            // The store returns null for an index outside 0..size-1. That is turned into
            // IndexOutOfBoundsException instead of a null result.
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "group" element
     */
    public int sizeOfGroupArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(GROUP$0);
        }
    }
    
    /**
     * Sets array of all "group" element  WARNING: This method is not atomicaly synchronized.
     */
    public void setGroupArray(com.evbevex.fisheye.config1.GroupType[] groupArray)
    {
        check_orphaned();
        arraySetterHelper(groupArray, GROUP$0);
    }
    
    /**
     * Sets ith "group" element
     */
    public void setGroupArray(int i, com.evbevex.fisheye.config1.GroupType group)
    {
        generatedSetterHelperImpl(group, GROUP$0, i, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_ARRAYITEM);
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "group" element
     */
    public com.evbevex.fisheye.config1.GroupType insertNewGroup(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.GroupType target = null;
            // Inserts at position i, so the group previously at i and every later one move up by
            // one.
            target = (com.evbevex.fisheye.config1.GroupType)get_store().insert_element_user(GROUP$0, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "group" element
     */
    public com.evbevex.fisheye.config1.GroupType addNewGroup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.GroupType target = null;
            target = (com.evbevex.fisheye.config1.GroupType)get_store().add_element_user(GROUP$0);
            return target;
        }
    }
    
    /**
     * Removes the ith "group" element
     */
    public void removeGroup(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later groups move down by one, so any index taken before the removal is stale
            // afterwards.
            get_store().remove_element(GROUP$0, i);
        }
    }
}
