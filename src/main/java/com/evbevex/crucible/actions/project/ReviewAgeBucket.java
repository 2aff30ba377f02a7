package com.evbevex.crucible.actions.project;

import com.evbevex.crucible.model.Review;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The open reviews younger than maxAge days (-1: any age), split into segments by state.
 */
public class ReviewAgeBucket {
    private final int maxAge;
    private final String description;
    private final List<Review> reviews = new ArrayList<Review>();
    /**
     * LinkedHashMap keeps segments in the order their states first appeared.
     */
    private final Map<String, ReviewAgeBucketSegment> segments = new LinkedHashMap<String, ReviewAgeBucketSegment>();

    public ReviewAgeBucket(int maxAge, String description) {
        this.maxAge = maxAge;
        this.description = description;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Age is not checked against maxAge; the caller picks the bucket. Each review adds one to its
     * state's segment, so segment counts sum to getCount() while the list from getReviews is left
     * unchanged.
     */
    public void addReview(Review review) {
        reviews.add(review);
        String state = review.getStateName();
        ReviewAgeBucketSegment segment = segments.get(state);
        if (segment == null) {
            segment = new ReviewAgeBucketSegment(state);
            segments.put(state, segment);
        }
        segment.increment();
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public int getCount() {
        return reviews.size();
    }

    public boolean isNoReviews() {
        return reviews.isEmpty();
    }

    /**
     * A copy; changing the returned list does not touch the bucket.
     */
    public List<ReviewAgeBucketSegment> getSegments() {
        return new ArrayList<ReviewAgeBucketSegment>(segments.values());
    }
}
