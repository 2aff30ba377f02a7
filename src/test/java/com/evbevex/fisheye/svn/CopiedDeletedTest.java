/*
 * Checks that trunk/dir2/test.txt has no revisions in the cache built from this dump, per the
 * assertion message's claim that a deleted path was not copied.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.Assert;
import org.junit.Test;

public class CopiedDeletedTest extends SvnTestBase {
    
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/copieddeleted.dump";
    }

    @Test
    public void testDeletedNotCopied() throws DbException {

        FileHistory trunkHistory = cache.getFileHistory(new Path("trunk/dir2/test.txt"));
        // The test expects a history object that has an empty revision list, and it calls
        // getRevisions on the result directly.
        Assert.assertEquals("There should be no history for this file", 0, trunkHistory.getRevisions().size());
        
    }

}
