/*
 * Base for tests that each work on one named dump. It slurps that dump into the cache before every
 * test unless isTestEnabled returns false. It also offers helpers that read a file revision or its
 * text back from the cache.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.atlassian.fisheye.hg.db.HgRevInfo;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.junit.Before;

public class HgSlurpTestBase extends HgTestBase
{
    private String dumpName;

    protected HgSlurpTestBase(String dumpName) {
        this.dumpName = dumpName;
    }

    protected HgRevInfo getActualRevInfo(DvcsRepoValidation.Revision rev) throws DbException
    {
        return (HgRevInfo) getCache().getFileRevision(new RevInfoKey(new Path(rev.name), rev.rev));
    }

    protected boolean isTestEnabled() throws ConfigException
    {
        return true;
    }

    @Before
    public void slurpFromDump() throws Exception
    {
        // When disabled, the tests still run against a cache with no dump slurped, so subclasses
        // that override isTestEnabled must check it again inside each test.
        if (isTestEnabled()) {
            slurpDump(dumpName);
        } else {
            Logs.APP_LOG.info("Skipping tests in test class " + getClass().getName());
        }
    }

    protected String getDumpName()
    {
        return dumpName;
    }

    protected String getTextContent(RevInfoKey key) throws DbException, IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The text is written into the buffer first, then decoded with the charset the cache
        // reports for the same key.
        getCache().getTextRevision(key, baos, null, null);
        Charset encoding = getCache().getTextEncoding(key);
        return new String(baos.toByteArray(), encoding.displayName());
    }
}
