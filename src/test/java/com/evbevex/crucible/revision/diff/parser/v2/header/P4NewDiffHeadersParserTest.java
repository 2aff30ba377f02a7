/*
 * Checks how P4NewDiffHeadersParser handles a header whose expected fields stop early: it returns
 * null, logs a warning naming the lines it consumed, and leaves every line readable again from the
 * reader.
 */
package com.evbevex.crucible.revision.diff.parser.v2.header;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.evbevex.fisheye.io.ReaderLineReader;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

/**
 * Unit tests for {@link P4NewDiffHeadersParser}
 */
public class P4NewDiffHeadersParserTest
{
    /**
     * Collects log4j events during each test so the warning can be asserted.
     */
    @Rule
    public CaptureLog4jLogsRule captureLog4jLogsRule = new CaptureLog4jLogsRule();

    @Test
    public void P4NewShouldReturnLinesOnIncompleteHeaders() throws Exception
    {
        final P4NewDiffHeadersParser parser = new P4NewDiffHeadersParser();
        final List<String> patchLines = Arrays.asList(
                "... depotFile //depot/x.txt",
                "... clientFile /Users/jdoe/tmp/p4work/x.txt",
                "... rev 3",
                "some rubbish");
        // The reader holds every line except the first, which is passed separately as the parser's
        // starting line.
        final ReaderLineReader reader = new ReaderLineReader(new StringReader(patchLines.stream().skip(1).collect(Collectors.joining("\n"))));

        final FileHeader fileHeader = parser.parseFileHeader(patchLines.get(0), reader);
        Assert.assertThat(fileHeader, Matchers.nullValue());

        // The message joins the three header lines with ", "; the fourth line breaks the match and
        // is not listed.
        Assert.assertThat(captureLog4jLogsRule.getEvents(), Matchers.hasItem(
                Matchers.allOf(
                        new CaptureLog4jLogsRule.LogWithLevel(Level.WARN),
                        new CaptureLog4jLogsRule.LogWithMessage("Incomplete match for Perforce diff header. " +
                                "Found: ... depotFile //depot/x.txt, ... clientFile /Users/jdoe/tmp/p4work/x.txt, ... rev 3"))));

        // The first line was never in the reader, yet it must come back first. So the parser
        // pushes back every consumed line, including its starting line, before returning null.
        for (final String patchLine : patchLines)
        {
            Assert.assertThat(reader.readLine(), Matchers.equalTo(patchLine));
        }
    }
}
