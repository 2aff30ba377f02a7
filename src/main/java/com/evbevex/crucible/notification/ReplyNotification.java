package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.fisheye.logging.Logs;

/**
 * A reply to a comment. The reply is the notification's comment (ref1); the comment replied to is
 * kept in ref2.
 */
public class ReplyNotification extends CommentNotification {
    private static final String REPLY_NOTE_TEMPLATE = "reply-notification.ftl";
    /**
     * Loaded lazily from ref2 when the notification was read back rather than built here.
     */
    private Comment original;

    public ReplyNotification() {
    }

    /**
     * The reply becomes the notification's comment; the comment replied to is stored by id.
     */
    public ReplyNotification(Review review, Comment comment, Comment reply) {
        super(review, reply);
        setOriginal(comment);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_REPLIED;
    }

    public Comment getOriginal() {
        // While the comment stays missing, every call looks it up again and logs another warning.
        if (original == null) {
            original = CommentManager.getById(getRef2());
            if (original == null) {
                Logs.APP_LOG.warn("Comment " + getRef2() + " doesn't exist.");
            }
        }
        return original;
    }

    public void setOriginal(Comment original) {
        this.original = original;
        // original must not be null; its id is what lets getOriginal reload it later.
        setRef2(original.getId());
    }

    protected String getEmailTemplateName() {
        return REPLY_NOTE_TEMPLATE;
    }

    public String getRSSTitle() {
        // The reply may have been deleted after the notification was made.
        if (getComment() == null) {
            return "Reply deleted";
        }
        return getReview().getPermaId() + ":" + getComment().getUser().getDisplayName() + " replied";
    }

    public String getDescription() {
        return "Reply";
    }

    public Integer getEmailNotificationPref(CrucibleUser user) {
        return user.getReplyEmailNotification();
    }
}
