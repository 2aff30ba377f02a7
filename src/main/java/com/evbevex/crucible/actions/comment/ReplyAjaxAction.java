/*
 * Adds a reply to an existing comment for an AJAX request, inside one transaction. It checks
 * permission, builds the reply, confirms the target comment belongs to the current review and is
 * not deleted, links the two, and sends a notification only for non-draft replies. Each early exit
 * commits before returning ERROR.
 */
package com.evbevex.crucible.actions.comment;

import com.evbevex.crucible.actions.AjaxResponse;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.notification.NotificationManager;

public class ReplyAjaxAction extends BaseCommentAction implements AjaxResponse {

    private Integer replyToId;
    private Comment reply;

    public Integer getReplyToId() {
        return replyToId;
    }

    public void setReplyToId(Integer replyToId) {
        this.replyToId = replyToId;
    }

    public Comment getReply() {
        return reply;
    }

    public String execute() throws Exception {
        try {
            beginTx();
            if (!isAllowed()) {
                commitTx();
                setErrorMsg("Sorry you're not authorized to add a reply to this comment.");
                return ERROR;
            }
            reply = makeComment();
            if (reply == null) {
                commitTx();
                return ERROR;
            }

            Comment comment = CommentManager.getById(replyToId);
            // A comment from another review is treated the same as a missing one, so a reply is
            // never attached across reviews.
            if (comment == null || !getReview().equals(comment.getReview())) {
                commitTx();
                setErrorMsg("Can't find the comment you are replying to, it may have been deleted.");
                return ERROR;
            }
            if (comment.isDeleted()) {
                commitTx();
                setErrorMsg("Sorry this comment has been deleted. (Please reload the page for updates)");
                return ERROR;
            }

            // The link is set on both sides, so the reply knows its parent and the parent lists
            // the reply.
            reply.setReplyToComment(comment);
            comment.addComment(reply);

            if (!reply.isDraft()) {
                NotificationManager.INSTANCE.noteReplied(getReview(), comment, reply);
            }
            commitTx();
        } finally {
            // This undoes work only when no commit ran, such as after an exception.
            rollbackTxIfNotCommited();
        }
        return SUCCESS;

    }

}
