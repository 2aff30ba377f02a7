/*
 * Checks blame results. One test reads blame for a file that was moved in the dump and expects
 * some lines to be attributed to its old path. Two tests build Blame objects by hand to check
 * getTotalLines on two chunks and on none.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.BlameChunk;
import com.evbevex.fisheye.rep.BlameInfo;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class BlameTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/blame.dump";
    }

    @Test
    public void testMoveBlame() throws DbException, IOException {
        // The key is trunk/test2.txt at changeset 4, the location after the move.
        RevInfoKey key = new RevInfoKey(new Path("trunk/test2.txt"), "4");
        Blame blame = cache.getBlame(key);

        List<BlameChunk> chunks = blame.getChunks();
        Set<Path> fileRevisions = new HashSet<Path>();
        for (BlameChunk chunk : chunks) {
            BlameInfo revision = chunk.getInfo();
            // The date is checked as greater than zero, not against null; a primitive value of
            // zero counts as missing.
            Assert.assertTrue("Date was null", revision.getDate() > 0);
            // Collects the distinct paths that the chunks are attributed to, across the whole
            // file.
            fileRevisions.add(revision.getPath());
        }

        // Passes if at least one chunk points to the pre-move path; other chunks may point to
        // test2.txt.
        Assert.assertTrue("blame did not point to original file location", fileRevisions.contains(new Path("trunk/test.txt")));
    }

    @Test
    public void testSize() throws Exception {
        // Given
        final Blame blame = new Blame(ImmutableList.of(
                new BlameChunk(0, 0, 10, 1),
                new BlameChunk(10, 0, 5, 2)));

        // When / Then
        Assert.assertEquals(15, blame.getTotalLines());
    }

    @Test
    public void testSizeEmpty() throws Exception {
        // Given
        final Blame emptyBlame = new Blame();

        // When / Then
        Assert.assertEquals(0, emptyBlame.getTotalLines());
    }
}
