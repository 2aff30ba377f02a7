/*
 * Loads the trunk history of test.txt, checks that it has three revisions, the first being
 * changeset 4, and then passes it to FisheyeTestUtil.drawHistory.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

public class CRU771Test extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/cru771.dump";
    }

    @Test
    public void testLineGraph() throws Exception {
        FileHistory history = cache.getFileHistory(new Path("/trunk/test.txt"));

        FileRevision[] revs = history.getRevisions().toArray(new FileRevision[history.getRevisions().size()]);
        Assert.assertEquals("Incorrect number of revisions", 3, revs.length);

        // The history begins at changeset 4, not at the start of the repository.
        Assert.assertEquals("Incorrect revision 0 found", revs[0].getChangeSetId(), "4");

        // The result is not asserted, so this step fails the test only if drawHistory throws.
        FisheyeTestUtil.drawHistory(history);
    }

}
