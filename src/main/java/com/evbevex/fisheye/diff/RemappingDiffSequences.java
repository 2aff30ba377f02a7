package com.evbevex.fisheye.diff;

import gnu.trove.TIntArrayList;

/**
 * This class is responsible for implementing the ignore/equal checks of the DiffSequences implementation using
 * integer array remapping. Subclasses need to provide an impl that uses the remapping arrays to
 * satisfy equals/ignore requirements, and provide an implementation for the remapping itself.
 */
public abstract class RemappingDiffSequences extends DiffSequences {
    private TIntArrayList mOrigHashes;
    private TIntArrayList mRevisedHashes;
    protected final boolean mIsIgnoreEnabled;

    protected RemappingDiffSequences(boolean isIgnoreEnabled) {
        mIsIgnoreEnabled = isIgnoreEnabled;
    }

    /**
     * Must be called before any size or equality query; the hash lists define the sequence
     * lengths.
     */
    protected void setup(TIntArrayList origHashes, TIntArrayList revisedHashes) {
        mOrigHashes = origHashes;
        mRevisedHashes = revisedHashes;
        
    }

    public int getOriginalSize() {
        return mOrigHashes.size();
    }

    public int getRevisedSize() {
        return mRevisedHashes.size();
    }

    /**
     * An empty side passes vacuously, so a pure add or delete is ignored when all lines on its
     * other side can be ignored.
     */
    public boolean ignore(Hunk hunk) {
        if (!mIsIgnoreEnabled) return false;

        // check all lines in a hunk to see if they can ALL be ignored
        return shouldIgnore(true, hunk.getFrom(), hunk.getFromCount()) &&
                shouldIgnore(false, hunk.getTo(), hunk.getToCount());
    }

    private boolean shouldIgnore(boolean fromSide, int start, int count) {
        for (int i = start; i < start + count; i++) {
            boolean ignore = fromSide ? ignoreOriginalLine(i) : ignoreRevisedLine(i);
            if (!ignore) return false;
        }
        return true;
    }

    /**
     * Hashes are compared first as a quick rejection; equal hashes may still differ, so equalImpl
     * decides.
     */
    public boolean equal(int aOriginalIndex, int aRevisionIndex) {
        if (mOrigHashes.get(aOriginalIndex) != mRevisedHashes.get(aRevisionIndex)) return false;
        return equalImpl(aOriginalIndex, aRevisionIndex);
    }

    protected abstract boolean equalImpl(int aOriginalIndex, int aRevisionIndex);

    protected abstract boolean ignoreOriginalLine(int i);

    protected abstract boolean ignoreRevisedLine(int i);
}
