/*
 * Maps a CVS repository node onto its XMLBeans store: an optional updater child element plus dir
 * and charset attributes, on top of what RepositorySystemTypeImpl provides. Each method locks the
 * document monitor, checks the node is still attached, and then finds, adds or removes the item by
 * qualified name. Getters return null for anything absent, and setters create the item on first
 * use. The updater child is itself a typed node that callers either replace through setUpdater or
 * fill in after addNewUpdater.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.CvsRepType;
import com.evbevex.fisheye.config1.CvsUpdaterType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;

public class CvsRepTypeImpl extends RepositorySystemTypeImpl implements CvsRepType {

    public CvsRepTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * updater is a namespace-qualified child element; dir and charset are unqualified attributes.
     */
    private static final QName UPDATER = new QName("http://www.evbevex.com/fisheye/config-1", "updater");
    private static final QName DIR = new QName("", "dir");
    private static final QName CHARSET = new QName("", "charset");

    /**
     * Gets the "updater" element
     */
    public CvsUpdaterType getUpdater() {
        synchronized (monitor()) {
            check_orphaned();
            
CvsUpdaterType target = null;
            // Returns the first updater element as the node held in the document, or null when
            // there is none.
            target = (CvsUpdaterType)get_store().find_element_user(UPDATER, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "updater" element
     */
    public boolean isSetUpdater() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts updater children, so this is true whenever at least one exists.
            return get_store().count_elements(UPDATER) != 0;
        }
    }

    /**
     * Sets the "updater" element
     */
    public void setUpdater(CvsUpdaterType updater) {
        synchronized (monitor()) {
            check_orphaned();
            
CvsUpdaterType target = null;
            // Works on index 0: the first updater is reused if present, otherwise one is appended,
            // and the given updater's content is then written into it.
            target = (CvsUpdaterType)get_store().find_element_user(UPDATER, 0);
            if (target == null) {
                target = (CvsUpdaterType)get_store().add_element_user(UPDATER);
            }
            target.set(updater);
        }
    }

    /**
     * Appends and returns a new empty "updater" element
     */
    public CvsUpdaterType addNewUpdater() {
        synchronized (monitor()) {
            check_orphaned();
            
CvsUpdaterType target = null;
            // Unlike setUpdater this always appends, so with an updater already present a second
            // one is added, while getUpdater, setUpdater and unsetUpdater keep acting on the
            // first.
            target = (CvsUpdaterType)get_store().add_element_user(UPDATER);
            return target;
        }
    }

    /**
     * Unsets the "updater" element
     */
    public void unsetUpdater() {
        synchronized (monitor()) {
            check_orphaned();
            // Removes only the first updater element.
            get_store().remove_element(UPDATER, 0);
        }
    }

    /**
     * Gets the "dir" attribute
     */
    public String getDir() {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            // dir has no isSet or unset method in this class; an absent attribute reads as null.
            target = (SimpleValue)get_store().find_attribute_user(DIR);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "dir" attribute
     */
    public XmlString xgetDir() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(DIR);
            return target;
        }
    }

    /**
     * Sets the "dir" attribute
     */
    public void setDir(String dir) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(DIR);
            if (target == null) {
                target = (SimpleValue)get_store().add_attribute_user(DIR);
            }
            target.setStringValue(dir);
        }
    }

    /**
     * Sets (as xml) the "dir" attribute
     */
    public void xsetDir(XmlString dir) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(DIR);
            if (target == null) {
                target = (XmlString)get_store().add_attribute_user(DIR);
            }
            target.set(dir);
        }
    }

    /**
     * Gets the "charset" attribute
     */
    public String getCharset() {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(CHARSET);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "charset" attribute
     */
    public XmlString xgetCharset() {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(CHARSET);
            return target;
        }
    }

    /**
     * True if has "charset" attribute
     */
    public boolean isSetCharset() {
        synchronized (monitor()) {
            check_orphaned();
            // Tests only that the attribute is present, so an empty charset value still counts as
            // set, and a null from getCharset means the attribute is missing.
            return get_store().find_attribute_user(CHARSET) != null;
        }
    }

    /**
     * Sets the "charset" attribute
     */
    public void setCharset(String charset) {
        synchronized (monitor()) {
            check_orphaned();
            
SimpleValue target = null;
            target = (SimpleValue)get_store().find_attribute_user(CHARSET);
            if (target == null) {
                target = (SimpleValue)get_store().add_attribute_user(CHARSET);
            }
            target.setStringValue(charset);
        }
    }

    /**
     * Sets (as xml) the "charset" attribute
     */
    public void xsetCharset(XmlString charset) {
        synchronized (monitor()) {
            check_orphaned();
            
XmlString target = null;
            target = (XmlString)get_store().find_attribute_user(CHARSET);
            if (target == null) {
                target = (XmlString)get_store().add_attribute_user(CHARSET);
            }
            target.set(charset);
        }
    }

    /**
     * Unsets the "charset" attribute
     */
    public void unsetCharset() {
        synchronized (monitor()) {
            check_orphaned();
            // After removal getCharset returns null and isSetCharset returns false.
            get_store().remove_attribute(CHARSET);
        }
    }
}
