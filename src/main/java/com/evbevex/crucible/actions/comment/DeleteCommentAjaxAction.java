/*
 * Marks one review comment as deleted on an AJAX request and returns the review's updated comment
 * count as the response value. execute runs in one transaction: each refusal commits and returns
 * ERROR with a message. The finally block rolls back whatever was not committed, for example after
 * an exception.
 */
package com.evbevex.crucible.actions.comment;

import com.evbevex.crucible.actions.SimpleAjaxResponse;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.LogManager;

public class DeleteCommentAjaxAction extends BaseCommentAction implements SimpleAjaxResponse {
    private Integer commentId;
    private int commentCount = 0;

    public Integer getCommentId() {
        return commentId;
    }

    /**
     * Overrides the base setter, so the id is stored in this class's own field, which execute
     * reads.
     */
    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    public String getPayload() {
        return "Not Used";
    }

    public int getValue() {
        return commentCount;
    }

    public String execute() throws Exception {
        try {
            beginTx();
            if (!isAllowed()) {
                commitTx();
                setErrorMsg("Sorry you're not authorized to delete a comment from this review now.");
                return ERROR;
            }
            // Checked after the permission test, so an unauthorized request gets the permission
            // message even when the id is missing.
            if (commentId == null) {
                commitTx();
                setErrorMsg("This comment can't be deleted because there was no comment ID.");
                return ERROR;
            }
            Comment comment = CommentManager.getById(commentId);

            if (comment == null) {
                commitTx();
                setErrorMsg("Sorry comment " + commentId + " doesn't exist.");
                return ERROR;
            }

            // A comment that has any replies is refused.
            if (comment.getCommentCount() != 0) {
                commitTx();
                setErrorMsg("This comment can't be deleted because there are replies.");
                return ERROR;
            }

            // Only the author's comment is marked deleted. For another user nothing changes, yet
            // the count is still returned with SUCCESS. Deleting a draft is not logged.
            if (comment.getUser().equals(getCurrentUser())) {
                comment.setDeleted(true);
                if (!comment.isDraft()) {
                    LogManager.log(comment.getReview().getPermaId() + ": " + comment.getUser().getUserName() + " deleted comment " + comment.getId() + ": " + comment.getMessage());
                }
            }
            // Read inside the transaction and exposed through getValue.
            commentCount = comment.getReview().getCountAllCommentsInReview();
            commitTx();
            return SUCCESS;
        } finally {
            rollbackTxIfNotCommited();
        }
    }

}
