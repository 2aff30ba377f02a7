/*
 * XML Type:  trustedApplicationType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.TrustedApplicationType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML trustedApplicationType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class TrustedApplicationTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.TrustedApplicationType
{
    private static final long serialVersionUID = 1L;
    
    public TrustedApplicationTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * These element names carry the config-1 namespace, unlike the unqualified attribute names of
     * the rule type. An element with the same local name in no namespace, or in another namespace,
     * is not matched.
     */
    private static final javax.xml.namespace.QName NAME$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "name");
    private static final javax.xml.namespace.QName ID$2 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "id");
    private static final javax.xml.namespace.QName PUBLICKEY$4 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "publicKey");
    private static final javax.xml.namespace.QName CERTIFICATETIMEOUT$6 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "certificateTimeout");
    private static final javax.xml.namespace.QName URLPATTERN$8 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "urlPattern");
    private static final javax.xml.namespace.QName IPPATTERN$10 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "ipPattern");
    
    
    /**
     * Gets the "name" element
     */
    public java.lang.String getName()
    {
        // Reads and writes lock monitor() so that a lookup and the add that may follow it act as
        // one step on the shared store.
        synchronized (monitor())
        {
            // This fails before any store access when the object no longer belongs to a document.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Index 0 reads only the first "name" element. Any duplicates after it are ignored by
            // every single-valued accessor here.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NAME$0, 0);
            // A missing element reads as null, not as an empty string.
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "name" element
     */
    public org.apache.xmlbeans.XmlString xgetName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(NAME$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "name" element
     */
    public void setName(java.lang.String name)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(NAME$0, 0);
            // A new element is added only when none exists. Setting twice updates the first
            // element and never produces a second one.
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(NAME$0);
            }
            target.setStringValue(name);
        }
    }
    
    /**
     * Sets (as xml) the "name" element
     */
    public void xsetName(org.apache.xmlbeans.XmlString name)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(NAME$0, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(NAME$0);
            }
            target.set(name);
        }
    }
    
    /**
     * Gets the "id" element
     */
    public java.lang.String getId()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(ID$2, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "id" element
     */
    public org.apache.xmlbeans.XmlString xgetId()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(ID$2, 0);
            return target;
        }
    }
    
    /**
     * Sets the "id" element
     */
    public void setId(java.lang.String id)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(ID$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(ID$2);
            }
            target.setStringValue(id);
        }
    }
    
    /**
     * Sets (as xml) the "id" element
     */
    public void xsetId(org.apache.xmlbeans.XmlString id)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(ID$2, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(ID$2);
            }
            target.set(id);
        }
    }
    
    /**
     * Gets the "publicKey" element
     */
    public byte[] getPublicKey()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // This returns null when the element is absent. Otherwise it returns the bytes decoded
            // from the element's base64Binary text.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(PUBLICKEY$4, 0);
            if (target == null)
            {
                return null;
            }
            return target.getByteArrayValue();
        }
    }
    
    /**
     * Gets (as xml) the "publicKey" element
     */
    public org.apache.xmlbeans.XmlBase64Binary xgetPublicKey()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBase64Binary target = null;
            // The object returned is the stored element, so set on it writes straight into this
            // document.
            target = (org.apache.xmlbeans.XmlBase64Binary)get_store().find_element_user(PUBLICKEY$4, 0);
            return target;
        }
    }
    
    /**
     * Sets the "publicKey" element
     */
    public void setPublicKey(byte[] publicKey)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(PUBLICKEY$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(PUBLICKEY$4);
            }
            target.setByteArrayValue(publicKey);
        }
    }
    
    /**
     * Sets (as xml) the "publicKey" element
     */
    public void xsetPublicKey(org.apache.xmlbeans.XmlBase64Binary publicKey)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBase64Binary target = null;
            target = (org.apache.xmlbeans.XmlBase64Binary)get_store().find_element_user(PUBLICKEY$4, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlBase64Binary)get_store().add_element_user(PUBLICKEY$4);
            }
            target.set(publicKey);
        }
    }
    
    /**
     * Gets the "certificateTimeout" element
     */
    public long getCertificateTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CERTIFICATETIMEOUT$6, 0);
            // A missing element reads as 0L, the same as an explicit 0. Use
            // xgetCertificateTimeout() and test it for null to tell the two apart.
            if (target == null)
            {
                return 0L;
            }
            return target.getLongValue();
        }
    }
    
    /**
     * Gets (as xml) the "certificateTimeout" element
     */
    public org.apache.xmlbeans.XmlLong xgetCertificateTimeout()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlLong target = null;
            // This is null when no "certificateTimeout" element exists.
            target = (org.apache.xmlbeans.XmlLong)get_store().find_element_user(CERTIFICATETIMEOUT$6, 0);
            return target;
        }
    }
    
    /**
     * Sets the "certificateTimeout" element
     */
    public void setCertificateTimeout(long certificateTimeout)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(CERTIFICATETIMEOUT$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(CERTIFICATETIMEOUT$6);
            }
            target.setLongValue(certificateTimeout);
        }
    }
    
    /**
     * Sets (as xml) the "certificateTimeout" element
     */
    public void xsetCertificateTimeout(org.apache.xmlbeans.XmlLong certificateTimeout)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlLong target = null;
            target = (org.apache.xmlbeans.XmlLong)get_store().find_element_user(CERTIFICATETIMEOUT$6, 0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlLong)get_store().add_element_user(CERTIFICATETIMEOUT$6);
            }
            target.set(certificateTimeout);
        }
    }
    
    /**
     * Gets array of all "urlPattern" elements
     */
    public java.lang.String[] getUrlPatternArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This takes a snapshot in document order. With no "urlPattern" elements it returns an
            // empty array, not null. Later inserts or removals do not change an array already
            // returned.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(URLPATTERN$8, targetList);
            java.lang.String[] result = new java.lang.String[targetList.size()];
            for (int i = 0, len = targetList.size() ; i < len ; i++)
                result[i] = ((org.apache.xmlbeans.SimpleValue)targetList.get(i)).getStringValue();
            return result;
        }
    }
    
    /**
     * Gets ith "urlPattern" element
     */
    public java.lang.String getUrlPatternArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // A missing element at i throws IndexOutOfBoundsException instead of returning null,
            // unlike the single-valued getters.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(URLPATTERN$8, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) array of all "urlPattern" elements
     */
    public org.apache.xmlbeans.XmlString[] xgetUrlPatternArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(URLPATTERN$8, targetList);
            // The array is sized to the list, so toArray fills it exactly. Its entries are the
            // stored objects, and calling set on one changes this document.
            org.apache.xmlbeans.XmlString[] result = new org.apache.xmlbeans.XmlString[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets (as xml) ith "urlPattern" element
     */
    public org.apache.xmlbeans.XmlString xgetUrlPatternArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(URLPATTERN$8, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "urlPattern" element
     */
    public int sizeOfUrlPatternArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Valid indexes for the indexed accessors run from 0 to this count minus one.
            return get_store().count_elements(URLPATTERN$8);
        }
    }
    
    /**
     * Sets array of all "urlPattern" element
     */
    public void setUrlPatternArray(java.lang.String[] urlPatternArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The whole run of "urlPattern" elements is replaced by the given values, in array
            // order.
            arraySetterHelper(urlPatternArray, URLPATTERN$8);
        }
    }
    
    /**
     * Sets ith "urlPattern" element
     */
    public void setUrlPatternArray(int i, java.lang.String urlPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The indexed setter only overwrites an existing element and never grows the list. Use
            // insertUrlPattern or addUrlPattern to add one.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(URLPATTERN$8, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.setStringValue(urlPattern);
        }
    }
    
    /**
     * Sets (as xml) array of all "urlPattern" element
     */
    public void xsetUrlPatternArray(org.apache.xmlbeans.XmlString[]urlPatternArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(urlPatternArray, URLPATTERN$8);
        }
    }
    
    /**
     * Sets (as xml) ith "urlPattern" element
     */
    public void xsetUrlPatternArray(int i, org.apache.xmlbeans.XmlString urlPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(URLPATTERN$8, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.set(urlPattern);
        }
    }
    
    /**
     * Inserts the value as the ith "urlPattern" element
     */
    public void insertUrlPattern(int i, java.lang.String urlPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The insert shifts later elements up by one. Inserting at 1 into [a, b, c] gives [a,
            // new, b, c].
            org.apache.xmlbeans.SimpleValue target = 
                (org.apache.xmlbeans.SimpleValue)get_store().insert_element_user(URLPATTERN$8, i);
            target.setStringValue(urlPattern);
        }
    }
    
    /**
     * Appends the value as the last "urlPattern" element
     */
    public void addUrlPattern(java.lang.String urlPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // The new element goes after the current last "urlPattern", so repeated calls keep
            // their call order.
            target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(URLPATTERN$8);
            target.setStringValue(urlPattern);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "urlPattern" element
     */
    public org.apache.xmlbeans.XmlString insertNewUrlPattern(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // The returned value is already part of the document but holds no text until the
            // caller sets it.
            target = (org.apache.xmlbeans.XmlString)get_store().insert_element_user(URLPATTERN$8, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "urlPattern" element
     */
    public org.apache.xmlbeans.XmlString addNewUrlPattern()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(URLPATTERN$8);
            return target;
        }
    }
    
    /**
     * Removes the ith "urlPattern" element
     */
    public void removeUrlPattern(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The removal shifts later elements down by one. Removing index 0 from [a, b, c]
            // leaves [b, c], so indexes read earlier become stale.
            get_store().remove_element(URLPATTERN$8, i);
        }
    }
    
    /**
     * Gets array of all "ipPattern" elements
     */
    public java.lang.String[] getIpPatternArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The "ipPattern" accessors follow the same rules as "urlPattern": an empty array when
            // there are none, a snapshot in document order.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(IPPATTERN$10, targetList);
            java.lang.String[] result = new java.lang.String[targetList.size()];
            for (int i = 0, len = targetList.size() ; i < len ; i++)
                result[i] = ((org.apache.xmlbeans.SimpleValue)targetList.get(i)).getStringValue();
            return result;
        }
    }
    
    /**
     * Gets ith "ipPattern" element
     */
    public java.lang.String getIpPatternArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // A missing element at i throws IndexOutOfBoundsException rather than returning null.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(IPPATTERN$10, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) array of all "ipPattern" elements
     */
    public org.apache.xmlbeans.XmlString[] xgetIpPatternArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(IPPATTERN$10, targetList);
            org.apache.xmlbeans.XmlString[] result = new org.apache.xmlbeans.XmlString[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets (as xml) ith "ipPattern" element
     */
    public org.apache.xmlbeans.XmlString xgetIpPatternArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(IPPATTERN$10, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "ipPattern" element
     */
    public int sizeOfIpPatternArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(IPPATTERN$10);
        }
    }
    
    /**
     * Sets array of all "ipPattern" element
     */
    public void setIpPatternArray(java.lang.String[] ipPatternArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(ipPatternArray, IPPATTERN$10);
        }
    }
    
    /**
     * Sets ith "ipPattern" element
     */
    public void setIpPatternArray(int i, java.lang.String ipPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // This only overwrites an existing element. Adding one needs insertIpPattern or
            // addIpPattern.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_element_user(IPPATTERN$10, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.setStringValue(ipPattern);
        }
    }
    
    /**
     * Sets (as xml) array of all "ipPattern" element
     */
    public void xsetIpPatternArray(org.apache.xmlbeans.XmlString[]ipPatternArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(ipPatternArray, IPPATTERN$10);
        }
    }
    
    /**
     * Sets (as xml) ith "ipPattern" element
     */
    public void xsetIpPatternArray(int i, org.apache.xmlbeans.XmlString ipPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_element_user(IPPATTERN$10, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.set(ipPattern);
        }
    }
    
    /**
     * Inserts the value as the ith "ipPattern" element
     */
    public void insertIpPattern(int i, java.lang.String ipPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later "ipPattern" elements move up one index, as with insertUrlPattern.
            org.apache.xmlbeans.SimpleValue target = 
                (org.apache.xmlbeans.SimpleValue)get_store().insert_element_user(IPPATTERN$10, i);
            target.setStringValue(ipPattern);
        }
    }
    
    /**
     * Appends the value as the last "ipPattern" element
     */
    public void addIpPattern(java.lang.String ipPattern)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().add_element_user(IPPATTERN$10);
            target.setStringValue(ipPattern);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "ipPattern" element
     */
    public org.apache.xmlbeans.XmlString insertNewIpPattern(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().insert_element_user(IPPATTERN$10, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "ipPattern" element
     */
    public org.apache.xmlbeans.XmlString addNewIpPattern()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().add_element_user(IPPATTERN$10);
            return target;
        }
    }
    
    /**
     * Removes the ith "ipPattern" element
     */
    public void removeIpPattern(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later "ipPattern" elements move down one index, so earlier indexes no longer point
            // at the same values.
            get_store().remove_element(IPPATTERN$10, i);
        }
    }
}
