/*
 * Walks a javahl ChangePath array forward and remembers the index of the last element returned, so
 * current() can return it again. The index starts at -1, so current() needs a prior next(). A null
 * array behaves as empty for hasNext() and makes current() return null.
 */
package com.evbevex.fisheye.svn;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.tigris.subversion.javahl.ChangePath;

public class SvnMessageIterator implements Iterator {
    private int currentIndex;
    private ChangePath changePaths[];

    public SvnMessageIterator(ChangePath[] changePaths) {
        this.changePaths = changePaths;
        currentIndex = -1;
    }

    public void remove() {
        throw new UnsupportedOperationException("Not Implemented");
    }

    public boolean hasNext() {
        return changePaths != null && currentIndex < changePaths.length - 1;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        return changePaths[++currentIndex];
    }

    public ChangePath current() {
        return changePaths == null ? null : changePaths[currentIndex];
    }
}
