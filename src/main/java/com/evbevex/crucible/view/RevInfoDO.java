/*
 * Builds, for one path in a repository source, a list per branch of the file's past revisions.
 * Each entry is tagged with the reviews it appears in and whether it is one of the given review's
 * revisions. The constructor looks up the source by name. If it is an available RepositorySource,
 * the constructor gathers the repository ids of this review's files from that source, then walks
 * the full file history branch by branch. selectedRev and inThisReview are set as a side effect
 * while the branch map is built. Failures are logged and leave an empty branch map.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceException;
import com.evbevex.crucible.util.FileRevisionToReviewMapper;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.MultiMap;
import com.evbevex.fisheye.web.FileHistoryExplorer;
import com.evbevex.fisheye.web.WaybackSpec;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RevInfoDO {
    private final Review review;
    private final String sourceName;
    private final RepositorySource source;
    private final Path path;
    private final WaybackSpec wb;

    private FileRevision selectedRev;
    private boolean inThisReview = false;
    /**
     * Repository revision ids of the review's file revisions from this source. It is filled before
     * annotateFileHistory runs, which relies on it through currentlySelected.
     */
    private TIntArrayList feFrsInReview = new TIntArrayList();

    /**
     * Maps each branch name to its list of AncestorAnnotationDO, in the order branches were first
     * added. It is an empty map when the source is unusable or reading the history fails.
     */
    private Map branchMap;


    public RevInfoDO(Review review, String sourceName, Path path, WaybackSpec wb) {
        this.review = review;
        this.sourceName = sourceName;
        this.path = path;
        this.wb = wb;

        Source s = CrucibleFilter.getSource(sourceName);
        if (s instanceof RepositorySource && s.isAvailable()) {
            source = (RepositorySource) s;
            processFileRevisions(review);
        } else {
            source = null;
            Logs.APP_LOG.error(s.getReason());
            branchMap = Collections.EMPTY_MAP;
        }
    }


    private void processFileRevisions(Review review) {

        List cruFrsInReview = review.getFileRevisions();


        for (Object aCruFrsInReview : cruFrsInReview) {
            com.evbevex.crucible.model.FileRevision fr = (com.evbevex.crucible.model.FileRevision) aCruFrsInReview;
            // Only revisions from this same source count. Those whose file info cannot be read are
            // logged and skipped, so they can never be marked as selected.
            if (fr.getSource().equals(source)) {
                try {
                    feFrsInReview.add(fr.getFileInfo().getRevID());
                } catch (FileRevisionException e) {
                    Logs.APP_LOG.warn("RevInfoDO Ignoring " + fr.getRevIdent() + " reason " + e.getMessage());
                }
            }
        }
        // Any exception from reading the history is caught here. selectedRev and inThisReview may
        // already have been set before the failure.
        try {
            branchMap = annotateFileHistory();
        } catch (Exception e) {
            Logs.APP_LOG.error("Problem getting previous revisions", e);
            branchMap = Collections.EMPTY_MAP;
        }
    }

    public boolean isInThisReview() {
        return inThisReview;
    }

    public FileRevision getSelectedRev() {
        return selectedRev;
    }

    public Map getBranchMap() {
        return branchMap;
    }

    public Collection getBranches() {
        return branchMap.keySet();
    }

    private Map annotateFileHistory() throws DbException, FileRevisionException, SourceException {
        if (!source.isAvailable()) {
            throw source.getException();
        }
        // Throws the source's own exception if it has become unavailable. Otherwise it reads the
        // path's full history, and the explorer applies the wayback spec to choose the branch
        // revisions.
        FileHistory fh = source.getRepoEngine().getRevisionCache().getFullFileHistory(path);
        FileHistoryExplorer fhe = new FileHistoryExplorer(fh, this.wb);
        List branches = fhe.getBranchRevisions();
        FileRevisionToReviewMapper finder = new FileRevisionToReviewMapper(sourceName);
        // The LinkedHashMap keeps branches in the order they were first added; each add appends a
        // value under its branch.
        MultiMap result = new MultiMap(new LinkedHashMap());
        for (Iterator i = branches.iterator(); i.hasNext();) {
            String br = (String) i.next();
            List revs = (List) fhe.getInfoMap().get(br);
            for (Iterator j = revs.iterator(); j.hasNext();) {
                FileRevision fr = (FileRevision) j.next();
                Collection reviews = finder.findReviewsForRevision(fr.getRevInfoKey());

                if (reviews.isEmpty()) {
                    // currentlySelected runs for every revision. If several match, selectedRev
                    // ends up as the last match in branch and revision order.
                    result.add(br, new RepositorySource.AncestorAnnotationDO(fr, currentlySelected(fr)));
                } else {
                    result.add(br, new RepositorySource.AncestorAnnotationDO(fr, currentlySelected(fr), new ArrayList(reviews)));

                }
            }
        }

        // Fallback: take the first FRX recorded for this path in the review and turn it into a
        // repository revision. It is marked selected and in this review, then added with its
        // reviews under its branch. A new branch key lands at the end of the map.
        if (selectedRev == null) {
            // unusual situation, file rev for ancestor chain not found
            // check the current file revision according to the crucible db
            List<FileRevisionExtraInfo> frxs = FRXManager.getFRExtraInfos(path.getPath(), review);
            if (frxs.size() > 0) {
                FileRevisionExtraInfo frx = frxs.get(0);
                final com.evbevex.crucible.model.FileRevision crufr = frx.getFileRevision();

                inThisReview = true;
                selectedRev = source.getFeFileRevision(crufr);
                final String br = selectedRev.getBranch();
                if (!result.keySet().contains(br)) {
                    branches.add(0, br);
                }

                result.add(br, new RepositorySource.AncestorAnnotationDO(selectedRev, true, new ArrayList(finder.findReviewsForRevision(selectedRev.getRevInfoKey()))));
            }
        }
        return result.map();
    }

    private boolean currentlySelected(FileRevision fr) {
        // A match becomes the selection and sets inThisReview; a non-match leaves any earlier
        // selection in place.
        final boolean sel = feFrsInReview.contains(fr.getRevID());
        if (sel) {
            inThisReview = true;
            selectedRev = fr;
        }
        return sel;

    }
}
