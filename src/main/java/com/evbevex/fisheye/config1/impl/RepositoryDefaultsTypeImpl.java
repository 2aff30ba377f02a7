/*
 * Maps a repository-defaults XML block onto typed accessors for single linker, allow, tarball,
 * security, text-indexer, watches and properties children, plus a repeated list of hide-dir
 * elements. Each method locks the store's monitor and calls check_orphaned first, so calls on one
 * document are serialized and a detached object fails before reading. A single child resolves to
 * the first element with its name: get returns it or null, set overwrites or creates it, addNew
 * always appends. Only security, text-indexer, watches and properties also have isSet and unset;
 * linker, allow and tarball can be replaced here but not removed. The hide-dir list is read and
 * changed by index.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.HideDirType;
import com.evbevex.fisheye.config1.LinkerType;
import com.evbevex.fisheye.config1.PropertiesType;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.TarballType;
import com.evbevex.fisheye.config1.TextIndexerType;
import com.evbevex.fisheye.config1.WatchType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML RepositoryDefaultsType.
 *
 * This is a complex type.
 */
public class RepositoryDefaultsTypeImpl extends XmlComplexContentImpl implements RepositoryDefaultsType
{
    /**
     * Hands the schema type to XmlComplexContentImpl, which binds this object to the compiled
     * RepositoryDefaultsType definition.
     */
    public RepositoryDefaultsTypeImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Every child name here uses the config-1 namespace, so children without that namespace are
     * not found by these lookups.
     */
    private static final QName LINKER_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","linker");
    private static final QName ALLOW_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","allow");
    private static final QName HIDEDIR_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","hide-dir");
    private static final QName TARBALL_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","tarball");
    private static final QName SECURITY_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","security");
    private static final QName TEXTINDEXER_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","text-indexer");
    private static final QName WATCHES_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","watches");
    private static final QName PROPERTIES_QNAME = new QName("http://www.evbevex.com/fisheye/config-1","properties");

