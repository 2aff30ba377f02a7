package com.evbevex.crucible.actions.project;

/**
 * The reviews of an age bucket that are in one state.
 */
public class ReviewAgeBucketSegment {
    private final String name;
    private int count = 0;

    public ReviewAgeBucketSegment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    /**
     * Package-private, so counts change from this package, through ReviewAgeBucket.addReview.
     */
    void increment() {
        count++;
    }
}
