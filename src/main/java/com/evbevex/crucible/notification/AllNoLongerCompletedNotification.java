package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;

/**
 * A reviewer has taken back completion after all reviewers had finished.
 */
public class AllNoLongerCompletedNotification extends CompletionStatusChangeNotification {
    private static final String TEMPLATE = "all-no-longer-completed-notification.ftl";

    public AllNoLongerCompletedNotification() {
    }

    /**
     * Both actioner and review must be set before the RSS title is built.
     */
    public AllNoLongerCompletedNotification(CrucibleUser actioner, Review review) {
        super(actioner, review);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_ALL_NO_LONGER_COMPLETE;
    }

    protected String getEmailTemplateName() {
        return TEMPLATE;
    }

    public String getRSSTitle() {
        return getReview().getPermaId() + ": No longer completed by all reviewers";
    }

    public String getDescription() {
        return "No longer completed by all reviewers";
    }
}
