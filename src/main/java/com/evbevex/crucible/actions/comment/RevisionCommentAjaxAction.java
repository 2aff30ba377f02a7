/*
 * Adds or edits a comment anchored to a file revision within a review, over AJAX. Setters resolve
 * the file revision record from its id and filter the two line-range strings. execute has
 * makeComment build the comment and then links it to the file through one or more revision
 * comments. A to-range ties the comment to the file's revision and a from-range ties it to the
 * from-revision. With neither range it becomes a whole-file comment kept in wholeRev, and the
 * getters render the record and the comment for the response.
 */
package com.evbevex.crucible.actions.comment;

import com.evbevex.crucible.actions.AjaxResponse;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.RevisionComment;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.RevisionCommentManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.util.LineRangeUtil;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.crucible.view.RevisionCommentDO;

public class RevisionCommentAjaxAction extends BaseCommentAction implements AjaxResponse {

    private String toLineRange;
    private String fromLineRange;
    private FileRevisionExtraInfo frx;
    private Comment comment;
    private FRXDO frxDO;
    private RevisionComment wholeRev;


    public void setFrxId(Integer frxId) {
        // Looked up when the request is bound. getFrxId and execute dereference frx, so an unknown
        // id leaves it null.
        this.frx = FRXManager.getById(frxId);
    }

    public void setToLineRange(String toLineRange) {
        this.toLineRange = LineRangeUtil.filterLineString(toLineRange);
    }

    public void setFromLineRange(String fromLineRange) {
        this.fromLineRange = LineRangeUtil.filterLineString(fromLineRange);
    }

    public FRXDO getFrxDO() throws Exception {
        if (frxDO == null) {
            // Built once per request and cached, so getRcDO and later calls share one view.
            frxDO = makeFRXDO(frx);
        }
        return frxDO;
    }

    public RevisionCommentDO getRcDO() throws Exception {
        // Depends on comment, which execute sets, so it is meaningful only after execute.
        return getFrxDO().getRCDOFromComment(comment);
    }

    public Integer getFrxId() {
        return frx.getId();
    }

    public boolean isWhole() {
        return wholeRev != null;
    }

    public RevisionCommentDO getWholeRevisionComment() {
        // Wraps the whole-file revision comment. wholeRev is null unless execute saw no range, so
        // check isWhole first.
        return new RevisionCommentDO(wholeRev, null);
    }

    public Comment getComment() {
        return comment;
    }

    public String execute() throws Exception {
        try {
            beginTx();
            if (!isAllowed()) {
                commitTx();
                setErrorMsg("Sorry you're not authorized to add a comment to this review now.");
                return ERROR;

            }

            comment = makeComment();

            //if the comment wasn't made for some reason return error.
            if (comment == null) {
                // makeComment has already recorded why it failed, so the commit here only closes
                // the transaction.
                commitTx();
                return ERROR;
            }

            // Both range branches can run, so a request with both ranges creates two revision
            // comments, one on each revision.
            if (toLineRange != null && !toLineRange.equals("")) {
                RevisionComment rc = RevisionCommentManager.createAndAddRevisionComment(comment, frx, frx.getFileRevision());
                rc.setLineRange(toLineRange);

            }

            if (fromLineRange != null && !fromLineRange.equals("")) {
                RevisionComment rc = RevisionCommentManager.createAndAddRevisionComment(comment, frx, frx.getFromRevision());
                rc.setLineRange(fromLineRange);
            }

            // With no range on either side, the comment attaches to the file's revision as a
            // whole, and isWhole then reports true.
            if ((fromLineRange == null || fromLineRange.equals("")) && (toLineRange == null || toLineRange.equals(""))) {
                wholeRev = RevisionCommentManager.createAndAddRevisionComment(comment, frx, frx.getFileRevision());
            }

            // Drafts send no notification here.
            if (!comment.isDraft()) {
                NotificationManager.INSTANCE.noteCommented(getReview(), comment);
            }
            commitTx();
        } finally {
            rollbackTxIfNotCommited();
        }

        return SUCCESS;

    }

}
