package com.evbevex.crucible.model;

import com.evbevex.crucible.configuration.metrics.MetricsManager;

import java.util.Date;
import java.util.HashMap;

/**
 * A comment on a review: a general comment, a comment on a file revision (linked through
 * RevisionComment) or a reply to another comment. Replies are the comment's own comment list, and
 * its metric values are its field list.
 */
public class Comment extends CommonListMixin implements CommentList, CustomFieldList {
    private Integer id;
    private String message;
    private CrucibleUser user;
    private Review review;
    private Comment replyToComment;
    private Date createDate;
    private boolean draft = false;
    private boolean deleted = false;
    private boolean defectRaised = false;
    private boolean defectApproved = false;
    private boolean positive = false;
    private boolean negative = false;
    /**
     * Prefix of the perma id: id 42 gives "CMT:42".
     */
    public static final String PERMAID_PREFIX = "CMT:";

    /**
     * The create date defaults to construction time; setCreateDate replaces it.
     */
    public Comment() {
        setCreateDate(new Date());
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Before an id is assigned this yields "CMT:null".
     */
    public String getPermaId() {
        return PERMAID_PREFIX + id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public Comment getReplyToComment() {
        return replyToComment;
    }

    public void setReplyToComment(Comment replyToComment) {
        this.replyToComment = replyToComment;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDefectRaised() {
        return defectRaised;
    }

    public void setDefectRaised(boolean defectRaised) {
        this.defectRaised = defectRaised;
    }

    public boolean isDefectApproved() {
        return defectApproved;
    }

    public void setDefectApproved(boolean defectApproved) {
        this.defectApproved = defectApproved;
    }

    public boolean isPositive() {
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    /**
     * A comment is on a file revision when it is neither a reply nor one of its review's general
     * comments.
     */
    public boolean isRevision() {
        // False when there is no review. The review's general comment list decides, so a non-reply
        // comment not yet in that list counts as a revision comment.
        return replyToComment == null && review != null && !review.getComments().contains(this);
    }

    /**
     * Metric values of a comment follow the metrics version of its review.
     */
    public Integer getMetricsVersion() {
        // Null without a review, and getFieldDefinitions then gives an empty map.
        return review != null ? review.getMetricsVersion() : null;
    }

    public HashMap getFieldDefinitions() {
        // The version is read from the review on each call. Without a version a new, empty map is
        // returned, so callers may change it without side effects.
        if (getMetricsVersion() != null)
            return MetricsManager.INSTANCE.getConfig(getMetricsVersion()).getCommentFields();
        else
            return new HashMap();
    }
}
