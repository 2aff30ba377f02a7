/*
 * Gives typed, thread-locked access to three repeated child-element lists, trunk, branch and tag,
 * each holding SvnSymbolicRuleType entries on an XmlBeans complex-content value. Every method
 * takes the store's monitor and checks that the object is still attached to its document, then
 * delegates to the underlying store, which finds children by qualified element name. The three
 * groups of methods are identical apart from the QName they pass. Indexed getters and setters
 * throw IndexOutOfBoundsException when no child exists at that position, while insert and add
 * create an empty child and return it for the caller to fill.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.SvnSymbolicRuleType;
import com.evbevex.fisheye.config1.SvnSymbolicType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

public class SvnSymbolicTypeImpl extends XmlComplexContentImpl implements SvnSymbolicType {
    public SvnSymbolicTypeImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * The store matches children only by these qualified names, so editing a namespace or local
     * name changes which XML elements each group of methods reads and writes.
     */
    private static final QName TRUNK_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "trunk");
    private static final QName BRANCH_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "branch");
    private static final QName TAG_QNAME = new QName("http://www.evbevex.com/fisheye/config-1", "tag");

    /**
     * Collects every trunk child into a list and copies the references into a correctly sized
     * typed array, so the result is empty, not null, when there are no trunk children.
     */
    public SvnSymbolicRuleType[] getTrunkArray() {
        // Locking the shared monitor keeps this read consistent with concurrent edits made through
        // any other object on the same document.
        synchronized (monitor()) {
            // Fails fast if this value has been detached from its document, instead of touching a
            // store it no longer belongs to.
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(TRUNK_QNAME, targetList);
            SvnSymbolicRuleType[] result = new SvnSymbolicRuleType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * The index counts only trunk children, not all children: with children trunk, branch, trunk,
     * index 1 returns the second trunk.
     */
    public SvnSymbolicRuleType getTrunkArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().find_element_user(TRUNK_QNAME, i);
            // The store yields null for an index past the last trunk, which is turned into an
            // IndexOutOfBoundsException rather than being returned to the caller.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfTrunkArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(TRUNK_QNAME);
        }
    }

    /**
     * Makes the list of trunk children match the given array as a whole, so the resulting count
     * equals the array length; use the indexed setter to change one entry.
     */
    public void setTrunkArray(SvnSymbolicRuleType[] trunkArray) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(trunkArray, TRUNK_QNAME);
        }
    }

    /**
     * Overwrites the content of the trunk child that already exists at i, so it cannot grow the
     * list; an index equal to the current size throws.
     */
    public void setTrunkArray(int i, SvnSymbolicRuleType trunk) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().find_element_user(TRUNK_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(trunk);
        }
    }

    /**
     * Places a new empty trunk child at position i, shifting the trunk children that were at i and
     * after it up by one.
     */
    public SvnSymbolicRuleType insertNewTrunk(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().insert_element_user(TRUNK_QNAME, i);
            return target;
        }
    }

    /**
     * Appends an empty trunk child after the existing ones and returns it; for a list of size n
     * the new child has index n.
     */
    public SvnSymbolicRuleType addNewTrunk() {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().add_element_user(TRUNK_QNAME);
            return target;
        }
    }

    /**
     * Later trunk children shift down by one, so index-based loops that remove entries should run
     * from the end.
     */
    public void removeTrunk(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(TRUNK_QNAME, i);
        }
    }

    /**
     * Branch accessors work exactly like the trunk ones, with BRANCH_QNAME selecting the children.
     */
    public SvnSymbolicRuleType[] getBranchArray() {
        synchronized (monitor()) {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(BRANCH_QNAME, targetList);
            SvnSymbolicRuleType[] result = new SvnSymbolicRuleType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    public SvnSymbolicRuleType getBranchArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            // A null result means the index is outside the branch children, since lookup is by
            // name and position only.
            target = (SvnSymbolicRuleType) get_store().find_element_user(BRANCH_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfBranchArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(BRANCH_QNAME);
        }
    }

    public void setBranchArray(SvnSymbolicRuleType[] branchArray) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(branchArray, BRANCH_QNAME);
        }
    }

    /**
     * Like setTrunkArray(int, ...), this only replaces existing content and never creates a branch
     * child.
     */
    public void setBranchArray(int i, SvnSymbolicRuleType branch) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().find_element_user(BRANCH_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(branch);
        }
    }

    public SvnSymbolicRuleType insertNewBranch(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().insert_element_user(BRANCH_QNAME, i);
            return target;
        }
    }

    public SvnSymbolicRuleType addNewBranch() {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().add_element_user(BRANCH_QNAME);
            return target;
        }
    }

    public void removeBranch(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(BRANCH_QNAME, i);
        }
    }

    /**
     * Tag accessors repeat the same pattern over TAG_QNAME; an empty result means no tag children
     * are present.
     */
    public SvnSymbolicRuleType[] getTagArray() {
        synchronized (monitor()) {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(TAG_QNAME, targetList);
            SvnSymbolicRuleType[] result = new SvnSymbolicRuleType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    public SvnSymbolicRuleType getTagArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().find_element_user(TAG_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfTagArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(TAG_QNAME);
        }
    }

    public void setTagArray(SvnSymbolicRuleType[] tagArray) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(tagArray, TAG_QNAME);
        }
    }

    public void setTagArray(int i, SvnSymbolicRuleType tag) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().find_element_user(TAG_QNAME, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(tag);
        }
    }

    /**
     * Valid positions run from 0 to the current tag count; inserting at the count behaves like
     * addNewTag.
     */
    public SvnSymbolicRuleType insertNewTag(int i) {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().insert_element_user(TAG_QNAME, i);
            return target;
        }
    }

    public SvnSymbolicRuleType addNewTag() {
        synchronized (monitor()) {
            check_orphaned();
            SvnSymbolicRuleType target = null;
            target = (SvnSymbolicRuleType) get_store().add_element_user(TAG_QNAME);
            return target;
        }
    }

    /**
     * Removes only the i-th tag child and leaves trunk and branch children untouched.
     */
    public void removeTag(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(TAG_QNAME, i);
        }
    }
}
