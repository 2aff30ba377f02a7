/*
 * Exposes the attributes of an LDAP configuration element as Java properties, backed by the
 * XmlBeans store this object is attached to. Each attribute has a plain getter and setter working
 * on String or boolean, plus an x-prefixed pair that works on the live XmlBeans value object. Only
 * email-attr, displayname-attr, initial-dn and initial-secret also get isSet and unset methods.
 * Every accessor takes the document monitor, checks that the object is still attached, then looks
 * up the attribute by its QName in the store. Setters create the attribute on the first write and
 * reuse it afterwards.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.LdapConfigType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * This is a complex type.
 */
public class LdapConfigTypeImpl extends XmlComplexContentImpl implements LdapConfigType
{
    /**
     * Only passes the schema type to the XmlBeans base class, which supplies the store and monitor
     * that every accessor below depends on.
     */
    public LdapConfigTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Attribute names use the empty namespace URI, so they match unqualified attributes on the
     * element. If a name here differs from the XML attribute name, the getters return null and the
     * setters add a differently named attribute.
     */
    private static final QName URL_QNAME = new QName("", "url");
    private static final QName BASEDN_QNAME = new QName("", "base-dn");
    private static final QName UIDATTR_QNAME = new QName("", "uid-attr");
    private static final QName EMAILATTR_QNAME = new QName("", "email-attr");
    private static final QName DISPLAYNAMEATTR_QNAME = new QName("", "displayname-attr");
    private static final QName FILTER_QNAME = new QName("", "filter");
    private static final QName INITIALDN_QNAME = new QName("", "initial-dn");
    private static final QName INITIALSECRET_QNAME = new QName("", "initial-secret");
    /**
     * auto-add is the only attribute in this class that is read and written as a boolean rather
     * than as String.
     */
    private static final QName AUTOADD_QNAME = new QName("", "auto-add");
    private static final QName POSITIVECACHETTL_QNAME = new QName("", "positive-cache-ttl");

    /**
     * Gets the "url" attribute
     */
    public String getUrl()
    {
        // Holding the document monitor serializes this read with writes from other threads on the
        // same document, so the lookup and the value read see one store state.
        synchronized (monitor())
        {
            // Throws if this object has been detached from its document, for example after its
            // element was removed, instead of reading from a store it no longer belongs to.
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(URL_QNAME);
            // An absent attribute yields null rather than an empty string, so callers can tell an
            // unconfigured url from url="".
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "url" attribute
     */
    public XmlString xgetUrl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(URL_QNAME);
            // Returns the store's own attribute object, so changes made through it go directly
            // into the document. The result is null when the attribute is absent.
            return target;
        }
    }

