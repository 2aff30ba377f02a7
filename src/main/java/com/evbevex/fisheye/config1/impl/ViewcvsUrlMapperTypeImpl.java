/*
 * Backs an XML configuration element that holds an ordered list of map child elements and an
 * optional defaultrep attribute; the nested MapImpl backs each map element and its viewcvsname and
 * rep attributes. Every accessor reads or writes the XMLBeans store through get_store(), so this
 * object caches nothing and any change shows at once to other views of the same document. Each
 * method holds the lock from monitor() for the whole call and first runs check_orphaned(), so work
 * on a node that has left its document stops before the store is touched. Plain getters and
 * setters convert to and from Java strings, while the x-prefixed ones pass schema-typed XML value
 * objects.
 */
package com.evbevex.fisheye.config1.impl;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class ViewcvsUrlMapperTypeImpl extends XmlComplexContentImpl implements com.evbevex.fisheye.config1.ViewcvsUrlMapperType {

    public ViewcvsUrlMapperTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Child elements are qualified by the schema's target namespace, while attribute names such as
     * defaultrep below use the empty namespace, so they match only unprefixed attributes.
     */
    private static final javax.xml.namespace.QName MAP = new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "map");
    private static final javax.xml.namespace.QName DEFAULTREP = new javax.xml.namespace.QName("", "defaultrep");


    /**
     * Gets array of all "map" elements
     */
    public com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map[] getMapArray() {
        // Holding the monitor across both the search and the copy keeps the returned array
        // consistent with one state of the store.
        synchronized (monitor()) {
            check_orphaned();
            // The store fills this list with every map child in document order; when there are
            // none, the result is a zero-length array, never null.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(MAP, targetList);
            // Presizing a typed array lets toArray fill it in place, so the caller gets a Map[]
            // rather than an Object[].
            com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map[] result = new com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "map" element
     */
    public com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map getMapArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map target = null;
            // The index is zero-based and counts map children only; the store gives null when i is
            // past the end, e.g. with two maps, i = 2 yields null.
            target = (com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map) get_store().find_element_user(MAP, i);
            // A missing element becomes IndexOutOfBoundsException instead of a null return, so
            // callers should check sizeOfMapArray first.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Returns number of "map" element
     */
    public int sizeOfMapArray() {
        synchronized (monitor()) {
            check_orphaned();
            // Only map children are counted; the defaultrep attribute and any other content do not
            // affect the result.
            return get_store().count_elements(MAP);
        }
    }

    /**
     * Sets array of all "map" element
     */
    public void setMapArray(com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map[] mapArray) {
        synchronized (monitor()) {
            check_orphaned();
            // arraySetterHelper from the XMLBeans base class replaces the whole set of map
            // children with the contents of mapArray.
            arraySetterHelper(mapArray, MAP);
        }
    }

    /**
     * Sets ith "map" element
     */
    public void setMapArray(int i, com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map map) {
        synchronized (monitor()) {
            check_orphaned();
            com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map target = null;
            // Only an existing element can be overwritten; this setter never grows the list, so
            // insertNewMap or addNewMap must be used to add one.
            target = (com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map) get_store().find_element_user(MAP, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            // set replaces the stored element's content with that of the given map.
            target.set(map);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "map" element
     */
    public com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map insertNewMap(int i) {
        synchronized (monitor()) {
            check_orphaned();
            com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map target = null;
            // The new empty element takes position i and the former ith and later maps shift up by
            // one; the returned object is live in the store, so it is filled in afterwards.
            target = (com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map) get_store().insert_element_user(MAP, i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "map" element
     */
    public com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map addNewMap() {
        synchronized (monitor()) {
            check_orphaned();
            com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map target = null;
            // Appends after the last existing map; on an empty list the new element becomes index
            // 0.
            target = (com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map) get_store().add_element_user(MAP);
            return target;
        }
    }

    /**
     * Removes the ith "map" element
     */
    public void removeMap(int i) {
        synchronized (monitor()) {
            check_orphaned();
            // Later map elements shift down by one, so removing in a loop by ascending index skips
            // every other entry.
            get_store().remove_element(MAP, i);
        }
    }

    /**
     * Gets the "defaultrep" attribute
     */
    public java.lang.String getDefaultrep() {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // No schema default is consulted, so an absent attribute gives null, which differs
            // from a present but empty value.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(DEFAULTREP);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gets (as xml) the "defaultrep" attribute
     */
    public com.evbevex.fisheye.config1.Repname xgetDefaultrep() {
        synchronized (monitor()) {
            check_orphaned();
            com.evbevex.fisheye.config1.Repname target = null;
            // Returns the stored Repname node itself, or null when absent, exposing the schema
            // type rather than a converted string.
            target = (com.evbevex.fisheye.config1.Repname) get_store().find_attribute_user(DEFAULTREP);
            return target;
        }
    }

    /**
     * True if has "defaultrep" attribute
     */
    public boolean isSetDefaultrep() {
        synchronized (monitor()) {
            check_orphaned();
            // Tests presence only; an attribute present with an empty value still counts as set.
            return get_store().find_attribute_user(DEFAULTREP) != null;
        }
    }

    /**
     * Sets the "defaultrep" attribute
     */
    public void setDefaultrep(java.lang.String defaultrep) {
        synchronized (monitor()) {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Reusing the existing attribute keeps a single defaultrep on the element; it is
            // created only when missing.
            target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(DEFAULTREP);
            if (target == null) {
                target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(DEFAULTREP);
            }
            target.setStringValue(defaultrep);
        }
    }

    /**
     * Sets (as xml) the "defaultrep" attribute
     */
    public void xsetDefaultrep(com.evbevex.fisheye.config1.Repname defaultrep) {
        synchronized (monitor()) {
            check_orphaned();
            com.evbevex.fisheye.config1.Repname target = null;
            target = (com.evbevex.fisheye.config1.Repname) get_store().find_attribute_user(DEFAULTREP);
            if (target == null) {
                target = (com.evbevex.fisheye.config1.Repname) get_store().add_attribute_user(DEFAULTREP);
            }
            // set replaces the attribute's value with that of the given Repname.
            target.set(defaultrep);
        }
    }

    /**
     * Unsets the "defaultrep" attribute
     */
    public void unsetDefaultrep() {
        synchronized (monitor()) {
            check_orphaned();
            // Afterwards getDefaultrep and xgetDefaultrep return null and isSetDefaultrep returns
            // false.
            get_store().remove_attribute(DEFAULTREP);
        }
    }

    /**
     * An XML map(@http://www.evbevex.com/fisheye/config-1).
     * <p/>
     * This is a complex type.
     */
    public static class MapImpl extends XmlComplexContentImpl implements com.evbevex.fisheye.config1.ViewcvsUrlMapperType.Map {

        /**
         * The outer class casts store results to Map, and each map element in the store is backed
         * by one of these.
         */
        public MapImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Both attribute names are unqualified, matched in the empty namespace.
         */
        private static final javax.xml.namespace.QName VIEWCVSNAME = new javax.xml.namespace.QName("", "viewcvsname");
        private static final javax.xml.namespace.QName REP = new javax.xml.namespace.QName("", "rep");


        /**
         * Gets the "viewcvsname" attribute
         */
        public java.lang.String getViewcvsname() {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // An absent viewcvsname gives null; no default is looked up.
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(VIEWCVSNAME);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "viewcvsname" attribute
         */
        public org.apache.xmlbeans.XmlString xgetViewcvsname() {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                // Typed as plain XmlString, unlike rep, which uses the Repname schema type.
                target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(VIEWCVSNAME);
                return target;
            }
        }

        /**
         * Sets the "viewcvsname" attribute
         */
        public void setViewcvsname(java.lang.String viewcvsname) {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Find first and add only when missing, so repeated calls overwrite one attribute.
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(VIEWCVSNAME);
                if (target == null) {
                    target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(VIEWCVSNAME);
                }
                target.setStringValue(viewcvsname);
            }
        }

        /**
         * Sets (as xml) the "viewcvsname" attribute
         */
        public void xsetViewcvsname(org.apache.xmlbeans.XmlString viewcvsname) {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString) get_store().find_attribute_user(VIEWCVSNAME);
                if (target == null) {
                    target = (org.apache.xmlbeans.XmlString) get_store().add_attribute_user(VIEWCVSNAME);
                }
                target.set(viewcvsname);
            }
        }

        /**
         * Gets the "rep" attribute
         */
        public java.lang.String getRep() {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // An absent rep gives null, the same rule as getViewcvsname.
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(REP);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "rep" attribute
         */
        public com.evbevex.fisheye.config1.Repname xgetRep() {
            synchronized (monitor()) {
                check_orphaned();
                com.evbevex.fisheye.config1.Repname target = null;
                // Returns the stored Repname node or null, with no default fallback.
                target = (com.evbevex.fisheye.config1.Repname) get_store().find_attribute_user(REP);
                return target;
            }
        }

        /**
         * Sets the "rep" attribute
         */
        public void setRep(java.lang.String rep) {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                // Created on first use; later calls overwrite the same attribute.
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(REP);
                if (target == null) {
                    target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(REP);
                }
                target.setStringValue(rep);
            }
        }

        /**
         * Sets (as xml) the "rep" attribute
         */
        public void xsetRep(com.evbevex.fisheye.config1.Repname rep) {
            synchronized (monitor()) {
                check_orphaned();
                com.evbevex.fisheye.config1.Repname target = null;
                target = (com.evbevex.fisheye.config1.Repname) get_store().find_attribute_user(REP);
                if (target == null) {
                    target = (com.evbevex.fisheye.config1.Repname) get_store().add_attribute_user(REP);
                }
                // set replaces the attribute's value with that of the given Repname.
                target.set(rep);
            }
        }
    }
}
