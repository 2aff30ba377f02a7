/*
 * Models a security section with seven optional namespaced child elements (usernames, built-in,
 * ldap, host-auth, ajp, crowd and custom) and two unqualified boolean attributes, allow-anon and
 * allow-cru-anon. The element accessors share one pattern. get returns the first matching child or
 * null, and isSet counts children. set overwrites or creates the first child, addNew appends, and
 * unset removes the first. The two attributes are read differently: allow-anon reads false when
 * absent without consulting any schema default, while allow-cru-anon falls back to its schema
 * default. Each call locks the object's monitor and checks that the object is still attached to
 * its document first.
 */
package com.evbevex.fisheye.config1.impl;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML SecurityType.
 *
 * This is a complex type.
 */
public class SecurityTypeImpl extends XmlComplexContentImpl implements com.evbevex.fisheye.config1.SecurityType {
    public SecurityTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * All seven element names share the config schema namespace, so a child written in another
     * namespace, or in none, is not found by these accessors.
     */
    private static final QName USERNAMES_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "usernames");
    private static final QName BUILTIN_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "built-in");
    private static final QName LDAP_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "ldap");
    private static final QName HOSTAUTH_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "host-auth");
    private static final QName AJP_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "ajp");
    private static final QName CROWD_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "crowd");
    private static final QName CUSTOM_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "custom");
    /**
     * Attribute names use the empty namespace, so allow-anon and allow-cru-anon must appear
     * without a prefix on the element.
     */
    private static final QName ALLOWANON_QNAME = new QName("", "allow-anon");
    private static final QName ALLOWCRUANON_QNAME = new QName("", "allow-cru-anon");

    /**
     * Gets the "usernames" element
     */
    public com.evbevex.fisheye.config1.UsernameType getUsernames()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.UsernameType target = null;
            // Takes only the first usernames child; there is no default for elements here, so
            // absence yields null.
            target = (com.evbevex.fisheye.config1.UsernameType) get_store().find_element_user(USERNAMES_QNAME, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "usernames" element
     */
    public boolean isSetUsernames()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts children, so a document with duplicate usernames children still reads as set.
            return get_store().count_elements(USERNAMES_QNAME) != 0;
        }
    }

    /**
     * Sets the "usernames" element
     */
    public void setUsernames(com.evbevex.fisheye.config1.UsernameType usernames)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.UsernameType target = null;
            target = (com.evbevex.fisheye.config1.UsernameType)get_store().find_element_user(USERNAMES_QNAME, 0);
            if (target == null)
            {
                // The child is created only on the first write; later calls reuse it.
                target = (com.evbevex.fisheye.config1.UsernameType)get_store().add_element_user(USERNAMES_QNAME);
            }
            // Overwrites the stored child's content with a copy of the argument's content.
            target.set(usernames);
        }
    }

    /**
     * Appends and returns a new empty "usernames" element
     */
    public com.evbevex.fisheye.config1.UsernameType addNewUsernames()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.UsernameType target = null;
            // Always appends, even when a usernames child exists: after two calls the document
            // holds two, and getUsernames returns the first.
            target = (com.evbevex.fisheye.config1.UsernameType) get_store().add_element_user(USERNAMES_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "usernames" element
     */
    public void unsetUsernames()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first usernames child only; any later duplicate remains.
            get_store().remove_element(USERNAMES_QNAME, 0);
        }
    }

    /**
     * Gets the "built-in" element
     */
    public com.evbevex.fisheye.config1.BuiltInConfigType getBuiltIn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.BuiltInConfigType target = null;
            // Index 0: if a document holds two built-in children, this getter never reads the
            // second.
            target = (com.evbevex.fisheye.config1.BuiltInConfigType) get_store().find_element_user(BUILTIN_QNAME, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "built-in" element
     */
    public boolean isSetBuiltIn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Zero built-in children means unset; any positive count means set.
            return get_store().count_elements(BUILTIN_QNAME) != 0;
        }
    }

    /**
     * Sets the "built-in" element
     */
    public void setBuiltIn(com.evbevex.fisheye.config1.BuiltInConfigType builtIn)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.BuiltInConfigType target = null;
            target = (com.evbevex.fisheye.config1.BuiltInConfigType)get_store().find_element_user(BUILTIN_QNAME, 0);
            if (target == null)
            {
                // An absent built-in child is created here, so set always has a target to write
                // into.
                target = (com.evbevex.fisheye.config1.BuiltInConfigType)get_store().add_element_user(BUILTIN_QNAME);
            }
            target.set(builtIn);
        }
    }

    /**
     * Appends and returns a new empty "built-in" element
     */
    public com.evbevex.fisheye.config1.BuiltInConfigType addNewBuiltIn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.BuiltInConfigType target = null;
            // Returns the new empty child for the caller to fill in; any earlier built-in child
            // remains in place.
            target = (com.evbevex.fisheye.config1.BuiltInConfigType) get_store().add_element_user(BUILTIN_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "built-in" element
     */
    public void unsetBuiltIn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first child; if duplicates existed, getBuiltIn then returns the one that
            // followed it.
            get_store().remove_element(BUILTIN_QNAME, 0);
        }
    }

    /**
     * Gets the "ldap" element
     */
    public com.evbevex.fisheye.config1.LdapConfigType getLdap()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LdapConfigType target = null;
            // Null when no ldap child exists, so callers must check before they read nested
            // settings.
            target = (com.evbevex.fisheye.config1.LdapConfigType) get_store().find_element_user(LDAP_QNAME, 0);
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
        synchronized (monitor())
        {
            check_orphaned();
            // Reports true when at least one ldap child is present.
            return get_store().count_elements(LDAP_QNAME) != 0;
        }
    }

    /**
     * Sets the "ldap" element
     */
    public void setLdap(com.evbevex.fisheye.config1.LdapConfigType ldap)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LdapConfigType target = null;
            target = (com.evbevex.fisheye.config1.LdapConfigType)get_store().find_element_user(LDAP_QNAME, 0);
            if (target == null)
            {
                // Setting ldap leaves the other authentication children, such as crowd or custom,
                // untouched, so several of them can be present at once.
                target = (com.evbevex.fisheye.config1.LdapConfigType)get_store().add_element_user(LDAP_QNAME);
            }
            target.set(ldap);
        }
    }

    /**
     * Appends and returns a new empty "ldap" element
     */
    public com.evbevex.fisheye.config1.LdapConfigType addNewLdap()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LdapConfigType target = null;
            // Appends a new empty ldap child and returns it for the caller to populate.
            target = (com.evbevex.fisheye.config1.LdapConfigType) get_store().add_element_user(LDAP_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "ldap" element
     */
    public void unsetLdap()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first ldap child without affecting any sibling element or attribute.
            get_store().remove_element(LDAP_QNAME, 0);
        }
    }

    /**
     * Gets the "host-auth" element
     */
    public com.evbevex.fisheye.config1.HostauthConfigType getHostAuth()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.HostauthConfigType target = null;
            // Returns the first host-auth child, or null when the element is absent.
            target = (com.evbevex.fisheye.config1.HostauthConfigType) get_store().find_element_user(HOSTAUTH_QNAME, 0);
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
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is decided by counting host-auth children, not by reading one.
            return get_store().count_elements(HOSTAUTH_QNAME) != 0;
        }
    }

    /**
     * Sets the "host-auth" element
     */
    public void setHostAuth(com.evbevex.fisheye.config1.HostauthConfigType hostAuth)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.HostauthConfigType target = null;
            target = (com.evbevex.fisheye.config1.HostauthConfigType)get_store().find_element_user(HOSTAUTH_QNAME, 0);
            if (target == null)
            {
                // Created on demand under the host-auth name, so a later getHostAuth finds it.
                target = (com.evbevex.fisheye.config1.HostauthConfigType)get_store().add_element_user(HOSTAUTH_QNAME);
            }
            target.set(hostAuth);
        }
    }

    /**
     * Appends and returns a new empty "host-auth" element
     */
    public com.evbevex.fisheye.config1.HostauthConfigType addNewHostAuth()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.HostauthConfigType target = null;
            // Each call appends another host-auth child, even when one already exists.
            target = (com.evbevex.fisheye.config1.HostauthConfigType) get_store().add_element_user(HOSTAUTH_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "host-auth" element
     */
    public void unsetHostAuth()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(HOSTAUTH_QNAME, 0);
        }
    }

    /**
     * Gets the "ajp" element
     */
    public com.evbevex.fisheye.config1.AjpAuthConfigType getAjp()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.AjpAuthConfigType target = null;
            // Returns the first ajp child, or null when the element is absent.
            target = (com.evbevex.fisheye.config1.AjpAuthConfigType) get_store().find_element_user(AJP_QNAME, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "ajp" element
     */
    public boolean isSetAjp()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True for one or more ajp children.
            return get_store().count_elements(AJP_QNAME) != 0;
        }
    }

    /**
     * Sets the "ajp" element
     */
    public void setAjp(com.evbevex.fisheye.config1.AjpAuthConfigType ajp)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.AjpAuthConfigType target = null;
            target = (com.evbevex.fisheye.config1.AjpAuthConfigType)get_store().find_element_user(AJP_QNAME, 0);
            if (target == null)
            {
                // The ajp child is created only if missing, so repeated set calls update a single
                // element.
                target = (com.evbevex.fisheye.config1.AjpAuthConfigType)get_store().add_element_user(AJP_QNAME);
            }
            target.set(ajp);
        }
    }

    /**
     * Appends and returns a new empty "ajp" element
     */
    public com.evbevex.fisheye.config1.AjpAuthConfigType addNewAjp()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.AjpAuthConfigType target = null;
            // Appends a fresh empty ajp child and returns it.
            target = (com.evbevex.fisheye.config1.AjpAuthConfigType) get_store().add_element_user(AJP_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "ajp" element
     */
    public void unsetAjp()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(AJP_QNAME, 0);
        }
    }

    /**
     * Gets the "crowd" element
     */
    public com.evbevex.fisheye.config1.CrowdAuthConfigType getCrowd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CrowdAuthConfigType target = null;
            // Returns the first crowd child, or null when the element is absent.
            target = (com.evbevex.fisheye.config1.CrowdAuthConfigType) get_store().find_element_user(CROWD_QNAME, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "crowd" element
     */
    public boolean isSetCrowd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True for one or more crowd children.
            return get_store().count_elements(CROWD_QNAME) != 0;
        }
    }

    /**
     * Sets the "crowd" element
     */
    public void setCrowd(com.evbevex.fisheye.config1.CrowdAuthConfigType crowd)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CrowdAuthConfigType target = null;
            target = (com.evbevex.fisheye.config1.CrowdAuthConfigType)get_store().find_element_user(CROWD_QNAME, 0);
            if (target == null)
            {
                // The crowd child is created only if missing, and the argument's content is then
                // copied into it.
                target = (com.evbevex.fisheye.config1.CrowdAuthConfigType)get_store().add_element_user(CROWD_QNAME);
            }
            target.set(crowd);
        }
    }

    /**
     * Appends and returns a new empty "crowd" element
     */
    public com.evbevex.fisheye.config1.CrowdAuthConfigType addNewCrowd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CrowdAuthConfigType target = null;
            // Appends unconditionally, so two calls yield two crowd children, and only the first
            // is visible through getCrowd.
            target = (com.evbevex.fisheye.config1.CrowdAuthConfigType) get_store().add_element_user(CROWD_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "crowd" element
     */
    public void unsetCrowd()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(CROWD_QNAME, 0);
        }
    }

    /**
     * Gets the "custom" element
     */
    public com.evbevex.fisheye.config1.CustomSecurityConfigType getCustom()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CustomSecurityConfigType target = null;
            // Returns the first custom child, or null when the element is absent.
            target = (com.evbevex.fisheye.config1.CustomSecurityConfigType) get_store().find_element_user(CUSTOM_QNAME, 0);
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
        synchronized (monitor())
        {
            check_orphaned();
            // True for one or more custom children.
            return get_store().count_elements(CUSTOM_QNAME) != 0;
        }
    }

    /**
     * Sets the "custom" element
     */
    public void setCustom(com.evbevex.fisheye.config1.CustomSecurityConfigType custom)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CustomSecurityConfigType target = null;
            target = (com.evbevex.fisheye.config1.CustomSecurityConfigType)get_store().find_element_user(CUSTOM_QNAME, 0);
            if (target == null)
            {
                // The custom child is created only if missing, so set never adds a second one.
                target = (com.evbevex.fisheye.config1.CustomSecurityConfigType)get_store().add_element_user(CUSTOM_QNAME);
            }
            target.set(custom);
        }
    }

    /**
     * Appends and returns a new empty "custom" element
     */
    public com.evbevex.fisheye.config1.CustomSecurityConfigType addNewCustom()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CustomSecurityConfigType target = null;
            // Appends a fresh empty custom child and returns it.
            target = (com.evbevex.fisheye.config1.CustomSecurityConfigType) get_store().add_element_user(CUSTOM_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "custom" element
     */
    public void unsetCustom()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first custom child; this is the last of the seven element accessors.
            get_store().remove_element(CUSTOM_QNAME, 0);
        }
    }

    /**
     * Gets the "allow-anon" attribute
     */
    public boolean getAllowAnon()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Reads allow-anon only when it is explicitly present; no schema default is consulted
            // for this attribute.
            target = (SimpleValue) get_store().find_attribute_user(ALLOWANON_QNAME);
            if (target == null)
            {
                // An absent attribute yields false, so an element without allow-anon reads as not
                // allowing it, whatever default the schema might declare.
                return false;
            }
            // Converts the stored xs:boolean lexical form, so both true and 1 read as true.
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "allow-anon" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetAllowAnon()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean) get_store().find_attribute_user(ALLOWANON_QNAME);
            // Returns the stored attribute node, or null when allow-anon is absent, because there
            // is no default fallback here.
            return target;
        }
    }

    /**
     * Sets the "allow-anon" attribute
     */
    public void setAllowAnon(boolean allowAnon)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(ALLOWANON_QNAME);
            if (target == null)
            {
                // The first write creates the attribute, so setAllowAnon(false) leaves allow-anon
                // present with the value false.
                target = (SimpleValue)get_store().add_attribute_user(ALLOWANON_QNAME);
            }
            target.setBooleanValue(allowAnon);
        }
    }

    /**
     * Sets (as xml) the "allow-anon" attribute
     */
    public void xsetAllowAnon(org.apache.xmlbeans.XmlBoolean allowAnon)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean) get_store().find_attribute_user(ALLOWANON_QNAME);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBoolean) get_store().add_attribute_user(ALLOWANON_QNAME);
            }
            // Copies the given XmlBoolean's value into the stored attribute instead of keeping the
            // argument object.
            target.set(allowAnon);
        }
    }

    /**
     * Gets the "allow-cru-anon" attribute
     */
    public boolean getAllowCruAnon()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ALLOWCRUANON_QNAME);
            if (target == null)
            {
                // Unlike allow-anon, an absent allow-cru-anon falls back to the schema default
                // value.
                target = (SimpleValue) get_default_attribute_value(ALLOWCRUANON_QNAME);
            }
            if (target == null)
            {
                // Returns false only when the attribute is absent and the schema supplies no
                // default.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Gets (as xml) the "allow-cru-anon" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetAllowCruAnon()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean) get_store().find_attribute_user(ALLOWCRUANON_QNAME);
            if (target == null)
            {
                // Falls back to the default node, so the result is null only when there is neither
                // a present attribute nor a default.
                target = (org.apache.xmlbeans.XmlBoolean) get_default_attribute_value(ALLOWCRUANON_QNAME);
            }
            return target;
        }
    }

    /**
     * True if has "allow-cru-anon" attribute
     */
    public boolean isSetAllowCruAnon()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Ignores the default: an element that omits allow-cru-anon reports false here even if
            // getAllowCruAnon returns a defaulted true.
            return get_store().find_attribute_user(ALLOWCRUANON_QNAME) != null;
        }
    }

    /**
     * Sets the "allow-cru-anon" attribute
     */
    public void setAllowCruAnon(boolean allowCruAnon)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(ALLOWCRUANON_QNAME);
            if (target == null)
            {
                // Creates the attribute on the first write, so the value is then stored explicitly
                // instead of coming from the default.
                target = (SimpleValue)get_store().add_attribute_user(ALLOWCRUANON_QNAME);
            }
            target.setBooleanValue(allowCruAnon);
        }
    }

    /**
     * Sets (as xml) the "allow-cru-anon" attribute
     */
    public void xsetAllowCruAnon(org.apache.xmlbeans.XmlBoolean allowCruAnon)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean) get_store().find_attribute_user(ALLOWCRUANON_QNAME);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBoolean) get_store().add_attribute_user(ALLOWCRUANON_QNAME);
            }
            // Copies the value of the given XmlBoolean node into the present or newly created
            // attribute.
            target.set(allowCruAnon);
        }
    }

    /**
     * Unsets the "allow-cru-anon" attribute
     */
    public void unsetAllowCruAnon()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getAllowCruAnon reverts to the schema default, or to false if there
            // is none.
            get_store().remove_attribute(ALLOWCRUANON_QNAME);
        }
    }
}
