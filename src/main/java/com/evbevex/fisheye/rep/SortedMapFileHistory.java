/*
 * A file's history backed by a SortedMultiMap whose keys the code casts to Long change-set ids,
 * each holding a list of FileRevision. Lookups parse revision strings as numbers, so non-numeric
 * input gives null or false instead of an error. Head and branch queries walk the map, and the
 * first and last entries give the date range. The static addFileAncestry gathers revisions from
 * several files' histories, loaded through a RepositoryCache, into one multimap keyed by
 * change-set id.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.util.MinMaxLongRange;
import com.evbevex.fisheye.util.MultiMap;
import com.evbevex.fisheye.util.SortedMultiMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public abstract class SortedMapFileHistory implements FileHistory {
    private final SortedMultiMap revisions;
    private final Path path;


    public SortedMapFileHistory(Path path, SortedMultiMap revisions) {
        this.path = path;
        this.revisions = revisions;
    }


    /**
     * Takes the first element of the list under the lowest key and returns null on an empty map.
     */
    private FileRevision getFirst() {
        if (revisions.isEmpty())
            return null;
        List firstList = revisions.getList(revisions.firstKey());
        return (FileRevision) firstList.get(0);
    }

    /**
     * Takes the last element of the list under the highest key, which is the mirror of getFirst.
     */
    private FileRevision getLast() {
        if (revisions.isEmpty())
            return null;
        List lastList = revisions.getList(revisions.lastKey());
        return (FileRevision) lastList.get(lastList.size() - 1);
    }

    public boolean isBinary() {
        FileRevision last = getLast();
        return last != null && last.isBinary();
    }

    public Path getPath() {
        return path;
    }

    /**
     * Testing only last is enough because getFirst and getLast are null in the same case, an empty
     * map. An empty history gives a zero-length range at the current time.
     */
    public MinMaxLongRange getDateRange() {
        FileRevision last = getLast();
        long now = System.currentTimeMillis();
        long firstDate = (last == null) ? now : getFirst().getDate();
        long lastDate = (last == null) ? now : last.getDate();
        return new MinMaxLongRange(true, firstDate, lastDate);
    }

    public Collection getRevisions() {
        return revisions.values();
    }

    /**
     * Sorts oldest first and then reverses, so the fresh list comes back newest first.
     */
    public List getRevisionsSorted() {
        List revs = new ArrayList(getRevisions());
        Collections.sort(revs, FileRevision.OldestFirstComparator.INSTANCE);
        Collections.reverse(revs);
        return revs;
    }

    /**
     * Returns only the first revision stored under that change set. A non-numeric string such as
     * 12a returns null.
     */
    public FileRevision getRevision(String rev) {
        if (rev == null)
            return null;
        Long changeSetId;
        try {
            changeSetId = Long.valueOf(rev);
        } catch (NumberFormatException e) {
            return null;
        }
        List revList = revisions.getList(changeSetId);
        if (revList == null) return null;
        return (FileRevision) revList.get(0);
    }

    /**
     * Walks change-set ids from highest to lowest, and each list in order, and returns the first
     * trunk-like revision. For example, if keys 5 and 9 exist and only 5 has a trunk-like
     * revision, 5's revision string is returned. It returns null if none is trunk-like.
     */
    public String getHead() {
        List csids = new ArrayList(revisions.keySet());
        ListIterator i = csids.listIterator(csids.size());
        while (i.hasPrevious()) {
            Long key = (Long) i.previous();
            List revList = revisions.getList(key);
            for (Iterator j = revList.iterator(); j.hasNext();) {
                FileRevision revision = (FileRevision) j.next();
                if (revision.isTrunkLike()) {
                    return revision.getRevision();
                }
            }
        }
        return null;
    }

    /**
     * Collects change-set id strings, not FileRevision objects. br must be non-null because
     * br.equals is called on it.
     */
    public List getRevisions(String br) {
        List branchRevisions = new ArrayList();
        for (Iterator i = revisions.iterator(); i.hasNext();) {
            FileRevision revision = (FileRevision) i.next();
            if (br.equals(revision.getBranch())) {
                branchRevisions.add(revision.getChangeSetId());
            }
        }
        return branchRevisions;
    }

    /**
     * A revision with a null branch adds a null element to the set.
     */
    public Collection getBranches() {
        // also collect all branch names; branches might not have their
        // own commits
        Set branches = new HashSet();
        for (Iterator i = revisions.iterator(); i.hasNext();) {
            FileRevision revision = (FileRevision) i.next();
            branches.add(revision.getBranch());
            branches.addAll(revision.getBranches());
        }
        return branches;
    }

    /**
     * Returns the first revision, in getRevisions() order, that lists the branch in its
     * getBranches list.
     */
    public String getBranchPoint(String branch) {
        for (Iterator i = getRevisions().iterator(); i.hasNext();) {
            FileRevision info = (FileRevision) i.next();
            if (info.getBranches().contains(branch)) {
                return info.getRevision();
            }
        }
        return null;
    }

    public String toString() {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        pw.println("History for :" + path);
        for (Iterator i = revisions.iterator(); i.hasNext();) {
            FileRevision fileRevision = (FileRevision) i.next();
            pw.println(fileRevision);
        }
        pw.println("-----");
        pw.flush();
        return writer.toString();
    }

    /**
     * Parses the string the same way getRevision does, so null or non-numeric input gives false.
     */
    public boolean containsRevision(String revision) {
        if (revision == null)
            return false;
        try {
            return revisions.containsKey(Long.valueOf(revision));
        } catch (NumberFormatException nfe) {
            // not a number then, so it's not a revision.
            return false;
        }
    }

    /**
     * Returns the change-set id of the first match in map order, not its revision string.
     */
    public String getFirstRevisionOnBranch(String branch) {
        List branchRevisions = getBranchRevisions(branch);
        if (branchRevisions.isEmpty()) {
            return null;
        } else {
            FileRevision firstOnBranch = (FileRevision) branchRevisions.get(0);
            return firstOnBranch.getChangeSetId();
        }
    }

    private List getBranchRevisions(String branch) {
        List branchRevisions = new ArrayList();
        for (Iterator i = revisions.iterator(); i.hasNext();) {
            FileRevision fileRevision = (FileRevision) i.next();
            // Revisions with a null branch are skipped.
            if (fileRevision.getBranch() != null && fileRevision.getBranch().equals(branch)) {
                branchRevisions.add(fileRevision);
            }
        }
        return branchRevisions;
    }

    /**
     * Internal guts of file history.
     *
     * @return a map of changesetid=>list of revinfos
     */
    public SortedMultiMap getRevisionMap() {
        return revisions;
    }


    /**
     * Gathers the ancestry of a file revision, walking backwards through its history.
     * Ancestor links found on the way are followed recursively.
     *
     * @param cache        to load paths from.
     * @param ancestry     to add all file ancestry info to.
     * @param key          key of path to build ancestry for.
     * @param includeDead  whether to include dead revisions in the resultant return
     * @param physicalOnly passed to the cache when loading the file history.
     * @throws DbException error
     */
    public static void addFileAncestry(RepositoryCache cache, MultiMap ancestry,
                                       RevInfoKey key, boolean includeDead, boolean physicalOnly) throws DbException {
        // A non-numeric key revision makes parseLong throw NumberFormatException out of this
        // method.
        final long rev = Long.parseLong(key.getRev());

        // The visited check ends the recursion once this change set is already in ancestry, which
        // stops cycles through ancestor links.
        if (ancestry.containsKey(rev))
            return;


        // The cast requires the cache to return this class for the path.
        SortedMapFileHistory history = (SortedMapFileHistory) cache.getFileHistory(key.getPath(), physicalOnly);


        // Using rev + 1 as the bound keeps every change set up to and including rev. For example,
        // rev 40 keeps keys up to 40.
        SortedMultiMap revisionMap = history.getRevisionMap().headMap(rev + 1);
        if (revisionMap.size() == 0)
            return;

        // The oldest revision in range. If it is not an add, the history goes further back through
        // its own key, which is searched without dead revisions. The search skips a key equal to
        // the current one, which would only repeat this call.
        final List firstList = revisionMap.getList(revisionMap.firstKey());
        final FileRevision firstRevision = (FileRevision) firstList.get(0);

        //if this is the first revison we can go no further back ie. added
        if (!firstRevision.isAdded()) {
            //first revision in this set
            RevInfoKey firstRevKey = firstRevision.getRevInfoKey();

            if (!firstRevKey.equals(key)) {
                addFileAncestry(cache, ancestry, firstRevKey, false, physicalOnly);
            }
        }

        // all the revisions in this set
        for (Iterator i = revisionMap.keySet().iterator(); i.hasNext();) {
            Long csid = (Long) i.next();
            for (Iterator j = revisionMap.getList(csid).iterator(); j.hasNext();) {
                FileRevision fileRevision = (FileRevision) j.next();

                // Dead revisions are kept only when includeDead is set. The contains check stops
                // the same revision being added twice under one change set when branches of the
                // recursion meet.
                if (!fileRevision.isDead() || includeDead) {
                    if (ancestry.containsKey(csid)) {
                        if (!ancestry.getList(csid).contains(fileRevision)) {
                            ancestry.add(csid, fileRevision);
                        }
                    } else {
                        ancestry.add(csid, fileRevision);
                    }
                }
                
                AncestorLink ancestorLink = fileRevision.getAncestorLink();
                // Links of type 0 are not followed.
                if (ancestorLink != null && ancestorLink.getType() != 0) {
                    final int revid = ancestorLink.getRevid();

                    // follow the ancestor link, loading its revision first
                    RevInfoKey ancestorKey = cache.getKey(revid);
                    // Recursive calls always pass includeDead as false, so dead revisions of
                    // ancestors are never collected.
                    if (ancestorKey != null && !ancestorKey.equals(key)) {
                        cache.getFileRevision(ancestorKey);

                        addFileAncestry(cache, ancestry, ancestorKey, false, physicalOnly);
                    }
                }
            }
        }
    }
}
