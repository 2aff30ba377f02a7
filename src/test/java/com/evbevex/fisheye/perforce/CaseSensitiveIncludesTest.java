/*
 * Checks that include rules still select files when the repository is treated as case-insensitive.
 * Only the base1/d1 and base1/d2 trees are allowed, and one file in each must be found with one
 * revision.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.Assert;
import org.junit.Test;

public class CaseSensitiveIncludesTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "caseinclude";
    }

    @Override
    protected boolean getCaseSensitive()
    {
        return false;
    }

    @Override
    protected AllowType getAllowRules()
    {
        // Each addNewInclude call appends a separate include entry, one per tree, and both entries
        // are expected to admit their files.
        AllowType allow = AllowType.Factory.newInstance();
        allow.addNewInclude().setTree("base1/d1");
        allow.addNewInclude().setTree("base1/d2");
        return allow;
    }

    @Test
    public void testSlurp() throws Exception
    {
        // The path has no leading slash; the null check runs first so a missing history fails with
        // a message rather than an exception on getRevisions.
        FileHistory fh = cache.getFileHistory(new Path("base1/d1/test1.txt"));
        Assert.assertNotNull("History does not contain expected d1 files", fh);
        Assert.assertEquals("History does not contain expected d1 files", 1, fh.getRevisions().size());

        fh = cache.getFileHistory(new Path("base1/d2/test2.txt"));
        Assert.assertNotNull("History does not contain expected d2 files", fh);
        Assert.assertEquals("History does not contain expected d2 files", 1, fh.getRevisions().size());
    }
}
