/*
 * Holds an application identity as three child elements in the config-1 namespace: a string id and
 * two binary keys, publicKey and privateKey. The string accessors go through getStringValue and
 * setStringValue. The key accessors go through getByteArrayValue and setByteArrayValue, which
 * convert to and from the base64Binary text kept in the document. Each property has plain and
 * typed getters and setters, and an absent child reads as null. All calls lock the document
 * monitor and check that the object is still attached.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.CurrentApplicationType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBase64Binary;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML currentApplicationType.
 *
 * This is a complex type.
 */
public class CurrentApplicationTypeImpl extends XmlComplexContentImpl implements CurrentApplicationType
{
    public CurrentApplicationTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    private static final QName ID$0 = new QName("http://www.evbevex.com/fisheye/config-1", "id");
    /**
     * Both key elements are typed as base64Binary, so their stored text is the encoded form of the
     * bytes.
     */
    private static final QName PUBLICKEY$2 = new QName("http://www.evbevex.com/fisheye/config-1", "publicKey");
    private static final QName PRIVATEKEY$4 = new QName("http://www.evbevex.com/fisheye/config-1", "privateKey");

    /**
     * Gets the "id" element
     */
    public String getId()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(ID$0, 0);
            if (target == null)
            {
                // A missing id returns null; the getter never adds the element.
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "id" element
     */
    public XmlString xgetId()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(ID$0, 0);
            return target;
        }
    }

    /**
     * Sets the "id" element
     */
    public void setId(String id)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(ID$0, 0);
            if (target == null)
            {
                // Appends id only when it is missing, so repeated sets keep a single id child.
                target = (SimpleValue) get_store().add_element_user(ID$0);
            }
            target.setStringValue(id);
        }
    }

    /**
     * Sets (as xml) the "id" element
     */
    public void xsetId(XmlString id)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(ID$0, 0);
            if (target == null)
            {
                target = (XmlString) get_store().add_element_user(ID$0);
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
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(PUBLICKEY$2, 0);
            if (target == null)
            {
                return null;
            }
            // Decodes the element's base64 text into a byte array; returns null when the element
            // is absent, so callers must check before using the result.
            return target.getByteArrayValue();
        }
    }

    /**
     * Gets (as xml) the "publicKey" element
     */
    public XmlBase64Binary xgetPublicKey()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBase64Binary target = null;
            // Gives access to the typed node without decoding its content; null when the element
            // is absent.
            target = (XmlBase64Binary) get_store().find_element_user(PUBLICKEY$2, 0);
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
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(PUBLICKEY$2, 0);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_element_user(PUBLICKEY$2);
            }
            // Encodes the bytes into the element's text; for example, three bytes become four
            // base64 characters.
            target.setByteArrayValue(publicKey);
        }
    }

    /**
     * Sets (as xml) the "publicKey" element
     */
    public void xsetPublicKey(XmlBase64Binary publicKey)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBase64Binary target = null;
            target = (XmlBase64Binary) get_store().find_element_user(PUBLICKEY$2, 0);
            if (target == null)
            {
                target = (XmlBase64Binary) get_store().add_element_user(PUBLICKEY$2);
            }
            // Sets the found or newly added node to a copy of the argument's value.
            target.set(publicKey);
        }
    }

    /**
     * Gets the "privateKey" element
     */
    public byte[] getPrivateKey()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(PRIVATEKEY$4, 0);
            if (target == null)
            {
                return null;
            }
            // Decodes like getPublicKey does, and returns null when privateKey is absent.
            return target.getByteArrayValue();
        }
    }

    /**
     * Gets (as xml) the "privateKey" element
     */
    public XmlBase64Binary xgetPrivateKey()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBase64Binary target = null;
            target = (XmlBase64Binary) get_store().find_element_user(PRIVATEKEY$4, 0);
            return target;
        }
    }

    /**
     * Sets the "privateKey" element
     */
    public void setPrivateKey(byte[] privateKey)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(PRIVATEKEY$4, 0);
            if (target == null)
            {
                // Added on the first write only; a later call replaces the stored bytes instead of
                // adding a second privateKey.
                target = (SimpleValue) get_store().add_element_user(PRIVATEKEY$4);
            }
            target.setByteArrayValue(privateKey);
        }
    }

    /**
     * Sets (as xml) the "privateKey" element
     */
    public void xsetPrivateKey(XmlBase64Binary privateKey)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlBase64Binary target = null;
            target = (XmlBase64Binary) get_store().find_element_user(PRIVATEKEY$4, 0);
            if (target == null)
            {
                target = (XmlBase64Binary) get_store().add_element_user(PRIVATEKEY$4);
            }
            // Sets the node to a copy of the argument's value; the argument itself is not
            // inserted.
            target.set(privateKey);
        }
    }
}
