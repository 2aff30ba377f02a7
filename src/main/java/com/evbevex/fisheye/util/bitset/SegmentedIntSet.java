/*
 * Keeps a sparse set of int indices by splitting the index space into 8192-bit blocks, each backed
 * by a BiDiBitSet that is created only when a bit in its block is first set. A hash map finds the
 * block for an index, while a sorted set of the same block starts lets nextSetBit, prevSetBit and
 * length jump over absent blocks in key order. set is the only method that adds blocks, and it
 * keeps the map and the sorted set in step. clear never removes a block, so emptied blocks stay in
 * both structures and the searches pass over them.
 */
package com.evbevex.fisheye.util.bitset;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TObjectProcedure;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 *   A bitset that is optimised for extremely sparse bit vectors.
 *
 */
public class SegmentedIntSet implements SortedIntSet {
    final static int SEGMENT_BITSIZE = 1 << 13; // 8192
    /**
     * Keeps every bit above the low 13, so idx & SEGMENT_HIMASK rounds down to the start of its
     * block; for idx 20000 this gives block 16384 and an offset of 3616.
     */
    final static int SEGMENT_HIMASK  = ~(SEGMENT_BITSIZE-1);
    /**
     * Maps a block start to its BiDiBitSet, while segmentKeys holds the same starts in ascending
     * order for the neighbour searches.
     */
    private final TIntObjectHashMap segments    = new TIntObjectHashMap();
    private final TreeSet           segmentKeys = new TreeSet();

    public boolean get(int idx) {
        final int segment = idx & SEGMENT_HIMASK;
        final BiDiBitSet bs = (BiDiBitSet) segments.get(segment);
        if (bs == null)
            return false;
        final int idxOffset = idx - segment;
        return bs.get(idxOffset);
    }

    public void set(int idx) {
        final int segment = idx & SEGMENT_HIMASK;
        BiDiBitSet bs = (BiDiBitSet) segments.get(segment);
        if (bs == null) {
            bs = new BiDiBitSet(SEGMENT_BITSIZE);
            segments.put(segment, bs);
            // The key must be added here as well, or nextSetBit, prevSetBit and length would never
            // visit this block.
            segmentKeys.add(segment);
        }
        final int idxOffset = idx - segment;
        bs.set(idxOffset);
    }

    public void clear(int idx) {
        final int segment = idx & SEGMENT_HIMASK;
        final BiDiBitSet bs = (BiDiBitSet) segments.get(segment);
        if (bs != null) {
            final int idxOffset = idx - segment;
            bs.clear(idxOffset);
        }
    }

    public int nextSetBit(int idx) {
        int segment               = idx & SEGMENT_HIMASK;
        int idxOffset             = idx - segment;
        do {
            final BiDiBitSet bs = (BiDiBitSet) segments.get(segment);
            if (bs != null) {
                final int nextOffset = bs.nextSetBit(idxOffset);
                // In the first block the search starts at the offset of idx, but every later block
                // restarts at offset 0; the loop ends when nextSegment finds no higher key.
                if (nextOffset != -1)
                    return nextOffset + segment;
            }
            // no bits in this segment, search on to next..
            segment   = nextSegment(segment);
            idxOffset = 0;
        } while (segment != -1);
        return -1;
    }

    public int prevSetBit(int idx) {
        int segment   = idx & SEGMENT_HIMASK;
        int idxOffset = idx - segment;
        do {
            final BiDiBitSet bs = (BiDiBitSet) segments.get(segment);
            if (bs != null) {
                int prevOffset = bs.prevSetBit(idxOffset);
                if (prevOffset != -1)
                    return prevOffset + segment;
            }
            // no bits in this segment, search on back to prev..
            segment   = prevSegment(segment);
            // Each earlier block is searched from offset SEGMENT_BITSIZE, the block's size,
            // instead of the caller's offset.
            idxOffset = SEGMENT_BITSIZE;
        } while (segment != -1);
        return -1;
    }

    /**
     * This is one past the highest set bit. Segments with no set bits are skipped, searching
     * downward from the highest segment.
     */
    public int length() {
        // find highest segment key.
        int segment = prevSegment(Integer.MAX_VALUE);
        // Blocks whose BiDiBitSet length is 0 are skipped, so clearing every bit in the top block
        // lowers the result; with no keys at all the result is 0.
        while (segment != -1) {
            // length is the highest non-empty key plus the length of that BiDiBitSet
            final BiDiBitSet biDiBitSet = (BiDiBitSet) segments.get(segment);
            final int segmentLength = biDiBitSet.length();
            if (segmentLength != 0)
                return segment + segmentLength;
            segment = prevSegment(segment);
        }
        return 0;
    }

    public int cardinality() {
        class Counter implements TObjectProcedure {
            int count = 0;
            public boolean execute(Object object) {
                BiDiBitSet bs = (BiDiBitSet)object;
                count += bs.cardinality();
                return true;
            }
        }

        final Counter counter = new Counter();
        // Counter returns true, so Trove visits every block and emptied blocks add 0 to the sum.
        segments.forEachValue(counter);
        return counter.count;
    }

    private int nextSegment(int segment) {
        // tailSet(segment + 1) holds only the keys strictly above segment, and -1 marks that none
        // exist.
        final SortedSet nextSet = segmentKeys.tailSet(segment + 1);
        if (nextSet.isEmpty())
            return -1;
        final Integer next = (Integer) nextSet.first();
        return next;
    }

    private int prevSegment(int segment) {
        // headSet leaves out segment itself, so this yields the nearest lower block start, or -1
        // when there is none.
        final SortedSet prevSet = segmentKeys.headSet(segment);
        if (prevSet.isEmpty())
            return -1;
        final Integer prev = (Integer) prevSet.last();
        return prev;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        String separator    = "";
        buffer.append('{');
        // Walks the set bits in ascending order through nextSetBit, giving text such as {3, 8200}.
        for (int i = nextSetBit(0); i >= 0; i = nextSetBit(i+1)) {
            buffer.append(separator);
            separator = ", ";
            buffer.append(i);
        }
        buffer.append('}');
        return buffer.toString();
    }
}
