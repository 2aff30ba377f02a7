/*
 * Maps one XML security block onto typed accessors: an optional required-groups list, optional
 * ldap, host-auth and custom configuration children, and an optional boolean allow-anon attribute.
 * Every method takes the store's monitor lock and calls check_orphaned before touching the XML, so
 * calls on one document are serialized and a detached object fails early. Each child element
 * follows one pattern: get returns the first match or null, isSet counts matches, set overwrites
 * the first match or creates it, addNew always appends, and unset removes the first match.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.CustomRepositoryConfigType;
import com.evbevex.fisheye.config1.GroupListType;
import com.evbevex.fisheye.config1.HostAuthRepositoryConfigType;
import com.evbevex.fisheye.config1.LdapRepositoryConfigType;
import com.evbevex.fisheye.config1.RepSecurityType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML RepSecurityType.
 *
 * This is a complex type.
 */
public class RepSecurityTypeImpl extends XmlComplexContentImpl implements RepSecurityType
{
    /**
     * Hands the schema type to XmlComplexContentImpl, which binds this object to the compiled
     * RepSecurityType definition.
     */
    public RepSecurityTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * The element names carry the config-1 namespace, so a child element in another namespace or
     * in none is not matched by these lookups.
     */
    private static final QName REQUIREDGROUPS_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","required-groups");
    private static final QName LDAP_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","ldap");
    private static final QName HOSTAUTH_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","host-auth");
    private static final QName CUSTOM_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","custom");
    /**
     * The attribute name has an empty namespace, so allow-anon is matched only as an unqualified
     * attribute, unlike the namespaced child elements above.
     */
    private static final QName ALLOWANON_QNAME = new QName("","allow-anon");

