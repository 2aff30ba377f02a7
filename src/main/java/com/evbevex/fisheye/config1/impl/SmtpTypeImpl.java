/*
 * Maps six unqualified attributes of an XMLBeans-backed element to typed accessors: host, from,
 * username and password as strings, port as a non-negative integer and debug as a boolean. Every
 * property follows one pattern. Under the store's monitor lock, check_orphaned rejects a detached
 * object, and the attribute is then looked up by its static QName. Plain getters convert the
 * SimpleValue, x-getters return the schema-typed value, and setters add the attribute on first
 * write. Port, username, password and debug also have isSet and unset methods that test for and
 * remove the attribute.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.SmtpType;

import java.math.BigInteger;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlNonNegativeInteger;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class SmtpTypeImpl extends XmlComplexContentImpl implements SmtpType
{
    public SmtpTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * All names use an empty namespace URI, so they match only unqualified attributes. Every
     * accessor below reuses these constants rather than building a name per call.
     */
    private static final QName HOST = new QName("", "host");
    private static final QName PORT = new QName("", "port");
    private static final QName FROM = new QName("", "from");
    private static final QName USERNAME = new QName("", "username");
    private static final QName PASSWORD = new QName("", "password");
    private static final QName DEBUG = new QName("", "debug");

    public String getHost() {
        // monitor() supplies the lock the XMLBeans store uses, so the lookup and the conversion
        // run as one step with respect to other accessors on the same store.
        synchronized (monitor())
        {
            // check_orphaned throws if this object has been detached from its document, before any
            // store access takes place.
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(HOST);
            if (target == null)
            {
                // With no host attribute the method returns null; no default host is supplied, so
                // callers must handle the unset case.
                return null;
            }
            return target.getStringValue();
        }
    }

    public XmlString xgetHost() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(HOST);
            // Returns null when the attribute is absent; otherwise it returns the schema-typed
            // value rather than a converted String.
            return target;
        }
    }

    public void setHost(String host) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(HOST);
            if (target == null)
            {
                // An absent attribute is created before the value is written, so the first setHost
                // both adds and fills it. Later calls overwrite the existing attribute in place.
                target = (SimpleValue) get_store().add_attribute_user(HOST);
            }
            target.setStringValue(host);
        }
    }

    public void xsetHost(XmlString host) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(HOST);
            if (target == null)
            {
                target = (XmlString) get_store().add_attribute_user(HOST);
            }
            target.set(host);
        }
    }

    public BigInteger getPort() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(PORT);
            if (target == null)
            {
                // An absent port returns null rather than a default number. Use isSetPort to test
                // presence without converting the text.
                return null;
            }
            // getBigIntegerValue converts the lexical text; for example, port="2525" yields
            // BigInteger 2525. No upper bound is imposed here.
            return target.getBigIntegerValue();
        }
    }

    public XmlNonNegativeInteger xgetPort() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            target = (XmlNonNegativeInteger) get_store().find_attribute_user(PORT);
            return target;
        }
    }

    /**
     * Tests presence only and never converts the value, so it returns true even if the attribute
     * holds empty or unparsable text.
     */
    public boolean isSetPort() {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(PORT) != null;
        }
    }

    public void setPort(BigInteger port) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(PORT);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_attribute_user(PORT);
            }
            // Example: on an element without port, setPort(BigInteger.valueOf(25)) adds the
            // attribute and writes 25. isSetPort then returns true and getPort returns 25.
            target.setBigIntegerValue(port);
        }
    }

    public void xsetPort(XmlNonNegativeInteger port) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            target = (XmlNonNegativeInteger) get_store().find_attribute_user(PORT);
            if (target == null)
            {
                // The cast assumes the store's port value is typed as a non-negative integer, as
                // in xgetPort. This method shares the find-or-add step with setPort.
                target = (XmlNonNegativeInteger) get_store().add_attribute_user(PORT);
            }
            target.set(port);
        }
    }

    public void unsetPort() {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the attribute entirely. Afterwards getPort and xgetPort return null and
            // isSetPort returns false, a state setPort cannot reach.
            get_store().remove_attribute(PORT);
        }
    }

    public String getFrom() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(FROM);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    public XmlString xgetFrom() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(FROM);
            return target;
        }
    }

    public void setFrom(String from) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(FROM);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_attribute_user(FROM);
            }
            // Writes the string as the attribute text. The host, from, username and password
            // setters all follow this same find-or-add sequence.
            target.setStringValue(from);
        }
    }

    public void xsetFrom(XmlString from) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(FROM);
            if (target == null)
            {
                target = (XmlString) get_store().add_attribute_user(FROM);
            }
            target.set(from);
        }
    }

    public String getUsername() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(USERNAME);
            if (target == null)
            {
                // Null here means the attribute is missing. isSetUsername reports that case
                // without reading the text.
                return null;
            }
            return target.getStringValue();
        }
    }

    public XmlString xgetUsername() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(USERNAME);
            return target;
        }
    }

    public boolean isSetUsername() {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(USERNAME) != null;
        }
    }

    public void setUsername(String username) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(USERNAME);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_attribute_user(USERNAME);
            }
            target.setStringValue(username);
        }
    }

    public void xsetUsername(XmlString username) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(USERNAME);
            if (target == null)
            {
                target = (XmlString) get_store().add_attribute_user(USERNAME);
            }
            target.set(username);
        }
    }

    public void unsetUsername() {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, a later setUsername recreates the attribute through
            // add_attribute_user.
            get_store().remove_attribute(USERNAME);
        }
    }

    public String getPassword() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(PASSWORD);
            if (target == null)
            {
                return null;
            }
            // Returns the stored text exactly as it is held in the attribute; this class applies
            // no transformation.
            return target.getStringValue();
        }
    }

    public XmlString xgetPassword() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(PASSWORD);
            return target;
        }
    }

    public boolean isSetPassword() {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(PASSWORD) != null;
        }
    }

    public void setPassword(String password) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(PASSWORD);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_attribute_user(PASSWORD);
            }
            target.setStringValue(password);
        }
    }

    public void xsetPassword(XmlString password) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_attribute_user(PASSWORD);
            if (target == null)
            {
                target = (XmlString) get_store().add_attribute_user(PASSWORD);
            }
            // As with the other x-setters, the XmlString argument supplies the value written into
            // the password attribute, whether that attribute was just found or newly added.
            target.set(password);
        }
    }

    public void unsetPassword() {
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_attribute(PASSWORD);
        }
    }

    public boolean getDebug() {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(DEBUG);
            if (target == null)
            {
                // An absent debug attribute reads as false, the same as debug="false". isSetDebug,
                // or a null from xgetDebug, tells the two cases apart.
                return false;
            }
            return target.getBooleanValue();
        }
    }

    public XmlBoolean xgetDebug() {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(DEBUG);
            return target;
        }
    }

    public boolean isSetDebug() {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().find_attribute_user(DEBUG) != null;
        }
    }

    public void setDebug(boolean debug) {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(DEBUG);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_attribute_user(DEBUG);
            }
            // Writing false still adds the attribute. After setDebug(false), isSetDebug returns
            // true even though getDebug returns the same value as in the unset case.
            target.setBooleanValue(debug);
        }
    }

    public void xsetDebug(XmlBoolean debug) {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(DEBUG);
            if (target == null)
            {
                target = (XmlBoolean) get_store().add_attribute_user(DEBUG);
            }
            target.set(debug);
        }
    }

    public void unsetDebug() {
        synchronized (monitor())
        {
            check_orphaned();
            // Clearing debug restores the unset state, in which getDebug falls back to false.
            get_store().remove_attribute(DEBUG);
        }
    }
}
