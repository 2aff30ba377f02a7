/*
 * Feeds in-memory hg diff texts to HgDiffHeadersParser and checks the from and to headers it
 * returns. Each case comes in two forms, with and without a tab and timestamp after the "---" and
 * "+++" paths. A shared helper checks both forms against the same expectations, except where the
 * to revision depends on the timestamp. The "diff -r ..." line is read off first and passed as the
 * line argument, and the parser reads the rest from the same reader. Revisions come from the -r
 * options: with one option the to side takes the "+++" timestamp or "(no revision)", and with two
 * it takes the second id.
 */
package com.evbevex.crucible.revision.diff.parser.v2.header;

import com.evbevex.fisheye.io.ReaderLineReader;

import java.io.StringReader;

import org.hamcrest.Matchers;
import org.hamcrest.core.Is;
import org.junit.Assert;
import org.junit.Test;

public class HgDiffHeadersParserTest
{
    /**
     * A single -r names only the base id, so the to revision must come from the "+++" timestamp.
     */
    private static final String HG_DIFF1_PATH_AND_DATE = "diff -r 20d8a3f1f6b2 test1.txt\n--- a/test1.txt\tWed Nov 08 15:33:42 2017 +0100\n+++ b/test1.txt\tThu Nov 09 14:21:38 2017 +0100\n@@ -1,3 +1,4 @@\n test1\n test2\n test3\n+test4";
    private static final String HG_DIFF1_DATE_TO = "Thu Nov 09 14:21:38 2017 +0100";
    /**
     * Same as above without tabs and timestamps, so the to revision falls back to "(no revision)".
     */
    private static final String HG_DIFF1_PATH = "diff -r 20d8a3f1f6b2 test1.txt\n--- a/test1.txt\n+++ b/test1.txt\n@@ -1,3 +1,4 @@\n test1\n test2\n test3\n+test4";
    /**
     * Two -r options give each side an id; the helper expects the same ids with or without
     * timestamps, so timestamps are ignored here.
     */
    private static final String HG_DIFF2_PATH_AND_DATE = "diff -r 6f24588cbd76 -r 20d8a3f1f6b2 test1.txt\n--- a/test1.txt\tWed Nov 08 15:33:22 2017 +0100\n+++ b/test1.txt\tWed Nov 08 15:33:42 2017 +0100\n@@ -1,2 +1,3 @@\n test1\n test2\n+test3";
    private static final String HG_DIFF2_PATH = "diff -r 6f24588cbd76 -r 20d8a3f1f6b2 test1.txt\n--- a/test1.txt\n+++ b/test1.txt\n@@ -1,2 +1,3 @@\n test1\n test2\n+test3";
    /**
     * New file: the "---" side is /dev/null and must be flagged as the null revision, yet it still
     * carries the -r id.
     */
    private static final String HG_DIFF3_PATH_AND_DATE = "diff -r daf767e07d4a test/under1.txt\n--- /dev/null\tThu Jan 01 00:00:00 1970 +0000\n+++ b/test/under1.txt\tThu Nov 09 15:43:44 2017 +0100\n@@ -0,0 +1,1 @@\n+test1";
    private static final String HG_DIFF3_DATE_TO = "Thu Nov 09 15:43:44 2017 +0100";
    private static final String HG_DIFF3_PATH = "diff -r daf767e07d4a test/under1.txt\n--- /dev/null\n+++ b/test/under1.txt\n@@ -0,0 +1,1 @@\n+test1";

    @Test
    public void testHgDiffHeader1WithDate() throws Exception
    {
        testHgDiffHeader1(HG_DIFF1_PATH_AND_DATE, HG_DIFF1_DATE_TO);
    }

    @Test
    public void testHgDiffHeader1() throws Exception
    {
        testHgDiffHeader1(HG_DIFF1_PATH, null);
    }

    @Test
    public void testHgDiffHeader2WithDate() throws Exception
    {
        testHgDiffHeader2(HG_DIFF2_PATH_AND_DATE);
    }

    @Test
    public void testHgDiffHeader2() throws Exception
    {
        testHgDiffHeader2(HG_DIFF2_PATH);
    }

