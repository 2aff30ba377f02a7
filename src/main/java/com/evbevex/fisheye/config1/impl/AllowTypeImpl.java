/*
 * Models an allow list as two repeating child elements in the configuration namespace, include and
 * exclude, each kept as an ordered sequence in the XMLBeans store. The outer class gives indexed
 * access to both sequences: read or replace the whole array, read or replace one entry by
 * position, count, insert at a position, append and remove. The nested IncludeImpl holds a single
 * tree attribute. ExcludeImpl holds a pattern attribute plus a casesensitive flag that falls back
 * to the schema default when absent. All methods lock the shared document monitor and call
 * check_orphaned first, so edits to one document don't interleave and a detached object fails
 * before touching the store.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.AllowType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * This is a complex type.
 */
public class AllowTypeImpl extends XmlComplexContentImpl implements AllowType
{

    public AllowTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Unlike the attribute names in the nested classes, these element names are
     * namespace-qualified, so only children in the configuration namespace are found or created.
     */
    private static final QName INCLUDE$0 = new QName("http://www.evbevex.com/fisheye/config-1", "include");
    private static final QName EXCLUDE$2 = new QName("http://www.evbevex.com/fisheye/config-1", "exclude");


    /**
     * Gets array of all "include" elements
     */
    public Include[] getIncludeArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The store fills the list in document order, and the array is sized from it, so an
            // element with no include children yields an empty array, never null.
            List targetList = new ArrayList();
            get_store().find_all_element_users(INCLUDE$0, targetList);
            Include[] result = new Include[targetList.size()];
            // toArray fills the pre-sized array in place, keeping the runtime element type
            // Include.
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "include" element
     */
    public Include getIncludeArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Include target = null;
            // The store returns null when i is past the last include, and that is turned into
            // IndexOutOfBoundsException; for example, with two include children, index 2 throws.
            target = (Include)get_store().find_element_user(INCLUDE$0, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "include" element
     */
    public int sizeOfIncludeArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only include children are counted; exclude children are counted separately.
            return get_store().count_elements(INCLUDE$0);
        }
    }

    /**
     * Sets array of all "include" element
     */
    public void setIncludeArray(Include[] includeArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // arraySetterHelper makes the include children match the given array, adding or
            // removing elements as needed, so an empty array leaves no include elements; exclude
            // children are not affected.
            arraySetterHelper(includeArray, INCLUDE$0);
        }
    }

    /**
     * Sets ith "include" element
     */
    public void setIncludeArray(int i, Include include)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Include target = null;
            target = (Include)get_store().find_element_user(INCLUDE$0, i);
            if (target == null)
            {
                // Replacing by index cannot grow the sequence; to append, use addNewInclude or
                // insertNewInclude.
                throw new IndexOutOfBoundsException();
            }
            // set copies the given include's content into the existing element in place, so the
            // element keeps its position and any references to it stay valid.
            target.set(include);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "include" element
     */
    public Include insertNewInclude(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Include target = null;
            // The new empty include goes before the current ith include and later ones shift up by
            // one; for example, inserting at 0 into [a, b] gives [new, a, b].
            target = (Include)get_store().insert_element_user(INCLUDE$0, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "include" element
     */
    public Include addNewInclude()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Include target = null;
            // The new include goes after the last existing include and is returned live, so the
            // caller fills it in afterwards, for example with setTree.
            target = (Include)get_store().add_element_user(INCLUDE$0);
            return target;
        }
    }

    /**
     * Removes the ith "include" element
     */
    public void removeInclude(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later includes shift down by one, so indexes taken before the removal no longer
            // point to the same elements.
            get_store().remove_element(INCLUDE$0, i);
        }
    }

    /**
     * Gets array of all "exclude" elements
     */
    public Exclude[] getExcludeArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            // Exclude children are collected in document order, separately from the include
            // sequence.
            get_store().find_all_element_users(EXCLUDE$2, targetList);
            Exclude[] result = new Exclude[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "exclude" element
     */
    public Exclude getExcludeArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Exclude target = null;
            // An index past the last exclude makes the store return null, which is reported as
            // IndexOutOfBoundsException.
            target = (Exclude)get_store().find_element_user(EXCLUDE$2, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "exclude" element
     */
    public int sizeOfExcludeArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(EXCLUDE$2);
        }
    }

    /**
     * Sets array of all "exclude" element
     */
    public void setExcludeArray(Exclude[] excludeArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Only the exclude children are rewritten to match the given array; the include
            // sequence is left as it is.
            arraySetterHelper(excludeArray, EXCLUDE$2);
        }
    }

    /**
     * Sets ith "exclude" element
     */
    public void setExcludeArray(int i, Exclude exclude)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Exclude target = null;
            target = (Exclude)get_store().find_element_user(EXCLUDE$2, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // The existing ith exclude is overwritten with a copy of the given content rather than
            // replaced by the caller's object.
            target.set(exclude);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "exclude" element
     */
    public Exclude insertNewExclude(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            Exclude target = null;
            // Inserting at i shifts the current ith exclude and all later ones up by one position.
            target = (Exclude)get_store().insert_element_user(EXCLUDE$2, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "exclude" element
     */
    public Exclude addNewExclude()
    {
        synchronized (monitor())
        {
            check_orphaned();
            Exclude target = null;
            target = (Exclude)get_store().add_element_user(EXCLUDE$2);
            // The returned exclude starts empty; its pattern and casesensitive attributes are set
            // on it afterwards.
            return target;
        }
    }

    /**
     * Removes the ith "exclude" element
     */
    public void removeExclude(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later excludes shift down by one after removal, so previously held indexes move.
            get_store().remove_element(EXCLUDE$2, i);
        }
    }
    /**
     * An XML include element.
     *
     * This is a complex type.
     */
    public static class IncludeImpl extends XmlComplexContentImpl implements Include
    {

        /**
         * The nested include type keeps no state beyond what its schema type and store provide.
         */
        public IncludeImpl(SchemaType sType)
        {
            super(sType);
        }

        /**
         * Unqualified name: tree is matched as an attribute without a prefix, unlike the
         * namespaced include element that carries it.
         */
        private static final QName TREE$0 = new QName("", "tree");


        /**
         * Gets the "tree" attribute
         */
        public String getTree()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TREE$0);
                if (target == null)
                {
                    // An include without a tree attribute yields null.
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "tree" attribute
         */
        public XmlString xgetTree()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(TREE$0);
                // Returns the stored attribute object or null; edits through it change the
                // document directly.
                return target;
            }
        }

        /**
         * Sets the "tree" attribute
         */
        public void setTree(String tree)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TREE$0);
                if (target == null)
                {
                    // The tree attribute is added only when missing, so repeated writes overwrite
                    // one attribute.
                    target = (SimpleValue)get_store().add_attribute_user(TREE$0);
                }
                target.setStringValue(tree);
            }
        }

        /**
         * Sets (as xml) the "tree" attribute
         */
        public void xsetTree(XmlString tree)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(TREE$0);
                if (target == null)
                {
                    target = (XmlString)get_store().add_attribute_user(TREE$0);
                }
                target.set(tree);
            }
        }
    }
    /**
     * An XML exclude element.
     *
     * This is a complex type.
     */
    public static class ExcludeImpl extends XmlComplexContentImpl implements Exclude
    {

        public ExcludeImpl(SchemaType sType)
        {
            super(sType);
        }

        /**
         * Both exclude attributes are unqualified, like tree on include.
         */
        private static final QName PATTERN$0 = new QName("", "pattern");
        private static final QName CASESENSITIVE$2 = new QName("", "casesensitive");


        /**
         * Gets the "pattern" attribute
         */
        public String getPattern()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(PATTERN$0);
                if (target == null)
                {
                    // An exclude without a pattern yields null, not an empty pattern.
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "pattern" attribute
         */
        public XmlString xgetPattern()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(PATTERN$0);
                return target;
            }
        }

        /**
         * Sets the "pattern" attribute
         */
        public void setPattern(String pattern)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(PATTERN$0);
                if (target == null)
                {
                    // The pattern is created on the first write and overwritten afterwards; it is
                    // stored as plain text with no checking here.
                    target = (SimpleValue)get_store().add_attribute_user(PATTERN$0);
                }
                target.setStringValue(pattern);
            }
        }

        /**
         * Sets (as xml) the "pattern" attribute
         */
        public void xsetPattern(XmlString pattern)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(PATTERN$0);
                if (target == null)
                {
                    target = (XmlString)get_store().add_attribute_user(PATTERN$0);
                }
                target.set(pattern);
            }
        }

        /**
         * Gets the "casesensitive" attribute
         */
        public boolean getCasesensitive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(CASESENSITIVE$2);
                if (target == null)
                {
                    // With no casesensitive attribute in the document, the default declared by the
                    // schema is used; only when the schema declares none does the getter fall back
                    // to false.
                    target = (SimpleValue)get_default_attribute_value(CASESENSITIVE$2);
                }
                if (target == null)
                {
                    return false;
                }
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "casesensitive" attribute
         */
        public XmlBoolean xgetCasesensitive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean)get_store().find_attribute_user(CASESENSITIVE$2);
                if (target == null)
                {
                    // When the attribute is absent, the returned object may be the schema's
                    // default value, not an attribute of this element, so it can be non-null even
                    // while isSetCasesensitive is false.
                    target = (XmlBoolean)get_default_attribute_value(CASESENSITIVE$2);
                }
                return target;
            }
        }

        /**
         * True if has "casesensitive" attribute
         */
        public boolean isSetCasesensitive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Only the document is checked and the schema default is ignored, so this can
                // report false while getCasesensitive returns a default value.
                return get_store().find_attribute_user(CASESENSITIVE$2) != null;
            }
        }

        /**
         * Sets the "casesensitive" attribute
         */
        public void setCasesensitive(boolean casesensitive)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(CASESENSITIVE$2);
                if (target == null)
                {
                    // Writing the flag adds a real attribute, so isSetCasesensitive becomes true
                    // even if the value equals the default.
                    target = (SimpleValue)get_store().add_attribute_user(CASESENSITIVE$2);
                }
                target.setBooleanValue(casesensitive);
            }
        }

        /**
         * Sets (as xml) the "casesensitive" attribute
         */
        public void xsetCasesensitive(XmlBoolean casesensitive)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean)get_store().find_attribute_user(CASESENSITIVE$2);
                if (target == null)
                {
                    target = (XmlBoolean)get_store().add_attribute_user(CASESENSITIVE$2);
                }
                target.set(casesensitive);
            }
        }

        /**
         * Unsets the "casesensitive" attribute
         */
        public void unsetCasesensitive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal, getCasesensitive goes back to the schema default, or to false if
                // the schema declares none.
                get_store().remove_attribute(CASESENSITIVE$2);
            }
        }
    }
}
