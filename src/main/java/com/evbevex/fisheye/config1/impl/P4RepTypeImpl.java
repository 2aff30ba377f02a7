/*
 * XML Type:  p4RepType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.P4RepType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML p4RepType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class P4RepTypeImpl extends com.evbevex.fisheye.config1.impl.RepositorySystemTypeImpl implements com.evbevex.fisheye.config1.P4RepType
{
    private static final long serialVersionUID = 1L;
    
    public P4RepTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Every element name is qualified with the config namespace, unlike the unqualified
     * p4-location attribute. An element written without that namespace is not found by any
     * accessor here.
     */
    private static final javax.xml.namespace.QName UPDATER$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "updater");
    private static final javax.xml.namespace.QName AUTH$2 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "auth");
    private static final javax.xml.namespace.QName SERVER$4 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "server");
    private static final javax.xml.namespace.QName PORT$6 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "port");
    private static final javax.xml.namespace.QName PATH$8 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "path");
    private static final javax.xml.namespace.QName CPS$10 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "cps");
    private static final javax.xml.namespace.QName UNICODE$12 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "unicode");
    private static final javax.xml.namespace.QName CHARSET$14 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "charset");
    private static final javax.xml.namespace.QName BLOCKSIZE$16 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "blocksize");
    private static final javax.xml.namespace.QName CASESENSITIVE$18 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "casesensitive");
    private static final javax.xml.namespace.QName FILELOGLIMIT$20 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "fileloglimit");
    private static final javax.xml.namespace.QName COMMANDTIMEOUT$22 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "commandTimeout");
    
    
    /**
     * Gets the "updater" element
     */
    public com.evbevex.fisheye.config1.PolledUpdaterType getUpdater()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.PolledUpdaterType target = null;
            // Only the first updater element is read. Any later duplicates, for example from
            // repeated addNewUpdater calls, are ignored here.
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
            // Presence is a count of elements, so an empty updater element still counts as set.
            return get_store().count_elements(UPDATER$0) != 0;
        }
    }
    
    /**
     * Sets the "updater" element
     */
    public void setUpdater(com.evbevex.fisheye.config1.PolledUpdaterType updater)
    {
        // The singleton helper mode targets index 0. It replaces the first updater element, or
        // creates one when none exists, so a single call never adds a second.
        generatedSetterHelperImpl(updater, UPDATER$0, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
    }
    
    /**
     * Appends and returns a new empty "updater" element
     */
    public com.evbevex.fisheye.config1.PolledUpdaterType addNewUpdater()
    {
        synchronized (monitor())
        {
            // add_element_user always appends, even when an updater element already exists. Call
            // this only while isSetUpdater is false, or getUpdater will keep returning the older
            // element.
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
            // Only the first updater element is removed. If duplicates exist, isSetUpdater stays
            // true afterwards.
            get_store().remove_element(UPDATER$0, 0);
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
            // Only the first auth element is read. An absent one reads as null.
            target = (com.evbevex.fisheye.config1.UserPassAuthType)get_store().find_element_user(AUTH$2, 0);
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
            return get_store().count_elements(AUTH$2) != 0;
        }
    }
    
    /**
     * Sets the "auth" element
     */
    public void setAuth(com.evbevex.fisheye.config1.UserPassAuthType auth)
    {
        // This replaces the first auth element, or creates one if none exists, and never adds a
        // second.
        generatedSetterHelperImpl(auth, AUTH$2, 0, org.apache.xmlbeans.impl.values.XmlObjectBase.KIND_SETTERHELPER_SINGLETON);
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
            // This appends without checking for an existing auth element, just like addNewUpdater.
            // Use it only while isSetAuth is false.
            target = (com.evbevex.fisheye.config1.UserPassAuthType)get_store().add_element_user(AUTH$2);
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
            // Only the first auth element is removed.
            get_store().remove_element(AUTH$2, 0);
        }
    }
    
    /**
     * Gets the "server" element
     */
    public java.lang.String getServer()
    {
        // Server has no isSet or unset accessor here. Through this class it can be written or
        // overwritten, but never removed.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(SERVER$4, 0);
            if (target == null)
            {
                // An absent server element reads as null, not as an empty string.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "server" element
     */
    public org.apache.xmlbeans.XmlString xgetServer()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // This is the live element node, so changing it changes the document. It is null when
            // absent.
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(SERVER$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "server" element
     */
    public void setServer(java.lang.String server)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looking up before adding keeps a single server element, so later calls overwrite the
            // first one in place.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(SERVER$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(SERVER$4);
            }
            target.setStringValue(server);
        }
    }
    
    /**
     * Sets (as xml) the "server" element
     */
    public void xsetServer(org.apache.xmlbeans.XmlString server)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(SERVER$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(SERVER$4);
            }
            target.set(server);
        }
    }
    
    /**
     * Gets the "port" element
     */
    public java.math.BigInteger getPort()
    {
        // The schema type is nonNegativeInteger, which has no upper bound, so the value is a
        // BigInteger rather than an int or long. An absent port reads as null, not as zero.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(PORT$6, 0);
            if (target == null)
            {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "port" element
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetPort()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            // This is the live element node typed as nonNegativeInteger. It is null when the port
            // element is absent.
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_element_user(PORT$6, 0);
            return target;
        }
    }
    
    /**
     * True if has "port" element
     */
    public boolean isSetPort()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(PORT$6) != 0;
        }
    }
    
    /**
     * Sets the "port" element
     */
    public void setPort(java.math.BigInteger port)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An existing port element is overwritten in place, and only a missing one is
            // appended.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(PORT$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(PORT$6);
            }
            target.setBigIntegerValue(port);
        }
    }
    
    /**
     * Sets (as xml) the "port" element
     */
    public void xsetPort(org.apache.xmlbeans.XmlNonNegativeInteger port)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_element_user(PORT$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_element_user(PORT$6);
            }
            target.set(port);
        }
    }
    
    /**
     * Unsets the "port" element
     */
    public void unsetPort()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only the first port element is removed. Afterwards isSetPort is false unless a
            // duplicate remains.
            get_store().remove_element(PORT$6, 0);
        }
    }
    
    /**
     * Gets the "path" element
     */
    public java.lang.String getPath()
    {
        // Path, like server, has no isSet or unset accessor, so once written it can only be
        // overwritten.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(PATH$8, 0);
            if (target == null)
            {
                // An absent path element reads as null.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "path" element
     */
    public org.apache.xmlbeans.XmlString xgetPath()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(PATH$8, 0);
            return target;
        }
    }
    
    /**
     * Sets the "path" element
     */
    public void setPath(java.lang.String path)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looking up before adding keeps a single path element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(PATH$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(PATH$8);
            }
            target.setStringValue(path);
        }
    }
    
    /**
     * Sets (as xml) the "path" element
     */
    public void xsetPath(org.apache.xmlbeans.XmlString path)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(PATH$8, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(PATH$8);
            }
            target.set(path);
        }
    }
    
    /**
     * Gets the "cps" element
     */
    public float getCps()
    {
        // An absent cps element reads as 0.0f, the same as an explicit zero. Use isSetCps to tell
        // the two apart.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CPS$10, 0);
            if (target == null)
            {
                return 0.0f;
            }
            return target.getFloatValue();
        }
    }
    
    /**
     * Gets (as xml) the "cps" element
     */
    public org.apache.xmlbeans.XmlFloat xgetCps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlFloat target = null;
            target = (org.apache.xmlbeans.XmlFloat)get_store().find_element_user(CPS$10, 0);
            return target;
        }
    }
    
    /**
     * True if has "cps" element
     */
    public boolean isSetCps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(CPS$10) != 0;
        }
    }
    
    /**
     * Sets the "cps" element
     */
    public void setCps(float cps)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An existing cps element is overwritten in place, and only a missing one is appended.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CPS$10, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CPS$10);
            }
            target.setFloatValue(cps);
        }
    }
    
    /**
     * Sets (as xml) the "cps" element
     */
    public void xsetCps(org.apache.xmlbeans.XmlFloat cps)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlFloat target = null;
            target = (org.apache.xmlbeans.XmlFloat)get_store().find_element_user(CPS$10, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlFloat)get_store().add_element_user(CPS$10);
            }
            target.set(cps);
        }
    }
    
    /**
     * Unsets the "cps" element
     */
    public void unsetCps()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(CPS$10, 0);
        }
    }
    
    /**
     * Gets the "unicode" element
     */
    public boolean getUnicode()
    {
        // An absent unicode element reads as false, the same as an explicit false. Use
        // isSetUnicode to tell the two apart.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNICODE$12, 0);
            if (target == null)
            {
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "unicode" element
     */
    public org.apache.xmlbeans.XmlBoolean xgetUnicode()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_element_user(UNICODE$12, 0);
            return target;
        }
    }
    
    /**
     * True if has "unicode" element
     */
    public boolean isSetUnicode()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(UNICODE$12) != 0;
        }
    }
    
    /**
     * Sets the "unicode" element
     */
    public void setUnicode(boolean unicode)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An existing unicode element is overwritten in place, and only a missing one is
            // appended.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(UNICODE$12, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(UNICODE$12);
            }
            target.setBooleanValue(unicode);
        }
    }
    
    /**
     * Sets (as xml) the "unicode" element
     */
    public void xsetUnicode(org.apache.xmlbeans.XmlBoolean unicode)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_element_user(UNICODE$12, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_element_user(UNICODE$12);
            }
            target.set(unicode);
        }
    }
    
    /**
     * Unsets the "unicode" element
     */
    public void unsetUnicode()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(UNICODE$12, 0);
        }
    }
    
    /**
     * Gets the "charset" element
     */
    public java.lang.String getCharset()
    {
        // The charset is kept as plain text and is not checked against any list of encodings here.
        // An absent element reads as null.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CHARSET$14, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "charset" element
     */
    public org.apache.xmlbeans.XmlString xgetCharset()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(CHARSET$14, 0);
            return target;
        }
    }
    
    /**
     * True if has "charset" element
     */
    public boolean isSetCharset()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(CHARSET$14) != 0;
        }
    }
    
    /**
     * Sets the "charset" element
     */
    public void setCharset(java.lang.String charset)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looking up before adding keeps a single charset element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CHARSET$14, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CHARSET$14);
            }
            target.setStringValue(charset);
        }
    }
    
    /**
     * Sets (as xml) the "charset" element
     */
    public void xsetCharset(org.apache.xmlbeans.XmlString charset)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(CHARSET$14, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(CHARSET$14);
            }
            target.set(charset);
        }
    }
    
    /**
     * Unsets the "charset" element
     */
    public void unsetCharset()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(CHARSET$14, 0);
        }
    }
    
    /**
     * Gets the "blocksize" element
     */
    public java.math.BigInteger getBlocksize()
    {
        // Blocksize is an unbounded nonNegativeInteger, held as a BigInteger. An absent element
        // reads as null, not as zero.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(BLOCKSIZE$16, 0);
            if (target == null)
            {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "blocksize" element
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetBlocksize()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_element_user(BLOCKSIZE$16, 0);
            return target;
        }
    }
    
    /**
     * True if has "blocksize" element
     */
    public boolean isSetBlocksize()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(BLOCKSIZE$16) != 0;
        }
    }
    
    /**
     * Sets the "blocksize" element
     */
    public void setBlocksize(java.math.BigInteger blocksize)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An existing blocksize element is overwritten in place, and only a missing one is
            // appended.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(BLOCKSIZE$16, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(BLOCKSIZE$16);
            }
            target.setBigIntegerValue(blocksize);
        }
    }
    
    /**
     * Sets (as xml) the "blocksize" element
     */
    public void xsetBlocksize(org.apache.xmlbeans.XmlNonNegativeInteger blocksize)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_element_user(BLOCKSIZE$16, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_element_user(BLOCKSIZE$16);
            }
            target.set(blocksize);
        }
    }
    
    /**
     * Unsets the "blocksize" element
     */
    public void unsetBlocksize()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(BLOCKSIZE$16, 0);
        }
    }
    
    /**
     * Gets the "casesensitive" element
     */
    public boolean getCasesensitive()
    {
        // An absent casesensitive element reads as false, the same as an explicit false. Use
        // isSetCasesensitive to tell the two apart.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CASESENSITIVE$18, 0);
            if (target == null)
            {
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "casesensitive" element
     */
    public org.apache.xmlbeans.XmlBoolean xgetCasesensitive()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_element_user(CASESENSITIVE$18, 0);
            return target;
        }
    }
    
    /**
     * True if has "casesensitive" element
     */
    public boolean isSetCasesensitive()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(CASESENSITIVE$18) != 0;
        }
    }
    
    /**
     * Sets the "casesensitive" element
     */
    public void setCasesensitive(boolean casesensitive)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An existing casesensitive element is overwritten in place, and only a missing one is
            // appended.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CASESENSITIVE$18, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CASESENSITIVE$18);
            }
            target.setBooleanValue(casesensitive);
        }
    }
    
    /**
     * Sets (as xml) the "casesensitive" element
     */
    public void xsetCasesensitive(org.apache.xmlbeans.XmlBoolean casesensitive)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_element_user(CASESENSITIVE$18, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_element_user(CASESENSITIVE$18);
            }
            target.set(casesensitive);
        }
    }
    
    /**
     * Unsets the "casesensitive" element
     */
    public void unsetCasesensitive()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(CASESENSITIVE$18, 0);
        }
    }
    
    /**
     * Gets the "fileloglimit" element
     */
    public java.math.BigInteger getFileloglimit()
    {
        // Fileloglimit is an unbounded nonNegativeInteger, held as a BigInteger. An absent element
        // reads as null, not as zero.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(FILELOGLIMIT$20, 0);
            if (target == null)
            {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "fileloglimit" element
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetFileloglimit()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_element_user(FILELOGLIMIT$20, 0);
            return target;
        }
    }
    
    /**
     * True if has "fileloglimit" element
     */
    public boolean isSetFileloglimit()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(FILELOGLIMIT$20) != 0;
        }
    }
    
    /**
     * Sets the "fileloglimit" element
     */
    public void setFileloglimit(java.math.BigInteger fileloglimit)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An existing fileloglimit element is overwritten in place, and only a missing one is
            // appended.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(FILELOGLIMIT$20, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(FILELOGLIMIT$20);
            }
            target.setBigIntegerValue(fileloglimit);
        }
    }
    
    /**
     * Sets (as xml) the "fileloglimit" element
     */
    public void xsetFileloglimit(org.apache.xmlbeans.XmlNonNegativeInteger fileloglimit)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_element_user(FILELOGLIMIT$20, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_element_user(FILELOGLIMIT$20);
            }
            target.set(fileloglimit);
        }
    }
    
    /**
     * Unsets the "fileloglimit" element
     */
    public void unsetFileloglimit()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(FILELOGLIMIT$20, 0);
        }
    }
    
    /**
     * Gets the "commandTimeout" element
     */
    public java.lang.String getCommandTimeout()
    {
        // The command timeout is a plain string. It is not parsed as a number or a duration here,
        // so callers must interpret it themselves. An absent element reads as null.
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(COMMANDTIMEOUT$22, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "commandTimeout" element
     */
    public org.apache.xmlbeans.XmlString xgetCommandTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(COMMANDTIMEOUT$22, 0);
            return target;
        }
    }
    
    /**
     * True if has "commandTimeout" element
     */
    public boolean isSetCommandTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(COMMANDTIMEOUT$22) != 0;
        }
    }
    
    /**
     * Sets the "commandTimeout" element
     */
    public void setCommandTimeout(java.lang.String commandTimeout)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Looking up before adding keeps a single commandTimeout element.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(COMMANDTIMEOUT$22, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(COMMANDTIMEOUT$22);
            }
            target.setStringValue(commandTimeout);
        }
    }
    
    /**
     * Sets (as xml) the "commandTimeout" element
     */
    public void xsetCommandTimeout(org.apache.xmlbeans.XmlString commandTimeout)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(COMMANDTIMEOUT$22, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(COMMANDTIMEOUT$22);
            }
            target.set(commandTimeout);
        }
    }
    
    /**
     * Unsets the "commandTimeout" element
     */
    public void unsetCommandTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only the first commandTimeout element is removed.
            get_store().remove_element(COMMANDTIMEOUT$22, 0);
        }
    }
}
