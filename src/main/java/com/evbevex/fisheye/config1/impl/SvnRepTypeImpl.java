/*
 * XML Type:  svnRepType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.SvnRepType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML svnRepType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class SvnRepTypeImpl extends com.evbevex.fisheye.config1.impl.RepositorySystemTypeImpl implements com.evbevex.fisheye.config1.SvnRepType
{
    /**
     * Kept at 1 so that earlier serialized instances stay readable. Changing it breaks
     * deserializing them.
     */
    private static final long serialVersionUID = 1L;
    
    public SvnRepTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * The three child elements use the config namespace. The attribute names below use the empty
     * namespace, so each lookup must use the matching form.
     */
    private static final javax.xml.namespace.QName UPDATER$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "updater");
    private static final javax.xml.namespace.QName SYMBOLIC$2 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "symbolic");
    private static final javax.xml.namespace.QName AUTH$4 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "auth");
    /**
     * Attributes are unqualified, so a url attribute carrying a namespace prefix is not found by
     * this name.
     */
    private static final javax.xml.namespace.QName URL$6 = 
        new javax.xml.namespace.QName("", "url");
    private static final javax.xml.namespace.QName PATH$8 = 
        new javax.xml.namespace.QName("", "path");
    private static final javax.xml.namespace.QName BLOCKSIZE$10 = 
        new javax.xml.namespace.QName("", "blocksize");
    private static final javax.xml.namespace.QName CHARSET$12 = 
        new javax.xml.namespace.QName("", "charset");
    private static final javax.xml.namespace.QName CPS$14 = 
        new javax.xml.namespace.QName("", "cps");
    private static final javax.xml.namespace.QName ACCESS$16 = 
        new javax.xml.namespace.QName("", "access");
    private static final javax.xml.namespace.QName STARTREV$18 = 
        new javax.xml.namespace.QName("", "startRev");
    private static final javax.xml.namespace.QName INITIALIMPORT$20 = 
        new javax.xml.namespace.QName("", "initialImport");
    private static final javax.xml.namespace.QName COMMANDTIMEOUT$22 = 
        new javax.xml.namespace.QName("", "commandTimeout");
    
    
    /**
     * Gets the "updater" element
     */
    public com.evbevex.fisheye.config1.PolledUpdaterType getUpdater()
    {
        // Takes the monitor lock and checks that this object is still attached, like every
        // accessor in this class. It then returns the first updater child as a typed object, or
        // null when there is none.
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.PolledUpdaterType target = null;
            target = (com.evbevex.fisheye.config1.PolledUpdaterType)get_store().find_element_user(UPDATER$0, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "updater" element
     */
    public boolean isSetUpdater()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts the updater children rather than fetching one. Any non-zero count means the
            // element is set.
            return get_store().count_elements(UPDATER$0) != 0;
        }
    }
    
    /**
     * Sets the "updater" element
     */
    public void setUpdater(com.evbevex.fisheye.config1.PolledUpdaterType updater)
    {
        // Delegates to the base helper in singleton mode at occurrence index 0. Unlike the other
        // accessors, this method takes no lock itself before calling it.
        generatedSetterHelperImpl(updater, UPDATER$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "updater" element
     */
    public com.evbevex.fisheye.config1.PolledUpdaterType addNewUpdater()
    {
        // Appends without looking for an existing updater. Calling it when one is already present
        // leaves two children, and getUpdater still returns the first.
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.PolledUpdaterType target = null;
            target = (com.evbevex.fisheye.config1.PolledUpdaterType)get_store().add_element_user(UPDATER$0);
            return target;
        }
    }
    
    /**
     * Unsets the "updater" element
     */
    public void unsetUpdater()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only occurrence 0. If addNewUpdater appended several updater children, the
            // rest remain and isSetUpdater stays true.
            get_store().remove_element(UPDATER$0, 0);
        }
    }
    
    /**
     * Gets the "symbolic" element
     */
    public com.evbevex.fisheye.config1.SvnSymbolicType getSymbolic()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.SvnSymbolicType target = null;
            // Same pattern as updater: it returns the first symbolic child, or null when none is
            // present.
            target = (com.evbevex.fisheye.config1.SvnSymbolicType)get_store().find_element_user(SYMBOLIC$2, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "symbolic" element
     */
    public boolean isSetSymbolic()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(SYMBOLIC$2) != 0;
        }
    }
    
    /**
     * Sets the "symbolic" element
     */
    public void setSymbolic(com.evbevex.fisheye.config1.SvnSymbolicType symbolic)
    {
        // Singleton-mode helper at index 0, like setUpdater, with no lock taken in this method.
        generatedSetterHelperImpl(symbolic, SYMBOLIC$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "symbolic" element
     */
    public com.evbevex.fisheye.config1.SvnSymbolicType addNewSymbolic()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.SvnSymbolicType target = null;
            // Appends unconditionally, so the number of symbolic children grows by one on every
            // call.
            target = (com.evbevex.fisheye.config1.SvnSymbolicType)get_store().add_element_user(SYMBOLIC$2);
            return target;
        }
    }
    
    /**
     * Unsets the "symbolic" element
     */
    public void unsetSymbolic()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes just the first symbolic child and leaves any later ones in place.
            get_store().remove_element(SYMBOLIC$2, 0);
        }
    }
    
    /**
     * Gets the "auth" element
     */
    public com.evbevex.fisheye.config1.UserPassAuthType getAuth()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.UserPassAuthType target = null;
            // Returns the first auth child as a typed object, or null when there is no auth
            // element.
            target = (com.evbevex.fisheye.config1.UserPassAuthType)get_store().find_element_user(AUTH$4, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "auth" element
     */
    public boolean isSetAuth()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(AUTH$4) != 0;
        }
    }
    
    /**
     * Sets the "auth" element
     */
    public void setAuth(com.evbevex.fisheye.config1.UserPassAuthType auth)
    {
        // Same singleton-mode helper as the other element setters, working on occurrence index 0.
        generatedSetterHelperImpl(auth, AUTH$4, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "auth" element
     */
    public com.evbevex.fisheye.config1.UserPassAuthType addNewAuth()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.UserPassAuthType target = null;
            // Appends a fresh, empty auth child whether or not one already exists.
            target = (com.evbevex.fisheye.config1.UserPassAuthType)get_store().add_element_user(AUTH$4);
            return target;
        }
    }
    
    /**
     * Unsets the "auth" element
     */
    public void unsetAuth()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only the first auth occurrence is removed.
            get_store().remove_element(AUTH$4, 0);
        }
    }
    
    /**
     * Gets the "url" attribute
     */
    public java.lang.String getUrl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Returns null when url is absent, and an empty string when it is present but empty.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(URL$6);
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
    public org.apache.xmlbeans.XmlString xgetUrl()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Returns the typed attribute object, or null when the attribute is absent. There is
            // no null check because that null is passed straight through.
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(URL$6);
            return target;
        }
    }
    
    /**
     * Sets the "url" attribute
     */
    public void setUrl(java.lang.String url)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The url attribute is created only on the first set. Later calls overwrite the
            // existing value, and an element never carries two url attributes.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(URL$6);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(URL$6);
            }
            target.setStringValue(url);
        }
    }
    
    /**
     * Sets (as xml) the "url" attribute
     */
    public void xsetUrl(org.apache.xmlbeans.XmlString url)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(URL$6);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(URL$6);
            }
            target.set(url);
        }
    }
    
    /**
     * Gets the "path" attribute
     */
    public java.lang.String getPath()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // path follows the same rules as url: it reads as null when absent and is created on
            // the first set.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PATH$8);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "path" attribute
     */
    public org.apache.xmlbeans.XmlString xgetPath()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PATH$8);
            return target;
        }
    }
    
    /**
     * Sets the "path" attribute
     */
    public void setPath(java.lang.String path)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PATH$8);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(PATH$8);
            }
            target.setStringValue(path);
        }
    }
    
    /**
     * Sets (as xml) the "path" attribute
     */
    public void xsetPath(org.apache.xmlbeans.XmlString path)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PATH$8);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(PATH$8);
            }
            target.set(path);
        }
    }
    
    /**
     * Gets the "blocksize" attribute
     */
    public java.math.BigInteger getBlocksize()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Read as a BigInteger, so a blocksize larger than the long range is returned without
            // truncation. It is null when the attribute is absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(BLOCKSIZE$10);
            if (target == null)
            {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "blocksize" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetBlocksize()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            // Typed as XmlNonNegativeInteger, matching the attribute's schema type rather than a
            // plain integer.
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(BLOCKSIZE$10);
            return target;
        }
    }
    
    /**
     * True if has "blocksize" attribute
     */
    public boolean isSetBlocksize()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is tested by lookup rather than by count, since an attribute occurs at most
            // once on an element.
            return get_store().find_attribute_user(BLOCKSIZE$10) != null;
        }
    }
    
    /**
     * Sets the "blocksize" attribute
     */
    public void setBlocksize(java.math.BigInteger blocksize)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(BLOCKSIZE$10);
            if (target == null)
            {
                // Created on the first set and reused afterwards, so setBlocksize only ever
                // changes a single attribute.
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(BLOCKSIZE$10);
            }
            target.setBigIntegerValue(blocksize);
        }
    }
    
    /**
     * Sets (as xml) the "blocksize" attribute
     */
    public void xsetBlocksize(org.apache.xmlbeans.XmlNonNegativeInteger blocksize)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(BLOCKSIZE$10);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_attribute_user(BLOCKSIZE$10);
            }
            target.set(blocksize);
        }
    }
    
    /**
     * Unsets the "blocksize" attribute
     */
    public void unsetBlocksize()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getBlocksize returns null and isSetBlocksize returns false.
            get_store().remove_attribute(BLOCKSIZE$10);
        }
    }
    
    /**
     * Gets the "charset" attribute
     */
    public java.lang.String getCharset()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // charset is returned as raw text. No check of the name against known character sets
            // is made here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(CHARSET$12);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "charset" attribute
     */
    public org.apache.xmlbeans.XmlString xgetCharset()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(CHARSET$12);
            return target;
        }
    }
    
    /**
     * True if has "charset" attribute
     */
    public boolean isSetCharset()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True only while the charset attribute exists. A present but empty value still counts
            // as set.
            return get_store().find_attribute_user(CHARSET$12) != null;
        }
    }
    
    /**
     * Sets the "charset" attribute
     */
    public void setCharset(java.lang.String charset)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(CHARSET$12);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(CHARSET$12);
            }
            target.setStringValue(charset);
        }
    }
    
    /**
     * Sets (as xml) the "charset" attribute
     */
    public void xsetCharset(org.apache.xmlbeans.XmlString charset)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(CHARSET$12);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(CHARSET$12);
            }
            target.set(charset);
        }
    }
    
    /**
     * Unsets the "charset" attribute
     */
    public void unsetCharset()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(CHARSET$12);
        }
    }
    
    /**
     * Gets the "cps" attribute
     */
    public float getCps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An absent cps reads as 0.0f, the same as an explicit cps="0". Use isSetCps to tell
            // the two apart.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(CPS$14);
            if (target == null)
            {
                return 0.0f;
            }
            return target.getFloatValue();
        }
    }
    
    /**
     * Gets (as xml) the "cps" attribute
     */
    public org.apache.xmlbeans.XmlFloat xgetCps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlFloat target = null;
            // Typed as XmlFloat. It returns null when the attribute is absent, unlike getCps,
            // which returns 0.0f in that case.
            target = (org.apache.xmlbeans.XmlFloat)get_store().find_attribute_user(CPS$14);
            return target;
        }
    }
    
    /**
     * True if has "cps" attribute
     */
    public boolean isSetCps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(CPS$14) != null;
        }
    }
    
    /**
     * Sets the "cps" attribute
     */
    public void setCps(float cps)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(CPS$14);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(CPS$14);
            }
            // Stored from a Java float, so setCps(2.5f) followed by getCps() returns 2.5f.
            target.setFloatValue(cps);
        }
    }
    
    /**
     * Sets (as xml) the "cps" attribute
     */
    public void xsetCps(org.apache.xmlbeans.XmlFloat cps)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlFloat target = null;
            target = (org.apache.xmlbeans.XmlFloat)get_store().find_attribute_user(CPS$14);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlFloat)get_store().add_attribute_user(CPS$14);
            }
            target.set(cps);
        }
    }
    
    /**
     * Unsets the "cps" attribute
     */
    public void unsetCps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getCps falls back to 0.0f and isSetCps returns false.
            get_store().remove_attribute(CPS$14);
        }
    }
    
    /**
     * Gets the "access" attribute
     */
    public java.lang.String getAccess()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // access is returned as raw text. This getter does not compare it against any set of
            // allowed values.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ACCESS$16);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "access" attribute
     */
    public org.apache.xmlbeans.XmlString xgetAccess()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(ACCESS$16);
            return target;
        }
    }
    
    /**
     * True if has "access" attribute
     */
    public boolean isSetAccess()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is tested by attribute lookup, the same way as for the other optional
            // attributes.
            return get_store().find_attribute_user(ACCESS$16) != null;
        }
    }
    
    /**
     * Sets the "access" attribute
     */
    public void setAccess(java.lang.String access)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ACCESS$16);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(ACCESS$16);
            }
            target.setStringValue(access);
        }
    }
    
    /**
     * Sets (as xml) the "access" attribute
     */
    public void xsetAccess(org.apache.xmlbeans.XmlString access)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(ACCESS$16);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(ACCESS$16);
            }
            target.set(access);
        }
    }
    
    /**
     * Unsets the "access" attribute
     */
    public void unsetAccess()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(ACCESS$16);
        }
    }
    
    /**
     * Gets the "startRev" attribute
     */
    public java.math.BigInteger getStartRev()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // startRev is read as a BigInteger like blocksize. It returns null when absent, so a
            // missing value is distinct from startRev="0".
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(STARTREV$18);
            if (target == null)
            {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "startRev" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetStartRev()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            // Typed as XmlNonNegativeInteger, matching the schema type of startRev.
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(STARTREV$18);
            return target;
        }
    }
    
    /**
     * True if has "startRev" attribute
     */
    public boolean isSetStartRev()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(STARTREV$18) != null;
        }
    }
    
    /**
     * Sets the "startRev" attribute
     */
    public void setStartRev(java.math.BigInteger startRev)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(STARTREV$18);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(STARTREV$18);
            }
            // The value is stored through the existing attribute when present, and through a newly
            // added one otherwise.
            target.setBigIntegerValue(startRev);
        }
    }
    
    /**
     * Sets (as xml) the "startRev" attribute
     */
    public void xsetStartRev(org.apache.xmlbeans.XmlNonNegativeInteger startRev)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(STARTREV$18);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_attribute_user(STARTREV$18);
            }
            target.set(startRev);
        }
    }
    
    /**
     * Unsets the "startRev" attribute
     */
    public void unsetStartRev()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getStartRev returns null and isSetStartRev returns false.
            get_store().remove_attribute(STARTREV$18);
        }
    }
    
    /**
     * Gets the "initialImport" attribute
     */
    public java.lang.String getInitialImport()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // initialImport is held as a plain string. It is not parsed as a boolean or a number
            // here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(INITIALIMPORT$20);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "initialImport" attribute
     */
    public org.apache.xmlbeans.XmlString xgetInitialImport()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(INITIALIMPORT$20);
            return target;
        }
    }
    
    /**
     * True if has "initialImport" attribute
     */
    public boolean isSetInitialImport()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(INITIALIMPORT$20) != null;
        }
    }
    
    /**
     * Sets the "initialImport" attribute
     */
    public void setInitialImport(java.lang.String initialImport)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(INITIALIMPORT$20);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(INITIALIMPORT$20);
            }
            target.setStringValue(initialImport);
        }
    }
    
    /**
     * Sets (as xml) the "initialImport" attribute
     */
    public void xsetInitialImport(org.apache.xmlbeans.XmlString initialImport)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(INITIALIMPORT$20);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(INITIALIMPORT$20);
            }
            target.set(initialImport);
        }
    }
    
    /**
     * Unsets the "initialImport" attribute
     */
    public void unsetInitialImport()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(INITIALIMPORT$20);
        }
    }
    
    /**
     * Gets the "commandTimeout" attribute
     */
    public java.lang.String getCommandTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // commandTimeout is returned as raw text. No unit or number parsing is done in this
            // class.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(COMMANDTIMEOUT$22);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "commandTimeout" attribute
     */
    public org.apache.xmlbeans.XmlString xgetCommandTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(COMMANDTIMEOUT$22);
            return target;
        }
    }
    
    /**
     * True if has "commandTimeout" attribute
     */
    public boolean isSetCommandTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(COMMANDTIMEOUT$22) != null;
        }
    }
    
    /**
     * Sets the "commandTimeout" attribute
     */
    public void setCommandTimeout(java.lang.String commandTimeout)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(COMMANDTIMEOUT$22);
            // The attribute is created on the first set and overwritten on later sets.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(COMMANDTIMEOUT$22);
            }
            target.setStringValue(commandTimeout);
        }
    }
    
    /**
     * Sets (as xml) the "commandTimeout" attribute
     */
    public void xsetCommandTimeout(org.apache.xmlbeans.XmlString commandTimeout)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(COMMANDTIMEOUT$22);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(COMMANDTIMEOUT$22);
            }
            target.set(commandTimeout);
        }
    }
    
    /**
     * Unsets the "commandTimeout" attribute
     */
    public void unsetCommandTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getCommandTimeout returns null and isSetCommandTimeout returns false.
            get_store().remove_attribute(COMMANDTIMEOUT$22);
        }
    }
}
