/*
 * Adds the file revisions of a patch to a review. Patch revisions carry identifiers of the form
 * index:T and index:F; when a revision ends in :T, the helper looks up the revision with the same
 * index ending in :F at the same source and path and sets it as the from-revision of the review
 * entry.
 */
package com.evbevex.crucible.util;

import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.revision.diff.DiffRevisionsInfo;

import java.io.IOException;
import java.util.List;

public class PatchReviewCreationHelper {

    private static String getIndexNumber(FileRevision fr) {
        // Takes the part before the first colon, so "3:T" gives "3".
        return fr.getRevIdent().split(":")[0];
    }

    public static FileRevisionExtraInfo getFRXForRevFromPatch(int revId, Review review) {
        FileRevision fr = FileRevisionManager.getById(revId);
        // Returns null when no revision has this id, without touching the review.
        if (fr == null) return null;
        return getFRXForRevFromPatch(fr, review);
    }

    public static FileRevisionExtraInfo getFRXForRevFromPatch(FileRevision fr, Review review) {
        FileRevisionExtraInfo frx = review.addFileRevision(fr);

        if (fr.getRevIdent().endsWith(":T")) {
            FileRevision fromFr = FileRevisionManager.findRevision(fr.getSource()
                    .getSourceName(), fr.getPath(), getIndexNumber(fr) + ":F");
            // If no matching :F revision exists the entry keeps no from-revision.
            if (fromFr != null) frx.setFromRevision(fromFr);
        }
        return frx;
    }

    public static void addAllPatchRevsToReview(Patch patch, Review review) throws IOException {
        List<DiffRevisionsInfo> dris = patch.getDiffRevisions();
        for (DiffRevisionsInfo dri : dris) {
            getFRXForRevFromPatch(patch.getFileRevisionFromDRI(dri), review);
        }
    }
}
