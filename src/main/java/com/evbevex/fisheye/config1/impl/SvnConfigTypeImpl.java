/*
 * Exposes two optional unqualified string attributes, jar and jnilib, of an XMLBeans-backed
 * element through get, xget, isSet, set, xset and unset accessors. Each call holds the store's
 * monitor lock and runs check_orphaned first. Getters return null when the attribute is missing,
 * setters add it on first write, and unset removes it so the matching isSet check returns false
 * again.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.SvnConfigType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class SvnConfigTypeImpl extends XmlComplexContentImpl implements SvnConfigType
{
    public SvnConfigTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * These names have no namespace, so the lookups match only unqualified attributes.
     */
    private static final QName JAR = new QName("", "jar");
    private static final QName JNILIB = new QName("", "jnilib");

    public String getJar() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(JAR);
            if (target == null)
            {
                // A missing jar reads as null rather than an empty string. isSetJar reports
                // presence without reading the text.
                return null;
            }
            return target.getStringValue();
        }
    }

    public XmlString xgetJar() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(JAR);
            return target;
        }
    }

    public boolean isSetJar() {
        synchronized (monitor())
        {
            check_orphaned();
            // Checks presence only, so an attribute that is present with empty text still counts
            // as set.
            return get_store().find_attribute_user(JAR) != null;
        }
    }

    public void setJar(String jar) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(JAR);
            if (target == null)
            {
                // Example: setJar("x.jar") on a fresh element adds jar and writes the text. A
                // second call finds the attribute and overwrites it.
                target = (SimpleValue) get_store().add_attribute_user(JAR);
            }
            target.setStringValue(jar);
        }
    }

    public void xsetJar(XmlString jar) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(JAR);
            if (target == null)
            {
                target = (XmlString) get_store().add_attribute_user(JAR);
            }
            target.set(jar);
        }
    }

    public void unsetJar() {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getJar and xgetJar return null until a setter adds jar again.
            get_store().remove_attribute(JAR);
        }
    }

    public String getJnilib() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(JNILIB);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    public XmlString xgetJnilib() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(JNILIB);
            return target;
        }
    }

    public boolean isSetJnilib() {
        synchronized (monitor())
        {
            check_orphaned();
            // Applies the same presence test as isSetJar to jnilib. The two attributes are
            // independent of each other.
            return get_store().find_attribute_user(JNILIB) != null;
        }
    }

    public void setJnilib(String jnilib) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(JNILIB);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_attribute_user(JNILIB);
            }
            target.setStringValue(jnilib);
        }
    }

    public void xsetJnilib(XmlString jnilib) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(JNILIB);
            if (target == null)
            {
                // Adds jnilib when it is absent, so the write has a target even on first use.
                target = (XmlString) get_store().add_attribute_user(JNILIB);
            }
            target.set(jnilib);
        }
    }

    public void unsetJnilib() {
        synchronized (monitor())
        {
            check_orphaned();
            // Afterwards getJnilib returns null and isSetJnilib returns false. The jar attribute
            // is left untouched.
            get_store().remove_attribute(JNILIB);
        }
    }
}
