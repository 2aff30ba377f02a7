/*
 * Tests that the P4NEW header parser, given a Perforce header that stops partway, returns null,
 * logs a warning listing the lines it found, and rewinds the reader. CaptureLog4jLogsRule collects
 * the log events so the test can assert on the warning.
 */
package com.evbevex.crucible.revision.diff.parser.v1.unified;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithLevel;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithMessage;
import com.evbevex.fisheye.io.ReaderLineReader;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.junit.Rule;
import org.junit.Test;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.core.AllOf.allOf;
import static org.junit.Assert.assertThat;

public class DiffHeaderParserTest {

    @Rule
    public CaptureLog4jLogsRule captureLog4jLogsRule = new CaptureLog4jLogsRule();

   @Test
   public void P4NewShouldReturnLinesOnIncompleteHeaders() throws Exception {
       DiffHeaderParser parser = DiffHeaderParser.P4NEW;
       List<String> patchLines = Arrays.asList(
               "... depotFile //depot/x.txt",
               "... clientFile /Users/someuser/tmp/p4work/x.txt",
               "... rev 3",
               "some rubbish"
       );
       // The first line is passed to parseHeaders as a string, so the reader holds only the
       // remaining three lines, joined with no trailing newline.
       ReaderLineReader reader = new ReaderLineReader(new StringReader(
               patchLines.stream().skip(1).collect(Collectors.joining("\n"))));

       DiffHeader diffHeader = parser.parseHeaders(patchLines.get(0), reader );

       // Incomplete headers give no result
       assertThat(diffHeader,nullValue());
       // A warning lists the lines found
       assertThat(captureLog4jLogsRule.getEvents(), hasItem(
               allOf(
                       new LogWithLevel(Level.WARN),
                       new LogWithMessage("Incomplete match for Perforce diff header. Found: ... depotFile //depot/x.txt, ... clientFile /Users/someuser/tmp/p4work/x.txt, ... rev 3")
               )
       ));
       // Reader should be reset
       for (String patchLine : patchLines) {
           // All four lines must come back in order, the first included, even though the first was
           // passed as a string and never read from the reader.
           assertThat(reader.readLine(), equalTo(patchLine));
       }
   }

}
