/*
 * A ReviewParticipant links one user to one review with role flags, a review-complete flag, a
 * last-read time and the set of file-revision entries the user has marked complete. The role
 * setters keep reviewer exclusive: setting reviewer clears author and moderator, and setting
 * either of those clears reviewer, while author and moderator may both be set on one participant.
 * Equality and hashing use only the database id.
 */
package com.evbevex.crucible.model;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ReviewParticipant {
    private Integer id;
    private Review review;
    private CrucibleUser user = null;
    private boolean author = false;
    private boolean moderator = false;
    private boolean reviewer = false;
    private boolean allComplete = false;
    private Date lastRead = null;

    /**
     * Created lazily by getCompletedFrxs, so callers never see null through that getter.
     */
    private Set completedFrxs;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public CrucibleUser getUser() {
        return user;
    }

    public void setUser(CrucibleUser user) {
        this.user = user;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public boolean isAuthor() {
        return author;
    }

    public void setAuthor(boolean author) {
        this.author = author;
        // Becoming author clears reviewer; clearing author leaves the other flags as they are.
        if (author) this.reviewer = false;
    }

    public boolean isModerator() {
        return moderator;
    }

    public void setModerator(boolean moderator) {
        this.moderator = moderator;
        if (moderator) this.reviewer = false;
    }

    public boolean isReviewer() {
        return reviewer;
    }

    /**
     * Turning reviewer on clears both author and moderator, so one record never holds reviewer
     * together with another role.
     */
    public void setReviewer(boolean reviewer) {
        this.reviewer = reviewer;
        if (reviewer) {
            this.moderator = false;
            this.author = false;
        }
    }

    public boolean isAllComplete() {
        return allComplete;
    }

    public void setAllComplete(boolean allComplete) {
        this.allComplete = allComplete;
    }

    public Date getLastRead() {
        return this.lastRead;
    }

    public void setLastRead(Date lastRead) {
        this.lastRead = lastRead;
    }

    public Set getCompletedFrxs() {
        if (completedFrxs == null ) completedFrxs = new HashSet();
    return completedFrxs;
  }

    public void setCompletedFrxs(Set completedFrxs) {
        this.completedFrxs = completedFrxs;
    }

    /**
     * Marking complete adds the entry, and the set ignores duplicates; unmarking removes the entry
     * only if it is present.
     */
    public void completeFrx(FileRevisionExtraInfo frx, boolean complete) {
            if (complete) getCompletedFrxs().add(frx);
            else {
                if (getCompletedFrxs().contains(frx)) getCompletedFrxs().remove(frx);
            }
    }

    public String toString() {
        return getId() + ": " + getUser().getUserName() + " - " + super.toString();
    }

  public boolean equals(Object o) {
    if (this == o) return true;
    // A participant without an id equals only itself and hashes to 0, so unsaved participants stay
    // distinct in hash sets.
    if (id == null) return false;
    if (o == null || !(o instanceof ReviewParticipant)) return false;
    Integer oid = ((ReviewParticipant) o).getId();
    return oid != null && id.equals(oid);
  }

  public int hashCode() {
    return (id == null) ? 0 : id.hashCode();
  }
}
