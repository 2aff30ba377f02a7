package com.evbevex.fisheye.diff;

import com.evbevex.fisheye.io.IndexedLineReader;

import java.io.IOException;

/**
 * A stretch of a diff: lines both versions share (common subsequence) or a changed hunk, and
 * whether unshown lines come before it.
 */
public class Section {
    private final boolean mCommon;
    private final Hunk mHunk;
    /**
     * The only state that changes after construction.
     */
    private boolean mSkippedPrevious;

    /**
     * The hunk must be non-null; every position getter reads it.
     */
    public Section(boolean commonSubsequence, Hunk hunk) {
        mCommon = commonSubsequence;
        mHunk = hunk;
    }

    public boolean isCommonSubsequence() {
        return mCommon;
    }

    public boolean isDiff() {
        return !mCommon;
    }

    public Hunk getHunk() {
        return mHunk;
    }

    public int getFromStart() {
        return mHunk.getFrom();
    }

    public int getFromLength() {
        return mHunk.getFromCount();
    }

    public int getToStart() {
        return mHunk.getTo();
    }

    public int getToLength() {
        return mHunk.getToCount();
    }

    public boolean isSkippedPrevious() {
        return mSkippedPrevious;
    }

    public void setSkippedPrevious(boolean skippedPrevious) {
        mSkippedPrevious = skippedPrevious;
    }

    /**
     * False only when the section's original lines run to the end of a file that lacks a final EOL.
     */
    public boolean fromHasTrailingEOL(IndexedLineReader lines) throws IOException {
        return hasTrailingEOL(lines, getFromStart() + getFromLength());
    }

    public boolean toHasTrailingEOL(IndexedLineReader lines) throws IOException {
        return hasTrailingEOL(lines, getToStart() + getToLength());
    }

    private static boolean hasTrailingEOL(IndexedLineReader lines, int end) throws IOException {
        // The comparison needs the file's full line count and its final EOL state.
        lines.scanRestOfFile();
        // end equal to the line count means the section reaches the last line; e.g. a 10-line file
        // with start 7, length 3 gives end 10, so the file's EOL decides.
        return end < lines.getTotalLines() || lines.isEolTerminated();
    }

    public String toString() {
        return (mCommon ? "common" : "diff") + (mSkippedPrevious ? "(skipped)" : "") + mHunk;
    }
}