    /**
     * Gets the "required-groups" element
     */
    public GroupListType getRequiredGroups()
    {
        synchronized(monitor())
        {
            // Throws if this object has been detached from its document, so no read or write
            // reaches a store that no longer holds it.
            check_orphaned();
            GroupListType target = null;
            // Index 0 picks the first required-groups child; if addNewRequiredGroups appended more
            // than one, only the first is seen here.
            target = (GroupListType)get_store().find_element_user(REQUIREDGROUPS_QNAME,0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "required-groups" element
     */
    public boolean isSetRequiredGroups()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Any count above zero reports true, so duplicates left by repeated addNew calls still
            // count as set.
            return get_store().count_elements(REQUIREDGROUPS_QNAME) != 0;
        }
    }

    /**
     * Sets the "required-groups" element
     */
    public void setRequiredGroups(GroupListType requiredGroups)
    {
        synchronized(monitor())
        {
            check_orphaned();
            GroupListType target = null;
            target = (GroupListType)get_store().find_element_user(REQUIREDGROUPS_QNAME,0);
            // With no required-groups child yet, one is appended so the set below always has a
            // target; an existing child is overwritten in place and keeps its position.
            if (target == null)
            {
                target = (GroupListType)get_store().add_element_user(REQUIREDGROUPS_QNAME);
            }
            // Copies the argument's content into the stored element; the argument object itself is
            // not attached to this document.
            target.set(requiredGroups);
        }
    }

    /**
     * Appends and returns a new empty "required-groups" element
     */
    public GroupListType addNewRequiredGroups()
    {
        synchronized(monitor())
        {
            check_orphaned();
            GroupListType target = null;
            // Appends without checking for an existing child, so calling this when one is present
            // leaves two and the getter keeps returning the first.
            target = (GroupListType)get_store().add_element_user(REQUIREDGROUPS_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "required-groups" element
     */
    public void unsetRequiredGroups()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Removes only the first required-groups child; extra copies from repeated addNew
            // calls remain and keep isSetRequiredGroups true.
            get_store().remove_element(REQUIREDGROUPS_QNAME,0);
        }
    }

    /**
     * Gets the "ldap" element
     */
    public LdapRepositoryConfigType getLdap()
    {
        synchronized(monitor())
        {
            check_orphaned();
            LdapRepositoryConfigType target = null;
            // Same first-match lookup: null when no ldap child exists, never an exception.
            target = (LdapRepositoryConfigType)get_store().find_element_user(LDAP_QNAME,0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "ldap" element
     */
    public boolean isSetLdap()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(LDAP_QNAME) != 0;
        }
    }

    /**
     * Sets the "ldap" element
     */
    public void setLdap(LdapRepositoryConfigType ldap)
    {
        synchronized(monitor())
        {
            check_orphaned();
            LdapRepositoryConfigType target = null;
            target = (LdapRepositoryConfigType)get_store().find_element_user(LDAP_QNAME,0);
            // The first set creates the ldap child; later sets overwrite that same element, so
            // they never add a second one.
            if (target == null)
            {
                target = (LdapRepositoryConfigType)get_store().add_element_user(LDAP_QNAME);
            }
            target.set(ldap);
        }
    }

    /**
     * Appends and returns a new empty "ldap" element
     */
    public LdapRepositoryConfigType addNewLdap()
    {
        synchronized(monitor())
        {
            check_orphaned();
            LdapRepositoryConfigType target = null;
            // Unlike setLdap, this always adds another ldap child, even when one already exists.
            target = (LdapRepositoryConfigType)get_store().add_element_user(LDAP_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "ldap" element
     */
    public void unsetLdap()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Only the first ldap child is removed.
            get_store().remove_element(LDAP_QNAME,0);
        }
    }

    /**
     * Gets the "host-auth" element
     */
    public HostAuthRepositoryConfigType getHostAuth()
    {
        synchronized(monitor())
        {
            check_orphaned();
            HostAuthRepositoryConfigType target = null;
            // Returns null when host-auth is absent, so callers either test isSetHostAuth first or
            // check for null.
            target = (HostAuthRepositoryConfigType)get_store().find_element_user(HOSTAUTH_QNAME,0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "host-auth" element
     */
    public boolean isSetHostAuth()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(HOSTAUTH_QNAME) != 0;
        }
    }

    /**
     * Sets the "host-auth" element
     */
    public void setHostAuth(HostAuthRepositoryConfigType hostAuth)
    {
        synchronized(monitor())
        {
            check_orphaned();
            HostAuthRepositoryConfigType target = null;
            target = (HostAuthRepositoryConfigType)get_store().find_element_user(HOSTAUTH_QNAME,0);
            if (target == null)
            {
                // Creates host-auth on first use; otherwise the existing element's content is
                // replaced.
                target = (HostAuthRepositoryConfigType)get_store().add_element_user(HOSTAUTH_QNAME);
            }
            target.set(hostAuth);
        }
    }

    /**
     * Appends and returns a new empty "host-auth" element
     */
    public HostAuthRepositoryConfigType addNewHostAuth()
    {
        synchronized(monitor())
        {
            check_orphaned();
            HostAuthRepositoryConfigType target = null;
            target = (HostAuthRepositoryConfigType)get_store().add_element_user(HOSTAUTH_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "host-auth" element
     */
    public void unsetHostAuth()
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(HOSTAUTH_QNAME,0);
        }
    }

    /**
     * Gets the "custom" element
     */
    public CustomRepositoryConfigType getCustom()
    {
        synchronized(monitor())
        {
            check_orphaned();
            CustomRepositoryConfigType target = null;
            // Null here means no custom child exists; nothing in this class makes ldap, host-auth
            // and custom exclusive, so several can be present together.
            target = (CustomRepositoryConfigType)get_store().find_element_user(CUSTOM_QNAME,0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "custom" element
     */
    public boolean isSetCustom()
    {
        synchronized(monitor())
        {
            check_orphaned();
            return get_store().count_elements(CUSTOM_QNAME) != 0;
        }
    }

    /**
     * Sets the "custom" element
     */
    public void setCustom(CustomRepositoryConfigType custom)
    {
        synchronized(monitor())
        {
            check_orphaned();
            CustomRepositoryConfigType target = null;
            target = (CustomRepositoryConfigType)get_store().find_element_user(CUSTOM_QNAME,0);
            if (target == null)
            {
                // Creates custom only when missing, so a repeated set never duplicates it.
                target = (CustomRepositoryConfigType)get_store().add_element_user(CUSTOM_QNAME);
            }
            target.set(custom);
        }
    }

    /**
     * Appends and returns a new empty "custom" element
     */
    public CustomRepositoryConfigType addNewCustom()
    {
        synchronized(monitor())
        {
            check_orphaned();
            CustomRepositoryConfigType target = null;
            target = (CustomRepositoryConfigType)get_store().add_element_user(CUSTOM_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "custom" element
     */
    public void unsetCustom()
    {
        synchronized(monitor())
        {
            check_orphaned();
            get_store().remove_element(CUSTOM_QNAME,0);
        }
    }

    /**
     * Gets the "allow-anon" attribute
     */
    public boolean getAllowAnon()
    {
        synchronized(monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Read as a SimpleValue so the attribute's text can be converted with getBooleanValue.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ALLOWANON_QNAME);
            if (target == null)
            {
                // A missing attribute reads as false, so this getter cannot tell a missing
                // attribute from one set to false; isSetAllowAnon makes that distinction.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "allow-anon" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetAllowAnon()
    {
        synchronized(monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            // Unlike getAllowAnon, this returns null when the attribute is absent rather than a
            // default.
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(ALLOWANON_QNAME);
            return target;
        }
    }

    /**
     * True if has "allow-anon" attribute
     */
    public boolean isSetAllowAnon()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Presence is a null test rather than a count.
            return get_store().find_attribute_user(ALLOWANON_QNAME) != null;
        }
    }

    /**
     * Sets the "allow-anon" attribute
     */
    public void setAllowAnon(boolean allowAnon)
    {
        synchronized(monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ALLOWANON_QNAME);
            if (target == null)
            {
                // Creates the attribute only when it is missing; an existing one is overwritten,
                // so repeated calls never duplicate it.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(ALLOWANON_QNAME);
            }
            target.setBooleanValue(allowAnon);
        }
    }

    /**
     * Sets (as xml) the "allow-anon" attribute
     */
    public void xsetAllowAnon(org.apache.xmlbeans.XmlBoolean allowAnon)
    {
        synchronized(monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(ALLOWANON_QNAME);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(ALLOWANON_QNAME);
            }
            // Copies the given XmlBoolean's value into the stored attribute, so a value taken from
            // another document can be used.
            target.set(allowAnon);
        }
    }

    /**
     * Unsets the "allow-anon" attribute
     */
    public void unsetAllowAnon()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // After removal, getAllowAnon falls back to false and xgetAllowAnon returns null.
            get_store().remove_attribute(ALLOWANON_QNAME);
        }
    }
}