    /**
     * Sets the "url" attribute
     */
    public void setUrl(String url)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(URL_QNAME);
            // The first write creates the attribute and later writes reuse the found object, so
            // repeated setUrl calls do not produce a second url attribute.
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(URL_QNAME);
            }
            // The lookup, the possible creation and this write all happen under one monitor, so
            // another thread cannot add the same attribute in between.
            target.setStringValue(url);
        }
    }

    /**
     * Sets (as xml) the "url" attribute
     */
    public void xsetUrl(XmlString url)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(URL_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(URL_QNAME);
            }
            // set copies the value of the given XmlString into the stored attribute object. The
            // argument itself does not become part of this document, so later changes to it do not
            // appear here.
            target.set(url);
        }
    }

    /**
     * Gets the "base-dn" attribute
     */
    public String getBaseDn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // The cast to SimpleValue works because XmlBeans simple-type value objects in the
            // store implement that interface, which gives the string conversion used below.
            target = (SimpleValue)get_store().find_attribute_user(BASEDN_QNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "base-dn" attribute
     */
    public XmlString xgetBaseDn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(BASEDN_QNAME);
            // Gives callers the typed value object when they need more than the text. A null
            // result means the attribute is absent, not that it holds empty text.
            return target;
        }
    }

    /**
     * Sets the "base-dn" attribute
     */
    public void setBaseDn(String baseDn)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(BASEDN_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(BASEDN_QNAME);
            }
            target.setStringValue(baseDn);
        }
    }

    /**
     * Sets (as xml) the "base-dn" attribute
     */
    public void xsetBaseDn(XmlString baseDn)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(BASEDN_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(BASEDN_QNAME);
            }
            target.set(baseDn);
        }
    }

    /**
     * Gets the "uid-attr" attribute
     */
    public String getUidAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(UIDATTR_QNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "uid-attr" attribute
     */
    public XmlString xgetUidAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(UIDATTR_QNAME);
            return target;
        }
    }

    /**
     * Sets the "uid-attr" attribute
     */
    public void setUidAttr(String uidAttr)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(UIDATTR_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(UIDATTR_QNAME);
            }
            // getUidAttr and xgetUidAttr read the same stored object, so a value set here is read
            // back unchanged by either of them.
            target.setStringValue(uidAttr);
        }
    }

    /**
     * Sets (as xml) the "uid-attr" attribute
     */
    public void xsetUidAttr(XmlString uidAttr)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(UIDATTR_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(UIDATTR_QNAME);
            }
            target.set(uidAttr);
        }
    }

    /**
     * Gets the "email-attr" attribute
     */
    public String getEmailAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(EMAILATTR_QNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "email-attr" attribute
     */
    public XmlString xgetEmailAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(EMAILATTR_QNAME);
            return target;
        }
    }

    /**
     * True if has "email-attr" attribute
     */
    public boolean isSetEmailAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Returns true for email-attr="" as well. It answers the same question as
            // getEmailAttr() != null, without converting the value to text.
            return get_store().find_attribute_user(EMAILATTR_QNAME) != null;
        }
    }

    /**
     * Sets the "email-attr" attribute
     */
    public void setEmailAttr(String emailAttr)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(EMAILATTR_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(EMAILATTR_QNAME);
            }
            target.setStringValue(emailAttr);
        }
    }

    /**
     * Sets (as xml) the "email-attr" attribute
     */
    public void xsetEmailAttr(XmlString emailAttr)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(EMAILATTR_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(EMAILATTR_QNAME);
            }
            target.set(emailAttr);
        }
    }

    /**
     * Unsets the "email-attr" attribute
     */
    public void unsetEmailAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the attribute from the element. Afterwards getEmailAttr and xgetEmailAttr
            // return null and isSetEmailAttr returns false, and a later setEmailAttr adds the
            // attribute again.
            get_store().remove_attribute(EMAILATTR_QNAME);
        }
    }

    /**
     * Gets the "displayname-attr" attribute
     */
    public String getDisplaynameAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(DISPLAYNAMEATTR_QNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "displayname-attr" attribute
     */
    public XmlString xgetDisplaynameAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(DISPLAYNAMEATTR_QNAME);
            return target;
        }
    }

    /**
     * True if has "displayname-attr" attribute
     */
    public boolean isSetDisplaynameAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Lets callers skip a displayname-attr that is not configured without reading its
            // value.
            return get_store().find_attribute_user(DISPLAYNAMEATTR_QNAME) != null;
        }
    }

    /**
     * Sets the "displayname-attr" attribute
     */
    public void setDisplaynameAttr(String displaynameAttr)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(DISPLAYNAMEATTR_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(DISPLAYNAMEATTR_QNAME);
            }
            target.setStringValue(displaynameAttr);
        }
    }

    /**
     * Sets (as xml) the "displayname-attr" attribute
     */
    public void xsetDisplaynameAttr(XmlString displaynameAttr)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(DISPLAYNAMEATTR_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(DISPLAYNAMEATTR_QNAME);
            }
            // The string setter and this XML setter share one stored attribute, so whichever wrote
            // last determines what both getters return.
            target.set(displaynameAttr);
        }
    }

    /**
     * Unsets the "displayname-attr" attribute
     */
    public void unsetDisplaynameAttr()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(DISPLAYNAMEATTR_QNAME);
        }
    }

    /**
     * Gets the "filter" attribute
     */
    public String getFilter()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(FILTER_QNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "filter" attribute
     */
    public XmlString xgetFilter()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(FILTER_QNAME);
            return target;
        }
    }

    /**
     * Sets the "filter" attribute
     */
    public void setFilter(String filter)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(FILTER_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(FILTER_QNAME);
            }
            // The filter text is stored exactly as given. This class does not check its LDAP
            // syntax, so a malformed filter is only noticed by whatever code later uses it.
            target.setStringValue(filter);
        }
    }

    /**
     * Sets (as xml) the "filter" attribute
     */
    public void xsetFilter(XmlString filter)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(FILTER_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(FILTER_QNAME);
            }
            target.set(filter);
        }
    }

    /**
     * Gets the "initial-dn" attribute
     */
    public String getInitialDn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(INITIALDN_QNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "initial-dn" attribute
     */
    public XmlString xgetInitialDn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(INITIALDN_QNAME);
            return target;
        }
    }

    /**
     * True if has "initial-dn" attribute
     */
    public boolean isSetInitialDn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This presence check is the way to tell an initial-dn that was never written from one
            // that has been written.
            return get_store().find_attribute_user(INITIALDN_QNAME) != null;
        }
    }

    /**
     * Sets the "initial-dn" attribute
     */
    public void setInitialDn(String initialDn)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(INITIALDN_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(INITIALDN_QNAME);
            }
            target.setStringValue(initialDn);
        }
    }

    /**
     * Sets (as xml) the "initial-dn" attribute
     */
    public void xsetInitialDn(XmlString initialDn)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(INITIALDN_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(INITIALDN_QNAME);
            }
            target.set(initialDn);
        }
    }

    /**
     * Unsets the "initial-dn" attribute
     */
    public void unsetInitialDn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only four attributes in this class have an unset method. url, base-dn, uid-attr,
            // filter, auto-add and positive-cache-ttl can only be overwritten through this class
            // once they have been added, never removed.
            get_store().remove_attribute(INITIALDN_QNAME);
        }
    }

    /**
     * Gets the "initial-secret" attribute
     */
    public String getInitialSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(INITIALSECRET_QNAME);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "initial-secret" attribute
     */
    public XmlString xgetInitialSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(INITIALSECRET_QNAME);
            return target;
        }
    }

    /**
     * True if has "initial-secret" attribute
     */
    public boolean isSetInitialSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Reports whether initial-secret is present in the element, without reading its text.
            return get_store().find_attribute_user(INITIALSECRET_QNAME) != null;
        }
    }

    /**
     * Sets the "initial-secret" attribute
     */
    public void setInitialSecret(String initialSecret)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(INITIALSECRET_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(INITIALSECRET_QNAME);
            }
            // The value is stored as ordinary attribute text, the same as every other attribute in
            // this class. No encoding is applied here.
            target.setStringValue(initialSecret);
        }
    }

    /**
     * Sets (as xml) the "initial-secret" attribute
     */
    public void xsetInitialSecret(XmlString initialSecret)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(INITIALSECRET_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(INITIALSECRET_QNAME);
            }
            target.set(initialSecret);
        }
    }

    /**
     * Unsets the "initial-secret" attribute
     */
    public void unsetInitialSecret()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(INITIALSECRET_QNAME);
        }
    }

    /**
     * Gets the "auto-add" attribute
     */
    public boolean getAutoAdd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(AUTOADD_QNAME);
            if (target == null)
            {
                // An absent auto-add reads as false. This is a fixed fallback in the getter, not a
                // schema default, so this getter cannot tell a missing attribute from
                // auto-add="false". Use xgetAutoAdd, which returns null when the attribute is
                // absent.
                return false;
            }
            // getBooleanValue converts the lexical form of an XML Schema boolean. For example,
            // auto-add="true" or "1" gives true, and "false" or "0" gives false.
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "auto-add" attribute
     */
    public XmlBoolean xgetAutoAdd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(AUTOADD_QNAME);
            // A null result distinguishes an absent auto-add from one explicitly set to false,
            // which getAutoAdd reports the same way.
            return target;
        }
    }

    /**
     * Sets the "auto-add" attribute
     */
    public void setAutoAdd(boolean autoAdd)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(AUTOADD_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(AUTOADD_QNAME);
            }
            // Stores the boolean as attribute text, so setAutoAdd(true) followed by getAutoAdd()
            // returns true, and setAutoAdd(false) leaves an explicit attribute in place rather
            // than removing it.
            target.setBooleanValue(autoAdd);
        }
    }

    /**
     * Sets (as xml) the "auto-add" attribute
     */
    public void xsetAutoAdd(XmlBoolean autoAdd)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_attribute_user(AUTOADD_QNAME);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_attribute_user(AUTOADD_QNAME);
            }
            // Unlike setAutoAdd, this copies the value of an XmlBoolean object into the stored
            // attribute rather than converting a Java boolean.
            target.set(autoAdd);
        }
    }

    /**
     * Gets the "positive-cache-ttl" attribute
     */
    public String getPositiveCacheTtl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL_QNAME);
            if (target == null)
            {
                return null;
            }
            // The TTL is returned as raw text. Any parsing into a number or duration is left to
            // the caller, so malformed text is not detected here.
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "positive-cache-ttl" attribute
     */
    public XmlString xgetPositiveCacheTtl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(POSITIVECACHETTL_QNAME);
            return target;
        }
    }

    /**
     * Sets the "positive-cache-ttl" attribute
     */
    public void setPositiveCacheTtl(String positiveCacheTtl)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(POSITIVECACHETTL_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(POSITIVECACHETTL_QNAME);
            }
            // The text is stored without any format check, so a value that the reader cannot parse
            // is still accepted here.
            target.setStringValue(positiveCacheTtl);
        }
    }

    /**
     * Sets (as xml) the "positive-cache-ttl" attribute
     */
    public void xsetPositiveCacheTtl(XmlString positiveCacheTtl)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(POSITIVECACHETTL_QNAME);
            if (target == null)
            {
                target = (XmlString)get_store().add_attribute_user(POSITIVECACHETTL_QNAME);
            }
            target.set(positiveCacheTtl);
        }
    }
}
