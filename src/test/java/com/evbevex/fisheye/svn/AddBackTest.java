/*
 * Loads addback.dump through SvnTestBase, which provides the cache and getFileRevision. The test
 * checks the line count of test.txt on trunk and on two branches at each revision from 2 to 10. It
 * then checks the head of the trunk history.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.IOException;

import org.apache.subversion.javahl.ClientException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Test that Fisheye can deal with trunk and branches copying changes between them (eg. merging).
 */
public class AddBackTest extends SvnTestBase
{

    @Override
    protected String getDumpFile()
    {
        return "test/testfiles/svn/dumps/addback.dump";
    }

    @Test
    public void testAddBack() throws IOException, ClientException, DbException, ConfigException
    {
        // Each pair is a path and a revision number. The expected counts follow the file as lines
        // are added on one branch and show up on another.
        assertEquals(2, getFileRevision("/trunk/test.txt", 2).getLineCount());
        assertEquals(2, getFileRevision("/branches/br1/test.txt", 3).getLineCount());
        assertEquals(3, getFileRevision("/branches/br1/test.txt", 4).getLineCount());
        assertEquals(3, getFileRevision("/branches/br2/test.txt", 5).getLineCount());
        assertEquals(3, getFileRevision("/trunk/test.txt", 6).getLineCount());
        assertEquals(4, getFileRevision("/branches/br1/test.txt", 7).getLineCount());
        assertEquals(4, getFileRevision("/trunk/test.txt", 8).getLineCount());
        // Trunk reports zero lines at revision 9 and four lines at revision 10. The head checks
        // below then expect all four of those lines to count as added at revision 10.
        assertEquals(0, getFileRevision("/trunk/test.txt", 9).getLineCount());
        assertEquals(4, getFileRevision("/trunk/test.txt", 10).getLineCount());

        // getHead gives the id of the head revision, which getRevision then looks up. The
        // assertNotNull catches a history that has no entry for that id.
        final FileHistory trunkHistory = cache.getFileHistory(new Path("/trunk/test.txt"));
        final FileRevision head = trunkHistory.getRevision(trunkHistory.getHead());
        assertNotNull("Head revision not found", head);
        assertEquals("Head change set id incorrect", "10", head.getChangeSetId());
        assertEquals("Addback line count not correct", 4, head.getLineCount());
        assertEquals("Addback lines added not correct", 4, head.getLinesAdded());
    }
}
