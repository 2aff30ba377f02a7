package com.evbevex.crucible.util;

/**
 * Each implementation returns the object to pass on, which may replace the one it was given.
 */
public interface Filter {
/*
Filter takes objects, and performs work on them, usually to prepare them for iteration over
*/
    public Object filter(Object o);

}
