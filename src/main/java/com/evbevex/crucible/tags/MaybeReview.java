package com.evbevex.crucible.tags;

import com.evbevex.crucible.model.Review;

/**
 * this is a secured way of handling a review object. If the user can view the review, it is stored and available to be
 * retrieved. There is also a permaId available to link in UI elements.
 */
public class MaybeReview {
    private Review review;
    private String permaId;

    /**
     * The review itself is kept only when visible is true, but permaId is taken whenever a review
     * exists. Callers can link to a review they cannot open, and getReview() returns null for it.
     */
    public MaybeReview(Review review, boolean visible) {
        if (visible) this.review = review;
        this.permaId = review != null ? review.getPermaId() : null;
    }

    public Review getReview() {
        return review;
    }

    public String getPermaId() {
        return permaId;
    }
}
