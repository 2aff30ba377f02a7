package com.evbevex.fisheye.mail;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * One e-mail to send through the {@link Mailer}. Without a from address the mailer's configured one
 * is used.
 */
public class MailMessage {

    /**
     * Recipients are kept in the order added; duplicates are kept too.
     */
    private final List<String> mRecipients = new ArrayList<String>();
    private String mSubject;
    private InternetAddress mFrom;
    private String mFromDisplayName;
    private String mContentType;
    private String mBody;

    public void addRecipient(String address) {
        mRecipients.add(address);
    }

    public List<String> getRecipients() {
        // The list itself, so additions through it are recipients as well.
        return mRecipients;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setFrom(InternetAddress from) {
        mFrom = from;
    }

    public InternetAddress getFrom() {
        return mFrom;
    }

    /**
     * Shows this name as the sender, whichever address the message is sent from.
     */
    public void overrideFromDisplayName(String displayName) {
        // Only the name changes; the address stays that of the message or the mailer.
        mFromDisplayName = displayName;
    }

    public String getFromDisplayName() {
        return mFromDisplayName;
    }

    /**
     * contentType goes to MimeMessage.setContent, e.g. "text/html; charset=UTF-8".
     */
    public void setBodyText(String contentType, String body) {
        mContentType = contentType;
        mBody = body;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getBody() {
        return mBody;
    }
}
