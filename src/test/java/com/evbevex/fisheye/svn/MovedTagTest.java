/*
 * Checks tag tracking after a tag is moved. The head revision of trunk/d1/f1.txt must carry tag t2
 * and no longer carry t1. The history of /tags/t1 must show its latest revision as a deleted
 * directory.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.IOException;
import java.util.List;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

public class MovedTagTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/movetag.dump";
    }

    @Test
    public void testTagMove() throws IOException, ClientException, DbException, ConfigException {
        FileHistory f1History = cache.getFileHistory(new Path("/trunk/d1/f1.txt"));
        FileRevision head = f1History.getRevision(f1History.getHead());
        Assert.assertTrue("Should contain tag t2", head.getTags().contains("t2"));
        Assert.assertFalse("Should not contain tag t1", head.getTags().contains("t1"));

        FileHistory tagHistory = cache.getFileHistory(new Path("/tags/t1"));
        List<FileRevision> tagRevs = tagHistory.getRevisionsSorted();
        // Index 0 is taken as the latest revision, so the test relies on getRevisionsSorted
        // putting the newest revision first.
        FileRevision latestRev = tagRevs.get(0);
        Assert.assertTrue("Tag should be marked as a deleted dir", latestRev.isDead());
    }

}
