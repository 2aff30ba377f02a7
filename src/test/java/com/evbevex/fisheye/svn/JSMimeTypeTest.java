/*
 * Registers application/x-javascript as a text MIME type before the repository is read. It then
 * checks that the head revisions of two .js files are not marked binary.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

public class JSMimeTypeTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/jsmime.dump";
    }

    @Override
    protected void configureTestHarness(SvnTestHarness testHarness) {
        // The base configuration is applied first, and then the text MIME type is added on top of
        // it.
        super.configureTestHarness(testHarness);
        testHarness.getRootConfig().getRawMimeMap().addTextMimeType("application/x-javascript");
    }

    @Test
    public void testJsBinary() {
        FileHistory trunkHistory = cache.getFileHistory(new Path("/trunk/q2.js"));
        // getHead supplies the head revision id, and getRevision maps that id back to the revision
        // object.
        FileRevision head = trunkHistory.getRevision(trunkHistory.getHead());
        Assert.assertNotNull("q2 head revision not found", head);
        Assert.assertTrue("q2 head rev should be text", !head.isBinary());

        trunkHistory = cache.getFileHistory(new Path("/trunk/qunit.js"));
        head = trunkHistory.getRevision(trunkHistory.getHead());
        Assert.assertNotNull("qunit head revision not found", head);
        Assert.assertTrue("qunit head rev should be text", !head.isBinary());
    }
}
