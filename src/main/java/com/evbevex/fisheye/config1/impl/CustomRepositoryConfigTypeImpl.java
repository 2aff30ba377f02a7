/*
 * Exposes one optional string attribute, constraint, on a custom repository element. The plain
 * accessors convert through getStringValue and setStringValue, while the x-prefixed ones work on
 * the typed XmlString node. All of them lock the document monitor and check that the object is
 * still attached first.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.CustomRepositoryConfigType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML customRepositoryConfigType.
 *
 * This is a complex type.
 */
public class CustomRepositoryConfigTypeImpl extends XmlComplexContentImpl implements CustomRepositoryConfigType
{
    public CustomRepositoryConfigTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Attribute name shared by all four accessors.
     */
    private static final QName CONSTRAINT$0 = new QName("", "constraint");

    /**
     * Gets the "constraint" attribute
     */
    public String getConstraint()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Looked up by name alone, since an element has at most one attribute with a given
            // name.
            target = (SimpleValue) get_store().find_attribute_user(CONSTRAINT$0);
            if (target == null)
            {
                // No schema default is consulted here, so a missing attribute reads as null.
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "constraint" attribute
     */
    public XmlString xgetConstraint()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(CONSTRAINT$0);
            // Null when the attribute is absent, which lets callers tell a missing attribute apart
            // from one that holds an empty value.
            return target;
        }
    }

    /**
     * Sets the "constraint" attribute
     */
    public void setConstraint(String constraint)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(CONSTRAINT$0);
            if (target == null)
            {
                // Creates the attribute on the first write; afterwards the existing attribute is
                // overwritten in place.
                target = (SimpleValue) get_store().add_attribute_user(CONSTRAINT$0);
            }
            target.setStringValue(constraint);
        }
    }

    /**
     * Sets (as xml) the "constraint" attribute
     */
    public void xsetConstraint(XmlString constraint)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(CONSTRAINT$0);
            if (target == null)
            {
                target = (XmlString) get_store().add_attribute_user(CONSTRAINT$0);
            }
            // Sets the attribute to a copy of the argument's value.
            target.set(constraint);
        }
    }
}
