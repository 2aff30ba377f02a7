package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test for running an dumpfile that tags a file in an illegal and bad way, as an add.  Test
 * to determine that it is properly handled and no errors occur.
 */
public class DeleteNonTagTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        // This is a bare name, unlike the full dump paths the other tests use.
        return "deletenontag";
    }

    @Test
    public void testDeleteHandled() throws Exception {
        FileRevision revision = getFileRevision("private/jsample/JRA-15562-instrumentation/src/java/com/atlassian/jira/web/tags/UserTag.java", 8);
        // The check expects the revision to exist and be dead, although the message says "not be
        // deleted". A null revision fails here instead of throwing.
        Assert.assertTrue("File rev should exist and not be deleted", revision != null && revision.isDead());
    }
}
