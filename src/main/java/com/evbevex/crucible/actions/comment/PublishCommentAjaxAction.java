/*
 * Publishes a comment on an AJAX request and returns the review's comment count through getValue.
 * execute checks the permission, the comment id and whether the comment exists. On each failure it
 * commits and returns ERROR with a message, and the finally block rolls back anything left
 * uncommitted.
 */
package com.evbevex.crucible.actions.comment;

import com.evbevex.crucible.actions.SimpleAjaxResponse;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.managers.CommentManager;

public class PublishCommentAjaxAction extends BaseCommentAction implements SimpleAjaxResponse {
    private Integer commentId;
    private int commentCount;

    public Integer getCommentId() {
        return commentId;
    }

    /**
     * Overrides the base setter, so execute reads this class's own field.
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
                setErrorMsg("Sorry you're not authorized to post a comment to this review now.");
                return ERROR;
            }
            if (commentId == null) {
                commitTx();
                setErrorMsg("Your comment can't be posted because there was no comment ID");
                return ERROR;
            }
            Comment comment = CommentManager.getById(commentId);

            if (comment == null) {
                commitTx();
                setErrorMsg("Your comment can't be posted because it no longer exists.");
                return ERROR;
            }

            // Only the author can publish. Any other user still gets the count and SUCCESS, with
            // the comment unchanged.
            if (comment.getUser().equals(getCurrentUser())) {
                CommentManager.publishComment(comment);
            }
            commentCount = comment.getReview().getCountAllCommentsInReview();
            commitTx();
        } finally {
            rollbackTxIfNotCommited();
        }

        // Reached only after a commit, because every error path returns from inside the try and an
        // exception skips this line.
        return SUCCESS;
    }

}
