/*
 * Under the repo subtree, checks two files whose names contain square brackets and a space. Each
 * must be found as a latest revision, and its fetched text must be non-empty.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Testing path names that are awkward inside URLs, such as
 * characters like [ as unencoded part of a url.
 */
public class OddNamesTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/oddnames.dump";
    }

    @Override
    protected String getSubPath() {
        return "repo";
    }


    @Test
    public void  testURLHandling() throws DbException, IOException {
        verifyPath(new Path("[NGG] SVO_SSL_configuration_HOW-TO2.txt"));
        verifyPath(new Path("[NGG] SVO_SSL_configuration_HOW-TO.txt"));
    }

    /**
     * The null check comes first, because rev.getRevInfoKey would otherwise throw
     * NullPointerException and hide which file was missing.
     */
    private void verifyPath(Path path) throws DbException, IOException {
        FileRevision rev = cache.getLatestFileRevision(path);
        Assert.assertNotNull("Could not find file "+path, rev);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        cache.getTextRevision(rev.getRevInfoKey(), baos, null, null);
        // toString decodes with the platform default charset. Only the length is checked, so the
        // charset does not affect the result.
        String content = baos.toString();
        Assert.assertTrue("Content for "+path+" not found", content.length() != 0);

    }
}
