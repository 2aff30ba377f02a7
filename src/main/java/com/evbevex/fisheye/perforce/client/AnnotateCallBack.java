package com.evbevex.fisheye.perforce.client;

/**
 * Callback used to submit the annotation info for individual lines (if annotated).
 *
 */
public interface AnnotateCallBack {
    /**
     * Called once per annotated line with the change id that line is attributed to.
     */
    void singleLine(long changeId, String line);
}
