package com.atlassian.crucible.spi.services;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.FisheyeReviewItemData;
import com.atlassian.crucible.spi.data.GeneralCommentData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewItemData;
import com.atlassian.crucible.spi.data.VersionedLineCommentData;

import java.util.List;
import java.util.Set;

/**
 * Provides an interface to modify Review objects on the Crucible server.
 */
public interface ReviewService
{
    /**
     * Actions accepted by changeState. Each constant carries a fixed action string, and
     * getActionString returns that string, not the constant name. Renaming a constant leaves its
     * string unchanged.
     */
    enum Action
    {
        /**
         * Every string has the form "action:" followed by a verb and "Review".
         */
        Approve("action:approveReview"),
        /**
         * Delete maps to the abandon action, not to a delete action, so code that matches on
         * strings must look for abandonReview.
         */
        Delete("action:abandonReview"),
        Reject("action:rejectReview"),
        /**
         * Summarize and Close are separate actions with separate strings, as are Reopen and
         * Recover below.
         */
        Summarize("action:summarizeReview"),
        Close("action:closeReview"),
        Reopen("action:reopenReview"),
        /**
         * values() and ordinal() follow declaration order, so inserting a constant in the middle
         * shifts the ordinal of every constant after it.
         */
        Recover("action:recoverReview");

        /**
         * Assigned only by the constructor and never changed afterwards, so each constant keeps
         * one string for the life of the program.
         */
        private String actionString;

        /**
         * Enum constructors are implicitly private, so only the constants declared above can call
         * this one.
         */
        Action(final String actionString)
        {
            this.actionString = actionString;
        }

        /**
         * @return the internal action string
         */
        public String getActionString()
        {
            // Never null for the constants declared here; for example, Reject returns
            // "action:rejectReview".
            return actionString;
        }

    }


    /**
     * Creates a Review.
     *
     * @param review the metadata for the new Review.
     * @return a fully populated Review or null if the create failed.
     */
    ReviewData createReview(ReviewData review);

    /**
     * Creates a Review from a diff/patch.
     *
     * @param review the metadata for the new Review.
     * @return a fully populated Review or null if the create failed.
     */
    ReviewData createReviewFromPatch(ReviewData review, String patch);

    /**
     * Returns a list of all Reviews
     *
     * @return list of reviews
     */
    List<ReviewData> getAllReviews();

    /**
     * Fetch a Review with the specific {@code reviewId}.
     *
     * @param reviewId the id of the review to retrieve
     * @return the fully populated review or null if not found.
     */
    ReviewData getReview(PermId<ReviewData> reviewId);

    /**
     * Gets a list of reviews in what ever state you like.
     *
     * @param states an array of reviews states to fetch. These should be manually specified, no magic values.
     * @return a list of reviews.
     */
    List<ReviewData> getReviewsInStates(ReviewData.State[] states);

    /**
     * Get the reviewers of this review
     *
     * @return the set of reviewers.
     */
    Set<String> getReviewers(PermId<ReviewData> reviewId);

    /**
     * Add a reviewer to an existing review.
     *
     * @param username the username of the reviewer.
     */
    void addReviewer(PermId<ReviewData> reviewId, String username);

    /**
     * Adds a fisheye reviewItem to an existing review.
     *
     * @param reviewId Review to add the item to.
     * @param path path to the file being added
     * @param srcRev source revision
     * @param dstRev destination revision
     * @param repository repository containing path & revs
     * @param changeSet Changeset being added or null
     * @return ReviewItem added to existing review
     */
    ReviewItemData addFisheyeDiff(PermId<ReviewData> reviewId, String path, String srcRev,
                                  String dstRev, String repository, String changeSet);

    /**
     * Remove the specified review item.
     *
     * @param reviewId the review id
     * @param reviewItemId the review item
     */
    void removeReviewItem(PermId<ReviewData> reviewId, PermId<ReviewItemData> reviewItemId);

    /**
     * Gets all ReviewItems for a given Review.
     *
     * @param reviewId the id of the review to get the ReviewItem for
     * @return a list of ReviewItems in an unspecified order
     */
    List<ReviewItemData> getReviewItemsForReview(PermId<ReviewData> reviewId);

    /**
     * Adds the specified {@code comment} to the given {@code reviewItem}.
     *
     * @param reviewItemId the id of the review item to add the comment to
     * @param comment the comment to add
     * @return a new comment object as it appears on the server.
     */
    VersionedLineCommentData addComment(PermId<ReviewItemData> reviewItemId, VersionedLineCommentData comment);

    /**
     * Adds a general comment to a review.
     * 
     * @param comment the comment to add to a review.
     * @param reviewId the review to add the comment to.
     * @return the new comment.
     */
    GeneralCommentData addGeneralComment(PermId<ReviewData> reviewId, GeneralCommentData comment);

    /**
     * Get all general comments for a review.
     *
     * @param reviewId the id of the review to get comments for
     * @return all general comments
     */
    List<GeneralCommentData> getGeneralComments(PermId<ReviewData> reviewId);

    /**
     * Gets all versioned comments for a review item.
     *
     * @param reviewItemId the id of the review item to get comments for.
     * @return a List of all comments on this Review Item.
     */
    List<VersionedLineCommentData> getVersionedComments(PermId<ReviewItemData> reviewItemId);

    /**
     * Gets all versioned comments for all ReviewItems in the specified review.
     *
     * @param reviewId the id of the review to get comments from
     * @return a list of all comments.
     */
    List<VersionedLineCommentData> getAllRevisionComments(PermId<ReviewData> reviewId);

    /**
     * Fetch a list of uncompleted reviews for the given user.
     *
     * @return the uncompleted reviews for the given user.
     */
    List<ReviewData> getUncompletedReviewsForUser(String username);

    /**
     * Get a reviewItem that is a FisheyeReviewItem.
     *
     * @param reviewId is the reviewId to get the review item from
     * @param reviewItemId is the id for this review item
     * @return the FisheyeReviewItem
     */
    FisheyeReviewItemData getReviewItem(PermId<ReviewData> reviewId, PermId<ReviewItemData> reviewItemId);


    /**
     * Perform the specified action on the selected review.
     *
     * @param reviewId the review to perform the state change on
     * @param action the action to perform
     * @return the new review after the action is complete
     */
    ReviewData changeState(PermId<ReviewData> reviewId, Action action);

    /**
     * Get the child reviews of the specified ReviewData.
     *
     * @param reviewId Id of the parent review
     * @return The child reviews of this ReviewData
     */
    List<ReviewData> getChildReviews(PermId<ReviewData> reviewId);

}
