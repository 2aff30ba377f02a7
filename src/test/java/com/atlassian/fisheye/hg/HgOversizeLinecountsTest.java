/*
 * Slurps the oversizelines dump with the repository's maximum indexable size set to 50, then
 * checks the line count, lines added and lines removed for five file revisions.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.hg.db.HgRevInfo;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.math.BigInteger;

import org.apache.xmlbeans.XmlException;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class HgOversizeLinecountsTest extends HgSlurpTestBase
{
    public HgOversizeLinecountsTest()
    {
        super("oversizelines");
    }

    @Override
    protected HgTestHarness createHgTestHarness()
    {
        // The anonymous harness changes only the repository definition; every other setup step
        // comes from HgTestHarness.
        return new HgTestHarness()
        {
            @Override
            protected RepositoryType createHgRepoDef() throws IOException, XmlException, JSchException
            {
                RepositoryType hgRepoDef = super.createHgRepoDef();
                hgRepoDef.setMaxIndexableSize(BigInteger.valueOf(50l));
                return hgRepoDef;
            }
        };
    }

    @Test
    public void shouldHandleOversizeLinecounts() throws Exception
    {
        // Arguments are path, short changeset id, total, added and removed: d21378fc5dd9 expects 0
        // lines with 2 removed, and test3 expects zero in all three.
        assertLinecounts("test", "e5d4e8759b2f", 2, 1, 0);
        assertLinecounts("test", "d21378fc5dd9", 0, 0, 2);
        assertLinecounts("test", "91a6d29a12f1", 2, 2, 0);
        assertLinecounts("test2", "00087ea33298", 2, 2, 0);
        assertLinecounts("test3", "cbdc427e9bd8", 0, 0, 0);
    }

    protected void assertLinecounts(String path, String csid, int total, int added, int removed)
    {
        // The short id goes into RevInfoKey as given, and the result is cast to HgRevInfo to reach
        // the line count getters.
        HgRevInfo rev = (HgRevInfo) getCache().getFileRevision(new RevInfoKey(new Path(path), csid));
        Assert.assertThat(rev.getLineCount(), Matchers.equalTo(total));
        Assert.assertThat(rev.getLinesAdded(), Matchers.equalTo(added));
        Assert.assertThat(rev.getLinesRemoved(), Matchers.equalTo(removed));
    }

}
