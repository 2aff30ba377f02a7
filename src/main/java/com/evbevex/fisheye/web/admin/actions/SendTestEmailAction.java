/*
 * Sends one test message to the entered address and returns the mail log lines produced while
 * sending, as maillog. doDefault fills the recipient from the logged-in user's email. execute
 * checks the recipient, raises the mail log to DEBUG with a temporary appender that writes into a
 * buffer, reloads the mailer from the current SMTP settings, sends, and restores the logger.
 */
package com.evbevex.fisheye.web.admin.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.mail.MailMessage;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserLogin;
import com.opensymphony.webwork.interceptor.ServletRequestAware;
import com.opensymphony.xwork.ActionSupport;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.NDC;

/**
 * Sends a test email and captures the mail log output.
 *
 */
public class SendTestEmailAction extends ActionSupport implements ServletRequestAware {

    private String to;
    private String subject = "Test email from FishEye 1.5.4";
    private String message = "This is a test email from FishEye 1.5.4";

    private String maillog;

    private HttpServletRequest request;


    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMaillog() {
        return maillog;
    }

    public String execute() throws Exception {
        // A recipient made only of whitespace counts as empty and returns INPUT with a field
        // error, before any logging change.
        if (nullOrEmpty(to)) {
            addFieldError("to", "Please enter a recipient address for the test email");
            return INPUT;
        }

        // catch attempts to send email
        StringWriter logBuffer = new StringWriter();
        // The NDC value differs per call by the time in milliseconds. It is given to the appender
        // and pushed for this thread while sending.
        String ndc = "test-email-"+System.currentTimeMillis();
        Appender appender = Logs.makeTestAppender(logBuffer, ndc, null);
        Level oldp = Logs.MAIL_LOG.getLevel();
        try {
            NDC.push(ndc);
            Logs.MAIL_LOG.setLevel(Level.DEBUG);
            Logs.MAIL_LOG.addAppender(appender);

            // Reloading first makes the test use the SMTP settings as they stand in the
            // configuration now.
            AppConfig.getsConfig().getMailer().reload(AppConfig.getsConfig().getConfig().getSmtp());

            MailMessage msg = new MailMessage();
            msg.addRecipient(to);
            msg.setSubject(subject);
            msg.setBodyText("text/plain; charset=UTF-8", message);
            Mailer mailer = AppConfig.getsConfig().getMailer();
            // The success line is logged only when sendMessage returns true, so it appears in the
            // captured log only then.
            if (mailer.sendMessage(msg)) {
                Logs.MAIL_LOG.info("Test mail sent successfully.");
            }
        } finally {
            // Runs even when sending throws, so the appender, the old level and the NDC stack are
            // restored. Later mail logging is then neither captured nor left at DEBUG.
            Logs.MAIL_LOG.removeAppender(appender);
            Logs.MAIL_LOG.setLevel(oldp);
            NDC.pop();
        }
        maillog = logBuffer.toString();
        return SUCCESS;
    }

    public String doDefault() throws Exception {
        UserLogin user = AppConfig.getsConfig().getUserManager().getCurrentUser(request);
        // Without a logged-in user the recipient stays null and the form starts empty.
        if (user != null) {
            FEUser feu = AppConfig.getsConfig().getUserManager().getUser(user.getUsername());
            to = feu.getEmail();         
        }

        return SUCCESS;
    }

    private static boolean nullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public void setServletRequest(HttpServletRequest httpServletRequest) {
        this.request = httpServletRequest;
    }
}
