/*
 * Builds an in-memory model of a Mercurial history from test data, as one manifest per commit that
 * maps file paths to revisions and holds tag names. The constructor runs four steps in a fixed
 * order: it makes a manifest for each commit, puts each file revision into its manifest, copies
 * down entries from first parents, and then applies tag additions and removals. Tests then query
 * it with findManifest and getTags.
 */
package com.atlassian.fisheye.hg.testutil;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation.Commit;
import com.atlassian.fisheye.dvcs.DvcsRepoValidation.FileRevs;
import com.atlassian.fisheye.dvcs.DvcsRepoValidation.Revision;
import com.atlassian.fisheye.hg.HgIncrementalTestCase.TagAction;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class HgTestChangeLog
{
    public LinkedList<HgTestManifest> manifestRevs = new LinkedList<HgTestManifest>();

    /**
     * The iterator is shared across all revisions, so each search picks up after the previous
     * match; the revisions in revs must therefore come in the same order as manifestRevs.
     */
    protected void insertRevs(FileRevs revs)
    {
        // assume correct sorting - child revisions have their parents earlier in the list
        ListIterator<HgTestManifest> it = manifestRevs.listIterator();
        for (Revision revision : revs.revisions)
        {
            HgTestManifest mf = null;
            while ( (mf == null || !mf.revision.equals(revision.rev)) && it.hasNext() )
            {
                mf = it.next();
            }
            mf.add(revision);
        }
    }

    // this will find the FIRST matching manifest, not the most recent one
    public HgTestManifest findManifest(String revision)
    {
        for (HgTestManifest mf : manifestRevs)
        {
            if (mf.revision.equals(revision))
            {
                return mf;
            }
        }

        return null;
    }

    public Set<String> getTags(String path, String revision)
    {
        // A file revision stays unchanged across later commits after filling, so the tags of every
        // manifest holding that revision are combined.
        Set<String> tags = new HashSet<String>();

        for (HgTestManifest mf : manifestRevs)
        {
            Revision rev = mf.get(path);
            if (rev != null && revision.equals(rev.rev))
            {
                tags.addAll(mf.tags);
            }
        }

        return tags;
    }

    protected void applyTagAction(TagAction ta)
    {
        HgTestManifest mf = findManifest(ta.getRevision());
        if (mf == null)
        {
            throw new IllegalStateException("No version " + ta.getRevision() + " found");
        }

        // Only ADDED and REMOVED are handled; removing a tag that is not on the manifest throws
        // instead of being ignored.
        switch ( ta.getAction() )
        {
            case ADDED:
                mf.tags.add(ta.getTag());
                break;
            case REMOVED:
                if (!mf.tags.remove(ta.getTag()))
                {
                    throw new IllegalStateException("Cannot remove tag " + ta.getTag() + " from rev " +
                        ta.getRevision() + "; tag not present");
                }
        }
    }

    /**
     * Only the first parent is used. Parents come earlier in the list, so they are already filled
     * and the entries carry down through generations. Example: parent {a: r1, b: r2}, child {b:
     * r3} gives child {a: r1, b: r3}.
     */
    protected void fillManifests()
    {
        for (HgTestManifest mf : manifestRevs)
        {
            if (mf.parents == null || mf.parents.isEmpty())
            {
                continue;
            }

            HgTestManifest parent = findManifest(mf.parents.get(0));
            if (parent != null)
            {
                Map<String, Revision> parentRevs = new HashMap<String, Revision>();
                parentRevs.putAll(parent.revisions);
                for (String name : mf.revisions.keySet())
                {
                    parentRevs.remove(name);
                }

                mf.revisions.putAll(parentRevs);
            }
        }
    }

    public HgTestChangeLog(Collection<Commit> commits, Collection<FileRevs> allRevs,
        Collection<TagAction> tags)
    {
        for (Commit commit : commits)
        {
            // Only the first branch from commit.branches is kept; an empty collection makes next()
            // throw NoSuchElementException.
            HgTestManifest mf = new HgTestManifest(commit.hash, commit.parents, commit.branches.iterator().next());
            manifestRevs.add(mf);
        }

        // insert all the file revisions into the appropriate manifests
        for (FileRevs revs : allRevs)
        {
            insertRevs(revs);
        }

        // fill in missing files to create complete revision maps
        fillManifests();

        // apply all tag changes
        for (TagAction tagAction : tags)
        {
            // Tags are applied last, after filling, so that getTags sees complete manifests.
            applyTagAction(tagAction);
        }
    }
}
