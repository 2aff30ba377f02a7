/*
 * Holds one unqualified string attribute, dir, for an XML complex type, with typed and XML-level
 * getters and setters that lock the document monitor, check the object is still attached and
 * create the attribute on first write.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.AppHomeType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * This is a complex type.
 */
public class AppHomeTypeImpl extends XmlComplexContentImpl implements AppHomeType
{

    public AppHomeTypeImpl(SchemaType sType)
    {
        // The schema type passed in governs the dir attribute's typing; the class keeps no fields
        // of its own.
        super(sType);
    }

    /**
     * The empty namespace URI matches a dir attribute written without a prefix.
     */
    private static final QName DIR$0 = new QName("", "dir");


    /**
     * Gets the "dir" attribute
     */
    public String getDir()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(DIR$0);
            if (target == null)
            {
                // A missing dir yields null; the value is returned as stored text, with no path
                // resolution or checking.
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "dir" attribute
     */
    public XmlString xgetDir()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(DIR$0);
            // The live stored value is returned, or null when dir is absent.
            return target;
        }
    }

    /**
     * Sets the "dir" attribute
     */
    public void setDir(String dir)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(DIR$0);
            if (target == null)
            {
                // The attribute is created only when the lookup finds none, so repeated writes
                // keep a single dir attribute.
                target = (SimpleValue)get_store().add_attribute_user(DIR$0);
            }
            target.setStringValue(dir);
        }
    }

    /**
     * Sets (as xml) the "dir" attribute
     */
    public void xsetDir(XmlString dir)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(DIR$0);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(DIR$0);
            }
            // set copies the supplied XmlString's content into the stored attribute.
            target.set(dir);
        }
    }
}
