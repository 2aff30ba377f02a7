package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;

/**
 * Every reviewer has finished the review.
 */
public class AllCompletedNotification extends CompletionStatusChangeNotification {
    private static final String TEMPLATE = "all-completed-notification.ftl";

    public AllCompletedNotification() {
    }

    /**
     * Both actioner and review must be set before the RSS title is built.
     */
    public AllCompletedNotification(CrucibleUser actioner, Review review) {
        super(actioner, review);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_ALL_COMPLETE;
    }

    protected String getEmailTemplateName() {
        return TEMPLATE;
    }

    public String getRSSTitle() {
        // Names no reviewer, since the event concerns them all.
        return getReview().getPermaId() + ": All reviewers completed";
    }

    public String getDescription() {
        return "All reviewers completed";
    }
}
