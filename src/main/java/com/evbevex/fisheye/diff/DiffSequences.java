package com.evbevex.fisheye.diff;

/**
 * The two sequences Diff compares, seen by index: sizes, element equality, and which hunks are
 * to be marked ignored.
 */
public abstract class DiffSequences {

    public abstract int getOriginalSize();

    public abstract int getRevisedSize();

    public abstract boolean equal(int aOriginalIndex, int aRevisionIndex);

    /**
     * Marks no hunk ignored; subclasses override to flag hunks that are still reported.
     */
    public boolean ignore(Hunk hunk) {
        return false;
    }
}
