package com.evbevex.fisheye.util;

/**
 * Something that holds resources to be released; see Disposer.
 */
public interface Disposable {
    void dispose() throws Exception;
}
