package com.evbevex.crucible.model;

/**
 * One perma id a review has held; a review gets one for each project key it has been under.
 */
public class ReviewPermaId {
    private Integer id;
    private Review review;
    private PermaIdKey permaIdKey;

    public ReviewPermaId() {
    }

    /**
     * Only sets fields; the review is not told about this perma id.
     */
    public ReviewPermaId(Review review, String key, int number) {
        this.review = review;
        this.permaIdKey = new PermaIdKey(key, number);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public PermaIdKey getPermaIdKey() {
        return permaIdKey;
    }

    public void setPermaIdKey(PermaIdKey permaIdKey) {
        this.permaIdKey = permaIdKey;
    }

    /**
     * Throws NullPointerException when no key is set, as after the no-arg constructor.
     */
    public String toString() {
        return permaIdKey.toString();
    }
}
