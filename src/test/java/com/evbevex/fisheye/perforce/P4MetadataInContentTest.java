/*
 * Slurps the "metadata_in_content" dump with slurp errors ignored. For three files over three
 * revisions, it checks diff metrics, changeset comments and exact content, where the content
 * includes lines shaped like Perforce change headers. All checks sit in one method, so the first
 * failing assertion skips the rest.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import java.io.IOException;

import org.junit.Test;

public class P4MetadataInContentTest extends P4TestBase {

    /**
     * The bare names go to assertDiffMetrics, and the Path forms below go to assertContent.
     */
    private static final String FILE_1_NAME = "file1.txt";
    private static final String FILE_2_NAME = "file2.txt";
    private static final String FILE_3_NAME = "file3.txt";
    private static final Path FILE_1_PATH = new Path(FILE_1_NAME);
    private static final Path FILE_2_PATH = new Path(FILE_2_NAME);
    private static final Path FILE_3_PATH = new Path(FILE_3_NAME);

    @Override
    protected String getDumpName() {
        return "metadata_in_content";
    }

    @Override
    protected boolean getIgnoreSlurpErrors() {
        return true;
    }

    @Test
    public void testDiffsShouldBeParsedDespiteMetadataInContent() throws DbException, IOException {
        // In every call the third value equals the number of content lines in that revision: 2, 4
        // and 3 here, 6, 6 and 5 later.
        assertDiffMetrics(FILE_1_NAME, 1, 2, 2, 0);
        assertDiffMetrics(FILE_2_NAME, 1, 4, 4, 0);
        assertDiffMetrics(FILE_3_NAME, 1, 3, 3, 0);

        // These values fit the content changes: file1 gains four Change lines, and its old last
        // line, ipsum, had no trailing newline, giving 4 + 1 = 5 and 1. file2 and file3 each gain
        // two lines, giving 3 and 1.
        assertDiffMetrics(FILE_1_NAME, 2, 6, 5, 1);
        assertDiffMetrics(FILE_2_NAME, 2, 6, 3, 1);
        assertDiffMetrics(FILE_3_NAME, 2, 5, 3, 1);

        // Revision 3 only adds a trailing newline, and each file expects 1 and 1, so only the last
        // line differs.
        assertDiffMetrics(FILE_1_NAME, 3, 6, 1, 1);
        assertDiffMetrics(FILE_2_NAME, 3, 6, 1, 1);
        assertDiffMetrics(FILE_3_NAME, 3, 5, 1, 1);

        assertChangeset("1", "Add file1.txt, file2.txt, file3.txt");
        assertChangeset("2", "add p4 meta data as content without trailing EOL");
        // The third comment itself contains Change header lines, and the whole three-line text is
        // expected as a single changeset comment.
        assertChangeset("3", "edit file1.txt, file2.txt, file3.txt\n" +
                "add new line to Change 10 by exampleuser@multiple_files_ws on 2017/10/23 10:08:54\n" +
                "Change 12 by exampleuser@multiple_files_ws on 2017/10/23 10:13:16");

        // Revision 1 content ends without a trailing newline.
        assertContent(FILE_1_PATH, 1, "Lorem\n" +
                "ipsum");
        assertContent(FILE_2_PATH, 1, "Ut\n" +
                "enim\n" +
                "ad\n" +
                "minim");
        assertContent(FILE_3_PATH, 1, "Duis\n" +
                "aute\n" +
                "irure");

        // The Change lines are ordinary file content, so they must appear verbatim in the
        // revision's text.
        assertContent(FILE_1_PATH, 2, "Lorem\n" +
                "ipsum\n" +
                "Change 7 by exampleuser@multiple_files_ws on 2017/10/23 10:04:19\n" +
                "Change 8 by exampleuser@multiple_files_ws on 2017/10/23 10:05:38\n" +
                "Change 9 by exampleuser@multiple_files_ws on 2017/10/23 10:07:01\n" +
                "Change 10 by exampleuser@multiple_files_ws on 2017/10/23 10:08:54");
        assertContent(FILE_2_PATH, 2, "Ut\n" +
                "enim\n" +
                "ad\n" +
                "minim\n" +
                "veniam\n" +
                "quis");
        assertContent(FILE_3_PATH, 2, "Duis\n" +
                "aute\n" +
                "irure\n" +
                "Change 11 by exampleuser@multiple_files_ws on 2017/10/23 10:10:27\n" +
                "Change 12 by exampleuser@multiple_files_ws on 2017/10/23 10:13:16");

        // Revision 3 matches revision 2 except for the final newline.
        assertContent(FILE_1_PATH, 3, "Lorem\n" +
                "ipsum\n" +
                "Change 7 by exampleuser@multiple_files_ws on 2017/10/23 10:04:19\n" +
                "Change 8 by exampleuser@multiple_files_ws on 2017/10/23 10:05:38\n" +
                "Change 9 by exampleuser@multiple_files_ws on 2017/10/23 10:07:01\n" +
                "Change 10 by exampleuser@multiple_files_ws on 2017/10/23 10:08:54\n");
        assertContent(FILE_2_PATH, 3, "Ut\n" +
                "enim\n" +
                "ad\n" +
                "minim\n" +
                "veniam\n" +
                "quis\n");
        assertContent(FILE_3_PATH, 3, "Duis\n" +
                "aute\n" +
                "irure\n" +
                "Change 11 by exampleuser@multiple_files_ws on 2017/10/23 10:10:27\n" +
                "Change 12 by exampleuser@multiple_files_ws on 2017/10/23 10:13:16\n");
    }
}
