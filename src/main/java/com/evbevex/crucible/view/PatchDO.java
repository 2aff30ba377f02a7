/*
 * Shows one patch in a review: its source name, the file revisions built from its diff-revision
 * info, and whether all or some of those files are already in the patch's review. Both the diff
 * revisions and the review's file list are worked out on first use and then cached in fields.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.revision.diff.DiffRevisionsInfo;
import com.evbevex.fisheye.logging.Logs;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PatchDO {
    private Patch patch;
    private List<FileRevision> filesInReview;
    private List<FileRevision> diffRevisions;

    public PatchDO(Patch patch) {
        this.patch = patch;

    }
    public String getSourceName(){
        return "PATCH:"+patch.getId();

    }

    public Integer getPatchId(){
        return patch.getId();

    }
    /**
     * On IOException the error is logged and the partly filled list is kept and cached. Later
     * calls then return it without retrying.
     */
    public java.util.List<com.evbevex.crucible.model.FileRevision> getDiffRevisions(){
        if (diffRevisions == null) {
            try {
                diffRevisions = new LinkedList<FileRevision>();
                for (DiffRevisionsInfo dri: patch.getDiffRevisions()){
                    diffRevisions.add(patch.getFileRevisionFromDRI(dri));
                }
            } catch (IOException e) {
                Logs.APP_LOG.error("Problem getting patch information.", e);
            }
        }
        return diffRevisions;
    }

    private List<FileRevision> getFilesInReview() {
        if (filesInReview == null) {
          // Cached for the life of this object, so later changes to the review are not seen.
          filesInReview  = patch.getReview().getAllReviewFileRevisions();
        }
        return filesInReview;
    }

    public boolean isAllItemsInReview(){
        List<FileRevision> filesInReview = getFilesInReview();
        // Needs three things: a non-empty review, non-null patch file revisions, and every diff
        // revision found among the review's files. An empty review gives false even if the patch
        // has no revisions.
        return filesInReview.size() != 0 && patch.getFileRevisions() != null && getFilesInReview().containsAll(getDiffRevisions());
    }

    /**
     * True only when not all items are in the review and at least one review file appears in
     * patch.getFileRevisions(); isAllItemsInReview compares against the diff revisions instead.
     */
    public boolean isSomeItemsInReview(){
        List<FileRevision> filesInReview = getFilesInReview();
        if (!isAllItemsInReview() && patch.getFileRevisions() != null ){
            for (FileRevision o : filesInReview) {
                if (patch.getFileRevisions().contains(o)){
                    return true;
                }
            }
        }
        return false;
    }
}
