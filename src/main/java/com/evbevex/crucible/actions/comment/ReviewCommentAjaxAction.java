/*
 * Adds or edits a general comment on a review over AJAX. execute checks permission, lets
 * makeComment build the comment, attaches new comments to the review and sends notifications for
 * published ones, all in one transaction that rolls back if it is not committed. getCommentDO then
 * wraps the stored comment for the response.
 */
package com.evbevex.crucible.actions.comment;

import com.evbevex.crucible.actions.AjaxResponse;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.view.CommentDO;

public class ReviewCommentAjaxAction extends BaseCommentAction implements AjaxResponse {

    private Comment comment;
    private CommentDO commentDO;


    public Comment getComment() {
        return comment;
    }

    public CommentDO getCommentDO() {
        if (commentDO == null) {
            // Built once from the comment stored by execute and then cached, so it must be called
            // after execute.
            commentDO = new CommentDO(comment, getCurrentUser());
        }
        return commentDO;
    }

    public String execute() throws Exception {
        try {
            beginTx();
            if (!isAllowed()) {
                commitTx();
                setErrorMsg("Sorry  you're not authorized to add a comment to this review.");
                return ERROR;
            }
            comment = makeComment();
            if (comment == null) {
                // makeComment has already set the error message, so only the commit is needed
                // here.
                commitTx();
                return ERROR;
            }
            if (newComment) {
                // Edited comments already belong to the review, so only new ones are added.
                getReview().addComment(comment);
            }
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
