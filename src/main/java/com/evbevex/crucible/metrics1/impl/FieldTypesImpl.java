/*
 * Binds the metrics-1 field-types XML type for XMLBeans, which holds optional integer, string and
 * boolean child elements. It also binds the nested integer type, which adds optional max and min
 * attributes. Each child uses the same set of get, isSet, set, addNew and unset accessors. All of
 * them hold the object's monitor and call check_orphaned before touching the store. Setting one
 * child does not clear the others, and every getter reads the first occurrence of its element.
 */
package com.evbevex.crucible.metrics1.impl;

import com.evbevex.crucible.metrics1.EmptyElement;
import com.evbevex.crucible.metrics1.FieldTypes;

import java.math.BigInteger;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlInteger;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML FieldTypes(@http://www.evbevex.com/crucible/metrics-1).
 * <p/>
 * This is a complex type.
 */
public class FieldTypesImpl extends XmlComplexContentImpl implements FieldTypes {

    /**
     * XMLBeans supplies the schema type, and the constructor only passes it on to the superclass.
     */
    public FieldTypesImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * The three child names live in the metrics-1 namespace; string and boolean share the
     * EmptyElement type, so only their qualified names tell them apart.
     */
    private static final javax.xml.namespace.QName INTEGER$0 =
            new javax.xml.namespace.QName("http://www.evbevex.com/crucible/metrics-1", "integer");
    private static final javax.xml.namespace.QName STRING$2 =
            new javax.xml.namespace.QName("http://www.evbevex.com/crucible/metrics-1", "string");
    private static final javax.xml.namespace.QName BOOLEAN$4 =
            new javax.xml.namespace.QName("http://www.evbevex.com/crucible/metrics-1", "boolean");


    /**
     * Gets the "integer" element
     */
    public FieldTypes.Integer getInteger() {
        // Each accessor takes the monitor first, so reads and writes on one document do not
        // interleave across threads.
        synchronized (monitor()) {
            check_orphaned();
            FieldTypes.Integer target = null;
            // Index 0 reads the first integer element; the result is null when no integer child is
            // present.
            target = (FieldTypes.Integer) get_store().find_element_user(INTEGER$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "integer" element
     */
    public boolean isSetInteger() {
        synchronized (monitor()) {
            check_orphaned();
            // Counts all integer children, so this stays true while any of them remains.
            return get_store().count_elements(INTEGER$0) != 0;
        }
    }

    /**
     * Sets the "integer" element
     */
    public void setInteger(FieldTypes.Integer integer) {
        synchronized (monitor()) {
            check_orphaned();
            FieldTypes.Integer target = null;
            target = (FieldTypes.Integer) get_store().find_element_user(INTEGER$0, 0);
            // Reuses the first integer element if there is one and otherwise appends one, so
            // setInteger never adds a second.
            if (target == null) {
                target = (FieldTypes.Integer) get_store().add_element_user(INTEGER$0);
            }
            // Copies the argument's content, including its max and min attributes, into the stored
            // node.
            target.set(integer);
        }
    }

    /**
     * Appends and returns a new empty "integer" element
     */
    public FieldTypes.Integer addNewInteger() {
        synchronized (monitor()) {
            check_orphaned();
            FieldTypes.Integer target = null;
            // Unlike setInteger, this appends even if an integer child already exists, and
            // getInteger still returns the first.
            target = (FieldTypes.Integer) get_store().add_element_user(INTEGER$0);
            return target;
        }
    }

    /**
     * Unsets the "integer" element
     */
    public void unsetInteger() {
        synchronized (monitor()) {
            check_orphaned();
            // Only the first integer element is removed.
            get_store().remove_element(INTEGER$0, 0);
        }
    }

    /**
     * Gets the "string" element
     */
    public EmptyElement getString() {
        synchronized (monitor()) {
            check_orphaned();
            EmptyElement target = null;
            // The string child is read as an EmptyElement, and the result is null when the child
            // is absent.
            target = (EmptyElement) get_store().find_element_user(STRING$2, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "string" element
     */
    public boolean isSetString() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(STRING$2) != 0;
        }
    }

    /**
     * Sets the "string" element
     */
    public void setString(EmptyElement string) {
        synchronized (monitor()) {
            check_orphaned();
            EmptyElement target = null;
            target = (EmptyElement) get_store().find_element_user(STRING$2, 0);
            if (target == null) {
                target = (EmptyElement) get_store().add_element_user(STRING$2);
            }
            // Copies the given element over the existing string child, or over a newly added one.
            target.set(string);
        }
    }

    /**
     * Appends and returns a new empty "string" element
     */
    public EmptyElement addNewString() {
        synchronized (monitor()) {
            check_orphaned();
            EmptyElement target = null;
            // Appending an element is enough to make isSetString true, because that method only
            // counts elements.
            target = (EmptyElement) get_store().add_element_user(STRING$2);
            return target;
        }
    }

    /**
     * Unsets the "string" element
     */
    public void unsetString() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(STRING$2, 0);
        }
    }

    /**
     * Gets the "boolean" element
     */
    public EmptyElement getBoolean() {
        synchronized (monitor()) {
            check_orphaned();
            EmptyElement target = null;
            // Reads the first boolean child, in the same way as the string child.
            target = (EmptyElement) get_store().find_element_user(BOOLEAN$4, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * True if has "boolean" element
     */
    public boolean isSetBoolean() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(BOOLEAN$4) != 0;
        }
    }

    /**
     * Sets the "boolean" element
     */
    public void setBoolean(EmptyElement xboolean) {
        synchronized (monitor()) {
            check_orphaned();
            EmptyElement target = null;
            target = (EmptyElement) get_store().find_element_user(BOOLEAN$4, 0);
            if (target == null) {
                target = (EmptyElement) get_store().add_element_user(BOOLEAN$4);
            }
            // Find-or-add keeps a single boolean child however many times this is called.
            target.set(xboolean);
        }
    }

    /**
     * Appends and returns a new empty "boolean" element
     */
    public EmptyElement addNewBoolean() {
        synchronized (monitor()) {
            check_orphaned();
            EmptyElement target = null;
            // Appends without checking for an existing boolean child, so getBoolean keeps
            // returning the first one.
            target = (EmptyElement) get_store().add_element_user(BOOLEAN$4);
            return target;
        }
    }

    /**
     * Unsets the "boolean" element
     */
    public void unsetBoolean() {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(BOOLEAN$4, 0);
        }
    }

    /**
     * An XML integer(@http://www.evbevex.com/crucible/metrics-1).
     * <p/>
     * This is a complex type.
     */
    public static class IntegerImpl extends EmptyElementImpl implements FieldTypes.Integer {
        /**
         * Inherits from EmptyElementImpl and adds the max and min attributes handled below.
         */
        public IntegerImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Both attribute names are unqualified, so max and min are matched with no namespace.
         */
        private static final javax.xml.namespace.QName MAX$0 =
                new javax.xml.namespace.QName("", "max");
        private static final javax.xml.namespace.QName MIN$2 =
                new javax.xml.namespace.QName("", "min");


        /**
         * Gets the value of the "max" attribute
         */
        public BigInteger getMax() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // No default is consulted, so an absent max gives null.
                target = (SimpleValue) get_store().find_attribute_user(MAX$0);
                if (target == null) {
                    return null;
                }
                // getBigIntegerValue keeps the full value, so bounds larger than a long are not
                // truncated.
                return target.getBigIntegerValue();
            }
        }

        /**
         * Gets (as xml) the value of the "max" attribute
         */
        public XmlInteger xgetMax() {
            synchronized (monitor()) {
                check_orphaned();
                XmlInteger target = null;
                target = (XmlInteger) get_store().find_attribute_user(MAX$0);
                // Null when the attribute is unset; otherwise this is the store's own attribute
                // node.
                return target;
            }
        }

        /**
         * True if has "max" attribute
         */
        public boolean isSetMax() {
            synchronized (monitor()) {
                check_orphaned();
                // Tests whether the attribute is written in the document at all, regardless of its
                // value.
                return get_store().find_attribute_user(MAX$0) != null;
            }
        }

        /**
         * Sets the value of the "max" attribute
         */
        public void setMax(BigInteger max) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(MAX$0);
                // Creates the attribute on first use, so later calls overwrite it in place.
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(MAX$0);
                }
                target.setBigIntegerValue(max);
            }
        }

        /**
         * Sets (as xml) the value of the "max" attribute
         */
        public void xsetMax(XmlInteger max) {
            synchronized (monitor()) {
                check_orphaned();
                XmlInteger target = null;
                target = (XmlInteger) get_store().find_attribute_user(MAX$0);
                if (target == null) {
                    target = (XmlInteger) get_store().add_attribute_user(MAX$0);
                }
                // Copies the value of the given XmlInteger rather than linking the object itself.
                target.set(max);
            }
        }

        /**
         * Unsets the "max" attribute
         */
        public void unsetMax() {
            synchronized (monitor()) {
                check_orphaned();
                // After removal, getMax returns null and isSetMax returns false.
                get_store().remove_attribute(MAX$0);
            }
        }

        /**
         * Gets the value of the "min" attribute
         */
        public BigInteger getMin() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // min follows the same rule as max: when absent, the getter returns null.
                target = (SimpleValue) get_store().find_attribute_user(MIN$2);
                if (target == null) {
                    return null;
                }
                // Returns the full arbitrary-precision value of the min bound.
                return target.getBigIntegerValue();
            }
        }

        /**
         * Gets (as xml) the value of the "min" attribute
         */
        public XmlInteger xgetMin() {
            synchronized (monitor()) {
                check_orphaned();
                XmlInteger target = null;
                target = (XmlInteger) get_store().find_attribute_user(MIN$2);
                return target;
            }
        }

        /**
         * True if has "min" attribute
         */
        public boolean isSetMin() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(MIN$2) != null;
            }
        }

        /**
         * Sets the value of the "min" attribute
         */
        public void setMin(BigInteger min) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(MIN$2);
                // Uses the same find-or-create step as setMax, so there is only ever one min
                // attribute.
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(MIN$2);
                }
                target.setBigIntegerValue(min);
            }
        }

        /**
         * Sets (as xml) the value of the "min" attribute
         */
        public void xsetMin(XmlInteger min) {
            synchronized (monitor()) {
                check_orphaned();
                XmlInteger target = null;
                target = (XmlInteger) get_store().find_attribute_user(MIN$2);
                if (target == null) {
                    target = (XmlInteger) get_store().add_attribute_user(MIN$2);
                }
                // Copies the value of the given XmlInteger into the min attribute.
                target.set(min);
            }
        }

        /**
         * Unsets the "min" attribute
         */
        public void unsetMin() {
            synchronized (monitor()) {
                check_orphaned();
                // Removes the min attribute and leaves any max attribute in place.
                get_store().remove_attribute(MIN$2);
            }
        }
    }
}
