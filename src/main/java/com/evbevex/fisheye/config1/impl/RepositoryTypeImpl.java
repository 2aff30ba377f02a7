/*
 * Reads and edits one repository entry of an XML configuration document, through the XmlBeans
 * store that holds its content. The entry has optional single children (cvs, svn, perforce,
 * linker, allow, tarball, security, text-indexer, watches and properties), a repeatable hide-dir
 * child, and the attributes name, description, enabled and store-diff. Every accessor follows the
 * same path: it takes the monitor() lock, calls check_orphaned, then locates its item in
 * get_store() by one of the fixed qualified names declared below. Single children are always read
 * at index 0. Setters reuse an existing child or attribute and create one only when it is absent.
 */
package com.evbevex.fisheye.config1.impl;

/**
 * An XML repository type (@http://www.evbevex.com/fisheye/config-1).
 *
 * This is a complex type.
 */
public class RepositoryTypeImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.evbevex.fisheye.config1.RepositoryType
{
    
    /**
     * Passes the schema type that describes this entry's content up to the XmlBeans
     * complex-content base class, whose store every accessor below reads and writes.
     */
    public RepositoryTypeImpl(org.apache.xmlbeans.SchemaType sType)
    {
        super(sType);
    }
    
    /**
     * Qualified names of the child elements, all in the config-1 namespace. Each element accessor
     * finds its child in the store by one of these, so changing a namespace or local name here
     * would stop the accessors from seeing elements already in a document.
     */
    private static final javax.xml.namespace.QName CVS$0 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "cvs");
    private static final javax.xml.namespace.QName SVN$2 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "svn");
    private static final javax.xml.namespace.QName PERFORCE$4 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "perforce");
    private static final javax.xml.namespace.QName LINKER$6 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "linker");
    private static final javax.xml.namespace.QName ALLOW$8 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "allow");
    private static final javax.xml.namespace.QName HIDEDIR$10 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "hide-dir");
    private static final javax.xml.namespace.QName TARBALL$12 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "tarball");
    private static final javax.xml.namespace.QName SECURITY$14 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "security");
    private static final javax.xml.namespace.QName TEXTINDEXER$16 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "text-indexer");
    private static final javax.xml.namespace.QName WATCHES$18 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "watches");
    private static final javax.xml.namespace.QName PROPERTIES$20 = 
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "properties");
    /**
     * Attribute names, built with a different namespace argument from the element names. The
     * attribute accessors key on these, and a mismatch would make getName read null and getEnabled
     * read false for every document.
     */
    private static final javax.xml.namespace.QName NAME$22 = 
        new javax.xml.namespace.QName("", "name");
    private static final javax.xml.namespace.QName DESCRIPTION$24 = 
        new javax.xml.namespace.QName("", "description");
    private static final javax.xml.namespace.QName ENABLED$26 = 
        new javax.xml.namespace.QName("", "enabled");
    private static final javax.xml.namespace.QName STOREDIFF$28 = 
        new javax.xml.namespace.QName("", "store-diff");
    
    
    /**
     * Gets the "cvs" element
     */
    public com.evbevex.fisheye.config1.CvsRepType getCvs()
    {
        // All accessors run under the lock from monitor(), so a lookup and the change that follows
        // it cannot interleave with another thread that holds the same lock.
        synchronized (monitor())
        {
            // check_orphaned rejects a call on an object that has been detached from its store,
            // before any lookup is tried.
            check_orphaned();
            com.evbevex.fisheye.config1.CvsRepType target = null;
            // Index 0 picks the first cvs child. If the store holds more than one, only the first
            // is visible through this getter.
            target = (com.evbevex.fisheye.config1.CvsRepType)get_store().find_element_user(CVS$0, 0);
            // An absent child gives null, not an exception, so callers test the result or call
            // isSetCvs first.
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "cvs" element
     */
    public boolean isSetCvs()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence is counted rather than fetched. A count of 2, which two addNewCvs calls can
            // produce, still reports true.
            return get_store().count_elements(CVS$0) != 0;
        }
    }
    
    /**
     * Sets the "cvs" element
     */
    public void setCvs(com.evbevex.fisheye.config1.CvsRepType cvs)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CvsRepType target = null;
            // The first existing cvs element is reused when there is one, so repeated setCvs calls
            // update that element instead of piling up new ones.
            target = (com.evbevex.fisheye.config1.CvsRepType)get_store().find_element_user(CVS$0, 0);
            if (target == null)
            {
                // A fresh element is appended only when no cvs child exists yet, so that there is
                // somewhere to hold the value.
                target = (com.evbevex.fisheye.config1.CvsRepType)get_store().add_element_user(CVS$0);
            }
            // XmlObject.set copies the argument's content into the stored element and does not
            // attach the argument itself. Later edits should therefore go through the object that
            // getCvs returns.
            target.set(cvs);
        }
    }
    
    /**
     * Appends and returns a new empty "cvs" element
     */
    public com.evbevex.fisheye.config1.CvsRepType addNewCvs()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.CvsRepType target = null;
            // Unlike setCvs, this appends every time. If a cvs child already exists, a second one
            // is added, and getCvs keeps returning the first.
            target = (com.evbevex.fisheye.config1.CvsRepType)get_store().add_element_user(CVS$0);
            return target;
        }
    }
    
    /**
     * Unsets the "cvs" element
     */
    public void unsetCvs()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the child at index 0, which is the same element that getCvs returns.
            get_store().remove_element(CVS$0, 0);
        }
    }
    
    /**
     * Gets the "svn" element
     */
    public com.evbevex.fisheye.config1.SvnRepType getSvn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.SvnRepType target = null;
            // Same lookup as getCvs, keyed by SVN$2. Nothing in this class links the cvs, svn and
            // perforce children, so setting one does not clear another that is already present.
            target = (com.evbevex.fisheye.config1.SvnRepType)get_store().find_element_user(SVN$2, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "svn" element
     */
    public boolean isSetSvn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Returns true for one or more svn children; the count itself is not exposed.
            return get_store().count_elements(SVN$2) != 0;
        }
    }
    
    /**
     * Sets the "svn" element
     */
    public void setSvn(com.evbevex.fisheye.config1.SvnRepType svn)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.SvnRepType target = null;
            target = (com.evbevex.fisheye.config1.SvnRepType)get_store().find_element_user(SVN$2, 0);
            // When an svn child exists, its content is overwritten in place. The element keeps its
            // object identity, so an SvnRepType obtained earlier from getSvn sees the new content.
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.SvnRepType)get_store().add_element_user(SVN$2);
            }
            target.set(svn);
        }
    }
    
    /**
     * Appends and returns a new empty "svn" element
     */
    public com.evbevex.fisheye.config1.SvnRepType addNewSvn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.SvnRepType target = null;
            // Returns the live new element, and the caller fills in its content through it. No
            // copy is involved, unlike setSvn.
            target = (com.evbevex.fisheye.config1.SvnRepType)get_store().add_element_user(SVN$2);
            return target;
        }
    }
    
    /**
     * Unsets the "svn" element
     */
    public void unsetSvn()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Index 0 matches getSvn, so after this call getSvn returns whatever svn child was
            // second, or null if there was none.
            get_store().remove_element(SVN$2, 0);
        }
    }
    
    /**
     * Gets the "perforce" element
     */
    public com.evbevex.fisheye.config1.P4RepType getPerforce()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.P4RepType target = null;
            // Each lookup casts the store's object to P4RepType, on the assumption that the store
            // yields that type for this element name.
            target = (com.evbevex.fisheye.config1.P4RepType)get_store().find_element_user(PERFORCE$4, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "perforce" element
     */
    public boolean isSetPerforce()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Like isSetCvs, this counts rather than fetching, so duplicate perforce children also
            // read as present.
            return get_store().count_elements(PERFORCE$4) != 0;
        }
    }
    
    /**
     * Sets the "perforce" element
     */
    public void setPerforce(com.evbevex.fisheye.config1.P4RepType perforce)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.P4RepType target = null;
            // Find first and append only if missing: calling setPerforce twice leaves a single
            // perforce child holding the second value.
            target = (com.evbevex.fisheye.config1.P4RepType)get_store().find_element_user(PERFORCE$4, 0);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.P4RepType)get_store().add_element_user(PERFORCE$4);
            }
            target.set(perforce);
        }
    }
    
    /**
     * Appends and returns a new empty "perforce" element
     */
    public com.evbevex.fisheye.config1.P4RepType addNewPerforce()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.P4RepType target = null;
            // Each call adds one more perforce element, even when one is already set.
            target = (com.evbevex.fisheye.config1.P4RepType)get_store().add_element_user(PERFORCE$4);
            return target;
        }
    }
    
    /**
     * Unsets the "perforce" element
     */
    public void unsetPerforce()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Targets only the first perforce child. Any later duplicates stay in place.
            get_store().remove_element(PERFORCE$4, 0);
        }
    }
    
    /**
     * Gets the "linker" element
     */
    public com.evbevex.fisheye.config1.LinkerType getLinker()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerType target = null;
            // Gives the first linker child or null. The returned object is the store's own, so
            // edits made through it change the document directly.
            target = (com.evbevex.fisheye.config1.LinkerType)get_store().find_element_user(LINKER$6, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "linker" element
     */
    public boolean isSetLinker()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // A linker child counts as set even if its content is empty, such as one just created
            // by addNewLinker.
            return get_store().count_elements(LINKER$6) != 0;
        }
    }
    
    /**
     * Sets the "linker" element
     */
    public void setLinker(com.evbevex.fisheye.config1.LinkerType linker)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerType target = null;
            // The same reuse-or-append sequence as the other single-child setters; the lookup and
            // the append happen under one lock.
            target = (com.evbevex.fisheye.config1.LinkerType)get_store().find_element_user(LINKER$6, 0);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.LinkerType)get_store().add_element_user(LINKER$6);
            }
            target.set(linker);
        }
    }
    
    /**
     * Appends and returns a new empty "linker" element
     */
    public com.evbevex.fisheye.config1.LinkerType addNewLinker()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.LinkerType target = null;
            // The returned element starts empty, and the caller populates it through the returned
            // LinkerType.
            target = (com.evbevex.fisheye.config1.LinkerType)get_store().add_element_user(LINKER$6);
            return target;
        }
    }
    
    /**
     * Unsets the "linker" element
     */
    public void unsetLinker()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first linker child only.
            get_store().remove_element(LINKER$6, 0);
        }
    }
    
    /**
     * Gets the "allow" element
     */
    public com.evbevex.fisheye.config1.AllowType getAllow()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.AllowType target = null;
            // Gives the first allow child or null when none exists.
            target = (com.evbevex.fisheye.config1.AllowType)get_store().find_element_user(ALLOW$8, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "allow" element
     */
    public boolean isSetAllow()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True after setAllow or addNewAllow, and false again once unsetAllow has removed the
            // last allow child.
            return get_store().count_elements(ALLOW$8) != 0;
        }
    }
    
    /**
     * Sets the "allow" element
     */
    public void setAllow(com.evbevex.fisheye.config1.AllowType allow)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.AllowType target = null;
            target = (com.evbevex.fisheye.config1.AllowType)get_store().find_element_user(ALLOW$8, 0);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.AllowType)get_store().add_element_user(ALLOW$8);
            }
            // Copies the given AllowType's content into the stored allow element, which was either
            // found or appended just above.
            target.set(allow);
        }
    }
    
    /**
     * Appends and returns a new empty "allow" element
     */
    public com.evbevex.fisheye.config1.AllowType addNewAllow()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.AllowType target = null;
            // Unconditional append, so addNewAllow followed by setAllow writes into the element
            // that addNewAllow just created, as long as no allow child existed before.
            target = (com.evbevex.fisheye.config1.AllowType)get_store().add_element_user(ALLOW$8);
            return target;
        }
    }
    
    /**
     * Unsets the "allow" element
     */
    public void unsetAllow()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getAllow returns null unless another allow child remains.
            get_store().remove_element(ALLOW$8, 0);
        }
    }
    
    /**
     * Gets array of all "hide-dir" elements
     */
    public com.evbevex.fisheye.config1.HideDirType[] getHideDirArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Collects every hide-dir child from the store into a fresh list. The array is then
            // sized to exactly that count, so with no hide-dir children the result is an empty
            // array and never null.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(HIDEDIR$10, targetList);
            com.evbevex.fisheye.config1.HideDirType[] result = new com.evbevex.fisheye.config1.HideDirType[targetList.size()];
            // The array is a snapshot: later adds or removals do not change its length, though
            // each entry is the live element object.
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets ith "hide-dir" element
     */
    public com.evbevex.fisheye.config1.HideDirType getHideDirArray(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.HideDirType target = null;
            // The store returns null for an index with no element. For example, with 2 hide-dir
            // elements, i = 2 gives null, which is reported below as IndexOutOfBoundsException.
            target = (com.evbevex.fisheye.config1.HideDirType)get_store().find_element_user(HIDEDIR$10, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "hide-dir" element
     */
    public int sizeOfHideDirArray()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // This count is the bound for the index-based methods. Valid indexes for get, set and
            // remove run from 0 to one less than this value.
            return get_store().count_elements(HIDEDIR$10);
        }
    }
    
    /**
     * Sets array of all "hide-dir" element
     */
    public void setHideDirArray(com.evbevex.fisheye.config1.HideDirType[] hideDirArray)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // arraySetterHelper replaces the whole set of hide-dir children so that their count
            // afterwards equals the array length. A 3-element array applied to a document holding
            // 5 leaves 3.
            arraySetterHelper(hideDirArray, HIDEDIR$10);
        }
    }
    
    /**
     * Sets ith "hide-dir" element
     */
    public void setHideDirArray(int i, com.evbevex.fisheye.config1.HideDirType hideDir)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.HideDirType target = null;
            // This only replaces an existing entry. When i equals sizeOfHideDirArray(), the lookup
            // gives null and the call throws, so growing the list goes through addNewHideDir or
            // insertNewHideDir.
            target = (com.evbevex.fisheye.config1.HideDirType)get_store().find_element_user(HIDEDIR$10, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            // Copies hideDir's content over the ith element; the positions of the other hide-dir
            // elements do not change.
            target.set(hideDir);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "hide-dir" element
     */
    public com.evbevex.fisheye.config1.HideDirType insertNewHideDir(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.HideDirType target = null;
            // Inserts before the current ith element and shifts the later ones up by one. With
            // elements A, B, C, insertNewHideDir(1) yields A, new, B, C.
            target = (com.evbevex.fisheye.config1.HideDirType)get_store().insert_element_user(HIDEDIR$10, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "hide-dir" element
     */
    public com.evbevex.fisheye.config1.HideDirType addNewHideDir()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.HideDirType target = null;
            // Appends after the last hide-dir, so the new element's index equals the value
            // sizeOfHideDirArray() had before the call.
            target = (com.evbevex.fisheye.config1.HideDirType)get_store().add_element_user(HIDEDIR$10);
            return target;
        }
    }
    
    /**
     * Removes the ith "hide-dir" element
     */
    public void removeHideDir(int i)
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Later hide-dir elements shift down by one. After removeHideDir(0) on A, B, C,
            // getHideDirArray(0) returns B and the size drops to 2.
            get_store().remove_element(HIDEDIR$10, i);
        }
    }
    
    /**
     * Gets the "tarball" element
     */
    public com.evbevex.fisheye.config1.TarballType getTarball()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.TarballType target = null;
            // Gives the first tarball child or null, as with the other optional single children.
            target = (com.evbevex.fisheye.config1.TarballType)get_store().find_element_user(TARBALL$12, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "tarball" element
     */
    public boolean isSetTarball()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counts tarball children and compares the count with zero.
            return get_store().count_elements(TARBALL$12) != 0;
        }
    }
    
    /**
     * Sets the "tarball" element
     */
    public void setTarball(com.evbevex.fisheye.config1.TarballType tarball)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.TarballType target = null;
            // Reuses the first tarball element if present, so a TarballType obtained earlier from
            // getTarball sees the new content.
            target = (com.evbevex.fisheye.config1.TarballType)get_store().find_element_user(TARBALL$12, 0);
            if (target == null)
            {
                // Reached only when there is no tarball child. The new element receives the copied
                // value on the next line.
                target = (com.evbevex.fisheye.config1.TarballType)get_store().add_element_user(TARBALL$12);
            }
            target.set(tarball);
        }
    }
    
    /**
     * Appends and returns a new empty "tarball" element
     */
    public com.evbevex.fisheye.config1.TarballType addNewTarball()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.TarballType target = null;
            // Adds a tarball element even when one is already present.
            target = (com.evbevex.fisheye.config1.TarballType)get_store().add_element_user(TARBALL$12);
            return target;
        }
    }
    
    /**
     * Unsets the "tarball" element
     */
    public void unsetTarball()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first tarball child; afterwards isSetTarball is false only if that was
            // the only one.
            get_store().remove_element(TARBALL$12, 0);
        }
    }
    
    /**
     * Gets the "security" element
     */
    public com.evbevex.fisheye.config1.RepSecurityType getSecurity()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.RepSecurityType target = null;
            // Returns the first security child as a RepSecurityType, or null when the entry has
            // none.
            target = (com.evbevex.fisheye.config1.RepSecurityType)get_store().find_element_user(SECURITY$14, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "security" element
     */
    public boolean isSetSecurity()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Presence check by count, consistent with the other single children.
            return get_store().count_elements(SECURITY$14) != 0;
        }
    }
    
    /**
     * Sets the "security" element
     */
    public void setSecurity(com.evbevex.fisheye.config1.RepSecurityType security)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.RepSecurityType target = null;
            // Find, then append if missing, then copy: setSecurity never creates a second security
            // child when one exists.
            target = (com.evbevex.fisheye.config1.RepSecurityType)get_store().find_element_user(SECURITY$14, 0);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.RepSecurityType)get_store().add_element_user(SECURITY$14);
            }
            target.set(security);
        }
    }
    
    /**
     * Appends and returns a new empty "security" element
     */
    public com.evbevex.fisheye.config1.RepSecurityType addNewSecurity()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.RepSecurityType target = null;
            // Hands back the new, empty security element for the caller to fill in.
            target = (com.evbevex.fisheye.config1.RepSecurityType)get_store().add_element_user(SECURITY$14);
            return target;
        }
    }
    
    /**
     * Unsets the "security" element
     */
    public void unsetSecurity()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Drops the first security child from the store.
            get_store().remove_element(SECURITY$14, 0);
        }
    }
    
    /**
     * Gets the "text-indexer" element
     */
    public com.evbevex.fisheye.config1.TextIndexerType getTextIndexer()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.TextIndexerType target = null;
            // Returns the first text-indexer child or null. The local name contains a hyphen,
            // while the Java accessors use TextIndexer.
            target = (com.evbevex.fisheye.config1.TextIndexerType)get_store().find_element_user(TEXTINDEXER$16, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "text-indexer" element
     */
    public boolean isSetTextIndexer()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // True while at least one text-indexer child exists.
            return get_store().count_elements(TEXTINDEXER$16) != 0;
        }
    }
    
    /**
     * Sets the "text-indexer" element
     */
    public void setTextIndexer(com.evbevex.fisheye.config1.TextIndexerType textIndexer)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.TextIndexerType target = null;
            // The first text-indexer child found here is overwritten in place. Otherwise one is
            // appended below.
            target = (com.evbevex.fisheye.config1.TextIndexerType)get_store().find_element_user(TEXTINDEXER$16, 0);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.TextIndexerType)get_store().add_element_user(TEXTINDEXER$16);
            }
            target.set(textIndexer);
        }
    }
    
    /**
     * Appends and returns a new empty "text-indexer" element
     */
    public com.evbevex.fisheye.config1.TextIndexerType addNewTextIndexer()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.TextIndexerType target = null;
            // Appends a new text-indexer element on every call, whatever is already present.
            target = (com.evbevex.fisheye.config1.TextIndexerType)get_store().add_element_user(TEXTINDEXER$16);
            return target;
        }
    }
    
    /**
     * Unsets the "text-indexer" element
     */
    public void unsetTextIndexer()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the text-indexer child at index 0.
            get_store().remove_element(TEXTINDEXER$16, 0);
        }
    }
    
    /**
     * Gets the "watches" element
     */
    public com.evbevex.fisheye.config1.WatchType getWatches()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.WatchType target = null;
            // Returns the first watches child or null.
            target = (com.evbevex.fisheye.config1.WatchType)get_store().find_element_user(WATCHES$18, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "watches" element
     */
    public boolean isSetWatches()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Reports whether any watches child exists, without fetching it.
            return get_store().count_elements(WATCHES$18) != 0;
        }
    }
    
    /**
     * Sets the "watches" element
     */
    public void setWatches(com.evbevex.fisheye.config1.WatchType watches)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.WatchType target = null;
            // Same reuse-or-create rule: one setWatches call changes at most one watches element.
            target = (com.evbevex.fisheye.config1.WatchType)get_store().find_element_user(WATCHES$18, 0);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.WatchType)get_store().add_element_user(WATCHES$18);
            }
            target.set(watches);
        }
    }
    
    /**
     * Appends and returns a new empty "watches" element
     */
    public com.evbevex.fisheye.config1.WatchType addNewWatches()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.WatchType target = null;
            // The returned WatchType is live and empty, and the caller fills it in directly.
            target = (com.evbevex.fisheye.config1.WatchType)get_store().add_element_user(WATCHES$18);
            return target;
        }
    }
    
    /**
     * Unsets the "watches" element
     */
    public void unsetWatches()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes only the first watches child.
            get_store().remove_element(WATCHES$18, 0);
        }
    }
    
    /**
     * Gets the "properties" element
     */
    public com.evbevex.fisheye.config1.PropertiesType getProperties()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.PropertiesType target = null;
            // Returns the first properties child or null when none has been set.
            target = (com.evbevex.fisheye.config1.PropertiesType)get_store().find_element_user(PROPERTIES$20, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * True if has "properties" element
     */
    public boolean isSetProperties()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Counting means that duplicate properties children also read as present.
            return get_store().count_elements(PROPERTIES$20) != 0;
        }
    }
    
    /**
     * Sets the "properties" element
     */
    public void setProperties(com.evbevex.fisheye.config1.PropertiesType properties)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.PropertiesType target = null;
            // Overwrites the first properties child when present; only an absent child leads to an
            // append.
            target = (com.evbevex.fisheye.config1.PropertiesType)get_store().find_element_user(PROPERTIES$20, 0);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.PropertiesType)get_store().add_element_user(PROPERTIES$20);
            }
            target.set(properties);
        }
    }
    
    /**
     * Appends and returns a new empty "properties" element
     */
    public com.evbevex.fisheye.config1.PropertiesType addNewProperties()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.PropertiesType target = null;
            // Always appends, so use setProperties rather than this to replace existing properties
            // content.
            target = (com.evbevex.fisheye.config1.PropertiesType)get_store().add_element_user(PROPERTIES$20);
            return target;
        }
    }
    
    /**
     * Unsets the "properties" element
     */
    public void unsetProperties()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // Removes the first properties child; getProperties then returns null if no other
            // remains.
            get_store().remove_element(PROPERTIES$20, 0);
        }
    }
    
    /**
     * Gets the "name" attribute
     */
    public java.lang.String getName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Reads the attribute through the generic SimpleValue view to get plain text, and
            // gives null when the name attribute is absent.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(NAME$22);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "name" attribute
     */
    public com.evbevex.fisheye.config1.Repname xgetName()
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.Repname target = null;
            // Returns the attribute as its schema type Repname, or null when absent. Unlike
            // getName, no conversion to a String takes place.
            target = (com.evbevex.fisheye.config1.Repname)get_store().find_attribute_user(NAME$22);
            return target;
        }
    }
    
    /**
     * Sets the "name" attribute
     */
    public void setName(java.lang.String name)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Because setName finds or creates the attribute, name is always present after any
            // setName call. This class offers no method that removes it.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(NAME$22);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(NAME$22);
            }
            // Stores the text through SimpleValue, the same view that getName reads back.
            target.setStringValue(name);
        }
    }
    
    /**
     * Sets (as xml) the "name" attribute
     */
    public void xsetName(com.evbevex.fisheye.config1.Repname name)
    {
        synchronized (monitor())
        {
            check_orphaned();
            com.evbevex.fisheye.config1.Repname target = null;
            // The typed counterpart of setName; it copies the content of the given Repname into
            // the found or created attribute.
            target = (com.evbevex.fisheye.config1.Repname)get_store().find_attribute_user(NAME$22);
            if (target == null)
            {
                target = (com.evbevex.fisheye.config1.Repname)get_store().add_attribute_user(NAME$22);
            }
            target.set(name);
        }
    }
    
    /**
     * Gets the "description" attribute
     */
    public java.lang.String getDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // An absent description gives null, the same case that isSetDescription reports as
            // false.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(DESCRIPTION$24);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "description" attribute
     */
    public org.apache.xmlbeans.XmlString xgetDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // Returns the attribute as an XmlString, or null when absent.
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(DESCRIPTION$24);
            return target;
        }
    }
    
    /**
     * True if has "description" attribute
     */
    public boolean isSetDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // An attribute is tested by lookup rather than by count, because an XML element can
            // carry at most one attribute with a given name.
            return get_store().find_attribute_user(DESCRIPTION$24) != null;
        }
    }
    
    /**
     * Sets the "description" attribute
     */
    public void setDescription(java.lang.String description)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // Reuses the existing description attribute or creates one, then overwrites its text.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(DESCRIPTION$24);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(DESCRIPTION$24);
            }
            target.setStringValue(description);
        }
    }
    
    /**
     * Sets (as xml) the "description" attribute
     */
    public void xsetDescription(org.apache.xmlbeans.XmlString description)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlString target = null;
            // The typed setter follows the same find-or-add sequence, then copies the XmlString
            // content.
            target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(DESCRIPTION$24);
            if (target == null)
            {
                target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(DESCRIPTION$24);
            }
            target.set(description);
        }
    }
    
    /**
     * Unsets the "description" attribute
     */
    public void unsetDescription()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getDescription and xgetDescription return null, and isSetDescription
            // returns false.
            get_store().remove_attribute(DESCRIPTION$24);
        }
    }
    
    /**
     * Gets the "enabled" attribute
     */
    public boolean getEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ENABLED$26);
            if (target == null)
            {
                // An absent enabled attribute reads as false, the same as an explicit false. Only
                // xgetEnabled, which returns null when the attribute is absent, can tell the two
                // apart.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "enabled" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetEnabled()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(ENABLED$26);
            // Returns the attribute as an XmlBoolean, or null when it is absent.
            return target;
        }
    }
    
    /**
     * Sets the "enabled" attribute
     */
    public void setEnabled(boolean enabled)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(ENABLED$26);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(ENABLED$26);
            }
            // Creates the attribute when missing. This class has no isSet or unset method for
            // enabled, so once written the attribute stays present.
            target.setBooleanValue(enabled);
        }
    }
    
    /**
     * Sets (as xml) the "enabled" attribute
     */
    public void xsetEnabled(org.apache.xmlbeans.XmlBoolean enabled)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(ENABLED$26);
            if (target == null)
            {
                // Typed variant of setEnabled, with the same find-or-add sequence, that copies the
                // given XmlBoolean.
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(ENABLED$26);
            }
            target.set(enabled);
        }
    }
    
    /**
     * Gets the "store-diff" attribute
     */
    public boolean getStoreDiff()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(STOREDIFF$28);
            if (target == null)
            {
                // As with enabled, a missing store-diff attribute reads as false. isSetStoreDiff
                // tells an absent attribute apart from an explicit false.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "store-diff" attribute
     */
    public org.apache.xmlbeans.XmlBoolean xgetStoreDiff()
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(STOREDIFF$28);
            // Returns the attribute as an XmlBoolean, or null when it is absent.
            return target;
        }
    }
    
    /**
     * True if has "store-diff" attribute
     */
    public boolean isSetStoreDiff()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // The same lookup-based presence test as isSetDescription.
            return get_store().find_attribute_user(STOREDIFF$28) != null;
        }
    }
    
    /**
     * Sets the "store-diff" attribute
     */
    public void setStoreDiff(boolean storeDiff)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.SimpleValue target = null;
            // After this setter runs, isSetStoreDiff is true whichever boolean was written.
            target = (org.apache.xmlbeans.SimpleValue)get_store().find_attribute_user(STOREDIFF$28);
            if (target == null)
            {
                target = (org.apache.xmlbeans.SimpleValue)get_store().add_attribute_user(STOREDIFF$28);
            }
            target.setBooleanValue(storeDiff);
        }
    }
    
    /**
     * Sets (as xml) the "store-diff" attribute
     */
    public void xsetStoreDiff(org.apache.xmlbeans.XmlBoolean storeDiff)
    {
        synchronized (monitor())
        {
            check_orphaned();
            org.apache.xmlbeans.XmlBoolean target = null;
            target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(STOREDIFF$28);
            if (target == null)
            {
                // Creates the store-diff attribute if missing before copying in the typed value.
                target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(STOREDIFF$28);
            }
            target.set(storeDiff);
        }
    }
    
    /**
     * Unsets the "store-diff" attribute
     */
    public void unsetStoreDiff()
    {
        synchronized (monitor())
        {
            check_orphaned();
            // After removal, getStoreDiff falls back to false and xgetStoreDiff returns null.
            get_store().remove_attribute(STOREDIFF$28);
        }
    }
}
