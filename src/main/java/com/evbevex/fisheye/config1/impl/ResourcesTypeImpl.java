/*
 * Holds two optional child elements, incrementalIndexThreads and initialIndexThreads, each a
 * ResourceCountType with min/max bounds, inside an XmlBeans complex-content element. Both
 * properties follow one pattern. get returns the first matching child or null, and isSet counts
 * matching children. set overwrites the first child or creates one, addNew always appends a fresh
 * empty child, and unset removes the first. Each call locks the object's monitor and checks that
 * the object is still attached to its document before it uses the store.
 */
package com.evbevex.fisheye.config1.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML ResourcesType.
 *
 * This is a complex type.
 */
public class ResourcesTypeImpl extends XmlComplexContentImpl implements com.evbevex.fisheye.config1.ResourcesType {
    public ResourcesTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * These child elements are qualified with the config schema namespace, unlike the unqualified
     * attributes of ResourceCountType, so both the URI and the local name must match.
     */
    private static final QName INCREMENTALINDEXTHREADS_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "incrementalIndexThreads");
    private static final QName INITIALINDEXTHREADS_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "initialIndexThreads");

    /**
     * Gets the "incrementalIndexThreads" element
     */
    public com.evbevex.fisheye.config1.ResourceCountType getIncrementalIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.ResourceCountType target = null;
            // Index 0 selects the first matching child; if a document holds more than one, this
            // getter ignores the rest.
            target = (com.evbevex.fisheye.config1.ResourceCountType) get_store().find_element_user(INCREMENTALINDEXTHREADS_QNAME, 0);
            if (target == null)
            {
                // Elements get no default fallback here, so a missing child reads as null rather
                // than an empty object.
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "incrementalIndexThreads" element
     */
    public boolean isSetIncrementalIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True when at least one matching child exists; a document with two children still
            // reports true.
            return get_store().count_elements(INCREMENTALINDEXTHREADS_QNAME) != 0;
        }
    }

    /**
     * Sets the "incrementalIndexThreads" element
     */
    public void setIncrementalIndexThreads(com.evbevex.fisheye.config1.ResourceCountType incrementalIndexThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.ResourceCountType target = null;
            target = (com.evbevex.fisheye.config1.ResourceCountType)get_store().find_element_user(INCREMENTALINDEXTHREADS_QNAME, 0);
            if (target == null)
            {
                // The child is added only when none exists, so repeated set calls do not create
                // duplicates.
                target = (com.evbevex.fisheye.config1.ResourceCountType)get_store().add_element_user(INCREMENTALINDEXTHREADS_QNAME);
            }
            // Copies the argument's content into the stored child, replacing whatever bounds it
            // held before.
            target.set(incrementalIndexThreads);
        }
    }

    /**
     * Appends and returns a new empty "incrementalIndexThreads" element
     */
    public com.evbevex.fisheye.config1.ResourceCountType addNewIncrementalIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.ResourceCountType target = null;
            // Appends unconditionally: if the element already exists, two children result and
            // getIncrementalIndexThreads keeps returning the first.
            target = (com.evbevex.fisheye.config1.ResourceCountType) get_store().add_element_user(INCREMENTALINDEXTHREADS_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "incrementalIndexThreads" element
     */
    public void unsetIncrementalIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first matching child; if duplicates exist,
            // isSetIncrementalIndexThreads stays true and the getter then returns the former
            // second child.
            get_store().remove_element(INCREMENTALINDEXTHREADS_QNAME, 0);
        }
    }

    /**
     * Gets the "initialIndexThreads" element
     */
    public com.evbevex.fisheye.config1.ResourceCountType getInitialIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.ResourceCountType target = null;
            // Returns the first initialIndexThreads child, or null when there is none.
            target = (com.evbevex.fisheye.config1.ResourceCountType) get_store().find_element_user(INITIALINDEXTHREADS_QNAME, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "initialIndexThreads" element
     */
    public boolean isSetInitialIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence test by count, so it is true for one or more children.
            return get_store().count_elements(INITIALINDEXTHREADS_QNAME) != 0;
        }
    }

    /**
     * Sets the "initialIndexThreads" element
     */
    public void setInitialIndexThreads(com.evbevex.fisheye.config1.ResourceCountType initialIndexThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.ResourceCountType target = null;
            target = (com.evbevex.fisheye.config1.ResourceCountType)get_store().find_element_user(INITIALINDEXTHREADS_QNAME, 0);
            if (target == null)
            {
                // The child is created on the first write; later writes reuse the same child.
                target = (com.evbevex.fisheye.config1.ResourceCountType)get_store().add_element_user(INITIALINDEXTHREADS_QNAME);
            }
            target.set(initialIndexThreads);
        }
    }

    /**
     * Appends and returns a new empty "initialIndexThreads" element
     */
    public com.evbevex.fisheye.config1.ResourceCountType addNewInitialIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.ResourceCountType target = null;
            // Each call adds another child, so call it only when isSetInitialIndexThreads is false
            // if a single element is wanted.
            target = (com.evbevex.fisheye.config1.ResourceCountType) get_store().add_element_user(INITIALINDEXTHREADS_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "initialIndexThreads" element
     */
    public void unsetInitialIndexThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first matching child only.
            get_store().remove_element(INITIALINDEXTHREADS_QNAME, 0);
        }
    }
}
