/*
 * Carries a free-text note sent to the people involved in a review. The text is kept in the stored
 * note field. Its first line becomes the description, which the base class also places in the
 * email subject. The email body comes from the general-note template, and the creator role is
 * notified along with author, moderator and reviewer.
 */
package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.util.StringUtil;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GeneralNotification extends Notification {
    private static final String GENERAL_NOTE_TEMPLATE = "general-notification.ftl";

    public GeneralNotification() {
    }

    public GeneralNotification(CrucibleUser actioner, Review review, String note) {
        super(actioner);
        setReview(review);
        // Stores the message in the persisted note field, which getDescription and the email
        // template later read back.
        setNote(note);
    }

    protected Integer getType() {
        return NotificationManager.TYPE_GENERAL;
    }

    public String getLink() {
        return AppConfig.getsConfig().getSiteURL() + "cru/" + getReview().getPermaId();
    }

    protected String getEmailTemplateName() {
        return GENERAL_NOTE_TEMPLATE;
    }

    public String getRSSNote() throws IOException, TemplateException {
        return getEmailNote();
    }

    public String getRSSTitle() {
        return getReview().getPermaId() + ": Note";
    }

    public String getDescription() {
        // Passes 40 to StringUtil.firstLineOf along with the note's first line. Because
        // getEmailSubject embeds this value, it also shapes the email subject.
        return StringUtil.firstLineOf(getNote(), 40, false, true, true);
    }

    public List getRolesToNotify() {
        List roles = new LinkedList();
        roles.add(ReviewManager.AUTHOR);
        roles.add(ReviewManager.MODERATOR);
        roles.add(ReviewManager.REVIEWER);
        // Creator is added only for general notes, so the review's creator hears about messages
        // even without another role.
        roles.add(ReviewManager.CREATOR);
        return roles;
    }

    public Integer getEmailNotificationPref(CrucibleUser user) {
        return user.getGeneralEmailNotification();
    }

    public Integer getRssNotificationPref(CrucibleUser user) {
        return user.getCompleteEmailNotification();
    }
}
