package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;

/**
 * A reviewer has taken back completion of the review.
 */
public class UncompletedNotification extends CompletionStatusChangeNotification {
    private static final String TEMPLATE = "uncompleted-notification.ftl";

    public UncompletedNotification() {
    }

    /**
     * The actioner is the reviewer who took back completion.
     */
    public UncompletedNotification(CrucibleUser actioner, Review review) {
        super(actioner, review);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_REVIEWER_INCOMPLETE;
    }

    protected String getEmailTemplateName() {
        return TEMPLATE;
    }

    public String getRSSTitle() {
        return getReview().getPermaId() + ": " + getActioner().getDisplayName() + " is no longer complete";
    }

    public String getDescription() {
        return "Reviewer no longer complete";
    }
}
