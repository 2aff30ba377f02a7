/*
 * Wraps a complex XML element held in an XmlBeans store and exposes its one child, signup in the
 * config-1 namespace, as a SignupType node. Every accessor locks the document's monitor and checks
 * that the object is still attached to its document before it touches the store, so reads and
 * writes on the same document are serialized.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.BuiltInConfigType;
import com.evbevex.fisheye.config1.SignupType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML builtInConfigType.
 *
 * This is a complex type.
 */
public class BuiltInConfigTypeImpl extends XmlComplexContentImpl implements BuiltInConfigType
{
    public BuiltInConfigTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Qualified name used by all three accessors; a child written under any other namespace or
     * local name is not found by them.
     */
    private static final QName SIGNUP$0 = new QName("http://www.evbevex.com/fisheye/config-1", "signup");

    /**
     * Gets the "signup" element
     */
    public SignupType getSignup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SignupType target = null;
            // Index 0 selects the first matching child; a missing one comes back as null.
            target = (SignupType) get_store().find_element_user(SIGNUP$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "signup" element
     */
    public void setSignup(SignupType signup)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SignupType target = null;
            target = (SignupType) get_store().find_element_user(SIGNUP$0, 0);
            // Reuses the first signup child if there is one; without this branch an element with
            // no signup would hit a null target on the set call below.
            if (target == null)
            {
                target = (SignupType) get_store().add_element_user(SIGNUP$0);
            }
            target.set(signup);
        }
    }

    /**
     * Appends and returns a new empty "signup" element
     */
    public SignupType addNewSignup()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SignupType target = null;
            // Unlike setSignup, this always appends, so calling it when a signup already exists
            // leaves two children and getSignup keeps returning the first.
            target = (SignupType) get_store().add_element_user(SIGNUP$0);
            return target;
        }
    }
}
