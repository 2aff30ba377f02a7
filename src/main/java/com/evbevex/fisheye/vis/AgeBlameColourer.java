package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.Blame;

import gnu.trove.TLongObjectHashMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jfree.data.category.DefaultCategoryDataset;

/** Colourer mixing author and age, via a 2d age vs author chart.
 */
public class AgeBlameColourer extends AnnotationColourer {
    final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    final BlameColourer blameColourer = new BlameColourer();
    final AgeColourer   ageColourer   = new AgeColourer();

    protected void processEmpty() {
        blameColourer.processEmpty();
    }

    /**
     * The chunk list is shared with both delegates. They must be processed before the age map and
     * legend are read below.
     */
    protected void process() {
        blameColourer.mChunks = mChunks;
        ageColourer.mChunks = mChunks;

        blameColourer.process();
        ageColourer.process();

        // grab the map of age->chunks we just made, this is how
        // we populate the dataset
        final TLongObjectHashMap chunkMap = ageColourer.getChunkMap();
        // Each age period becomes one column of the dataset, with one row per author holding that
        // author's lines of code.
        for (int i = 0; i < ageColourer.getLegendSize(); i++) {
            String period = ageColourer.getLegendName(i);
            // Assumes every legend key of the age colourer has a chunk group in its map; otherwise
            // toArray would fail on null.
            ChunkGroup chunkGroup = (ChunkGroup) chunkMap.get(ageColourer.getLegendKey(i));
            final Map authorMap = new HashMap();

            // iterate the chunks for this group, counting total loc per author
            final Blame.BlameChunk[] chunks = chunkGroup.toArray();
            for (int j = 0; j < chunks.length; j++) {
                addToChunkGroupInMap(authorMap, chunks[j].getInfo().getAuthor(), chunks[j]);
            }

            for (Iterator iter = authorMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                ChunkGroup authChunks = (ChunkGroup) entry.getValue();

                String author = (String) entry.getKey();
                // A null author is stored under "no_author", because the dataset keys are used as
                // series names.
                author = author == null ? "no_author" : author;
                dataset.addValue(authChunks.getChunkTotal(), author, period);
            }

            // sometimes when fisheye doesnt know either the age or the author,
            // LOC values are 0, hence we never add values into the dataset -
            // therefore drawing empty space with no tooltips.
            // The next bit is a hack to get the dataset to at least draw
            // something rather than nothing.
            if (dataset.getColumnIndex(period) < 0 ) {
                // The zero value under the empty author key keeps the period column in the chart
                // even when no author has lines in it.
                dataset.addValue(0.0, "", period);
            }
        }
    }

    public DefaultCategoryDataset getDataset() {
        return dataset;
    }

    public int authPosition(String author) {
        return blameColourer.authPosition(author);
    }

    public int getLegendSize() {
        return blameColourer.getLegendSize();
    }

    public String getLegendStyle(int i) {
        return blameColourer.getLegendStyle(i);
    }

    public String getLegendName(int i) {
        return blameColourer.getLegendName(i);
    }

    public long getLegendKey(int i) {
        return blameColourer.getLegendKey(i);
    }

    public int getLegendLOC(int i) {
        return blameColourer.getLegendLOC(i);
    }

    public int getLegendStyleKey(int i) {
        return blameColourer.getLegendStyleKey(i);
    }

    public String getLineStyle(int idx, Blame.BlameChunk chunk) {
        return blameColourer.getLineStyle(idx, chunk);
    }
}
