/*
 * Lists recent changesets for the review's path so that revisions can be picked from a changelog,
 * marking which files are already in this iteration. initChangesets builds a ChangelogExplorer
 * over the repository's revision cache, optionally bounded by fromid or toid. It wraps the
 * explorer's changesets in a RecentChangesDO, which makes one ChangeSetDO per changeset. Each
 * ChangeSetDO asks the outer action's create helper about each of its file revisions when it is
 * constructed. Whichever of getExplorer or getRecentChanges is called first builds both, and later
 * calls reuse them.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.ChangelogExplorer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditChangelogAction extends EditRevisionsAction {

    /**
     * Each changeset lists at most this many file revisions; totalSize still records the full
     * count.
     */
    private static final int TRUNCATE_CHANGESET_SIZE = 100;

    /**
     * model data object class for changeset items
     */
    public class ChangeSetItemDO {

        private final FileRevision revision;
        private final boolean inThisIteration;

        public ChangeSetItemDO(FileRevision revision, boolean inThisIteration) {
            this.revision = revision;
            this.inThisIteration = inThisIteration;
        }

        public FileRevision getFileRevision() {
            return revision;
        }

        public boolean isInThisIteration() {
            return inThisIteration;
        }
    }

    /**
     * model data object class for the changesets
     */
    public class ChangeSetDO {

        private final ChangeSet changeSet;
        private boolean allItemsInReview;
        private boolean someItemsInReview;
        private final List<ChangeSetItemDO> items = new LinkedList<ChangeSetItemDO>();
        private boolean truncated;
        private int totalSize;

        public ChangeSetDO(ChangeSet cs) {
            this.changeSet = cs;
            setupItems();
        }

        private void setupItems() {

            // Without a helper, the items list stays empty, both flags stay false and totalSize
            // stays 0.
            if (getCreateHelper() == null) {
                Logs.APP_LOG.warn("ChangeSetDO setup items failed because " + getSource().getReason());
                return;
            }

            try {
                int itemCount = changeSet.getRevisionInfosCount();
                totalSize = itemCount;
                int inThisIterCount = 0;
                for (int i = 0; i < itemCount; i++) {
                    // A changeset of 150 revisions keeps items 0 to 99, sets truncated and leaves
                    // totalSize at 150.
                    if (i >= TRUNCATE_CHANGESET_SIZE) {
                        truncated = true;
                        break;
                    }
                    // now we have to figure out if this FileRevision is in this iteration
                    FileRevision fr = changeSet.getRevisionInfo(i);
                    boolean inThisIter = getCreateHelper().inThisIteration(fr.getRevInfoKey());
                    items.add(new ChangeSetItemDO(fr, inThisIter));
                    if (inThisIter) {
                        this.someItemsInReview = true;
                        inThisIterCount++;
                    }
                }
                // All and some are exclusive: with 3 revisions all in the iteration, all is true
                // and some is false, while with 2 of 3, some is true. A truncated changeset can
                // never count as all in, but an empty one does, since 0 equals 0.
                if (inThisIterCount == itemCount) {
                    this.allItemsInReview = true;
                    this.someItemsInReview = false;
                }
            } catch (DbException e) {
                // A database failure keeps whatever items and flags were set before it.
                Logs.APP_LOG.warn("Unexpected problem getting revisions", e);
            }
        }

        public ChangeSet getChangeSet() {
            return changeSet;
        }

        public boolean isAllItemsInReview() {
            return allItemsInReview;
        }

        public boolean isSomeItemsInReview() {
            return someItemsInReview;
        }

        public boolean isTruncated() {
            return truncated;
        }

        public void setTruncated(final boolean truncated) {
            this.truncated = truncated;
        }

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(final int totalSize) {
            this.totalSize = totalSize;
        }

        public List<ChangeSetItemDO> getItems() {
            return items;
        }
    }

    /**
     * data model data object class for the changesets page.
     */
    public class RecentChangesDO {

        private final List<ChangeSetDO> changesetInfos;

        public RecentChangesDO(List<ChangeSet> changesets) {
            // Each ChangeSetDO constructor runs setupItems, so building this object queries the
            // helper for every listed revision up front.
            changesetInfos = new ArrayList<ChangeSetDO>(changesets.size());
            for (ChangeSet changeset : changesets) {
                ChangeSetDO csdo = new ChangeSetDO(changeset);
                changesetInfos.add(csdo);
            }
        }

        public List<ChangeSetDO> getChangeSetInfos() {
            return changesetInfos;
        }
    }

    /**
     * in changelog mode for this creator.
     */
    @Override
    public String getEditMode() {
        return "changelog";
    }

    // Explorer and recentChanges will be cached
    private RecentChangesDO recentChanges;
    private ChangelogExplorer explorer;

    // and these are the incoming command stuff
    private String fromid;
    private String toid;
    private boolean inc;

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public ChangelogExplorer getExplorer() throws Exception {
        // Both getters call initChangesets, so whichever the page reads first builds the shared
        // explorer and changeset list.
        initChangesets();
        return this.explorer;
    }

    public RecentChangesDO getRecentChanges() throws Exception {
        initChangesets();
        return this.recentChanges;
    }

    /**
     * @param inc whether the from/to changeset itself is included
     */
    public void setInc(boolean inc) {
        this.inc = inc;
    }


    /**
     * init's the changesets record
     *
     * @throws DbException
     */
    private void initChangesets() throws DbException {
        // A non-null recentChanges marks the cache as filled. If the repository is unavailable,
        // nothing is built, both getters return null, and the check repeats on each call.
        if (recentChanges == null && isRepositoryAvailable()) {
            // we have to depend on the initial repository information here
            RevisionCache cache = ((RepositorySource) getSource()).getRepoEngine().getRevisionCache();
            this.explorer = new ChangelogExplorer(getPathInfo().getLocalPath(), cache, wbSpec);
            // fromid takes precedence: when both are set, toid is ignored, and inc applies to
            // whichever bound is used.
            if (!StringUtil.nullOrEmpty(fromid)) {
                explorer.setFromChangeSetId(this.fromid);
                explorer.setFromChangeSetIdInc(this.inc);

            } else if (!StringUtil.nullOrEmpty(toid)) {
                explorer.setToChangeSetId(this.toid);
                explorer.setToChangeSetIdInc(this.inc);

            }
            explorer.computeData(30);

            List changesets = explorer.getChangesets();
            recentChanges = new RecentChangesDO(changesets);
        }
    }
}
