package com.evbevex.crucible.model;

import java.util.Date;

/**
 * Records that a review entered a state, and when. superseded is the time of the review's next
 * state change, null while this one is the latest.
 */
public class StateChangeLog {
    private Integer id;
    private Integer reviewId;
    private String newState;
    private Date timeStamp;
    private Date superseded;

    /**
     * Leaves every field null, including timeStamp.
     */
    public StateChangeLog() {
    }

    /**
     * Stamps the current time. superseded stays null, marking this as the review's latest change
     * until a later change sets it.
     */
    public StateChangeLog(String newState, Integer reviewId) {
        this.newState = newState;
        this.reviewId = reviewId;
        this.timeStamp = new Date();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getReviewId() {
        return reviewId;
    }

    public void setReviewId(Integer reviewId) {
        this.reviewId = reviewId;
    }

    public String getNewState() {
        return newState;
    }

    public void setNewState(String newState) {
        this.newState = newState;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Date getSuperseded() {
        return superseded;
    }

    public void setSuperseded(Date superseded) {
        this.superseded = superseded;
    }
}
