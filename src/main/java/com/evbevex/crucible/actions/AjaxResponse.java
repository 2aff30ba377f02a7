package com.evbevex.crucible.actions;

/**
 * An action answering an AJAX request: whether it worked, and if not, why.
 */
public interface AjaxResponse {
    boolean isWorked();

    /**
     * Why the action failed; meaningful only when isWorked() is false.
     */
    String getErrorMsg();
}
