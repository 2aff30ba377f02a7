/*
 * One user's delivery state for one notification. It holds DeliverySchedule codes for email and
 * RSS plus an acknowledgement flag, which starts as null. NotificationManager's timer picks up
 * recipients whose email code is IMMEDIATE and calls emailNotification. That method renders the
 * notification's email note and sends it from the actioner's address.
 */
package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.mail.MailMessage;
import com.evbevex.fisheye.mail.Mailer;

import freemarker.template.TemplateException;

import java.io.IOException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Data class representing an email recipient for a given notification
 */
public class Recipient {
    private Integer id;
    private NotificationStore note = null;
    private CrucibleUser user = null;
    private Integer email = null;
    private Integer rss = null;
    private Boolean uiACK = null;

    public Recipient() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    private NotificationStore getNoteStore() {
        return note;
    }

    private void setNoteStore(NotificationStore note) {
        this.note = note;
    }

    /**
     * The field is typed as the base store, so this cast throws if a plain NotificationStore was
     * attached.
     */
    public Notification getNotification() {
        return (Notification) note;
    }

    public void setNotification(Notification notification) {
        this.note = notification;
    }

    public CrucibleUser getUser() {
        return user;
    }

    public void setUser(CrucibleUser user) {
        this.user = user;
    }

    public Integer getEmail() {
        return email;
    }

    public void setEmail(Integer email) {
        this.email = email;
    }

    public Integer getRss() {
        return rss;
    }

    public void setRss(Integer rss) {
        this.rss = rss;
    }

    public Boolean getUiACK() {
        return uiACK;
    }

    public void setUiACK(Boolean uiACK) {
        this.uiACK = uiACK;
    }

    public synchronized void emailNotification() {
        // If the user is inactive or has no email address, nothing changes. The code stays
        // IMMEDIATE, so the next timer run picks this recipient up again.
        if (user.isActive() && user.getEmail() != null) {
            if (Logs.APP_LOG.isDebugEnabled()) {
                Logs.APP_LOG.debug("Notifying user [" + user.getUserName() + "]");
            }

            // Set before sending, so once the timer's transaction commits, this recipient drops
            // out of the IMMEDIATE query whatever the outcome below.
            email = DeliverySchedule.SENT;

            Notification note = getNotification();

            MailMessage msg = new MailMessage();
            msg.addRecipient(user.getEmail());
            // The notification subject already starts with the bracketed permaId, giving subjects
            // such as "[product][permaId] Comment: review name".
            msg.setSubject("[" + AppConfig.getProductName() + "]" + note.getEmailSubject());

            // show the actioner's display name as the sender
            msg.overrideFromDisplayName(note.getActioner().getDisplayName());
            try {
                msg.setFrom(new InternetAddress(note.getActioner().getEmailStr()));
                msg.setBodyText("text/plain; charset=UTF-8", note.getEmailNote());
                Mailer mailer = AppConfig.getsConfig().getMailer();
                mailer.sendMessage(msg);
            } catch (TemplateException e) {
                Logs.APP_LOG.error("Error in template", e);
            } catch (AddressException e) {
                Logs.APP_LOG.error("Error parsing address '" + note.getActioner().getEmail() + "'", e);
            } catch (IOException e) {
                Logs.APP_LOG.error("Email template file not found", e);
            }
        }
    }
}
