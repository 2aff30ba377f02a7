/*
 * Abstract base for notifications about a review's completion status. It links to the review page
 * using the review's permaId and notifies only the author and moderator roles. Both the email and
 * the RSS preference come from the user's complete-notification setting. Subclasses still supply
 * the type, template, title and description.
 */
package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.AppConfig;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class CompletionStatusChangeNotification extends Notification {

    public CompletionStatusChangeNotification() {
    }

    public CompletionStatusChangeNotification(CrucibleUser actioner, Review review) {
        super(actioner);
        setReview(review);
    }

    public String getLink() {
        return AppConfig.getsConfig().getSiteURL() + "cru/" + getReview().getPermaId();
    }

    public String getRSSNote() throws IOException, TemplateException {
        return getEmailNote();
    }

    /**
     * Reviewers are left out here, unlike comment and general notes; doNotify resolves these roles
     * to users through the review.
     */
    public List getRolesToNotify() {
        List roles = new LinkedList();
        roles.add(ReviewManager.AUTHOR);
        roles.add(ReviewManager.MODERATOR);
        return roles;
    }

    public Integer getEmailNotificationPref(CrucibleUser user) {
        return user.getCompleteEmailNotification();
    }

    public Integer getRssNotificationPref(CrucibleUser user) {
        return user.getCompleteEmailNotification();
    }
}
