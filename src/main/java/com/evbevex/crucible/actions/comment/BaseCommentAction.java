/*
 * Builds or edits a review comment for the AJAX comment actions that extend it, and tracks success
 * through an error message. Request setters fill in the text, the draft and defect flags and an
 * optional comment id. A subclass checks isAllowed and then calls makeComment inside its own
 * transaction. makeComment either loads an existing comment by id or creates a new one, records
 * which case applied in newComment, then applies the text and flags and adds metric fields. On any
 * failure it returns null and leaves a message in errorMsg, which also sets worked to false.
 */
package com.evbevex.crucible.actions.comment;

import com.evbevex.crucible.actions.AjaxResponse;
import com.evbevex.crucible.actions.ReviewBaseAction;
import com.evbevex.crucible.configuration.metrics.MetricsConfig;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.LogManager;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.fisheye.util.StringUtil;

public class BaseCommentAction extends ReviewBaseAction implements AjaxResponse {
    protected String newText;
    protected boolean draft = false;
    protected boolean defect = false;
    private String errorMsg = "";
    private Integer commentId;
    protected boolean newComment = false;
    private boolean worked = true;

    public String getNewText() {
        return newText;
    }

    public void setNewText(String newText) {
        // Trimmed so that text made only of whitespace becomes empty and is rejected by
        // makeComment.
        this.newText = newText.trim();
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public void setDefect(String[] defect) {
        // Only the first submitted value counts, and Boolean.valueOf turns anything other than
        // "true" (ignoring case) into false.
        this.defect = Boolean.valueOf(defect[0]);
    }

    public boolean isWorked() {
        return worked;
    }

    public boolean isAllowed() {
        // Needs both write access to the review and permission for the comment-on-review action.
        return getReview().checkWriteAccess(getCurrentUser()) && ReviewUtil.canDoReviewAction("action:commentOnReview", getReview());
    }

    protected void setWorked(boolean worked) {
        this.worked = worked;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    protected void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        // Keeps worked in step with the message, so a non-empty message marks the request as
        // failed.
        worked = StringUtil.nullOrEmpty(errorMsg);
    }

    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    protected Comment makeComment() throws Exception {
        if (newText == null || newText.equals("")) {
            setErrorMsg("Your comment wasn't added because no text was provided.");
            return null;
        }


        Comment comment;
        // An id of -1 is treated the same as no id, so the call creates a fresh comment.
        if (commentId != null && commentId != -1) {
            comment = CommentManager.getById(commentId);
            newComment = false;
        } else {
            comment = CommentManager.createComment(newText, getReview(), getCurrentUser());
            newComment = true;
        }

        if (comment == null) {
            if (newComment) {
                setErrorMsg("There was a problem creating a new comment.");
            } else {
                setErrorMsg("There was a problem getting the comment to edit.");
            }
            return null;
        }

        // An existing comment may be edited only by its author and only through the review it
        // belongs to. Any other case fails with the same message as a missing comment.
        if (!newComment && (!comment.getUser().equals(getCurrentUser()) || !getReview().equals(comment.getReview()))) {
            setErrorMsg("There was a problem getting the comment to edit.");
            return null;
        }

        if (!newComment) {
            if (!comment.isDraft()) {
                // Logged before setMessage so the entry holds both the old and the new text. Edits
                // to drafts are not logged.
                LogManager.log(getPermaId() + ": " + comment.getUser().getUserName() + " changed comment " + comment.getId() + ": \"" + comment.getMessage() + "\" to \"" + newText + "\"");
            }
            comment.setMessage(newText);
            if (draft) {
                // Only a published comment that is turned back into a draft gets this log entry.
                if (!comment.isDraft()) {
                    LogManager.log(getPermaId() + ": " + comment.getUser().getUserName() + " changed comment back to draft.");
                }
            }
        } else {
            //if its new and not a draft.
            if (!draft) {
                LogManager.log(getPermaId() + ": " + comment.getUser().getUserName() + " added comment " + comment.getId());
            }
        }

        // Applies to new and edited comments alike, so saving also clears a deleted mark, and the
        // draft and defect flags follow this request.
        comment.setDeleted(false);
        comment.setDraft(draft);
        comment.setDefectRaised(defect);

        MetricsConfig mc = getMetricsConfig();
        // Metric fields are added only when a metrics configuration exists and reports itself
        // valid.
        if (mc != null && mc.isValid()) {
            addFields(comment, mc.getCommentFields());
        }
        return comment;
    }

}
