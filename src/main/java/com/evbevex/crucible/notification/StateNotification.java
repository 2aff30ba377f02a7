package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.fisheye.AppConfig;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.List;

/**
 * A review moved to a new state. The roles told are the ones the new state lists.
 */
public class StateNotification extends Notification {
    private static final String STATE_NOTE_TEMPLATE = "state-notification.ftl";

    public StateNotification() {
    }

    public StateNotification(CrucibleUser actioner, Review review) {
        // No comment is attached; the review alone identifies the event.
        super(actioner);
        setReview(review);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_STATE_CHANGE;
    }

    public String getLink() {
        return AppConfig.getsConfig().getSiteURL() + "cru/" + getReview().getPermaId();
    }

    protected String getEmailTemplateName() {
        return STATE_NOTE_TEMPLATE;
    }

    public String getRSSNote() throws IOException, TemplateException {
        // The RSS entry carries the same text as the email.
        return getEmailNote();
    }

    public String getRSSTitle() {
        return getReview().getPermaId() + ": " + getDescription();
    }

    public String getDescription() {
        // Reads the review's state when called, not when the notification was made.
        return "Review is now " + getReview().getState().getName();
    }

    public List getRolesToNotify() {
        // Taken from the state the review is in when asked, so a later state change alters who is
        // told.
        return getReview().getState().getStateChangeNotificationRoles();
    }

    public Integer getEmailNotificationPref(CrucibleUser user) {
        return user.getStateChangeEmailNotification();
    }

    public Integer getRssNotificationPref(CrucibleUser user) {
        return user.getCompleteEmailNotification();
    }
}
