/*
 * Applies a requested change to the current review's state inside a single transaction. Some
 * commands, such as summarize, approve and abandon, first answer with a confirmation result. The
 * matching confirm commands are then mapped back to the real action and passed to
 * review.changeState. Completion commands only change the current reviewer's own completion. Each
 * early return commits first, and the finally block rolls back anything left uncommitted. The
 * returned string, such as a command name, "warnDrafts", a confirm name or "AccessError", selects
 * the next view.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.model.AuthorizationException;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.tags.ReviewUtil;

/**
 * Carry out the changing of state action
 */
public class StateActionAction extends ReviewBaseAction
{
    private String command;
    /**
     * Default description key, replaced by the exception's message when an AuthorizationException
     * is caught.
     */
    private String errorMsg = "error.unauthorized.stateChange.description";

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

        
    public String getError() {
        return "error.unauthorized.action";
    }

    public String getErrorDescription()
    {
        return errorMsg;                
    }

    public String execute() throws Exception
    {
        try
        {
            beginTx();

            Review review = getReview();

            State state = review.getState();
            // Only commands carrying the action: prefix are checked with ReviewUtil here. A denied
            // command commits the empty transaction and returns AccessError.
            if (command.startsWith("action:") && !ReviewUtil.canDoReviewAction(command,review)) {
                commitTx();
                return "AccessError";
            }

            if (state.isReviewState() && command.equals("action:completeReview"))
            {
                // The current user can complete directly only with no drafts outstanding.
                // Otherwise the answer is "warnDrafts" and nothing changes.
                if (CommentManager.countDraftComments(review,getCurrentUser()) == 0)
                {
                    review.setReviewerComplete(getCurrentUser());
                    review.cleanupAllComments(getCurrentUser());
                }
                else
                {
                    command = "warnDrafts";
                }

                commitTx();
                return command;
            }

            if (state.isReviewState() && command.equals("action:uncompleteReview"))
            {
                review.setReviewerIncomplete(getCurrentUser());

                commitTx();
                return command;
            }
            // The two confirm variants both end as a completed reviewer and report
            // action:completeReview. The post variant publishes the user's drafts before
            // completing.
            if (state.isReviewState() && command.equals("confirmCompleteDeleteDrafts"))
            {
                review.setReviewerComplete(getCurrentUser());
                review.cleanupAllComments(getCurrentUser());

                commitTx();
                return "action:completeReview";
            }
            if (state.isReviewState() && command.equals("confirmCompletePostDrafts"))
            {
                CommentManager.publishDraftComments(review,getCurrentUser());
                review.setReviewerComplete(getCurrentUser());
                review.cleanupAllComments(getCurrentUser());

                commitTx();
                return "action:completeReview";
            }

            // Asks for confirmation instead of summarizing while any reviewer is still active, or
            // while the count of drafts for a null user is above zero.
            if ( state.isReviewState() && command.equals("action:summarizeReview") &&
                    ( review.getCountActiveReviewers()>0 || CommentManager.countDraftComments(review,null)>0 ))
            {
                commitTx();
                return "confirmSummarize";
            }

            // The three summarize confirmations become action:summarizeReview and fall through to
            // changeState. Only the post variant publishes drafts first. These mappings do not
            // check the review state.
            if (command.equals("confirmSummarizePostDrafts"))
            {
                CommentManager.publishDraftComments(review,getCurrentUser());
                command = "action:summarizeReview";
            }

            if (command.equals("confirmSummarizeDeleteDrafts"))
            {
                command = "action:summarizeReview";
            }

            if (command.equals("confirmSummarizeNoDrafts"))
            {
                command = "action:summarizeReview";
            }

            // Approving a review with no reviewers asks for confirmation. confirmApprove then maps
            // back to the approve action.
            if (command.equals("action:approveReview") &&
                 review.getReviewers().size()==0)
            {
                commitTx();
                return "confirmApprove";
            }

            if (command.equals("confirmApprove"))
            {
                command = "action:approveReview";
            }

            // Abandoning always asks first; only confirmDelete reaches changeState as
            // action:abandonReview.
            if (command.equals("action:abandonReview"))
            {
                commitTx();
                return "confirmDelete";
            }

            if (command.equals("confirmDelete"))
            {
                command = "action:abandonReview";
            }

            // Any command not handled above is passed on unchanged.
            review.changeState(command, getCurrentUser());

            commitTx();
            return command;
        }
        catch (AuthorizationException ae)
        {
            // No commit has happened here, so the finally block rolls back.
            errorMsg = ae.getMessage();
            return "AccessError";
        }
        finally
        {
            rollbackTxIfNotCommited();
        }
    }

}
