/*
 * Builds the data for a directory-tree view under the explorer's current path. It lists and sorts
 * the immediate subdirectories, flags each one as hidden (by configured glob patterns) or as empty
 * of files, and drops some according to user preferences. It then follows chains of single
 * subdirectories, so a view can show a run like a/b/c as one entry; this is bounded by a time
 * budget and a depth limit. All of this runs inside DirTreeCache.calculateWith, whose Context
 * answers the emptiness checks, and the hidden and empty counters grow as a side effect of every
 * computeSubDirs call.
 */
package com.evbevex.fisheye.web.dirtree;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.fisheye.web.DirectorySorter;
import com.evbevex.fisheye.web.RepositoryExplorer;
import com.evbevex.fisheye.web.WaybackSpec;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DirTree {

  /**
   * Immutable apart from lonelyChild and hasSubdirs, which only recurseNode sets.
   */
  public static class DirNode {

    private final Path mPath;
    private final boolean mHidden;
    private final boolean mEmpty;
    private final int mDepth;


    public DirNode(Path path, boolean hidden, boolean empty, int depth) {
      mPath = path;
      mHidden = hidden;
      mEmpty = empty;
      mDepth = depth;
    }

    public Path getPath() {
      return mPath;
    }

    public boolean isHidden() {
      return mHidden;
    }

    public boolean isEmptyOfFiles() {
      return mEmpty;
    }

    public int getDepth() {
      return mDepth;
    }

    /**
     * The list excludes this node itself and is empty when it has no lonely child; for a chain a
     * -> b -> c called on a, it gives [b, c].
     */
    public List getSingeDirSubTreeList() {
      List result = new LinkedList();
      DirNode current = getLonleyChild();
      while (current != null) {
        result.add(current);
        current = current.getLonleyChild();
      }
      return result;
    }

    /**
     * For the chain a -> b -> c this returns c from a; a node with no lonely child returns itself.
     */
    public DirNode getLastLonleySubdir() {
      DirNode result = this;
      for (DirNode ln = result; ln.getLonleyChild() != null; ln = ln.getLonleyChild()) {
        result = ln.getLonleyChild();
      }
      return result;
    }

    public DirNode getLonleyChild() {
      return lonelyChild;
    }

    /**
     * hasSubdirs keeps its default false on nodes recurseNode never processed, so for those this
     * reports true.
     */
    public boolean isLastLonleySubdirEmpty() {
      return !getLastLonleySubdir().hasSubdirs;
    }

    /**
     * Hidden and empty gives "HiddenEmpty", only empty gives "Empty", and neither gives "Plain".
     */
    public String getStyleSuffix() {
      String s = "";
      if (isHidden()) {
        s += "Hidden";
      }
      if (isEmptyOfFiles()) {
        s += "Empty";
      }
      if (s.equals("")) {
        s = "Plain";
      }
      return s;
    }

    public String toString() {
      return "DirNode[" + mPath + "]";
    }

    /*
    null when the chain of single subdirectories ends here
     */
    private DirNode lonelyChild;

    /*
    true when current dir has at least one subdir
    false otherwise
     */
    private boolean hasSubdirs;
  }

  private final RepositoryExplorer mRepExplorer;
  /**
   * Both counters include directories that were skipped, and they add up over the top-level
   * listing and every chain step.
   */
  private int mEmptyDirCount = 0;
  private boolean mHideEmptyDirs;
  /**
   * True when the repository has not finished its full slurp; mHideEmptyDirs is then forced off.
   */
  private boolean mHideEmptyDirsDisabled = false;
  private int mHiddenDirCount = 0;
  private final boolean mHideHiddenDirs;
  private final List mHideDirPatterns;
  private List mSubdirs;
  public final RevisionCache mCrep;
  private boolean mAborted = false;
  /**
   * Milliseconds, compared with differences of System.currentTimeMillis, so ten seconds.
   */
  private static final long MAX_TIME_SPENT_RECURSING = 10000;
  private static final int MAX_SINGLE_DIR_DEPTH = 6;

  public DirTree(RepositoryExplorer rep) throws DbException {
    long t0 = System.currentTimeMillis();
    mRepExplorer = rep;
    // Only the exact value "Y" turns a preference on.
    mHideEmptyDirs = rep.mUP.getPreference("hideEmptyDirectories").equals("Y");
    mHideHiddenDirs = rep.mUP.getPreference("hideHiddenDirectories").equals("Y");
    mHideDirPatterns = rep.mEngine.getCfg().getHideDirectoryPatterns();
    final WaybackSpec mWB = rep.mWB;
    mCrep = rep.mCRep;

    DirTreeCache dtcache = rep.mEngine.getDirTreeCache();
    RepositoryStatus us = rep.mEngine.getStatus();
    // Until the status reports a completed full slurp, empty-directory hiding is off whatever the
    // preference says; a null status leaves the preference in effect.
    if (us != null && !us.isDoneFullSlurp()) {
        mHideEmptyDirsDisabled = true;
        mHideEmptyDirs = false;
    }

    final Path path = mRepExplorer.getLocalPath();
    // The visitor is called synchronously by the context, so mSubdirs is set before the
    // constructor goes on.
    dtcache.calculateWith(mWB, new DirTreeCache.Visitor() {
        public void visit(DirTreeCache.Context calc) throws DbException {
            // The root has depth 0, and breakIfMany is false here, so the top level gets its full
            // visible listing.
            DirNode root = new DirNode(path, false, calc.isEmptyOfFiles(path), 0);
            mSubdirs = computeSubDirs(root, false, calc);
            recurseNode(mSubdirs, calc);
        }
    });

    if (Logs.PERF_LOG.isInfoEnabled()) {
      long t1 = System.currentTimeMillis();
      Logs.PERF_LOG.info("built dirtree data for /" + path + " in " + (t1 - t0) + "ms");
    }
  }

  public Path getPath() {
    return mRepExplorer.getLocalPath();
  }


  /*
  get subdirectory list of current rep explorer directory
   */
  public List getSubDirs() {
    return mSubdirs;
  }

  public boolean isHideEmptyDirsDisabled() {
      return mHideEmptyDirsDisabled;
  }

  public boolean isHideHiddenDirs() {
    return mHideHiddenDirs;
  }

  public boolean isHideEmptyDirs() {
    return mHideEmptyDirs;
  }

  public int getHiddenDirCount() {
    return mHiddenDirCount;
  }

  public int getEmptyDirCount() {
    return mEmptyDirCount;
  }

  public boolean isAborted() {
    return mAborted;
  }

  /*
  follow chains of single subdirectories starting at startNodes,
  giving up once the time budget is exceeded
   */
  private void recurseNode(List startNodes, DirTreeCache.Context calc) throws DbException {
    // Breadth-first queue: the top-level nodes come first, and each lonely child found is appended
    // to the end.
    LinkedList leftToProcess = new LinkedList();
    leftToProcess.addAll(startNodes);
    long t0 = System.currentTimeMillis();
    boolean timeExceeded = false;
    while (!leftToProcess.isEmpty()) {
      DirNode node = (DirNode) leftToProcess.removeFirst();
      final int depth = node.getDepth();

      final long t1 = System.currentTimeMillis();
      // Elapsed time is measured from the start of this call and checked before each node, so one
      // slow listing can still run past the budget.
      timeExceeded = (t1 - t0) > MAX_TIME_SPENT_RECURSING;

      /* we want to have at least something,
      even if the run time is exceeded
       */
      if (timeExceeded && depth > 0) {
        break;
      }
      // breakIfMany stops after two visible children, since only "exactly one" matters; visible
      // [x, y, z] yields [x, y], which is not a single subdir.
      List children = computeSubDirs(node, true, calc);
      // Counts only visible children, so a directory whose subdirectories are all hidden or
      // skipped counts as having none.
      node.hasSubdirs = (children.size() > 0);
      // A node at depth 6 can still gain a depth-7 child; that child is listed, but its chain is
      // not extended further.
      boolean singleSubdir = (children.size() == 1) && (depth <= MAX_SINGLE_DIR_DEPTH);
      if (singleSubdir) {
        node.lonelyChild = (DirNode) children.get(0);
        leftToProcess.add(node.lonelyChild);
      }
    }

    if (timeExceeded) {
      Logs.PERF_LOG.info("time to recurse /" + getPath() + " exceeded");
    }
    // Nodes still queued mean the loop stopped on the time budget.
    if (!leftToProcess.isEmpty()) {
      mAborted = true;
    }
  }

  /*
  get sorted subdirectory list for a given
  current directory path
   */
  private List computeSubDirs(DirNode parentNode, boolean breakIfMany, DirTreeCache.Context calc) throws DbException {
    long t0 = System.currentTimeMillis();
    Path path = parentNode.getPath();
    List results = new LinkedList();

    // Sorted by the user's preference before the visibility filtering, so the results keep that
    // order.
    List subdirs = Arrays.asList(mCrep.listDirs(path));
    subdirs = DirectorySorter.sortByPerference(subdirs, mCrep, mRepExplorer.mUP);
    long t1 = System.currentTimeMillis();
    final int depth = parentNode.getDepth() + 1;
    for (int i = 0; i < subdirs.size(); i++) {
      Path subdir = (Path) subdirs.get(i);

      final boolean hidden = isDirHidden(subdir);
      // A parent already flagged empty marks every child empty without asking calc, which skips
      // one cached query per child.
      final boolean empty = parentNode.isEmptyOfFiles() || calc.isEmptyOfFiles(subdir);
      DirNode node = new DirNode(subdir, hidden, empty, depth);
      boolean skip = false;
      // Counting happens before the skip decision, so hidden and empty directories are counted
      // even when shown.
      if (hidden) {
        mHiddenDirCount++;
        if (isHideHiddenDirs()) {
          skip = true;
        }
      }
      if (empty) {
        mEmptyDirCount++;
        if (isHideEmptyDirs()) {
          skip = true;
        }
      }
      if (!skip) {
        results.add(node);
        // Subdirectories after the break are neither added nor counted.
        if (breakIfMany && results.size() > 1) {
          break;
        }
      }
    }

    if (Logs.PERF_LOG.isDebugEnabled()) {
      long t2 = System.currentTimeMillis();
      Logs.PERF_LOG.debug("computeSubDirs for /" + path +
              " (" + results.size() + "/" + subdirs.size() + " subdirs)" +
              " in " + (t2 - t0) + "ms" +
              " (" + (t1 - t0) + "ms for list-and-sort)");
    }


    return results;
  }

  private boolean isDirHidden(Path subdir) {
    // The subdirectory's path string is matched against each glob, and the first match makes it
    // hidden.
    if (mHideDirPatterns.isEmpty()) {
      return false;
    } else {
      Iterator i = mHideDirPatterns.iterator();
      while (i.hasNext()) {
        AntGlob glob = (AntGlob) i.next();
        if (glob.matches(subdir.toString())) {
          return true;
        }
      }
      return false;
    }
  }

}
