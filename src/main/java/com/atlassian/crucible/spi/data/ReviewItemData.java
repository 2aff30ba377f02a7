package com.atlassian.crucible.spi.data;

import com.atlassian.crucible.spi.PermId;

import java.io.Serializable;

/**
 * A file of a review, named by its perma id (e.g. "CFR-5").
 */
public class ReviewItemData implements Serializable {
    private String permId;

    public ReviewItemData() {
    }

    /**
     * Builds a new wrapper on every call; an unset id gives a PermId holding null.
     */
    public PermId<ReviewItemData> getPermId() {
        return new PermId<ReviewItemData>(permId);
    }

    /**
     * A null argument throws NullPointerException; clear the id with setPermIdAsString(null)
     * instead.
     */
    public void setPermId(PermId<ReviewItemData> permId) {
        this.permId = permId.getId();
    }

    public void setPermIdAsString(String permId) {
        this.permId = permId;
    }
}
