package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;

/**
 * A reviewer has finished the review.
 */
public class CompletedNotification extends CompletionStatusChangeNotification {
    private static final String TEMPLATE = "completed-notification.ftl";

    public CompletedNotification() {
    }

    /**
     * The actioner is the reviewer who completed; the RSS title reads their display name.
     */
    public CompletedNotification(CrucibleUser actioner, Review review) {
        super(actioner, review);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_REVIEWER_COMPLETE;
    }

    protected String getEmailTemplateName() {
        return TEMPLATE;
    }

    public String getRSSTitle() {
        return getReview().getPermaId() + ": " + getActioner().getDisplayName() + " completed";
    }

    public String getDescription() {
        return "Reviewer completed";
    }
}
