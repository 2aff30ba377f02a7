/*
 * Picks the result for viewing a review: "preview" for its moderator, author or creator while it
 * is in an approval or draft state, "summarize" while it awaits a summary and the user can
 * summarize it, otherwise SUCCESS.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.model.State;

public class ReviewAction extends ReviewBaseAction {
    @Override
    public String execute() throws Exception {
        State state = getReview().getState();
        if ((state.isApprovalState() || state.isDraftState()) && (isModerator() || isAuthor() || isCreator())) {
            return "preview";
        } else if (state.isSummarizeState() && canSummarize()){
            return "summarize";   
        }else{
            return SUCCESS;
        }
    }
}
