package com.atlassian.crucible.spi;

import java.io.Serializable;

/**
 * The external id of a review object (e.g. "CR-12" for a review, "CFR-5" for a review item), typed
 * by the kind of object it names.
 */
public class PermId<T> implements Serializable {
    private String id;

    public PermId() {
    }

    public PermId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only ids are compared. The type argument is erased, so PermId<ReviewData>("CR-1") equals
     * PermId<ReviewItemData>("CR-1").
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PermId)) return false;
        String other = ((PermId) o).id;
        return id == null ? other == null : id.equals(other);
    }

    public int hashCode() {
        // A null id hashes to 0, consistent with equals.
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        // Returns null when no id is set.
        return id;
    }
}
