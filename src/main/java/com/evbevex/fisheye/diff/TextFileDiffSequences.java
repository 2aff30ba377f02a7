/*
 * Feeds two line-indexed text inputs into the remapping diff base. The constructor reads every
 * line of both readers once, hashes each line with the comparator, and passes the two hash lists
 * to setup. Later equality and ignore checks re-read the line they need by seeking its reader to
 * that index and reading it into a reused buffer, so both readers must stay open and seekable for
 * the object's lifetime. An IOException during these checks is reported as "not equal" or "not
 * ignored" instead of being thrown.
 */
package com.evbevex.fisheye.diff;

import com.evbevex.fisheye.io.IndexedLineReader;

import gnu.trove.TIntArrayList;

import java.io.IOException;

public class TextFileDiffSequences extends RemappingDiffSequences {
    private final IndexedLineReader mOrig;
    private final IndexedLineReader mRevised;
    private final LineComparator mCmp;
    /**
     * One scratch buffer per side, shared by the initial scan and every later line load, so
     * overlapping calls on the same side would overwrite each other's line.
     */
    private final StringBuffer mOrigLine = new StringBuffer();
    private final StringBuffer mRevisedLine = new StringBuffer();

    public TextFileDiffSequences(IndexedLineReader aOrig, IndexedLineReader aRevised, LineComparator cmp) throws IOException {
        // The base class is told whether the comparator supports ignoring lines before any hashing
        // happens.
        super(cmp.supportsIgnore());
        mOrig = aOrig;
        mRevised = aRevised;
        mCmp = cmp;
        TIntArrayList origHashes = new TIntArrayList();
        TIntArrayList revisedHashes = new TIntArrayList();
        scanFile(mOrigLine, mOrig, origHashes);
        scanFile(mRevisedLine, mRevised, revisedHashes);

        setup(origHashes, revisedHashes);
    }

    private void scanFile(StringBuffer tmpBuf, IndexedLineReader reader, TIntArrayList hashes) throws IOException {
        // readline appends to the buffer, so it is emptied before the first read and again after
        // each line is hashed.
        tmpBuf.setLength(0);
        // Reading stops when readline returns -1; hash i in the list always belongs to line i,
        // which is the index later used by seekLine.
        while (reader.readline(tmpBuf)!=-1) {
            int hc = mCmp.hashcode(tmpBuf);
            hashes.add(hc);
            tmpBuf.setLength(0);
        }
    }

    protected boolean equalImpl(int aOriginalIndex, int aRevisionIndex) {
        try {
            loadOrigLine(aOriginalIndex);
            loadRevisedLine(aRevisionIndex);
            return mCmp.equals(mOrigLine, mRevisedLine);
        } catch (IOException e) {
            // A failed read makes the two lines count as different rather than aborting the diff.
            return false;
        }
    }

    protected boolean ignoreOriginalLine(int i) {
        try {
            loadOrigLine(i);
            return mCmp.ignore(mOrigLine);
        } catch (IOException e) {
            return false;
        }
    }

    protected boolean ignoreRevisedLine(int i) {
        try {
            loadRevisedLine(i);
            return mCmp.ignore(mRevisedLine);
        } catch (IOException e) {
            return false;
        }
    }

    private void loadRevisedLine(int aRevisionIndex) throws IOException {
        mRevisedLine.setLength(0);
        // Seeking by index lets lines be compared in any order after the scan has already consumed
        // the reader.
        mRevised.seekLine(aRevisionIndex);
        mRevised.readline(mRevisedLine);
    }

    private void loadOrigLine(int aOriginalIndex) throws IOException {
        mOrigLine.setLength(0);
        mOrig.seekLine(aOriginalIndex);
        mOrig.readline(mOrigLine);
    }
}
