package com.evbevex.fisheye.mail;

import com.evbevex.fisheye.config1.SmtpType;
import com.evbevex.fisheye.logging.Logs;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail through the SMTP server of the config's &lt;smtp&gt; element. Without that element the
 * mailer is not configured and sends nothing.
 */
public class Mailer {

    /**
     * Null when the config has no smtp element; replaced by reload and read under the lock.
     */
    private SmtpType mSmtp;

    public Mailer(SmtpType smtp) {
        reload(smtp);
    }

    public synchronized void reload(SmtpType smtp) {
        mSmtp = smtp;
    }

    public synchronized boolean isConfigured() {
        return mSmtp != null;
    }

    public synchronized boolean isDebug() {
        return mSmtp != null && mSmtp.isSetDebug() && mSmtp.getDebug();
    }

    /**
     * @return true when the SMTP server accepted the message; a failure is logged to the mail log.
     */
    public boolean sendMessage(MailMessage msg) {
        SmtpType smtp;
        synchronized (this) {
            // Read once, so a reload during sending does not change the settings midway.
            smtp = mSmtp;
        }
        if (smtp == null) {
            Logs.MAIL_LOG.warn("No SMTP server configured, not sending mail '" + msg.getSubject() + "' to " + msg.getRecipients());
            return false;
        }
        try {
            Properties props = new Properties();
            props.setProperty("mail.smtp.host", smtp.getHost());
            if (smtp.isSetPort()) {
                props.setProperty("mail.smtp.port", smtp.getPort().toString());
            }
            // A username turns on SMTP authentication; a password without one is not used.
            boolean auth = smtp.isSetUsername();
            if (auth) {
                props.setProperty("mail.smtp.auth", "true");
            }
            // A new session per message, so a reload takes effect at the next send.
            Session session = Session.getInstance(props);
            session.setDebug(isDebug());

            MimeMessage mime = new MimeMessage(session);
            mime.setFrom(getFrom(smtp, msg));
            for (String to : msg.getRecipients()) {
                mime.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
            }
            // UTF-8, so subjects with non-ASCII characters are encoded.
            mime.setSubject(msg.getSubject(), "UTF-8");
            mime.setContent(msg.getBody(), msg.getContentType());
            mime.setSentDate(new Date());
            // Fixes the headers before the message goes out.
            mime.saveChanges();

            Logs.MAIL_LOG.debug("sending mail '" + msg.getSubject() + "' to " + msg.getRecipients() + " through " + smtp.getHost());
            Transport transport = session.getTransport("smtp");
            try {
                if (auth) {
                    // A missing password is sent as an empty one.
                    transport.connect(smtp.getUsername(), smtp.isSetPassword() ? smtp.getPassword() : "");
                } else {
                    transport.connect();
                }
                transport.sendMessage(mime, mime.getAllRecipients());
            } finally {
                // Closed even when connecting or sending fails.
                transport.close();
            }
            return true;
        } catch (MessagingException e) {
            Logs.MAIL_LOG.error("Problem sending mail '" + msg.getSubject() + "' to " + msg.getRecipients(), e);
        } catch (UnsupportedEncodingException e) {
            Logs.MAIL_LOG.error("Problem sending mail '" + msg.getSubject() + "' to " + msg.getRecipients(), e);
        }
        // Reached only after a failure has been logged.
        return false;
    }

    private InternetAddress getFrom(SmtpType smtp, MailMessage msg) throws MessagingException, UnsupportedEncodingException {
        // The message's own from address wins over the configured one.
        InternetAddress from = msg.getFrom() != null ? msg.getFrom() : new InternetAddress(smtp.getFrom());
        if (msg.getFromDisplayName() != null) {
            // The name is encoded as UTF-8, so non-ASCII names survive in the header.
            from = new InternetAddress(from.getAddress(), msg.getFromDisplayName(), "UTF-8");
        }
        return from;
    }
}
