/*
 * Holds one CVS file's revisions in a map keyed by revision string, together with the binary flag,
 * keyword expansion mode, path, head and main branch fixed at construction. Symbol resolution,
 * date range, per-branch revision lists, branch points and the branch set each scan every map
 * value once. Only the revision-sorted view and the single lookups avoid that scan. The map is
 * stored as passed, so later changes the caller makes to it show through every query.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.KeywordExpansion;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.fisheye.util.MinMaxLongRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CvsFileHistory implements FileHistory {
    private final boolean binary;
    private final KeywordExpansion expand;
    private final Path path;
    private final String head;
    private final String mainBranch;
    private final Map<String, CommonFileRevision> revisions;

    public CvsFileHistory(boolean binary, String expand, Path path, String head, String mainBranch, Map<String, CommonFileRevision> revisions) {
        this.binary = binary;
        // The expansion mode is parsed once here; a null string leaves getExpand returning null.
        this.expand = expand == null ? null : KeywordExpansion.parse(expand);
        this.path = path;
        this.head = head;
        this.mainBranch = mainBranch;
        this.revisions = revisions;
    }

    public boolean isBinary() {
        return binary;
    }

    public KeywordExpansion getExpand() {
        return expand;
    }

    public Path getPath() {
        return path;
    }

    public String getHead() {
        return head;
    }

    public String getMainBranch() {
        return mainBranch;
    }

    /**
     * Returns the map's live values view, which the scanning methods below iterate.
     */
    public Collection<CommonFileRevision> getRevisions() {
        return revisions.values();
    }

    public FileRevision getRevision(String rev) {
        return revisions.get(rev);
    }

    /**
     * Sorts by parsed CVS revision number and then reverses, so the highest revision comes first.
     * The cast requires every value to be a CvsRevInfo, or the sort throws ClassCastException.
     */
    public List<FileRevision> getRevisionsSorted() {
        List<FileRevision> result = new ArrayList<FileRevision>(revisions.values());
        Collections.sort(result, new Comparator<FileRevision>() {
            public int compare(FileRevision o1, FileRevision o2) {
                CvsRevInfo a = (CvsRevInfo) o1, b = (CvsRevInfo) o2;
                return a.getCvsRevision().compareTo(b.getCvsRevision());
            }
        });
        Collections.reverse(result);
        return result;
    }


    /**
     * Checks in order: an exact revision key, then the first revision (in map order) tagged with
     * sym, then the latest-dated revision on a branch named sym, then "HEAD" as the head revision,
     * else null. A tag match returns at once, even if a branch match was already seen.
     */
    public String resolveRevisionFromString(Path lpath, String sym) {
        if (revisions.containsKey(sym)) return sym;
        FileRevision br = null;
        for (Object o : getRevisions()) {
            CommonFileRevision info = (CommonFileRevision) o;
            if (info.getTags().contains(sym)) return info.getRevision();
            if (info.getBranch().equals(sym)) {
                // On equal dates the revision seen first is kept, because only a strictly later
                // date replaces it.
                if (br == null) br = info;
                else if (info.getDate() > br.getDate()) br = info;
            }
        }
        if (br != null) return br.getRevision();
        if ("HEAD".equals(sym)) return getHead();
        return null;
    }

    public MinMaxLongRange getDateRange() {
        MinMaxLongRange range = new MinMaxLongRange();
        for (Object o : getRevisions()) {
            CommonFileRevision info = (CommonFileRevision) o;
            range.add(info.getDate());
        }
        return range;
    }

    /**
     * The TreeMap orders matches oldest first by the shared comparator; revisions the comparator
     * treats as equal collapse into one entry. A null br matches nothing, because equals(null) is
     * false.
     */
    public List<String> getRevisions(String br) {
        TreeMap<FileRevision, String> result = new TreeMap<FileRevision, String>(FileRevision.OldestFirstComparator.INSTANCE);
        for (Object o : getRevisions()) {
            CommonFileRevision info = (CommonFileRevision) o;
            if (info.getBranch() != null && info.getBranch().equals(br)) result.put(info, info.getRevision());
        }
        return new ArrayList<String>(result.values());
    }


    /**
     * Returns the first revision, in map order, whose list of branches sprouting from it contains
     * the name, or null if none does.
     */
    public String getBranchPoint(String branch) {
        for (Object o : getRevisions()) {
            CommonFileRevision info = (CommonFileRevision) o;
            if (info.getBranches().contains(branch)) {
                return info.getRevision();
            }
        }
        return null;
    }

    /**
     * Unites each revision's own branch with the branches listed on it; the HashSet drops
     * duplicates.
     */
    public Collection getBranches() {
        Set<String> result = new HashSet<String>();
        for (Object o : getRevisions()) {
            CommonFileRevision info = (CommonFileRevision) o;
            result.add(info.getBranch());
            result.addAll(info.getBranches());
        }
        return result;
    }

    /**
     * Takes the oldest revision on the branch in the order that getRevisions(branch) gives, or
     * null when the branch has no revisions.
     */
    public String getFirstRevisionOnBranch(String branch) {
        List<String> revs = getRevisions(branch);
        if (revs.size() > 0) return revs.get(0);
        return null;
    }

    public boolean containsRevision(String revision) {
        return revisions.containsKey(revision);
    }
}
