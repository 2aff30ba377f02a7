/*
 * On construction, sorts a project's open and draft reviews by age into four buckets, under one
 * day, under seven, under thirty and older, and records whether any review was found. Buckets are
 * kept youngest first, and each review goes to the first bucket that accepts its age.
 */
package com.evbevex.crucible.actions.project;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReviewAgeBuckets {
    private List<ReviewAgeBucket> buckets = new ArrayList<ReviewAgeBucket>();
    /**
     * Stays true only when the project has no open or draft reviews.
     */
    boolean empty = true;

    public ReviewAgeBuckets(Project project) {
        buckets.add(new ReviewAgeBucket(1, "Today"));
        buckets.add(new ReviewAgeBucket(7, "Day+"));
        buckets.add(new ReviewAgeBucket(30, "Week+"));
        buckets.add(new ReviewAgeBucket(-1, "Month+"));

        long now = (new Date()).getTime();

        // The set merges the open and draft names so a state appearing in both is passed once.
        Set<String> states = new HashSet<String>();
        states.addAll(Arrays.asList(StateManager.INSTANCE.getOpenStateNames()));
        states.addAll(Arrays.asList(StateManager.INSTANCE.getDraftStateNames()));

        final Collection<Review> reviews = ReviewManager.getReviewsInStates(project, states.toArray(new String[states.size()]));
        for (Review r : reviews) {
            addReviewToBucket(now, r);
        }
    }

    public boolean isAllBucketsEmpty() {
        return empty;
    }

    private void addReviewToBucket(long now, Review r) {
        empty = false;
        // Whole days, truncated: a review created 36 hours ago has age 1, which fails the Today
        // limit of 1 and lands in Day+.
        long ageInDays = (now - r.getCreateDate().getTime()) / (24 * 3600 * 1000);
        ReviewAgeBucket rab = getReviewAgeBucket(ageInDays);
        rab.addReview(r);
    }

    private ReviewAgeBucket getReviewAgeBucket(long ageInDays) {
        for (ReviewAgeBucket rab : buckets) {
            // A maximum of -1 means no upper bound, so the last bucket takes every older review;
            // an age below zero falls into Today.
            if (rab.getMaxAge() > ageInDays || rab.getMaxAge() == -1) {
                return rab;
            }
        }

        throw new RuntimeException("Failed to find review age bucket for age " + ageInDays);
    }

    public List<ReviewAgeBucket> getBuckets() {
        return buckets;
    }
}
