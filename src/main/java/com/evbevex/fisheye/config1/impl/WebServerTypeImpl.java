/*
 * Backs a web server configuration element with two optional single child elements, http and
 * ajp13, and four optional attributes: site-url, context, min-threads and max-threads. Each
 * accessor holds the monitor() lock, calls check_orphaned() and then works directly on the
 * XMLBeans store, so nothing is cached here. Child elements are addressed at index 0, and setters
 * write into an existing child or attribute, creating one only when it is missing. The
 * thread-count getters fall back to the schema's default value when the attribute is absent, while
 * their isSet methods report only what is actually written in the element.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.Ajp13ServerType;
import com.evbevex.fisheye.config1.HttpServerType;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class WebServerTypeImpl extends XmlComplexContentImpl implements com.evbevex.fisheye.config1.WebServerType {

    public WebServerTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Child elements are qualified by the schema's target namespace; the four attribute names
     * below use the empty namespace.
     */
    private static final javax.xml.namespace.QName HTTP = new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "http");
    private static final javax.xml.namespace.QName AJP13 = new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "ajp13");
    private static final javax.xml.namespace.QName SITEURL = new javax.xml.namespace.QName("", "site-url");
    private static final javax.xml.namespace.QName CONTEXT = new javax.xml.namespace.QName("", "context");
    private static final javax.xml.namespace.QName MINTHREADS = new javax.xml.namespace.QName("", "min-threads");
    private static final javax.xml.namespace.QName MAXTHREADS = new javax.xml.namespace.QName("", "max-threads");


    /**
     * Gets the "http" element
     */
    public HttpServerType getHttp() {
        synchronized (monitor()) {
            check_orphaned();
            HttpServerType target = null;
            // Only the first http child is read; any later ones that addNewHttp may have appended
            // are ignored by this getter.
            target = (HttpServerType) get_store().find_element_user(HTTP, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "http" element
     */
    public boolean isSetHttp() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts children instead of fetching one, so any count above zero reads as set.
            return get_store().count_elements(HTTP) != 0;
        }
    }

    /**
     * Sets the "http" element
     */
    public void setHttp(HttpServerType http) {
        synchronized (monitor()) {
            check_orphaned();
            HttpServerType target = null;
            // Reuses the first http child when present, otherwise appends one, so after this call
            // at least one exists.
            target = (HttpServerType) get_store().find_element_user(HTTP, 0);
            if (target == null) {
                target = (HttpServerType) get_store().add_element_user(HTTP);
            }
            // set replaces the stored child's content with that of the given http value.
            target.set(http);
        }
    }

    /**
     * Appends and returns a new empty "http" element
     */
    public HttpServerType addNewHttp() {
        synchronized (monitor()) {
            check_orphaned();
            HttpServerType target = null;
            // Appends without checking for an existing http child; with one already present the
            // count becomes 2 and getHttp still returns the first.
            target = (HttpServerType) get_store().add_element_user(HTTP);
            return target;
        }
    }

    /**
     * Unsets the "http" element
     */
    public void unsetHttp() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the first http child, index 0.
            get_store().remove_element(HTTP, 0);
        }
    }

    /**
     * Gets the "ajp13" element
     */
    public Ajp13ServerType getAjp13() {
        synchronized (monitor()) {
            check_orphaned();
            Ajp13ServerType target = null;
            // Same first-child rule as getHttp, applied to ajp13.
            target = (Ajp13ServerType) get_store().find_element_user(AJP13, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "ajp13" element
     */
    public boolean isSetAjp13() {
        synchronized (monitor()) {
            check_orphaned();
            // True for any number of ajp13 children above zero.
            return get_store().count_elements(AJP13) != 0;
        }
    }

    /**
     * Sets the "ajp13" element
     */
    public void setAjp13(Ajp13ServerType ajp13) {
        synchronized (monitor()) {
            check_orphaned();
            Ajp13ServerType target = null;
            // Find-or-append, so an existing first ajp13 child is overwritten rather than
            // duplicated.
            target = (Ajp13ServerType) get_store().find_element_user(AJP13, 0);
            if (target == null) {
                target = (Ajp13ServerType) get_store().add_element_user(AJP13);
            }
            target.set(ajp13);
        }
    }

    /**
     * Appends and returns a new empty "ajp13" element
     */
    public Ajp13ServerType addNewAjp13() {
        synchronized (monitor()) {
            check_orphaned();
            Ajp13ServerType target = null;
            // Appends unconditionally; calling it twice leaves two ajp13 children, and getAjp13
            // returns the first.
            target = (Ajp13ServerType) get_store().add_element_user(AJP13);
            return target;
        }
    }

    /**
     * Unsets the "ajp13" element
     */
    public void unsetAjp13() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the first ajp13 child.
            get_store().remove_element(AJP13, 0);
        }
    }

    /**
     * Gets the "site-url" attribute
     */
    public java.lang.String getSiteUrl() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An absent site-url gives null; unlike the thread counts, no default is consulted.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(SITEURL);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "site-url" attribute
     */
    public org.apache.xmlbeans.XmlString xgetSiteUrl() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Returns the stored node or null, with no default fallback.
            target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(SITEURL);
            return target;
        }
    }

    /**
     * True if has "site-url" attribute
     */
    public boolean isSetSiteUrl() {
        synchronized (monitor()) {
            check_orphaned();
            // Tests presence of the stored attribute only.
            return get_store().find_attribute_user(SITEURL) != null;
        }
    }

    /**
     * Sets the "site-url" attribute
     */
    public void setSiteUrl(java.lang.String siteUrl) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create keeps a single site-url attribute on the element.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(SITEURL);
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(SITEURL);
            }
            target.setStringValue(siteUrl);
        }
    }

    /**
     * Sets (as xml) the "site-url" attribute
     */
    public void xsetSiteUrl(org.apache.xmlbeans.XmlString siteUrl) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(SITEURL);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlString) get_store().add_attribute_user(SITEURL);
            }
            // set replaces the attribute's value with that of the given XmlString.
            target.set(siteUrl);
        }
    }

    /**
     * Unsets the "site-url" attribute
     */
    public void unsetSiteUrl() {
        synchronized (monitor()) {
            check_orphaned();
            // Afterwards getSiteUrl returns null and isSetSiteUrl returns false.
            get_store().remove_attribute(SITEURL);
        }
    }

    /**
     * Gets the "context" attribute
     */
    public java.lang.String getContext() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An absent context gives null, with no default lookup.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(CONTEXT);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "context" attribute
     */
    public org.apache.xmlbeans.XmlString xgetContext() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(CONTEXT);
            return target;
        }
    }

    /**
     * True if has "context" attribute
     */
    public boolean isSetContext() {
        synchronized (monitor()) {
            check_orphaned();
            // Tests presence only; an empty context value still counts as set.
            return get_store().find_attribute_user(CONTEXT) != null;
        }
    }

    /**
     * Sets the "context" attribute
     */
    public void setContext(java.lang.String context) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Created on first use; later calls overwrite the same attribute.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(CONTEXT);
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(CONTEXT);
            }
            target.setStringValue(context);
        }
    }

    /**
     * Sets (as xml) the "context" attribute
     */
    public void xsetContext(org.apache.xmlbeans.XmlString context) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(CONTEXT);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlString) get_store().add_attribute_user(CONTEXT);
            }
            target.set(context);
        }
    }

    /**
     * Unsets the "context" attribute
     */
    public void unsetContext() {
        synchronized (monitor()) {
            check_orphaned();
            // Afterwards getContext returns null and isSetContext returns false.
            get_store().remove_attribute(CONTEXT);
        }
    }

    /**
     * Gets the "min-threads" attribute
     */
    public java.math.BigInteger getMinThreads() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An explicit min-threads attribute in the element takes priority.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(MINTHREADS);
            if (target == null) {
                // When it is absent, the schema default for min-threads is used instead, so
                // getMinThreads can return a number while isSetMinThreads is false.
                target = (org.apache.xmlbeans.SimpleValue) get_default_attribute_value(MINTHREADS);
            }
            // Null only when the attribute is missing and the schema also gives no default.
            if (target == null) {
                return null;
            }
            // BigInteger covers the full range of the non-negative XML integer type, which has no
            // upper bound and may exceed long.
            return target.getBigIntegerValue();
        }
    }

    /**
     * Gets (as xml) the "min-threads" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetMinThreads() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MINTHREADS);
            if (target == null) {
                // With nothing stored, the default value object is returned, so a non-null result
                // does not imply that isSetMinThreads is true.
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_default_attribute_value(MINTHREADS);
            }
            return target;
        }
    }

    /**
     * True if has "min-threads" attribute
     */
    public boolean isSetMinThreads() {
        synchronized (monitor()) {
            check_orphaned();
            // Ignores schema defaults: true only when the attribute is actually written in the
            // element.
            return get_store().find_attribute_user(MINTHREADS) != null;
        }
    }

    /**
     * Sets the "min-threads" attribute
     */
    public void setMinThreads(java.math.BigInteger minThreads) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Find-or-create keeps a single min-threads attribute, which then holds the given
            // number.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(MINTHREADS);
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(MINTHREADS);
            }
            target.setBigIntegerValue(minThreads);
        }
    }

    /**
     * Sets (as xml) the "min-threads" attribute
     */
    public void xsetMinThreads(org.apache.xmlbeans.XmlNonNegativeInteger minThreads) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MINTHREADS);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().add_attribute_user(MINTHREADS);
            }
            target.set(minThreads);
        }
    }

    /**
     * Unsets the "min-threads" attribute
     */
    public void unsetMinThreads() {
        synchronized (monitor()) {
            check_orphaned();
            // After removal the getters report the schema default again, or null if there is none.
            get_store().remove_attribute(MINTHREADS);
        }
    }

    /**
     * Gets the "max-threads" attribute
     */
    public java.math.BigInteger getMaxThreads() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(MAXTHREADS);
            if (target == null) {
                // Same fallback as getMinThreads: an absent max-threads reads as the schema
                // default when one exists.
                target = (org.apache.xmlbeans.SimpleValue) get_default_attribute_value(MAXTHREADS);
            }
            // Null only when both the attribute and the schema default are missing.
            if (target == null) {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }

    /**
     * Gets (as xml) the "max-threads" attribute
     */
    public org.apache.xmlbeans.XmlNonNegativeInteger xgetMaxThreads() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MAXTHREADS);
            if (target == null) {
                // The default value object comes back when nothing is stored, so a non-null result
                // does not mean the attribute is set.
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_default_attribute_value(MAXTHREADS);
            }
            return target;
        }
    }

    /**
     * True if has "max-threads" attribute
     */
    public boolean isSetMaxThreads() {
        synchronized (monitor()) {
            check_orphaned();
            // True only for an explicitly written max-threads attribute, regardless of any
            // default.
            return get_store().find_attribute_user(MAXTHREADS) != null;
        }
    }

    /**
     * Sets the "max-threads" attribute
     */
    public void setMaxThreads(java.math.BigInteger maxThreads) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(MAXTHREADS);
            if (target == null) {
                // Creates the attribute when missing; otherwise the existing value is overwritten.
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(MAXTHREADS);
            }
            target.setBigIntegerValue(maxThreads);
        }
    }

    /**
     * Sets (as xml) the "max-threads" attribute
     */
    public void xsetMaxThreads(org.apache.xmlbeans.XmlNonNegativeInteger maxThreads) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.XmlNonNegativeInteger target = null;
            target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().find_attribute_user(MAXTHREADS);
            if (target == null) {
                target = (org.apache.xmlbeans.XmlNonNegativeInteger) get_store().add_attribute_user(MAXTHREADS);
            }
            target.set(maxThreads);
        }
    }

    /**
     * Unsets the "max-threads" attribute
     */
    public void unsetMaxThreads() {
        synchronized (monitor()) {
            check_orphaned();
            // After removal getMaxThreads falls back to the schema default, if there is one.
            get_store().remove_attribute(MAXTHREADS);
        }
    }
}
