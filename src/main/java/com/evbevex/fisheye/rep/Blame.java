/*
 * Annotation result held as a list of chunks. Each chunk ties a run of lines beginning at mStart
 * to a FileRevision, along with an original starting line.
 */
package com.evbevex.fisheye.rep;

import java.util.List;

public class Blame {

    public static final int MAX_CHUNK_LENGTH = 8000;
    
    public static class BlameChunk {
        private final FileRevision mInfo;
        private final int mStart;
        private final int mOriginalStartingLine;
        /**
         * A new chunk covers one line and grows only through incLength; for example, incLength(4)
         * makes it five lines.
         */
        private int mLength = 1;

        public BlameChunk(FileRevision info, int start, int originalStartingLine) {
            mInfo = info;
            mStart = start;
            mOriginalStartingLine = originalStartingLine;
        }

        public String getRevision() {
            return mInfo.getRevision();
        }

        public FileRevision getInfo() {
            return mInfo;
        }

        public int getStart() {
            return mStart;
        }

        public int getOriginalStartingLine() {
            return mOriginalStartingLine;
        }

        public int getLength() {
            return mLength;
        }

        public void incLength(int inc) {
            mLength += inc;
        }

        public String toString() {
            return getRevision() + " " + mStart + "+" + mLength;
        }
    }

    private final List<BlameChunk> mChunks;

    public Blame(List<BlameChunk> chunks) {
        // Keeps the caller's list itself, so later changes to that list show through getChunks.
        mChunks = chunks;
    }

    public List<BlameChunk> getChunks() {
        return mChunks;
    }
}
