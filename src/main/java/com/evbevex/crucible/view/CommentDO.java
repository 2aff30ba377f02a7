/*
 * Wraps a review comment for display. It adds an editable copy of the message, a CSS-style class
 * derived from the author's id, the list of replies the viewing user may see, and readable text
 * for defect state and metric fields. Most getters pass straight through to the wrapped Comment.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.CustomField;
import com.evbevex.crucible.model.Review;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CommentDO {
    protected Comment comment;
    /**
     * Copied from the comment at construction; setMessage changes only this copy, not the Comment
     * itself.
     */
    private String message;
    private CrucibleUser currentUser;

    /**
     * Sorts comments by create date, oldest first. The comparator is raw, so any element that is
     * not a Comment throws ClassCastException.
     */
    public static class OldestFirstComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Comment c1 = (Comment) o1;
            Comment c2 = (Comment) o2;
            return c1.getCreateDate().compareTo(c2.getCreateDate());
        }
    }

    public CommentDO(Comment cmt, CrucibleUser currentUser) {
        this.comment = cmt;
        this.message = cmt.getMessage();
        this.currentUser = currentUser;
    }

    public boolean isDraft() {
        return comment.isDraft();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Comment getComment() {
        return comment;
    }

    public Review getReview() {
        return comment.getReview();
    }

    public Integer getId() {
        return comment.getId();
    }

    public CrucibleUser getUser() {
        return comment.getUser();
    }

    public String getCommentColor() {
        // Example: a user id of 1234 gives "annotAuth34", so authors whose ids share their last
        // two digits share a class. Java's remainder keeps the sign, so an id of -5 would give
        // "annotAuth-5".
        return "annotAuth" + (getUser().getId() % 100);
    }

    public Date getCreateDate() {
        return this.comment.getCreateDate();
    }

    /**
     * Builds a new list on each call from the direct replies only, then sorts it by creation date.
     */
    public List getVisibleComments() {
        LinkedList visComments = new LinkedList();
        for (Iterator i = comment.getComments().iterator(); i.hasNext();) {
            Comment reply = (Comment) i.next();
            // If child is deleted or is draft belonging to someone
            // else
            if (reply.isDeleted() || (reply.isDraft() && !reply.getUser().equals(this.currentUser)))
                continue;

            visComments.add(reply);
        }

        Collections.sort(visComments, new OldestFirstComparator());
        return visComments;
    }

    public int getCount() {
        return this.comment.getCommentCount();
    }

    public boolean isNegative() {
        return comment.isNegative();
    }

    public boolean isPositive() {
        return comment.isPositive();
    }

    public boolean isDefectRaised() {
        return comment.isDefectRaised();
    }

    public String getDefectStatus() {
        // Does not check isDefectRaised: any comment that is not approved maps to "pending
        // approval".
        return this.comment.isDefectApproved() ? "approved" : "pending approval";
    }

    public String getMetricRank() {
        // Gives null when the comment has no field named "rank"; otherwise gives that field's
        // human-readable value.
        CustomField rank = comment.getFieldByName("rank");
        return rank != null ? rank.getHrValue() : null;
    }

    public String getMetricClassification() {
        CustomField cls = comment.getFieldByName("classification");
        return cls != null ? cls.getHrValue() : null;
    }
}
