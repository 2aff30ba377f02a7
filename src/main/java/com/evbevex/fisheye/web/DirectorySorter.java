/*
 * Orders directory paths for listings by one of three rules: path name ignoring case, or the
 * latest or earliest commit date in each directory's subtree. The date orders look up a DirInfo
 * for each Path in the revision cache, sort those, and map them back to a new list of paths. Path
 * order sorts the caller's list in place and returns it. sortByPerference picks the rule from the
 * dirListOrder preference.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.util.MinMaxLongRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class DirectorySorter {
    /**
     * Paths differing only in case compare equal, and the stable Collections.sort keeps their
     * incoming order.
     */
    public static class PathNameSorter implements Comparator, Serializable {
        public int compare(Object o1, Object o2) {
            Path a = (Path) o1;
            Path b = (Path) o2;
            return a.getPath().compareToIgnoreCase(b.getPath());
        }
    }

    public static class LastCommitSorter implements Comparator, Serializable {
        public int compare(Object o1, Object o2) {
            DirInfo a = (DirInfo) o1;
            DirInfo b = (DirInfo) o2;

            MinMaxLongRange ar = a.getSubTreeDateRange();
            MinMaxLongRange br = b.getSubTreeDateRange();
            // Negating compareMax puts the subtree with the later latest commit first; ties fall
            // back to a case-sensitive path comparison.
            int cmp = ar.compareMax(br, true);
            cmp = -cmp;
            if (cmp == 0) {
                cmp = a.getPath().compareTo(b.getPath());
            }
            return cmp;
        }

    }

    public static class FirstCommitSorter implements Comparator, Serializable {
        public int compare(Object o1, Object o2) {
            DirInfo a = (DirInfo) o1;
            DirInfo b = (DirInfo) o2;

            MinMaxLongRange ar = a.getSubTreeDateRange();
            MinMaxLongRange br = b.getSubTreeDateRange();

            // Ascending by each subtree's earliest commit, with ties broken by path.
            int cmp = ar.compareMin(br, true);

            if (cmp == 0) {
                cmp = a.getPath().compareTo(b.getPath());
            }
            return cmp;
        }

    }

    /**
     * The comparators hold no state, so one shared instance of each serves every call.
     */
    public static final LastCommitSorter LAST_COMMIT_SORTER = new LastCommitSorter();
    public static final FirstCommitSorter FIRST_COMMIT_SORTER = new FirstCommitSorter();
    public static final PathNameSorter PATH_SORTER = new PathNameSorter();

    /**
     * sort these paths into order of the most recent commit first
     *
     * @param paths should be Path objects
     */
    public static List sortLastCommitFirst(List paths, RevisionCache db) {
        return sortByDirInfo(paths, db, LAST_COMMIT_SORTER);
    }

    public static List sortFirstCommitFirst(List paths, RevisionCache db) {
        return sortByDirInfo(paths, db, FIRST_COMMIT_SORTER);
    }


    /**
     * sort the given paths using the users sort select
     */
    public static List sortByPerference(List paths, RevisionCache db, CookiePreferences up) {
        // Only lowercase "l" and "f" select date order; the default "p", any other value, or null
        // gives path order.
        String code = up.getPreference("dirListOrder");
        if ("l".equals(code)) {
            return sortLastCommitFirst(paths, db);
        } else if ("f".equals(code)) {
            return sortFirstCommitFirst(paths, db);
        } else {
            // default to path order
            long t0 = System.currentTimeMillis();
            // Sorts the caller's list in place, so it must be modifiable and hold Path objects.
            Collections.sort(paths, PATH_SORTER);
            long t1 = System.currentTimeMillis();
            Logs.PERF_LOG.debug("sorted " + paths.size() + " directories by path in " + (t1 - t0) + "ms");
            return paths;
        }
    }

    /**
     * Paths with no DirInfo, or whose lookup throws DbException, are left out, so the result can
     * be shorter than the input; the log reports the input size.
     */
    private static List sortByDirInfo(List paths, RevisionCache db, Comparator sorter) {
        long t0 = System.currentTimeMillis();
        List dirInfos = pathsToDirInfos(paths, db);
        long t1 = System.currentTimeMillis();
        Collections.sort(dirInfos, sorter);
        List resultPaths = dirInfosToPaths(dirInfos);
        long t2 = System.currentTimeMillis();
        Logs.PERF_LOG.debug("sorted " + paths.size() + " directories by dirinfo in " + 
                    (t1 - t0) + "ms then " + (t2 - t1) + "ms");
        return resultPaths;
    }

    private static List dirInfosToPaths(List dirInfos) {
        List resultPaths = new ArrayList(dirInfos.size());
        for (Iterator i = dirInfos.iterator(); i.hasNext(); ) {
            DirInfo d = (DirInfo) i.next();
            resultPaths.add(d.getPath());
        }
        return resultPaths;
    }

    /**
     * A null DirInfo is skipped quietly; a DbException is logged and the loop goes on with the
     * next path.
     */
    private static List pathsToDirInfos(List paths, RevisionCache db) {
        List dirInfos = new ArrayList(paths.size());
        for (Iterator pa = paths.iterator(); pa.hasNext();) {
            Path p = (Path) pa.next();
            try {
                DirInfo d = db.findDirInfo(p);
                if (d != null) {
                    dirInfos.add(d);
                }
            } catch (DbException e) {
                Logs.APP_LOG.warn("problem sorting directories ", e);
            }
        }
        return dirInfos;
    }
}
