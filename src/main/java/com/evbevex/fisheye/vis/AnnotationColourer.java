/*
 * Sets the shared contract for colouring blame chunks: a subclass computes its grouping in
 * process, or processEmpty when there are no chunks, and exposes a legend through indexed getters.
 * This class turns those getters into a LegendValue list and resolves the style of the chunk at
 * the current index. The static helpers group BlameChunks under a key, creating the list or
 * ChunkGroup on first use. mChunks must be set before process runs and before getStyleClass is
 * called.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.Blame;

import gnu.trove.TLongObjectHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract  class AnnotationColourer {
    /**
     * Index into mChunks of the chunk being styled; callers move it with setChunkIndex before
     * calling getStyleClass.
     */
    private int mChunkIndex;
    protected List<Blame.BlameChunk> mChunks;


    protected abstract void process();

    protected abstract void processEmpty();

    public abstract String getLineStyle(int idx, Blame.BlameChunk chunk);
    
    public int getChunkIndex() {
        return mChunkIndex;
    }

    public void setChunkIndex(int chunkIndex) {
        mChunkIndex = chunkIndex;
    }

    public abstract int getLegendSize();

    public abstract String getLegendStyle(int i);

    public abstract String getLegendName(int i);

    public abstract long getLegendKey(int i);

    public abstract int getLegendLOC(int i);

    public abstract int getLegendStyleKey(int i);

    public List<LegendValue> getLegend() {
        int len = getLegendSize();
        List<LegendValue> legend = new ArrayList<LegendValue>(len);
        // Reads each index from 0 to getLegendSize()-1 through the four legend getters, so a
        // subclass must answer all of them for that whole range.
        for (int i = 0; i < len; i++) {
            String c = getLegendStyle(i);
            String name = getLegendName(i);
            int loc = getLegendLOC(i);
            long key = getLegendKey(i);
            legend.add(new LegendValue(key, name, c, loc));
        }
        return legend;
    }

    public String getStyleClass() {
        Blame.BlameChunk chunk = getCurrentChunk();

        return getLineStyle( mChunkIndex, chunk);
    }

    private Blame.BlameChunk getCurrentChunk() {
        // List.get throws IndexOutOfBoundsException when mChunkIndex is outside mChunks, so the
        // index must stay within the list.
        return mChunks.get(mChunkIndex);
    }


    /** Add the specified chunk into the chunks list attached to the supplied key.
     * A new List will be created if the specified key is not yet mapped
     */
    static void addToListInMap(Map<String, List<Blame.BlameChunk>> chunkMap, String key, Blame.BlameChunk chunk) {
        final List<Blame.BlameChunk> chunks;
        if (chunkMap.containsKey(key)) {
            chunks = chunkMap.get(key);
        } else {
            chunks = new ArrayList<Blame.BlameChunk>(1);
            chunkMap.put(key, chunks);
        }

        chunks.add(chunk);
    }


    /** Add the specified chunk into the chunkgroup mapped to the supplied key.
     * A new chunkgroup will be created if the specified key is not yet mapped
     */
    static void addToChunkGroupInMap(Map<String, ChunkGroup> chunkMap, String key, Blame.BlameChunk chunk) {
        final ChunkGroup chunks;
        if (chunkMap.containsKey(key)) {
            chunks = chunkMap.get(key);
        } else {
            chunks = new ChunkGroup();
            chunkMap.put(key, chunks);
        }

        chunks.addChunk(chunk);
    }

    /**
     * Same grouping as the String-keyed overload, but for a Trove long-keyed map, whose untyped
     * values need the ChunkGroup cast.
     */
    static void addToChunkGroupInMap(TLongObjectHashMap chunkMap, long key, Blame.BlameChunk chunk) {
        final ChunkGroup chunks;
        if (chunkMap.containsKey(key)) {
            chunks = (ChunkGroup) chunkMap.get(key);
        } else {
            chunks = new ChunkGroup();
            chunkMap.put(key, chunks);
        }

        chunks.addChunk(chunk);
    }

    static class ChunkGroup {
        final private List<Blame.BlameChunk> chunks = new ArrayList<Blame.BlameChunk>();
        private int chunkTotal = 0;

        public void addChunk(Blame.BlameChunk chunk) {
            chunks.add(chunk);
            // chunkTotal is the running sum of getLength over the added chunks; chunks of 3 and 5
            // lines give 8.
            chunkTotal += chunk.getLength();
        }

        public int getChunkTotal() {
            return chunkTotal;
        }

        public List<Blame.BlameChunk> getChunks() {
            // Returns a read-only view, while toArray hands back a separate array copy.
            return Collections.unmodifiableList(chunks);
        }

        public Blame.BlameChunk[] toArray() {
            return chunks.toArray(new Blame.BlameChunk[chunks.size()]);
        }
    }
}
