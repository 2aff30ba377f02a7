/*
 * The constructor names the dump that the base class works on. setUp clears the marker file first.
 * The test then looks up the path shaped like an hg option, checks its stored content, and checks
 * that the marker is still absent.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fecru.matcher.FileMatchers;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.File;
import java.io.IOException;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Checks that a file path crafted as a Mercurial command-line option does not run a command during indexing.
 */
public class FECRU7347HgRCETest extends HgSlurpTestBase {
    private static final File ATTACK_MARKER_FILE = new File("/tmp/pwn2own.txt");

    public FECRU7347HgRCETest() {
        super("FECRU-7347-Mercurial-RCE");
    }

    @Before
    public void setUp() throws Exception {
        // Deleted first so that a file left by an earlier run cannot make the final check fail.
        ATTACK_MARKER_FILE.delete();

        Assert.assertThat("marker file does not exists prior to the test", ATTACK_MARKER_FILE, Matchers.not(FileMatchers.exists()));
    }

    @Test
    public void testAttackFailed() throws DbException, IOException {
        final FileHistory history = getCache().getFileHistory(new Path("--config=hooks.pre-cat=id>/tmp/pwn2own.txt"));
        Assert.assertThat("file found in the history", history, Matchers.notNullValue());

        final RevInfoKey key = history.getRevision("cb977de65b28715b6580fc056fb0b9a464c6df2e").getRevInfoKey();
        // The content must come back as the committed text, asdfasdf asdf, which shows the path
        // was handled as an ordinary file.
        Assert.assertThat("file content indexed correctly", getTextContent(key), Matchers.equalTo("asdfasdf asdf "));

        Assert.assertThat("marker was not created during indexing", ATTACK_MARKER_FILE, Matchers.not(FileMatchers.exists()));
    }
}
