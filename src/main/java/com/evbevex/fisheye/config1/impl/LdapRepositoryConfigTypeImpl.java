/*
 * Maps the filter and match-type attributes of an LDAP repository configuration element onto Java
 * getters and setters over an XmlBeans store. Every accessor works under the document monitor, and
 * each setter uses a find-then-add pattern. match-type differs from filter in two ways: its
 * readers fall back to the schema's default value when the attribute is absent, and it has isSet
 * and unset methods. The nested MatchTypeImpl is the value class the store uses for match-type.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.LdapRepositoryConfigType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.JavaStringHolderEx;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * This is a complex type.
 */
public class LdapRepositoryConfigTypeImpl extends XmlComplexContentImpl implements LdapRepositoryConfigType
{
    public LdapRepositoryConfigTypeImpl(SchemaType sType) {
        super(sType);
    }

    private static final QName FILTER_QNAME = new QName("", "filter");
    private static final QName MATCHTYPE_QNAME = new QName("", "match-type");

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
     * Gets the "match-type" attribute
     */
    public String getMatchType()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MATCHTYPE_QNAME);
            if (target == null)
            {
                // When the attribute is absent, the schema's default value for match-type is used
                // instead. So getMatchType can return text even while isSetMatchType is false.
                target = (SimpleValue)get_default_attribute_value(MATCHTYPE_QNAME);
            }
            if (target == null)
            {
                // This is reached only when the attribute is absent and the schema defines no
                // default for match-type.
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "match-type" attribute
     */
    public MatchType xgetMatchType()
    {
        synchronized (monitor())
        {
            check_orphaned();
            MatchType target = null;
            target = (MatchType)get_store().find_attribute_user(MATCHTYPE_QNAME);
            if (target == null)
            {
                // A default returned here is not an attribute of the document. Writing a value
                // into the element requires setMatchType or xsetMatchType.
                target = (MatchType)get_default_attribute_value(MATCHTYPE_QNAME);
            }
            return target;
        }
    }

    /**
     * True if has "match-type" attribute
     */
    public boolean isSetMatchType()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Checks presence only and ignores the default. This makes it the way to tell an
            // explicit value that equals the default from no attribute at all.
            return get_store().find_attribute_user(MATCHTYPE_QNAME) != null;
        }
    }

    /**
     * Sets the "match-type" attribute
     */
    public void setMatchType(String matchType)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(MATCHTYPE_QNAME);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_attribute_user(MATCHTYPE_QNAME);
            }
            target.setStringValue(matchType);
        }
    }

    /**
     * Sets (as xml) the "match-type" attribute
     */
    public void xsetMatchType(MatchType matchType)
    {
        synchronized (monitor())
        {
            check_orphaned();
            MatchType target = null;
            target = (MatchType)get_store().find_attribute_user(MATCHTYPE_QNAME);
            if (target == null)
            {
                target = (MatchType)get_store().add_attribute_user(MATCHTYPE_QNAME);
            }
            target.set(matchType);
        }
    }

    /**
     * Unsets the "match-type" attribute
     */
    public void unsetMatchType()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After the attribute is removed, getMatchType and xgetMatchType fall back to the
            // schema default again rather than returning null, unless the schema has no default.
            get_store().remove_attribute(MATCHTYPE_QNAME);
        }
    }
    /**
     * An XML match-type(@).
     *
     * This is an atomic type that is a restriction of com.evbevex.fisheye.config1.LdapRepositoryConfigType$MatchType.
     */
    public static class MatchTypeImpl extends JavaStringHolderEx implements MatchType
    {
        /**
         * The public constructor passes false as the second argument to the XmlBeans string
         * holder. The protected constructor below lets subclasses choose that flag.
         */
        public MatchTypeImpl(SchemaType sType) {
            super(sType, false);
        }

        protected MatchTypeImpl(SchemaType sType, boolean b) {
            super(sType, b);
        }
    }
}
