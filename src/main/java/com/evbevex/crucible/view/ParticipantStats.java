package com.evbevex.crucible.view;

import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.managers.CommentManager;

import java.util.HashMap;

/**
 * How many published, not deleted comments each participant of a review has made (general
 * comments, replies and comments on files alike).
 */
public class ParticipantStats {
    private final Review review;

    public ParticipantStats(Review review) {
        this.review = review;
    }

    /**
     * @return the count of comments keyed by participant (CrucibleUser)
     */
    public HashMap getParticipantStats() {
        // Raw map keyed by CrucibleUser; a user listed in the team twice gets a single entry.
        HashMap stats = new HashMap();
        for (ReviewParticipant p : review.getTeam()) {
            // Counts published, not deleted comments of every kind for this user.
            stats.put(p.getUser(), CommentManager.getReviewCommentCount(review, p.getUser(), Boolean.FALSE, Boolean.FALSE, null));
        }
        return stats;
    }
}
