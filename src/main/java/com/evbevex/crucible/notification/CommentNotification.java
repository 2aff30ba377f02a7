/*
 * Describes a comment made on a review. The comment's id is stored in ref1, so a notification
 * created with the no-argument constructor can look the comment up again later. The link and the
 * RSS title are built from that comment and its review. Emails use the comment template, and the
 * author, moderator and reviewer roles are notified.
 */
package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class CommentNotification extends Notification {
    private Comment comment;
    private static final String COMMENT_NOTE_TEMPLATE = "comment-notification.ftl";

    public CommentNotification() {
    }

    public CommentNotification(Review review, Comment comment) {
        // The comment's own author becomes the actioner. The comment must not be null here,
        // because setComment reads its id.
        super(comment.getUser());
        setComment(comment);
        setReview(review);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_COMMENTED;
    }

    public Comment getComment() {
        if (comment == null) {
            // When the field is empty, as it is after the no-argument constructor, the comment is
            // fetched by the id held in ref1. If no comment is found, a warning is logged and null
            // is returned, so callers must check for null.
            comment = CommentManager.getById(getRef1());
            if (comment == null) {
                Logs.APP_LOG.warn("Comment " + getRef1() + "doesn't exist.");
            }
        }
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        // Keeps ref1 in step with the comment so the lookup in getComment can find it again.
        setRef1(comment.getId());
    }

    public String getLink() {
        // The comment anchor is added only when the comment still exists; for comment 7 the link
        // ends in the review's permaId followed by "#c7".
        return AppConfig.getsConfig().getSiteURL() + "cru/" + getReview().getPermaId() + (getComment() != null ? ("#c" + getComment().getId()) : "");
    }

    protected String getEmailTemplateName() {
        return COMMENT_NOTE_TEMPLATE;
    }

    public String getRSSNote() throws IOException, TemplateException {
        return getEmailNote();
    }

    public String getRSSTitle() {
        Comment comment = getComment();
        if (comment == null) {
            // A null comment means the ref1 lookup failed, so a fixed title is shown instead of
            // reading the user from it.
            return "Comment deleted";
        }
        else {
            return getReview().getPermaId() + ":" + getComment().getUser().getDisplayName() + (getComment().isDefectRaised() ? " raised a defect" : " commented");
        }
    }

    public String getDescription() {
        return "Comment";
    }

    public List getRolesToNotify() {
        List roles = new LinkedList();
        roles.add(ReviewManager.AUTHOR);
        roles.add(ReviewManager.MODERATOR);
        roles.add(ReviewManager.REVIEWER);
        return roles;
    }

    public Integer getEmailNotificationPref(CrucibleUser user) {
        return user.getCommentEmailNotification();
    }

    public Integer getRssNotificationPref(CrucibleUser user) {
        return user.getCompleteEmailNotification();
    }

}
