package com.evbevex.crucible.notification;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for every notification type. Subclasses decide the audience and the per-user delivery
 * preferences; the text is rendered with a FreeMarker template.
 */
public abstract class Notification extends NotificationStore {

    public Notification() {}

    protected Notification(CrucibleUser actioner) {
        super(actioner);
    }

    abstract protected Integer getType();

    public String getEmailSubject() {
        // For example "[CR-12] Comment: Fix parser".
        return "[" + getReview().getPermaId() + "] " + getDescription() + ": " + getReview().getName();
    }

    /**
     * Get app-specific link to point to object this notification notifies about
     */
    abstract public String getLink();

    public final String getEmailNote() throws TemplateException, IOException {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        // The template is still rendered when the actioner is missing; only a warning is logged.
        if (getActioner() == null) {
            Logs.APP_LOG.warn("Actioner doesn't exist. Notification: " + getId());
        }
        // Templates read all their values through the "notification" attribute; subclasses can add
        // more in setupEmailContext.
        attributes.put("notification", this);
        setupEmailContext(attributes);
        return getEmailNoteWithTemplate(getEmailTemplateName(), attributes);
    }
    protected abstract String getEmailTemplateName();

    protected void setupEmailContext(Map<String, Object> attribs) {
        // do nothing
    }

    abstract public String getRSSNote() throws IOException, TemplateException ;

    abstract public String getRSSTitle();

    abstract public String getDescription();

    abstract public List getRolesToNotify();

    abstract public Integer getEmailNotificationPref(CrucibleUser user);
    abstract public Integer getRssNotificationPref(CrucibleUser user);

    /**
     * Does the work of creating the Recipients for this notification, which involves retrieving all
     * CrucibleUsers involved in the review and creating a recipient out of each of those, depending on
     * their preferences.
     */
    public void doNotify() {
        // Must be called after the note is saved, because each Recipient row refers to it.
        List roles = getRolesToNotify();
        Set users = getReview().getUsersFromRoles(roles);
        for (Iterator iterator = users.iterator(); iterator.hasNext();) {
            CrucibleUser user = (CrucibleUser) iterator.next();

            // if the user is deactivated, don't send him mail notifications. Otherwise, if he
            // opted not to be notified when he is the actioner, dont send him a copy.
            if (user.isActive() && !(user.getDontSendMeMyNotifications() && user.equals(getActioner()))) {
                createAndAddRecipient(user);
            }
        }
    }

    /**
     * Adds only the given user as a Recipient of this notification, according to his preferences.
     * @param specificUser Add only one user to the Recipient list of this notification
     */
    public void doNotify(CrucibleUser specificUser) {
            // Unlike the group form, this skips the active and self-notification checks.
            createAndAddRecipient(specificUser);
    }

    private Recipient createAndAddRecipient(CrucibleUser user) {
        Recipient r = new Recipient();

        r.setEmail(getEmailNotificationPref(user));
        r.setRss(getRssNotificationPref(user));
        r.setUser(user);
        r.setUiACK(null);
        r.setNotification(this);
        addRecipient(r);
        // Each recipient is saved right away in the caller's transaction, so the timer only picks
        // it up once that transaction commits.
        HibernateUtil.currentSession().save(r);
        return r;
    }

    private Template getEmailTemplate(String filename) throws IOException {
        return AppConfig.getsConfig().getTemplateConfig().getTemplate(filename);
    }

    private String getEmailNoteWithTemplate(String templatename, Map attribs) throws IOException, TemplateException {
        StringWriter writer = new StringWriter();
        Template template = getEmailTemplate(templatename);
        template.process(attribs, writer);
        writer.flush();
        return writer.toString();
    }

}
