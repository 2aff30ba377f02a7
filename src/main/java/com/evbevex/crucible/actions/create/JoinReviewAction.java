/*
 * Lets the current user add themselves as a reviewer of the review through its join link. Inside
 * one transaction, it checks that joining is allowed, then that a user is logged in, then adds the
 * user only if they are not already an active reviewer. The user gets a message only when the
 * review is in a review state.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.actions.ReviewBaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.managers.LogManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.tags.ReviewUtil;

import java.util.Set;

/**
 * User wanting to use the 'join' link in review brief
 */
public class JoinReviewAction extends ReviewBaseAction {

    private void log(String s) {
        LogManager.log(getCurrentUser().getDisplayName() + " altering " + getReview().getPermaId() + s);
    }

    public String getContextPath() {
        return CrucibleFilter.getRequest().getContextPath();
    }


    /**
     * Each path commits before it returns, so the rollback in the finally block only takes effect
     * when an exception is thrown.
     */
    public String execute() throws Exception {
        try {
            beginTx();
            if (!ReviewUtil.isShowJoinReview(getReview(), getCurrentUser())) {
            	// The commit comes before the error is returned, so this read-only check still
            	// ends its transaction cleanly.
            	commitTx();
                addActionError("Authorization error, contact " + getReview().getModerator().getDisplayName() + " to join this review.");
                return ERROR;
            }

            // An anonymous visitor who passes the join check is sent to login and is never added
            // as a reviewer.
            if (getCurrentUser() == null) {
            	commitTx();
                return "loginRequired";
            }

            Set<CrucibleUser> reviewers = getReview().getActiveReviewers();
            // Joining twice changes nothing: an existing active reviewer is neither added again,
            // logged nor notified.
            if (!reviewers.contains(getCurrentUser())) {
                getReview().addReviewer(getCurrentUser());
                log(" adding reviewer " + getCurrentUser().getDisplayName());
                // Joining while the review is still being drafted adds the reviewer silently; a
                // message is only sent once the review is in a review state.
                if (getReview().getState().isReviewState()) {
                    NotificationManager.INSTANCE.noteGeneralMsg(getReview(),
                    		getCurrentUser(), getCurrentUser(), "You have been added as a reviewer in review " + getPermaId());
                }
            }
            commitTx();
            return SUCCESS;
        } finally {
            rollbackTxIfNotCommited();
        }
    }
}
