/*
 * Checks that the first file revision in changeset "2" has a name made of non-ASCII characters,
 * compared exactly against the expected string.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

public class I18nTest extends SvnTestBase {
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/i18n.dump";
    }

    @Test
    public void testFilenames() throws DbException {
        ChangeSet cs = cache.getChangeSet("2");
        // The cast is needed because getFileRevisions is used as a raw list. Index 0 assumes the
        // changeset has at least one file.
        FileRevision fr = (FileRevision) cs.getFileRevisions().get(0);
        // Unicode escapes keep the expected name in ASCII source. getName compares only the final
        // name component, not the full path.
        String path = "\u65B0\u589E\u6587\u5B57\u6587\u4EF6.txt";
        Assert.assertEquals("Revision name incorrect", path, fr.getPath().getName());
    }

}
