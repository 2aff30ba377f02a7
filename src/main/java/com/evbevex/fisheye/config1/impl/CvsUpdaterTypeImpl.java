/*
 * Maps a CVS updater node and its nested historyfile node onto the XMLBeans store. The outer class
 * handles one namespace-qualified historyfile child element, and the nested HistoryfileImpl
 * handles that child's file, fullScanPeriod and stripPrefix attributes, all unqualified. The
 * attributes are reached through the node that getHistoryfile or addNewHistoryfile returns, and
 * setters on that node write into the same document. Every method takes the document monitor and
 * checks that the node is still attached before touching the store; missing items read as null.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.CvsUpdaterType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class CvsUpdaterTypeImpl extends XmlComplexContentImpl implements CvsUpdaterType {

    public CvsUpdaterTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * An XML historyfile element.
     *
     * This is a complex type.
     */
    public static class HistoryfileImpl extends XmlComplexContentImpl implements CvsUpdaterType.Historyfile {

        public HistoryfileImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * These attribute names use the empty namespace, while HISTORYFILE further down is
         * qualified with config-1.
         */
        private static final QName FILE = new QName("", "file");
        private static final QName FULLSCANPERIOD = new QName("", "fullScanPeriod");
        private static final QName STRIPPREFIX = new QName("", "stripPrefix");

        /**
         * Gets the "file" attribute
         */
        public String getFile() {
            // The nested node locks the monitor of the document it belongs to, the same one its
            // parent uses, so parent and child accessors do not interleave.
            synchronized (monitor()) {
                check_orphaned();
                
SimpleValue target = null;
                // A missing file attribute yields null; there is no isSet or unset for it, so
                // through this class it can be overwritten but not removed.
                target = (SimpleValue)get_store().find_attribute_user(FILE);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "file" attribute
         */
        public XmlString xgetFile() {
            synchronized (monitor()) {
                check_orphaned();
                
XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(FILE);
                return target;
            }
        }

        /**
         * Sets the "file" attribute
         */
        public void setFile(String file) {
            synchronized (monitor()) {
                check_orphaned();
                
SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FILE);
                // The attribute is added on first write and overwritten on later writes.
                if (target == null) {
                    target = (SimpleValue)get_store().add_attribute_user(FILE);
                }
                target.setStringValue(file);
            }
        }

        /**
         * Sets (as xml) the "file" attribute
         */
        public void xsetFile(XmlString file) {
            synchronized (monitor()) {
                check_orphaned();
                
XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(FILE);
                if (target == null) {
                    target = (XmlString)get_store().add_attribute_user(FILE);
                }
                target.set(file);
            }
        }

        /**
         * Gets the "fullScanPeriod" attribute
         */
        public String getFullScanPeriod() {
            synchronized (monitor()) {
                check_orphaned();
                
SimpleValue target = null;
                // The scan period is kept as text; no number or unit is parsed here.
                target = (SimpleValue)get_store().find_attribute_user(FULLSCANPERIOD);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "fullScanPeriod" attribute
         */
        public XmlString xgetFullScanPeriod() {
            synchronized (monitor()) {
                check_orphaned();
                
XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(FULLSCANPERIOD);
                return target;
            }
        }

        /**
         * Sets the "fullScanPeriod" attribute
         */
        public void setFullScanPeriod(String fullScanPeriod) {
            synchronized (monitor()) {
                check_orphaned();
                
SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FULLSCANPERIOD);
                if (target == null) {
                    target = (SimpleValue)get_store().add_attribute_user(FULLSCANPERIOD);
                }
                target.setStringValue(fullScanPeriod);
            }
        }

        /**
         * Sets (as xml) the "fullScanPeriod" attribute
         */
        public void xsetFullScanPeriod(XmlString fullScanPeriod) {
            synchronized (monitor()) {
                check_orphaned();
                
XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(FULLSCANPERIOD);
                if (target == null) {
                    target = (XmlString)get_store().add_attribute_user(FULLSCANPERIOD);
                }
                target.set(fullScanPeriod);
            }
        }

        /**
         * Gets the "stripPrefix" attribute
         */
        public String getStripPrefix() {
            synchronized (monitor()) {
                check_orphaned();
                
SimpleValue target = null;
                // Of these three attributes, only stripPrefix can be tested for presence and
                // removed.
                target = (SimpleValue)get_store().find_attribute_user(STRIPPREFIX);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "stripPrefix" attribute
         */
        public XmlString xgetStripPrefix() {
            synchronized (monitor()) {
                check_orphaned();
                
XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(STRIPPREFIX);
                return target;
            }
        }

        /**
         * True if has "stripPrefix" attribute
         */
        public boolean isSetStripPrefix() {
            synchronized (monitor()) {
                check_orphaned();
                // Checks presence only, so an empty prefix counts as set.
                return get_store().find_attribute_user(STRIPPREFIX) != null;
            }
        }

        /**
         * Sets the "stripPrefix" attribute
         */
        public void setStripPrefix(String stripPrefix) {
            synchronized (monitor()) {
                check_orphaned();
                
SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(STRIPPREFIX);
                if (target == null) {
                    target = (SimpleValue)get_store().add_attribute_user(STRIPPREFIX);
                }
                target.setStringValue(stripPrefix);
            }
        }

        /**
         * Sets (as xml) the "stripPrefix" attribute
         */
        public void xsetStripPrefix(XmlString stripPrefix) {
            synchronized (monitor()) {
                check_orphaned();
                
XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(STRIPPREFIX);
                if (target == null) {
                    target = (XmlString)get_store().add_attribute_user(STRIPPREFIX);
                }
                target.set(stripPrefix);
            }
        }

        /**
         * Unsets the "stripPrefix" attribute
         */
        public void unsetStripPrefix() {
            synchronized (monitor()) {
                check_orphaned();
                // After removal getStripPrefix returns null and isSetStripPrefix returns false.
                get_store().remove_attribute(STRIPPREFIX);
            }
        }
    }

    /**
     * A qualified element name, unlike the attribute names inside HistoryfileImpl.
     */
    private static final QName HISTORYFILE = new QName("http://www.evbevex.com/fisheye/config-1", "historyfile");

    /**
     * Gets the "historyfile" element
     */
    public CvsUpdaterType.Historyfile getHistoryfile() {
        synchronized (monitor()) {
            check_orphaned();
            
CvsUpdaterType.Historyfile target = null;
            // Returns the first historyfile as the nested node held in the document, or null if
            // there is none; edits made through it change this document.
            target = (CvsUpdaterType.Historyfile)get_store().find_element_user(HISTORYFILE, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "historyfile" element
     */
    public void setHistoryfile(CvsUpdaterType.Historyfile historyfile) {
        synchronized (monitor()) {
            check_orphaned();
            
CvsUpdaterType.Historyfile target = null;
            // The first historyfile is reused, or one is appended when none exists, and the given
            // node's content is then written into it.
            target = (CvsUpdaterType.Historyfile)get_store().find_element_user(HISTORYFILE, 0);
            if (target == null) {
                target = (CvsUpdaterType.Historyfile)get_store().add_element_user(HISTORYFILE);
            }
            target.set(historyfile);
        }
    }

    /**
     * Appends and returns a new empty "historyfile" element
     */
    public CvsUpdaterType.Historyfile addNewHistoryfile() {
        synchronized (monitor()) {
            check_orphaned();
            
CvsUpdaterType.Historyfile target = null;
            // Always appends, so a second call adds another historyfile while getHistoryfile still
            // returns the first; this class has no isSet or unset for the element.
            target = (CvsUpdaterType.Historyfile)get_store().add_element_user(HISTORYFILE);
            return target;
        }
    }
}
