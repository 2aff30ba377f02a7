package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.Blame;

import gnu.trove.TLongObjectHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours each blame chunk by the age of its revision, measured back from the newest revision in
 * the file: less than a day, a day, a week, a month, 3 and 6 months, a year, 2 years. The legend
 * has one entry per age group holding lines, youngest first; its key is the group's lower bound
 * in days.
 */
public class AgeColourer extends AnnotationColourer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long[] GROUP_DAYS = {0, 1, 7, 30, 90, 180, 365, 730};
    private static final String[] GROUP_NAMES = {"< 1 day", "1 day", "1 week", "1 month", "3 months", "6 months", "1 year", "2 years"};

    /** group index of each chunk, parallel to mChunks */
    private int[] mChunkGroups;
    /** groups that hold lines, youngest first */
    private final List<Integer> mLegendGroups = new ArrayList<Integer>();
    private final TLongObjectHashMap mChunkMap = new TLongObjectHashMap();

    protected void processEmpty() {
        mChunkGroups = new int[0];
    }

    protected void process() {
        long newest = Long.MIN_VALUE;
        for (Blame.BlameChunk chunk : mChunks) {
            newest = Math.max(newest, chunk.getInfo().getDate());
        }
        mChunkGroups = new int[mChunks.size()];
        boolean[] used = new boolean[GROUP_DAYS.length];
        for (int i = 0; i < mChunks.size(); i++) {
            Blame.BlameChunk chunk = mChunks.get(i);
            int group = groupOf((newest - chunk.getInfo().getDate()) / DAY);
            mChunkGroups[i] = group;
            used[group] = true;
            addToChunkGroupInMap(mChunkMap, GROUP_DAYS[group], chunk);
        }
        for (int g = 0; g < used.length; g++) {
            if (used[g]) mLegendGroups.add(g);
        }
    }

    private static int groupOf(long days) {
        int group = 0;
        while (group + 1 < GROUP_DAYS.length && days >= GROUP_DAYS[group + 1]) {
            group++;
        }
        return group;
    }

    /**
     * Chunk groups by legend key.
     */
    TLongObjectHashMap getChunkMap() {
        return mChunkMap;
    }

    public String getLineStyle(int idx, Blame.BlameChunk chunk) {
        return "annotAge" + mChunkGroups[idx];
    }

    public int getLegendSize() {
        return mLegendGroups.size();
    }

    public String getLegendStyle(int i) {
        return "annotAge" + getLegendStyleKey(i);
    }

    public String getLegendName(int i) {
        return GROUP_NAMES[mLegendGroups.get(i)];
    }

    public long getLegendKey(int i) {
        return GROUP_DAYS[mLegendGroups.get(i)];
    }

    public int getLegendLOC(int i) {
        return ((ChunkGroup) mChunkMap.get(getLegendKey(i))).getChunkTotal();
    }

    public int getLegendStyleKey(int i) {
        return mLegendGroups.get(i);
    }
}
