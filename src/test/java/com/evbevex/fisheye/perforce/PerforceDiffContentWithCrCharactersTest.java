/*
 * Slurps the "mixed_eol" dump with the system-line-separator property switched on, then checks
 * diff metrics, blame chunks and stored content for revision 2. beforeSlurpDump saves the old
 * property value and sets the new one before the harness slurps. tearDown runs the base teardown
 * and then restores the value. Both reload FishEyeSysProps so the change is picked up.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.svn.BlameChunkMatcher;

import java.io.IOException;

import org.hamcrest.collection.IsIterableContainingInOrder;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Contents of {@code \r} characters in text files histories should be treated as regular chars rather than
 * line ends, i.e. when diffing.
 */
public class PerforceDiffContentWithCrCharactersTest extends P4TestBase {

    private static final String FILE_NAME = "10lines.txt";
    private static final Path FILE_PATH = new Path(FILE_NAME);

    /**
     * Property value before the test, or "false" when it was unset, kept so tearDown can restore
     * it.
     */
    private String originalP4UseSystemLineSeparator;

    @Override
    protected String getDumpName() {
        return "mixed_eol";
    }

    @Override
    protected boolean getIgnoreSlurpErrors() {
        // Tells the base class to carry on past slurp errors for this dump.
        return true;
    }

    @Override
    protected void beforeSlurpDump() {
        originalP4UseSystemLineSeparator = System.getProperty("fisheye.p4.use.system.line.separator", "false");
        System.setProperty("fisheye.p4.use.system.line.separator", Boolean.TRUE.toString());
        // Reloads the properties so code reading FishEyeSysProps sees the value set on the line
        // above.
        FishEyeSysProps.reloadProperties();
    }

    @Override
    @After
    public void tearDown() throws Exception {
        super.tearDown();
        // Restored only after the base teardown has run.
        System.setProperty("fisheye.p4.use.system.line.separator", originalP4UseSystemLineSeparator);
        FishEyeSysProps.reloadProperties();
    }

    @Test
    public void testSlurpShouldNotTreatCarriageReturnAsNewLine() throws DbException, IOException {
        // For revision 2, 13 matches the count of the expected content below split on \n alone;
        // splitting on \r as well would give 15.
        assertDiffMetrics(FILE_NAME, 1, 10, 10, 0);
        // The 3 matches the three lines blamed on revision 2 below: rows 3 and 4 from chunk 3-5,
        // and row 8 from chunk 8-9.
        assertDiffMetrics(FILE_NAME, 2, 13, 3, 0);

        {
            // The chunks run end to end from 0 to 13, so the last chunk's end equals the line
            // count when \r stays inside a line.
            Blame blameRev2 = assertBlame(FILE_PATH, 2, 5);
            Assert.assertThat(blameRev2.getChunks(), IsIterableContainingInOrder.contains(
                    new BlameChunkMatcher(0, 3).withRevId(1),
                    new BlameChunkMatcher(3, 5).withRevId(2),
                    new BlameChunkMatcher(5, 8).withRevId(1),
                    new BlameChunkMatcher(8, 9).withRevId(2),
                    new BlameChunkMatcher(9, 13).withRevId(1)
            ));
            // The two \r characters sit inside the fourth line, and the final line has no trailing
            // newline.
            assertContent(FILE_PATH, 2L,
                    "line 1\n" +
                    "line 2\n" +
                    "line 3\n" +
                    "after line 3\r" +
                    "comes a line\r" +
                    "with some CR signs\n" +
                    "==== followed by a line that starts with many '=' signs\n" +
                    "line 4\n" +
                    "line 5\n" +
                    "line 6\n" +
                    "after line 6 comes a normal line\n" +
                    "line 7\n" +
                    "line 8\n" +
                    "line 9\n" +
                    "line 10"
            );
        }
    }

}