    /**
     * Gets the "linker" element
     */
    public LinkerType getLinker()
    {
        synchronized(monitor())
        {
            // Fails if this object has been detached from its document, before any lookup in the
            // store.
            check_orphaned();
            LinkerType target = null;
            // Reads the first linker child; when none is present the result is null rather than an
            // exception, unlike the indexed hide-dir getter.
            target = (LinkerType)get_store().find_element_user(LINKER_QNAME,0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "linker" element
     */
    public void setLinker(LinkerType linker)
    {
        synchronized(monitor())
        {
            check_orphaned();
            LinkerType target = null;
            target = (LinkerType)get_store().find_element_user(LINKER_QNAME,0);
            // The first call creates the linker; later calls overwrite that same element in place.
            if (target == null)
            {
                target = (LinkerType)get_store().add_element_user(LINKER_QNAME);
            }
            target.set(linker);
        }
    }

    /**
     * Appends and returns a new empty "linker" element
     */
    public LinkerType addNewLinker()
    {
        synchronized(monitor())
        {
            check_orphaned();
            LinkerType target = null;
            // Appends a fresh linker even if one exists; getLinker then still returns the first
            // one.
            target = (LinkerType)get_store().add_element_user(LINKER_QNAME);
            return target;
        }
    }

    /**
     * Gets the "allow" element
     */
    public AllowType getAllow()
    {
        synchronized(monitor())
        {
            check_orphaned();
            AllowType target = null;
            target = (AllowType)get_store().find_element_user(ALLOW_QNAME,0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "allow" element
     */
    public void setAllow(AllowType allow)
    {
        synchronized(monitor())
        {
            check_orphaned();
            AllowType target = null;
            // Index 0 counts only allow children, so the other child elements have no effect on
            // which element is found.
            target = (AllowType)get_store().find_element_user(ALLOW_QNAME,0);
            if (target == null)
            {
                target = (AllowType)get_store().add_element_user(ALLOW_QNAME);
            }
            target.set(allow);
        }
    }

    /**
     * Appends and returns a new empty "allow" element
     */
    public AllowType addNewAllow()
    {
        synchronized(monitor())
        {
            check_orphaned();
            AllowType target = null;
            // Appends unconditionally, so two calls give two allow elements, of which only the
            // first is reached through getAllow and setAllow.
            target = (AllowType)get_store().add_element_user(ALLOW_QNAME);
            return target;
        }
    }

    /**
     * Gets array of all "hide-dir" elements
     */
    public HideDirType[] getHideDirArray()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Collects every hide-dir child in document order; the array built from it is new on
            // each call and is not updated by later adds or removals.
            java.util.List targetList = new java.util.ArrayList();
            get_store().find_all_element_users(HIDEDIR_QNAME,targetList);
            // Sizing the array from the list lets toArray fill it exactly; with no hide-dir
            // children the result is a zero-length array, not null.
            HideDirType[] result = new HideDirType[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }

    /**
     * Gets ith "hide-dir" element
     */
    public HideDirType getHideDirArray(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            HideDirType target = null;
            target = (HideDirType)get_store().find_element_user(HIDEDIR_QNAME,i);
            // A missing index yields null from the store and becomes an IndexOutOfBoundsException;
            // for example i = 3 fails when only entries 0 to 2 exist.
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
        synchronized(monitor())
        {
            check_orphaned();
            // Counts only hide-dir children; this is the bound for the indexed getter, setter and
            // remove.
            return get_store().count_elements(HIDEDIR_QNAME);
        }
    }

    /**
     * Sets array of all "hide-dir" element
     */
    public void setHideDirArray(HideDirType[] hideDirArray)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // arraySetterHelper brings the hide-dir children in line with the given array as a
            // whole, so the list is replaced in one call instead of index by index.
            arraySetterHelper(hideDirArray,HIDEDIR_QNAME);
        }
    }

    /**
     * Sets ith "hide-dir" element
     */
    public void setHideDirArray(int i, HideDirType hideDir)
    {
        synchronized(monitor())
        {
            check_orphaned();
            HideDirType target = null;
            target = (HideDirType)get_store().find_element_user(HIDEDIR_QNAME,i);
            // Only replaces an existing entry: an index equal to sizeOfHideDirArray() throws, so
            // new entries must come from addNewHideDir or insertNewHideDir.
            if (target == null)
            {
              throw new IndexOutOfBoundsException();
            }
            target.set(hideDir);
        }
    }

    /**
     * Inserts and returns a new empty value (as xml) as the ith "hide-dir" element
     */
    public HideDirType insertNewHideDir(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            HideDirType target = null;
            // Inserts at position i and moves the current i-th and later entries up one place;
            // with three entries, inserting at 1 moves the old entry 1 to index 2 and makes the
            // size 4.
            target = (HideDirType)get_store().insert_element_user(HIDEDIR_QNAME,i);
            return target;
        }
    }

    /**
     * Appends and returns a new empty value (as xml) as the last "hide-dir" element
     */
    public HideDirType addNewHideDir()
    {
        synchronized(monitor())
        {
            check_orphaned();
            HideDirType target = null;
            // Appends after the current last hide-dir entry, so its index equals the size before
            // the call.
            target = (HideDirType)get_store().add_element_user(HIDEDIR_QNAME);
            return target;
        }
    }

    /**
     * Removes the ith "hide-dir" element
     */
    public void removeHideDir(int i)
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Later entries move down one place after a removal, so removing several by index is
            // simplest from the highest index downward.
            get_store().remove_element(HIDEDIR_QNAME,i);
        }
    }

    /**
     * Gets the "tarball" element
     */
    public TarballType getTarball()
    {
        synchronized(monitor())
        {
            check_orphaned();
            TarballType target = null;
            target = (TarballType)get_store().find_element_user(TARBALL_QNAME,0);
            if (target == null)
            {
                // An absent tarball gives null; there is no isSet method for it, so a null test is
                // how presence is checked.
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "tarball" element
     */
    public void setTarball(TarballType tarball)
    {
        synchronized(monitor())
        {
            check_orphaned();
            TarballType target = null;
            target = (TarballType)get_store().find_element_user(TARBALL_QNAME,0);
            if (target == null)
            {
                // Creates the tarball on first set; a later set overwrites it rather than adding a
                // second.
                target = (TarballType)get_store().add_element_user(TARBALL_QNAME);
            }
            target.set(tarball);
        }
    }

    /**
     * Appends and returns a new empty "tarball" element
     */
    public TarballType addNewTarball()
    {
        synchronized(monitor())
        {
            check_orphaned();
            TarballType target = null;
            // Appends another tarball even when one exists, and no unset method here can remove
            // either.
            target = (TarballType)get_store().add_element_user(TARBALL_QNAME);
            return target;
        }
    }

    /**
     * Gets the "security" element
     */
    public RepSecurityType getSecurity()
    {
        synchronized(monitor())
        {
            check_orphaned();
            RepSecurityType target = null;
            // The result is a RepSecurityType, so its required-groups, ldap, host-auth, custom and
            // allow-anon values are reached through the returned object.
            target = (RepSecurityType)get_store().find_element_user(SECURITY_QNAME,0);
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
        synchronized(monitor())
        {
            check_orphaned();
            // Reports true for one or more security children, duplicates included.
            return get_store().count_elements(SECURITY_QNAME) != 0;
        }
    }

    /**
     * Sets the "security" element
     */
    public void setSecurity(RepSecurityType security)
    {
        synchronized(monitor())
        {
            check_orphaned();
            RepSecurityType target = null;
            target = (RepSecurityType)get_store().find_element_user(SECURITY_QNAME,0);
            if (target == null)
            {
                target = (RepSecurityType)get_store().add_element_user(SECURITY_QNAME);
            }
            // Replaces the stored security element's content from the argument instead of
            // attaching the argument itself.
            target.set(security);
        }
    }

    /**
     * Appends and returns a new empty "security" element
     */
    public RepSecurityType addNewSecurity()
    {
        synchronized(monitor())
        {
            check_orphaned();
            RepSecurityType target = null;
            // Always adds a new, empty security element; the getter keeps returning the first if
            // one already existed.
            target = (RepSecurityType)get_store().add_element_user(SECURITY_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "security" element
     */
    public void unsetSecurity()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Removes only the first security child; isSetSecurity stays true if addNewSecurity
            // had left another.
            get_store().remove_element(SECURITY_QNAME,0);
        }
    }

    /**
     * Gets the "text-indexer" element
     */
    public TextIndexerType getTextIndexer()
    {
        synchronized(monitor())
        {
            check_orphaned();
            TextIndexerType target = null;
            // Null when no text-indexer child exists.
            target = (TextIndexerType)get_store().find_element_user(TEXTINDEXER_QNAME,0);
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
        synchronized(monitor())
        {
            check_orphaned();
            // A count above zero means set, so duplicate text-indexer children still report true.
            return get_store().count_elements(TEXTINDEXER_QNAME) != 0;
        }
    }

    /**
     * Sets the "text-indexer" element
     */
    public void setTextIndexer(TextIndexerType textIndexer)
    {
        synchronized(monitor())
        {
            check_orphaned();
            TextIndexerType target = null;
            target = (TextIndexerType)get_store().find_element_user(TEXTINDEXER_QNAME,0);
            if (target == null)
            {
                // Creates text-indexer only when missing, so repeated sets keep a single element.
                target = (TextIndexerType)get_store().add_element_user(TEXTINDEXER_QNAME);
            }
            target.set(textIndexer);
        }
    }

    /**
     * Appends and returns a new empty "text-indexer" element
     */
    public TextIndexerType addNewTextIndexer()
    {
        synchronized(monitor())
        {
            check_orphaned();
            TextIndexerType target = null;
            target = (TextIndexerType)get_store().add_element_user(TEXTINDEXER_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "text-indexer" element
     */
    public void unsetTextIndexer()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Removes only the first text-indexer child.
            get_store().remove_element(TEXTINDEXER_QNAME,0);
        }
    }

    /**
     * Gets the "watches" element
     */
    public WatchType getWatches()
    {
        synchronized(monitor())
        {
            check_orphaned();
            WatchType target = null;
            // Returns the first watches element, or null when there is none.
            target = (WatchType)get_store().find_element_user(WATCHES_QNAME,0);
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
        synchronized(monitor())
        {
            check_orphaned();
            // Presence is a count above zero, as for the other optional children.
            return get_store().count_elements(WATCHES_QNAME) != 0;
        }
    }

    /**
     * Sets the "watches" element
     */
    public void setWatches(WatchType watches)
    {
        synchronized(monitor())
        {
            check_orphaned();
            WatchType target = null;
            target = (WatchType)get_store().find_element_user(WATCHES_QNAME,0);
            if (target == null)
            {
                // The first set creates the watches element; afterwards its content is
                // overwritten.
                target = (WatchType)get_store().add_element_user(WATCHES_QNAME);
            }
            target.set(watches);
        }
    }

    /**
     * Appends and returns a new empty "watches" element
     */
    public WatchType addNewWatches()
    {
        synchronized(monitor())
        {
            check_orphaned();
            WatchType target = null;
            // Appends without checking for an existing watches element.
            target = (WatchType)get_store().add_element_user(WATCHES_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "watches" element
     */
    public void unsetWatches()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Removes only the first watches child.
            get_store().remove_element(WATCHES_QNAME,0);
        }
    }

    /**
     * Gets the "properties" element
     */
    public PropertiesType getProperties()
    {
        synchronized(monitor())
        {
            check_orphaned();
            PropertiesType target = null;
            // The returned PropertiesType holds the property entries, which are read and changed
            // through its own indexed accessors.
            target = (PropertiesType)get_store().find_element_user(PROPERTIES_QNAME,0);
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
        synchronized(monitor())
        {
            check_orphaned();
            // True when at least one properties child exists.
            return get_store().count_elements(PROPERTIES_QNAME) != 0;
        }
    }

    /**
     * Sets the "properties" element
     */
    public void setProperties(PropertiesType properties)
    {
        synchronized(monitor())
        {
            check_orphaned();
            PropertiesType target = null;
            target = (PropertiesType)get_store().find_element_user(PROPERTIES_QNAME,0);
            if (target == null)
            {
                // Creates the properties element on first set, so later sets replace its entries
                // instead of adding a second block.
                target = (PropertiesType)get_store().add_element_user(PROPERTIES_QNAME);
            }
            target.set(properties);
        }
    }

    /**
     * Appends and returns a new empty "properties" element
     */
    public PropertiesType addNewProperties()
    {
        synchronized(monitor())
        {
            check_orphaned();
            PropertiesType target = null;
            // Appends a new, empty properties element even if one exists; only the first is
            // reached through getProperties.
            target = (PropertiesType)get_store().add_element_user(PROPERTIES_QNAME);
            return target;
        }
    }

    /**
     * Unsets the "properties" element
     */
    public void unsetProperties()
    {
        synchronized(monitor())
        {
            check_orphaned();
            // Removes only the first properties child; a second one left by addNewProperties then
            // becomes the one returned by getProperties.
            get_store().remove_element(PROPERTIES_QNAME,0);
        }
    }
}
