/*
 * Groups blame chunks by the author of their revision, counting a null author as "other", and
 * ranks the authors by chunk-group total, largest first. process() or processEmpty() must run
 * first, because it fills the two parallel structures that every legend and line-style method
 * reads. Index i names the same author in the author list and in the chunk-group array. Style
 * numbers come from an author's rank, so a line and its legend entry get the same style class.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.CompareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BlameColourer extends AnnotationColourer {


    /**
     * Author names in rank order; an author's position here is both its legend index and the base
     * of its style number.
     */
    private List mAuthors;
    private ChunkGroup[] mAuthorChunks;

    protected void processEmpty() {
        mAuthors = new ArrayList(0);
        mAuthorChunks = new ChunkGroup[0];
    }

    protected void process() {
        Map auths = new HashMap();
        for (Iterator i = mChunks.iterator(); i.hasNext();) {
            Blame.BlameChunk chunk = (Blame.BlameChunk) i.next();
            FileRevision info = chunk.getInfo();
            String author = (info.getAuthor() != null ? info.getAuthor() : "other");
            addToChunkGroupInMap(auths, author, chunk);
        }
        mAuthors = new ArrayList(auths.keySet());
        // Sorts by descending getChunkTotal by comparing count2 to count1, so an author with total
        // 10 comes before one with total 3.
        Collections.sort(mAuthors, new Comparator() {
            public int compare(Object o1, Object o2) {
                ChunkGroup count1 = (ChunkGroup) auths.get(o1);
                ChunkGroup count2 = (ChunkGroup) auths.get(o2);
                return CompareUtil.compareTo(count2.getChunkTotal(), count1.getChunkTotal());
            }
        });
        mAuthorChunks = new ChunkGroup[auths.size()];
        for (int i = 0; i < mAuthorChunks.length; i++) {
            String author = (String) mAuthors.get(i);
            mAuthorChunks[i] = (ChunkGroup) auths.get(author);
        }
    }

    public int getLegendSize() {
        return mAuthors.size();
    }

    public String getLegendStyle(int i) {
        String auth = (String) mAuthors.get(i);
        return "annotAuth" + authToStyle(auth);
    }

    public String getLegendName(int i) {
        return (String) mAuthors.get(i);
    }

    public long getLegendKey(int i) {
        return i;
    }

    public int getLegendLOC(int i) {
        return mAuthorChunks[i].getChunkTotal();
    }

    public int getLegendStyleKey(int i) {
        return authToStyle((String) mAuthors.get(i));
    }

    public String getLineStyle(int idx, Blame.BlameChunk chunk) {
        String author = chunk.getInfo().getAuthor();
        // revisions without an author are grouped under "other" in process()
        return "annotAuth" + authToStyle(author != null ? author : "other");
    }

    /**
     * The style number is the rank modulo 256, so rank 256 shares style 0 with rank 0; an author
     * missing from the list gets indexOf -1, and -1 % 256 stays -1.
     */
    private int authToStyle(String auth) {
        int idx = authPosition(auth);
        return idx % 256;
    }

    public int authPosition(String auth) {
        return mAuthors.indexOf(auth);
    }
}