    @Test
    public void testHgDiffHeader3WithDate() throws Exception
    {
        testHgDiffHeader3(HG_DIFF3_PATH_AND_DATE, HG_DIFF3_DATE_TO);
    }

    @Test
    public void testHgDiffHeader3() throws Exception
    {
        testHgDiffHeader3(HG_DIFF3_PATH, null);
    }

    /**
     * A null diffDateTo selects the "(no revision)" expectation; otherwise the to revision must
     * equal the timestamp text after the tab on the "+++" line. Paths are expected without their
     * a/ and b/ prefixes.
     */
    private void testHgDiffHeader1(String diff1, String diffDateTo) throws Exception
    {
        final ReaderLineReader lineReader = new ReaderLineReader(new StringReader(diff1));
        final String line = lineReader.readLine();

        final FileHeader fileHeader = new HgDiffHeadersParser().parseFileHeader(line, lineReader);
        Assert.assertThat(fileHeader.getFromHeader().getPath(), Is.is("test1.txt"));
        Assert.assertThat(fileHeader.getFromHeader().getRevision(), Matchers.equalTo("20d8a3f1f6b2"));
        Assert.assertThat(fileHeader.getFromHeader().isNullRev(), Matchers.equalTo(false));
        Assert.assertThat(fileHeader.getToHeader().getPath(), Matchers.equalTo("test1.txt"));
        if (diffDateTo != null)
        {
            Assert.assertThat(fileHeader.getToHeader().getRevision(), Matchers.equalTo(diffDateTo));
        }
        else
        {
            Assert.assertThat(fileHeader.getToHeader().getRevision(), Matchers.equalTo("(no revision)"));
        }
        Assert.assertThat(fileHeader.getToHeader().isNullRev(), Matchers.equalTo(false));
    }

    /**
     * No date argument is needed: with two -r ids the to revision is the second id whether or not
     * timestamps are present.
     */
    private void testHgDiffHeader2(String diff) throws Exception
    {
        final ReaderLineReader lineReader = new ReaderLineReader(new StringReader(diff));
        final String line = lineReader.readLine();

        final FileHeader fileHeader = new HgDiffHeadersParser().parseFileHeader(line, lineReader);
        Assert.assertThat(fileHeader.getFromHeader().getPath(), Is.is("test1.txt"));
        Assert.assertThat(fileHeader.getFromHeader().getRevision(), Matchers.equalTo("6f24588cbd76"));
        Assert.assertThat(fileHeader.getFromHeader().isNullRev(), Matchers.equalTo(false));
        Assert.assertThat(fileHeader.getToHeader().getPath(), Matchers.equalTo("test1.txt"));
        Assert.assertThat(fileHeader.getToHeader().getRevision(), Matchers.equalTo("20d8a3f1f6b2"));
        Assert.assertThat(fileHeader.getToHeader().isNullRev(), Matchers.equalTo(false));

    }

    /**
     * The from path stays "/dev/null" verbatim and is flagged as null; the to path keeps its
     * "test/" directory once the "b/" prefix is removed.
     */
    private void testHgDiffHeader3(String diff, String diffDateTo) throws Exception
    {
        final ReaderLineReader lineReader = new ReaderLineReader(new StringReader(diff));
        final String line = lineReader.readLine();

        final FileHeader fileHeader = new HgDiffHeadersParser().parseFileHeader(line, lineReader);
        Assert.assertThat(fileHeader.getFromHeader().getPath(), Is.is("/dev/null"));
        Assert.assertThat(fileHeader.getFromHeader().getRevision(), Matchers.equalTo("daf767e07d4a"));
        Assert.assertThat(fileHeader.getFromHeader().isNullRev(), Matchers.equalTo(true));
        Assert.assertThat(fileHeader.getToHeader().getPath(), Matchers.equalTo("test/under1.txt"));
        if (diffDateTo != null)
        {
            Assert.assertThat(fileHeader.getToHeader().getRevision(), Matchers.equalTo(diffDateTo));
        }
        else
        {
            Assert.assertThat(fileHeader.getToHeader().getRevision(), Matchers.equalTo("(no revision)"));
        }
        Assert.assertThat(fileHeader.getToHeader().isNullRev(), Matchers.equalTo(false));
    }

}
