/*
 * Slurps the "windows-encoding" dump with the windows-1252 charset. It then checks that revision
 * 30 of a path containing non-ASCII characters can be found and reports the same path back.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class P4CustomEncodingTest extends P4TestBase {

    @Override
    protected String getDumpName() {
        return "windows-encoding";
    }

    @Override
    protected String getCharset() {
        return "windows-1252";
    }

    @Test
    public void slurpTest() {
        RevInfoKey key = new RevInfoKey(new Path("branches/branch_a/f\u00edl\u00e9.txt"), "30");
        FileRevision fileRevision = cache.getFileRevision(key);
        Assert.assertNotNull("Revision not found", fileRevision);
        Assert.assertEquals("Path incorrect", "branches/branch_a/f\u00edl\u00e9.txt", fileRevision.getPath().getPath());
    }
}
