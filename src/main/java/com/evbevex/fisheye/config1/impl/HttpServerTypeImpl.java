/*
 * XML Type:  httpServerType
 * Namespace: http://www.evbevex.com/fisheye/config-1
 * Java type: com.evbevex.fisheye.config1.HttpServerType
 *
 * Automatically generated - do not modify.
 */
package com.evbevex.fisheye.config1.impl;
/**
 * An XML httpServerType(@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class HttpServerTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.HttpServerType
{
    private static final long serialVersionUID = 1L;
    
    public HttpServerTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * All seven names have an empty namespace URI, so only unprefixed attributes on the element
     * match.
     */
    private static final javax.xml.namespace.QName BIND$0 = 
        new javax.xml.namespace.QName("", "bind");
    private static final javax.xml.namespace.QName CONTEXT$2 = 
        new javax.xml.namespace.QName("", "context");
    private static final javax.xml.namespace.QName PROXYHOST$4 = 
        new javax.xml.namespace.QName("", "proxy-host");
    private static final javax.xml.namespace.QName PROXYPORT$6 = 
        new javax.xml.namespace.QName("", "proxy-port");
    private static final javax.xml.namespace.QName PROXYSCHEME$8 = 
        new javax.xml.namespace.QName("", "proxy-scheme");
    private static final javax.xml.namespace.QName MINTHREADS$10 = 
        new javax.xml.namespace.QName("", "min-threads");
    private static final javax.xml.namespace.QName MAXTHREADS$12 = 
        new javax.xml.namespace.QName("", "max-threads");
    
    
    /**
     * Gets the "bind" attribute
     */
    public java.lang.String getBind()
    {
        // Each accessor locks the store's monitor. This keeps find-then-add in the setters atomic
        // with respect to other threads using the same document.
        synchronized (monitor())
        {
            // This throws for an object removed from its document, so no accessor works on a
            // detached store.
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(BIND$0);
            if (target == null)
            {
                // A missing bind reads as null. This class has no isSetBind or unsetBind, so null,
                // or a null from xgetBind, is the presence test.
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "bind" attribute
     */
    public org.apache.xmlbeans.XmlString xgetBind()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(BIND$0);
            // This is the live value object for bind, or null when absent. Edits to it write
            // through to the document.
            return target;
        }
    }
    
    /**
     * Sets the "bind" attribute
     */
    public void setBind(java.lang.String bind)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Finding first keeps a single bind attribute. Calling twice overwrites rather than
            // duplicating.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(BIND$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(BIND$0);
            }
            target.setStringValue(bind);
        }
    }
    
    /**
     * Sets (as xml) the "bind" attribute
     */
    public void xsetBind(org.apache.xmlbeans.XmlString bind)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(BIND$0);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(BIND$0);
            }
            // This copies the argument's value into the attribute. The argument is not attached to
            // this document.
            target.set(bind);
        }
    }
    
    /**
     * Gets the "context" attribute
     */
    public java.lang.String getContext()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(CONTEXT$2);
            if (target == null)
            {
                return null;
            }
            // The context is returned as stored. No leading or trailing slash is added or removed
            // here.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "context" attribute
     */
    public org.apache.xmlbeans.XmlString xgetContext()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(CONTEXT$2);
            return target;
        }
    }
    
    /**
     * True if has "context" attribute
     */
    public boolean isSetContext()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This is true for any present attribute, including one whose text is empty.
            return get_store().find_attribute_user(CONTEXT$2) != null;
        }
    }
    
    /**
     * Sets the "context" attribute
     */
    public void setContext(java.lang.String context)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(CONTEXT$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(CONTEXT$2);
            }
            target.setStringValue(context);
        }
    }
    
    /**
     * Sets (as xml) the "context" attribute
     */
    public void xsetContext(org.apache.xmlbeans.XmlString context)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(CONTEXT$2);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(CONTEXT$2);
            }
            target.set(context);
        }
    }
    
    /**
     * Unsets the "context" attribute
     */
    public void unsetContext()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After this, getContext returns null and isSetContext returns false.
            get_store().remove_attribute(CONTEXT$2);
        }
    }
    
    /**
     * Gets the "proxy-host" attribute
     */
    public java.lang.String getProxyHost()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PROXYHOST$4);
            if (target == null)
            {
                return null;
            }
            // The proxy host comes back as raw text. Nothing here resolves or validates it as a
            // host name.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "proxy-host" attribute
     */
    public org.apache.xmlbeans.XmlString xgetProxyHost()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PROXYHOST$4);
            return target;
        }
    }
    
    /**
     * True if has "proxy-host" attribute
     */
    public boolean isSetProxyHost()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(PROXYHOST$4) != null;
        }
    }
    
    /**
     * Sets the "proxy-host" attribute
     */
    public void setProxyHost(java.lang.String proxyHost)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PROXYHOST$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(PROXYHOST$4);
            }
            target.setStringValue(proxyHost);
        }
    }
    
    /**
     * Sets (as xml) the "proxy-host" attribute
     */
    public void xsetProxyHost(org.apache.xmlbeans.XmlString proxyHost)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PROXYHOST$4);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(PROXYHOST$4);
            }
            target.set(proxyHost);
        }
    }
    
    /**
     * Unsets the "proxy-host" attribute
     */
    public void unsetProxyHost()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This removes proxy-host only. proxy-port and proxy-scheme stay as they were and must
            // be unset separately.
            get_store().remove_attribute(PROXYHOST$4);
        }
    }
    
    /**
     * Gets the "proxy-port" attribute
     */
    public java.math.BigInteger getProxyPort()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PROXYPORT$6);
            if (target == null)
            {
                return null;
            }
            // A BigInteger reads any size without overflow. The type bounds the value at zero from
            // below only, so 70000 is stored and returned as 70000. A caller narrowing to int must
            // handle values above Integer.MAX_VALUE.
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "proxy-port" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetProxyPort()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(PROXYPORT$6);
            // The cast relies on the store creating this attribute's value with the
            // XmlNonNegativeInteger schema type.
            return target;
        }
    }
    
    /**
     * True if has "proxy-port" attribute
     */
    public boolean isSetProxyPort()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(PROXYPORT$6) != null;
        }
    }
    
    /**
     * Sets the "proxy-port" attribute
     */
    public void setProxyPort(java.math.BigInteger proxyPort)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PROXYPORT$6);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(PROXYPORT$6);
            }
            // The BigInteger is written as decimal text. For example, 8080 is stored as the
            // attribute text 8080.
            target.setBigIntegerValue(proxyPort);
        }
    }
    
    /**
     * Sets (as xml) the "proxy-port" attribute
     */
    public void xsetProxyPort(org.apache.xmlbeans.XmlNonNegativeInteger proxyPort)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(PROXYPORT$6);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_attribute_user(PROXYPORT$6);
            }
            // This takes the value of the given XmlNonNegativeInteger. The argument itself is not
            // attached here.
            target.set(proxyPort);
        }
    }
    
    /**
     * Unsets the "proxy-port" attribute
     */
    public void unsetProxyPort()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(PROXYPORT$6);
        }
    }
    
    /**
     * Gets the "proxy-scheme" attribute
     */
    public java.lang.String getProxyScheme()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PROXYSCHEME$8);
            if (target == null)
            {
                return null;
            }
            // The scheme is returned as text. It is not checked against any fixed list of schemes
            // here.
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "proxy-scheme" attribute
     */
    public org.apache.xmlbeans.XmlString xgetProxyScheme()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PROXYSCHEME$8);
            return target;
        }
    }
    
    /**
     * True if has "proxy-scheme" attribute
     */
    public boolean isSetProxyScheme()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(PROXYSCHEME$8) != null;
        }
    }
    
    /**
     * Sets the "proxy-scheme" attribute
     */
    public void setProxyScheme(java.lang.String proxyScheme)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(PROXYSCHEME$8);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(PROXYSCHEME$8);
            }
            target.setStringValue(proxyScheme);
        }
    }
    
    /**
     * Sets (as xml) the "proxy-scheme" attribute
     */
    public void xsetProxyScheme(org.apache.xmlbeans.XmlString proxyScheme)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PROXYSCHEME$8);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(PROXYSCHEME$8);
            }
            target.set(proxyScheme);
        }
    }
    
    /**
     * Unsets the "proxy-scheme" attribute
     */
    public void unsetProxyScheme()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(PROXYSCHEME$8);
        }
    }
    
    /**
     * Gets the "min-threads" attribute
     */
    public java.math.BigInteger getMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(MINTHREADS$10);
            if (target == null)
            {
                return null;
            }
            // Nothing here relates min-threads to max-threads. A min of 10 with a max of 5 is
            // stored and returned as given.
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "min-threads" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(MINTHREADS$10);
            return target;
        }
    }
    
    /**
     * True if has "min-threads" attribute
     */
    public boolean isSetMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(MINTHREADS$10) != null;
        }
    }
    
    /**
     * Sets the "min-threads" attribute
     */
    public void setMinThreads(java.math.BigInteger minThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(MINTHREADS$10);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(MINTHREADS$10);
            }
            target.setBigIntegerValue(minThreads);
        }
    }
    
    /**
     * Sets (as xml) the "min-threads" attribute
     */
    public void xsetMinThreads(org.apache.xmlbeans.XmlNonNegativeInteger minThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(MINTHREADS$10);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_attribute_user(MINTHREADS$10);
            }
            target.set(minThreads);
        }
    }
    
    /**
     * Unsets the "min-threads" attribute
     */
    public void unsetMinThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(MINTHREADS$10);
        }
    }
    
    /**
     * Gets the "max-threads" attribute
     */
    public java.math.BigInteger getMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(MAXTHREADS$12);
            if (target == null)
            {
                return null;
            }
            // This is read as a BigInteger with no upper bound, as for min-threads. Any ordering
            // against min-threads is left to the caller.
            return target.getBigIntegerValue();
        }
    }
    
    /**
     * Gets (as xml) the "max-threads" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(MAXTHREADS$12);
            return target;
        }
    }
    
    /**
     * True if has "max-threads" attribute
     */
    public boolean isSetMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(MAXTHREADS$12) != null;
        }
    }
    
    /**
     * Sets the "max-threads" attribute
     */
    public void setMaxThreads(java.math.BigInteger maxThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(MAXTHREADS$12);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(MAXTHREADS$12);
            }
            // Only this attribute is written. min-threads is not adjusted, even if it is now
            // larger.
            target.setBigIntegerValue(maxThreads);
        }
    }
    
    /**
     * Sets (as xml) the "max-threads" attribute
     */
    public void xsetMaxThreads(org.apache.xmlbeans.XmlNonNegativeInteger maxThreads)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().find_attribute_user(MAXTHREADS$12);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger)get_store().add_attribute_user(MAXTHREADS$12);
            }
            target.set(maxThreads);
        }
    }
    
    /**
     * Unsets the "max-threads" attribute
     */
    public void unsetMaxThreads()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This removes max-threads only. After this, getMaxThreads returns null while
            // min-threads keeps its value.
            get_store().remove_attribute(MAXTHREADS$12);
        }
    }
}
