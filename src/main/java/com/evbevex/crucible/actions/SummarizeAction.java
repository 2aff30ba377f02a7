/*
 * Opens the summarize view only when canSummarize holds; otherwise it returns AccessError with
 * summary-specific error keys.
 */
package com.evbevex.crucible.actions;

public class SummarizeAction extends ReviewBaseAction {

    public String getError() {
        return "error.unauthorized.summary";
    }

    public String getErrorDescription()
    {
        return "error.unauthorized.summary.description";
    }

    public String execute() throws Exception {

        if (canSummarize()) {
            return "success";
        }
        return "AccessError";
    }
}
