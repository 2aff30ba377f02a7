package com.evbevex.fisheye.perforce.client;

/**
 * Receives the fields of a spec form (e.g. "job -o" or "branch -o" output) one at a time.
 */
public abstract class P4FieldProcessor extends P4Processor {
    /**
     * Called once for each field of the form.
     */
    public abstract void processField(String fieldName, String fieldValue);
}
