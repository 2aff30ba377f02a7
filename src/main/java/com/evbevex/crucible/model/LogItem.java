package com.evbevex.crucible.model;

import java.util.Date;

/**
 * One line of the review log.
 */
public class LogItem {
    private Integer id;
    private String item;
    private Date createDate;

    /**
     * Leaves the date null; only the String constructor stamps the current time.
     */
    public LogItem() {
    }

    public LogItem(String item) {
        this.item = item;
        this.createDate = new Date();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
