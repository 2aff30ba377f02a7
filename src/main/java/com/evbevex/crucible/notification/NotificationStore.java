/*
 * Persistent record of one review event that triggers notifications. It holds the actioner, the
 * review, optional note text, two generic integer references and the set of recipients created for
 * it. Subclasses decide what ref1 and ref2 mean; for example, the comment notification stores a
 * comment id in ref1.
 */
package com.evbevex.crucible.notification;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A class that represents a event that will trigger a notification to be sent out
 */
public class NotificationStore {
    private Integer id;
    private Date createDate;
    private CrucibleUser actioner = null;
    private String note = null;
    private Review review = null;
    /**
     * Holds an id whose meaning each subclass defines, so that subclass can reload its related
     * object.
     */
    private Integer ref1 = null;
    private Integer ref2 = null;
    /**
     * Starts empty. addRecipient adds to whatever set setRecipients last installed. Recipient does
     * not override equals, so only the same instance is treated as a duplicate.
     */
    private Set recipients = new HashSet();

    /**
     * Leaves createDate and actioner null, so a record built this way must have them set before
     * use.
     */
    public NotificationStore() {}

    public NotificationStore(CrucibleUser actioner) {
        this.actioner = actioner;
        // Stamps the current time, which getRecentNotifications compares against when filtering.
        setCreateDate(new Date());
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public CrucibleUser getActioner() {
        return actioner;
    }

    public void setActioner(CrucibleUser actioner) {
        this.actioner = actioner;
    }

    protected String getNote() {
        return note;
    }

    protected void setNote(String note) {
        this.note = note;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    protected Integer getRef1() {
        return ref1;
    }

    protected void setRef1(Integer ref1) {
        this.ref1 = ref1;
    }

    protected Integer getRef2() {
        return ref2;
    }

    protected void setRef2(Integer ref2) {
        this.ref2 = ref2;
    }

    public Set getRecipients() {
        return recipients;
    }

    public void setRecipients(Set recipients) {
        this.recipients = recipients;
    }

    public void addRecipient(Recipient recipient) {
        recipients.add(recipient);
    }
}
