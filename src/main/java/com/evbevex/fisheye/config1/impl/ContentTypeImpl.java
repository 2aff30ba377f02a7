/*
 * Reads and writes two optional string children, support-message and front-page-message, of a
 * complex XML element through the XmlBeans store. Each child has the same set of accessors: a
 * plain getter that returns the text or null, a typed getter that returns the XmlString node, a
 * presence test, plain and typed setters that reuse the first existing child or append one, and an
 * unset that removes the first child. Every call holds the document monitor and checks that the
 * object is still attached, so the find-then-add step in the setters cannot interleave with
 * another thread on the same document.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.ContentType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML contentType.
 *
 * This is a complex type.
 */
public class ContentTypeImpl extends XmlComplexContentImpl implements ContentType
{
    public ContentTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Both names are in the config-1 namespace; lookups match on namespace and local name
     * together.
     */
    private static final QName SUPPORTMESSAGE$0 = new QName("http://www.evbevex.com/fisheye/config-1", "support-message");
    private static final QName FRONTPAGEMESSAGE$2 = new QName("http://www.evbevex.com/fisheye/config-1", "front-page-message");

    /**
     * Gets the "support-message" element
     */
    public String getSupportMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Index 0 picks the first matching child, so the getters and setters ignore any later
            // duplicates.
            target = (SimpleValue) get_store().find_element_user(SUPPORTMESSAGE$0, 0);
            if (target == null)
            {
                return null;
            }
            // Returns the element's text; the getter never creates the element.
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "support-message" element
     */
    public XmlString xgetSupportMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            // Returns the node held in the store, or null when it is absent, so changes made
            // through it alter the document directly.
            target = (XmlString) get_store().find_element_user(SUPPORTMESSAGE$0, 0);
            return target;
        }
    }

    /**
     * True if has "support-message" element
     */
    public boolean isSetSupportMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts every support-message child, so this is true once at least one exists,
            // whatever its text.
            return get_store().count_elements(SUPPORTMESSAGE$0) != 0;
        }
    }

    /**
     * Sets the "support-message" element
     */
    public void setSupportMessage(String supportMessage)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Reusing the first child means repeated calls overwrite instead of appending: setting
            // "a" and then "b" leaves one element that holds "b".
            target = (SimpleValue) get_store().find_element_user(SUPPORTMESSAGE$0, 0);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_element_user(SUPPORTMESSAGE$0);
            }
            target.setStringValue(supportMessage);
        }
    }

    /**
     * Sets (as xml) the "support-message" element
     */
    public void xsetSupportMessage(XmlString supportMessage)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(SUPPORTMESSAGE$0, 0);
            if (target == null)
            {
                target = (XmlString) get_store().add_element_user(SUPPORTMESSAGE$0);
            }
            // Sets the located or newly added node to a copy of the argument's value; the argument
            // itself is not inserted.
            target.set(supportMessage);
        }
    }

    /**
     * Unsets the "support-message" element
     */
    public void unsetSupportMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first matching child; if duplicates exist, isSetSupportMessage can
            // still return true afterwards.
            get_store().remove_element(SUPPORTMESSAGE$0, 0);
        }
    }

    /**
     * Gets the "front-page-message" element
     */
    public String getFrontPageMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Same lookup as for support-message but keyed by FRONTPAGEMESSAGE$2; null means the
            // child is absent.
            target = (SimpleValue) get_store().find_element_user(FRONTPAGEMESSAGE$2, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "front-page-message" element
     */
    public XmlString xgetFrontPageMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(FRONTPAGEMESSAGE$2, 0);
            return target;
        }
    }

    /**
     * True if has "front-page-message" element
     */
    public boolean isSetFrontPageMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True when at least one front-page-message child exists, even if its text is empty.
            return get_store().count_elements(FRONTPAGEMESSAGE$2) != 0;
        }
    }

    /**
     * Sets the "front-page-message" element
     */
    public void setFrontPageMessage(String frontPageMessage)
    {
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            // Adds the element only when none exists, so repeated sets keep a single
            // front-page-message child.
            target = (SimpleValue) get_store().find_element_user(FRONTPAGEMESSAGE$2, 0);
            if (target == null)
            {
                target = (SimpleValue) get_store().add_element_user(FRONTPAGEMESSAGE$2);
            }
            target.setStringValue(frontPageMessage);
        }
    }

    /**
     * Sets (as xml) the "front-page-message" element
     */
    public void xsetFrontPageMessage(XmlString frontPageMessage)
    {
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(FRONTPAGEMESSAGE$2, 0);
            if (target == null)
            {
                target = (XmlString) get_store().add_element_user(FRONTPAGEMESSAGE$2);
            }
            target.set(frontPageMessage);
        }
    }

    /**
     * Unsets the "front-page-message" element
     */
    public void unsetFrontPageMessage()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first front-page-message child only.
            get_store().remove_element(FRONTPAGEMESSAGE$2, 0);
        }
    }
}
