package com.evbevex.crucible.actions;

/**
 * An AJAX answer that carries one number and a text payload besides the outcome.
 */
public interface SimpleAjaxResponse extends AjaxResponse {
    String getPayload();

    /**
     * A number sent alongside the payload; its meaning depends on the action.
     */
    int getValue();
}
