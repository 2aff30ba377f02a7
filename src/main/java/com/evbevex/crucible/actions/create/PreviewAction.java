/*
 * Picks the next view when the Preview button is pressed. A command that was supplied is returned
 * unchanged. Without one, the user is sent to "review" when the review is in a review state or
 * when they are not its moderator, author or creator; otherwise the result is success.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.actions.ReviewBaseAction;
import com.evbevex.crucible.model.State;

/**
 * User click on Preview button
 */
public class PreviewAction extends ReviewBaseAction {

    private String command;
    public void setCommand(String command) {this.command = command;}
    public String getCommand() { return command;}

    public String execute() throws Exception {
        try {
        	beginTx();
            if (command == null) {
                State state = getReview().getState();
                if (state.isReviewState() || (!isModerator() && !isAuthor() && !isCreator())) {
                    // This return skips commitTx, so the finally block rolls back the read-only
                    // transaction.
                    return "review";
                } else {
                    command = SUCCESS;
                }
            }
            commitTx();
            return command;
        } finally {
            rollbackTxIfNotCommited();
        }
    }
}
