/*
 * Sets or clears a review's parent review and answers an AJAX request. The result name is
 * "success" or "ajaxError", and the caller reads the outcome through isWorked and getErrorMsg. The
 * permission check runs outside the transaction. The link change runs inside one, and it refuses a
 * parent that is missing or that would create a cycle.
 */
package com.evbevex.crucible.actions.create;

import com.atlassian.crucible.spi.TxCallback;
import com.evbevex.crucible.actions.AjaxResponse;
import com.evbevex.crucible.actions.ReviewBaseAction;
import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.LogManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.UserActionManager;

import org.springframework.transaction.TransactionStatus;

/**
 * Sets or removes the parent review of the review
 */
public class LinkReviewAction extends ReviewBaseAction implements AjaxResponse {

    private String parentReviewId;
    /**
     * Holds the reason for a failure. It stays null when linking succeeds, because
     * checkParentValid returns null for a valid parent.
     */
    private String errorMsg;
    private boolean worked;
    /**
     * When true, the parent is cleared and parentReviewId is ignored.
     */
    private boolean unlinkParent;

    public void setParentReviewId(String parentReviewId) {
        this.parentReviewId = parentReviewId;
    }

    public String execute() throws Exception {
        // Without permission to modify review files, the action fails before any transaction is
        // opened, and the error text comes from the modifyReviewFiles action.
        if (!isFileModifiable()) {
            UserActionManager userActionManager = UserActionManager.getInstance();
            errorMsg = userActionManager.getAction("action:modifyReviewFiles").getPermissionViolationMsg();
            worked = false;
            return "ajaxError";
        }


        // The link change runs through the transaction template, so the parent is set and the
        // change is logged within a single transaction.
        return txTemplate.execute(new TxCallback<String>() {
            public String doInTransaction(TransactionStatus status) throws Exception {
                try {
                    worked = linkReview();

                    if (worked) {
                        return "success";
                    } else {
                        return "ajaxError";
                    }
                } catch (PermaIdFormatException e) {
                    errorMsg = "Review Id " + parentReviewId + " is invalid";
                    worked = false;
                    return "ajaxError";
                }
            }
        });
    }

    private boolean linkReview() throws PermaIdFormatException {
        if (unlinkParent) {
            // Unlinking is not logged; only setting a new parent writes a log entry.
            getReview().setParentReview(null);

        } else {

            Review parent = ReviewManager.getReviewByPermaId(parentReviewId);
            if (parent == null) {
                errorMsg = "review " + parentReviewId + " doesn't exist";
                return false;
            }
            // Sets errorMsg to the reason for a rejected parent, or to null when the parent is
            // accepted.
            errorMsg = checkParentValid(getReview(), parent);
            if (errorMsg != null) {
                return false;
            }

            getReview().setParentReview(parent);
            log(" changing parent review to \"" + parentReviewId + "\"");
        }
        return true;
    }

    private String checkParentValid(Review child, Review parent) {
        // Prevents cycles. For example, if review B already has review A as its parent, then
        // setting B as A's parent is rejected because B descends from A.
        if (parent.isDescendantOf(child)) {
            return parent.getPermaId() + " is a child of " + child.getPermaId() + " and so cannot be set as a parent.";
        }
        return null;

    }

    private void log(String s) {
        LogManager.log(getCurrentUser().getDisplayName() + " altering " + getReview().getPermaId() + s);
    }


    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isWorked() {
        return worked;
    }

    public void setUnlinkParent(boolean unlinkParent) {
        this.unlinkParent = unlinkParent;
    }
}
