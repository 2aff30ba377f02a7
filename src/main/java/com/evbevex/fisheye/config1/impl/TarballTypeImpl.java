/*
 * Binds a tarball configuration element to typed accessors: a repeated exclude child element, a
 * boolean enabled attribute and an optional non-negative integer maxFileCount attribute. All
 * accessors lock the shared store monitor, check that the value is still attached, and then find,
 * create or remove the named child or attribute in the store. Plain getters convert the stored
 * value to a Java type, while the x-prefixed variants return the live XML value object itself.
 * Setters find the attribute or create it on first use, so repeated calls update a single
 * attribute. The nested ExcludeImpl represents each exclude entry, with optional dir and tree
 * string attributes handled the same way.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.TarballType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlNonNegativeInteger;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class TarballTypeImpl extends XmlComplexContentImpl implements TarballType {
    public TarballTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Exclude is a child element in the configuration namespace, while enabled and maxFileCount
     * are attributes with no namespace; the store distinguishes them by these QNames.
     */
    private static final QName EXCLUDE_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "exclude");
    private static final QName ENABLED_QNAME = new QName("", "enabled");
    private static final QName MAXFILECOUNT_QNAME = new QName("", "maxFileCount");

    /**
     * Returns every exclude child in a new typed array, which is empty when none are present.
     */
    public Exclude[] getExcludeArray() {
        synchronized (monitor()) {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(EXCLUDE_QNAME, targetList);
            Exclude[] result = new Exclude[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Index i counts only exclude children; a missing child surfaces as IndexOutOfBoundsException,
     * never null.
     */
    public Exclude getExcludeArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            Exclude target = null;
            target = (Exclude) get_store().find_element_user(EXCLUDE_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfExcludeArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(EXCLUDE_QNAME);
        }
    }

    public void setExcludeArray(Exclude[] excludeArray) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(excludeArray, EXCLUDE_QNAME);
        }
    }

    /**
     * Overwrites the content of an existing exclude child; to append one, use addNewExclude and
     * fill in the returned object.
     */
    public void setExcludeArray(int i, Exclude exclude) {
        synchronized (monitor()) {
            check_orphaned();
            Exclude target = null;
            target = (Exclude) get_store().find_element_user(EXCLUDE_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(exclude);
        }
    }

    /**
     * Later exclude children shift up by one; the returned ExcludeImpl is empty until its dir or
     * tree is set.
     */
    public Exclude insertNewExclude(int i) {
        synchronized (monitor()) {
            check_orphaned();
            Exclude target = null;
            target = (Exclude) get_store().insert_element_user(EXCLUDE_QNAME, i);
            return target;
        }
    }

    public Exclude addNewExclude() {
        synchronized (monitor()) {
            check_orphaned();
            Exclude target = null;
            target = (Exclude) get_store().add_element_user(EXCLUDE_QNAME);
            return target;
        }
    }

    /**
     * Removing shifts later exclude entries down, so indexes taken earlier may point to different
     * entries afterwards.
     */
    public void removeExclude(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(EXCLUDE_QNAME, i);
        }
    }

    /**
     * An absent attribute reads as false, the same as an explicit false; callers that need to tell
     * the two apart must use xgetEnabled, which returns null in that case.
     */
    public boolean getEnabled() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ENABLED_QNAME);
            if (target == null) {
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Unlike xgetMaxFileCount, this does not fall back to a schema default, so it returns null
     * when the attribute is absent.
     */
    public XmlBoolean xgetEnabled() {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(ENABLED_QNAME);
            return target;
        }
    }

    /**
     * Find-or-create keeps exactly one enabled attribute: the first call adds it, and later calls
     * reuse it.
     */
    public void setEnabled(boolean enabled) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(ENABLED_QNAME);
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(ENABLED_QNAME);
            }
            target.setBooleanValue(enabled);
        }
    }

    /**
     * Copies the given XmlBoolean's value into this element's own attribute object rather than
     * attaching the argument itself.
     */
    public void xsetEnabled(XmlBoolean enabled) {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_attribute_user(ENABLED_QNAME);
            if (target == null) {
                target = (XmlBoolean) get_store().add_attribute_user(ENABLED_QNAME);
            }
            target.set(enabled);
        }
    }

    /**
     * Resolves in three steps: the explicit attribute if present, else the schema-declared
     * default, else null.
     */
    public BigInteger getMaxFileCount() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(MAXFILECOUNT_QNAME);
            if (target == null) {
                target = (SimpleValue) get_default_attribute_value(MAXFILECOUNT_QNAME);
            }
            // Reached only when the attribute is absent and the schema supplies no default, so
            // null means there is no limit value at all.
            if (target == null) {
                return null;
            }
            return target.getBigIntegerValue();
        }
    }

    /**
     * Same fallback as getMaxFileCount, but it returns the XmlNonNegativeInteger object instead of
     * converting it to a BigInteger.
     */
    public XmlNonNegativeInteger xgetMaxFileCount() {
        synchronized (monitor()) {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            target = (XmlNonNegativeInteger) get_store().find_attribute_user(MAXFILECOUNT_QNAME);
            if (target == null) {
                target = (XmlNonNegativeInteger) get_default_attribute_value(MAXFILECOUNT_QNAME);
            }
            return target;
        }
    }

    /**
     * Checks only for an explicit attribute, so it is false even when getMaxFileCount returns a
     * schema default.
     */
    public boolean isSetMaxFileCount() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().find_attribute_user(MAXFILECOUNT_QNAME) != null;
        }
    }

    /**
     * Creates the attribute on first use, after which isSetMaxFileCount reports true.
     */
    public void setMaxFileCount(BigInteger maxFileCount) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_attribute_user(MAXFILECOUNT_QNAME);
            if (target == null) {
                target = (SimpleValue) get_store().add_attribute_user(MAXFILECOUNT_QNAME);
            }
            target.setBigIntegerValue(maxFileCount);
        }
    }

    public void xsetMaxFileCount(XmlNonNegativeInteger maxFileCount) {
        synchronized (monitor()) {
            check_orphaned();
            XmlNonNegativeInteger target = null;
            target = (XmlNonNegativeInteger) get_store().find_attribute_user(MAXFILECOUNT_QNAME);
            if (target == null) {
                target = (XmlNonNegativeInteger) get_store().add_attribute_user(MAXFILECOUNT_QNAME);
            }
            target.set(maxFileCount);
        }
    }

    /**
     * After removal, getMaxFileCount and xgetMaxFileCount fall back to the schema default, if one
     * is declared.
     */
    public void unsetMaxFileCount() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_attribute(MAXFILECOUNT_QNAME);
        }
    }

    /**
     * One exclude entry; it shares the enclosing document's store and monitor, so the same locking
     * and detachment rules apply.
     */
    public static class ExcludeImpl extends XmlComplexContentImpl implements Exclude {
        public ExcludeImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Both are attributes with no namespace on the exclude element.
         */
        private static final QName DIR_QNAME = new QName("", "dir");
        private static final QName TREE_QNAME = new QName("", "tree");

        /**
         * Returns null when dir is absent; no default is consulted, unlike maxFileCount in the
         * enclosing class.
         */
        public String getDir() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(DIR_QNAME);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        public XmlString xgetDir() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(DIR_QNAME);
                return target;
            }
        }

        /**
         * True only when the dir attribute is explicitly present on this exclude entry.
         */
        public boolean isSetDir() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(DIR_QNAME) != null;
            }
        }

        /**
         * Adds the dir attribute on first use, so a later isSetDir returns true.
         */
        public void setDir(String dir) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(DIR_QNAME);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(DIR_QNAME);
                }
                target.setStringValue(dir);
            }
        }

        public void xsetDir(XmlString dir) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(DIR_QNAME);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(DIR_QNAME);
                }
                target.set(dir);
            }
        }

        /**
         * Removes the attribute entirely, after which getDir and xgetDir return null.
         */
        public void unsetDir() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(DIR_QNAME);
            }
        }

        /**
         * The tree accessors mirror the dir accessors exactly, differing only in TREE_QNAME.
         */
        public String getTree() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(TREE_QNAME);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        public XmlString xgetTree() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(TREE_QNAME);
                return target;
            }
        }

        public boolean isSetTree() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(TREE_QNAME) != null;
            }
        }

        /**
         * Finds or creates the tree attribute and then stores the string in it.
         */
        public void setTree(String tree) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(TREE_QNAME);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(TREE_QNAME);
                }
                target.setStringValue(tree);
            }
        }

        public void xsetTree(XmlString tree) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(TREE_QNAME);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(TREE_QNAME);
                }
                target.set(tree);
            }
        }

        /**
         * After removal, isSetTree is false and getTree returns null.
         */
        public void unsetTree() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(TREE_QNAME);
            }
        }
    }
}
