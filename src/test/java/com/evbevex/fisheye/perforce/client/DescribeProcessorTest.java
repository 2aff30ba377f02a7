/*
 * Feeds recorded p4 describe output files through DescribeProcessor and checks what it writes into
 * the P4ChangeList objects. getP4ChangeList builds a mocked P4RepositoryInfo, one empty changelist
 * per expected id and a DiffTextCache, then runs processOutput over the fixture. doTestDescribe
 * uses RCS mode, requires each expected file's Hunk list to be equal and then requires no extra
 * paths. The summary test uses SUMMARY mode and checks only added and removed line counts. The
 * fixtures cover deletes and adds, several files and several changelists per input, diff-like text
 * inside content, and stray changelist headers and carriage returns.
 */
package com.evbevex.fisheye.perforce.client;

import com.atlassian.utils.process.Watchdog;
import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.FishEyeSysPropsRule;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.perforce.P4RepositoryInfo;
import com.evbevex.fisheye.rep.DiffTextCache;
import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Iterators;
import com.google.common.io.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mockito;

public class DescribeProcessorTest {
    /**
     * JUnit applies this rule around each test method; testCarriageReturnsWithinLine below changes
     * a JVM-wide system property.
     */
    @Rule
    public final FishEyeSysPropsRule restoreSystemProperties = new FishEyeSysPropsRule();

    @Test
    public void testDescribeDeleteAndAdd() throws Exception {
        // One file in changelist 2242 should produce two hunks from the delete-and-add fixture.
        doTestDescribe("p4_describe_dn_2242.txt",
                ImmutableMap.of(2242L,
                        ImmutableMap.of(
                                "//guest/perforce_software/revml/TODO", ImmutableList.of(
                                        new Hunk(3, 2, 4, 0),
                                        new Hunk(12, 9, 0, 7)))));
    }

    @Test
    public void testDescribeModifySingleLine() throws Exception {
        doTestDescribe("p4_describe_dn_3858.txt",
                ImmutableMap.of(3858L,
                        ImmutableMap.of(
                                "//guest/perforce_software/revml/Makefile.PL", ImmutableList.of(
                                        new Hunk(9, 9, 1, 1)))));
    }

    @Test
    public void testDescribeModifyMultipleLines() throws Exception {
        doTestDescribe("p4_describe_dn_50.txt",
                ImmutableMap.of(50L,
                        ImmutableMap.of(
                                "//public/index.html", ImmutableList.of(
                                        new Hunk(271, 271, 3, 5)))));
    }

    @Test
    public void testDescribeModifyMultipleLinesWithOffset() throws Exception {
        // Two hunks in one file; the second has different old and new start lines (139 and 137), a
        // case a single-hunk fixture cannot check.
        doTestDescribe("p4_describe_dn_52.txt",
                ImmutableMap.of(52L,
                        ImmutableMap.of(
                                "//guest/perforce_software/jam/index.html", ImmutableList.of(
                                        new Hunk(15, 15, 4, 2),
                                        new Hunk(139, 137, 3, 3)))));
    }

    @Test
    public void testDescribeMultipleFiles() throws Exception {
        // Changelist 4 touches eight files, and the final path count in doTestDescribe fails if
        // the parser finds more or fewer.
        doTestDescribe("p4_describe_dn_4.txt",
                ImmutableMap.of(4L,
                        ImmutableMap.<String, List<Hunk>>builder()
                                .put("//guest/perforce_software/jam/src/Jambase", ImmutableList.of(
                                        new Hunk(215, 215, 1, 2),
                                        new Hunk(224, 226, 0, 7)))
                                .put("//guest/perforce_software/jam/src/RELNOTES", ImmutableList.of(
                                        new Hunk(3, 4, 0, 4)))
                                .put("//guest/perforce_software/jam/src/execunix.c", ImmutableList.of(
                                        new Hunk(12, 12, 1, 1),
                                        new Hunk(37, 37, 1, 1),
                                        new Hunk(42, 42, 1, 1),
                                        new Hunk(393, 393, 1, 1)))
                                .put("//guest/perforce_software/jam/src/fileunix.c", ImmutableList.of(
                                        new Hunk(10, 10, 1, 1),
                                        new Hunk(52, 52, 1, 1),
                                        new Hunk(313, 313, 1, 1)))
                                .put("//guest/perforce_software/jam/src/jam.h", ImmutableList.of(
                                        new Hunk(230, 231, 0, 3)))
                                .put("//guest/perforce_software/jam/src/jambase.c", ImmutableList.of(
                                        new Hunk(52, 52, 1, 2),
                                        new Hunk(61, 63, 0, 7)))
                                .put("//guest/perforce_software/jam/src/patchlevel.h", ImmutableList.of(
                                        new Hunk(6, 6, 1, 1)))
                                .put("//guest/perforce_software/jam/src/pathunix.c", ImmutableList.of(
                                        new Hunk(10, 10, 1, 1),
                                        new Hunk(12, 12, 1, 1),
                                        new Hunk(19, 19, 1, 1),
                                        new Hunk(72, 73, 0, 1),
                                        new Hunk(78, 80, 0, 1),
                                        new Hunk(90, 93, 0, 1),
                                        new Hunk(95, 99, 0, 1),
                                        new Hunk(156, 160, 1, 1),
                                        new Hunk(192, 197, 0, 1),
                                        new Hunk(194, 200, 0, 1),
                                        new Hunk(240, 246, 1, 1)))
                                .build()));
    }

    @Test
    public void testDescribeSummaryTwoFiles() throws Exception {
        // SUMMARY mode fills per-path added and removed counts instead of hunks. Example:
        // sdp_sync.sh must report 140 lines added and 29 removed.
        P4ChangeList p4ChangeList = getP4ChangeList("p4_describe_dn_16637.txt", ImmutableSet.of(16637L),
                DescribeProcessor.DescribeType.SUMMARY).get(16637L);
        P4ChangePath changePath1 = p4ChangeList.getChangePath("//guest/perforce_software/sdp/main/Server/Unix/p4/common/bin/sdp_hosts.cfg");
        Assert.assertEquals(4, changePath1.getNumAdded());
        Assert.assertEquals(1, changePath1.getNumRemoved());

        P4ChangePath changePath2 = p4ChangeList.getChangePath("//guest/perforce_software/sdp/main/Server/Unix/p4/common/bin/sdp_sync.sh");
        Assert.assertEquals(140, changePath2.getNumAdded());
        Assert.assertEquals(29, changePath2.getNumRemoved());
    }

    @Test
    public void testDescribeDiffsThatContainDiffLikeText() throws Exception {
        // The file's content itself looks like describe and diff output; a single hunk for it
        // shows that text was read as content, not as new headers.
        doTestDescribe("p4_describe_dn_240.txt",
                ImmutableMap.of(240L,
                        ImmutableMap.of("//guest/sample_user/utils/cvs2p4/test/p4_describe.good", ImmutableList.of(
                                new Hunk(383, 384, 0, 14)))));
    }

    @Test
    public void testDescribeMultipleChangelistsWithNoTrailingEOF() throws Exception {
        // One input holds changelists 6, 7 and 8, each with two files; every id is registered, so
        // output for each can be routed to its own P4ChangeList.
        doTestDescribe("p4_describe_dn_6_7.txt",
                ImmutableMap.of(6L,
                        ImmutableMap.of("//depot/test.txt", ImmutableList.of(
                                new Hunk(21, 21, 1, 1)),
                                "//depot/test2.txt", ImmutableList.of(
                                        new Hunk(34, 34, 1, 1))),
                        7L,
                        ImmutableMap.of("//depot/test.txt", ImmutableList.of(
                                new Hunk(20, 20, 2, 1)),
                                "//depot/test2.txt", ImmutableList.of(
                                        new Hunk(33, 33, 2, 1))),
                        8L,
                        ImmutableMap.of("//depot/test3.txt", ImmutableList.of(
                                new Hunk(40, 40, 2, 1)),
                                "//depot/test4.txt", ImmutableList.of(
                                        new Hunk(43, 43, 2, 1)))));
    }

    @Test
    public void testDescribeIgnoreChangeHeaderIfNotInTheLastLine() throws Exception {
        // Only changelist 6 is expected, so a changelist header appearing inside the diff body
        // must not start a new changelist or add paths.
        doTestDescribe("p4_describe_dn_changelist_header_in_diff.txt",
                ImmutableMap.of(6L,
                        ImmutableMap.of("//depot/test.txt", ImmutableList.of(
                                new Hunk(21, 21, 1, 3)),
                                "//depot/test2.txt", ImmutableList.of(
                                        new Hunk(34, 34, 1, 1)))));
    }

    @Test
    public void testCarriageReturnsWithinLine() throws Exception {
        // The input contains a lone '\r\r\n' within a line; parse it using the system line separator.
        System.setProperty("fisheye.p4.use.system.line.separator", Boolean.TRUE.toString());
        // The property is set before reloadProperties so the reloaded FishEyeSysProps sees it
        // before parsing starts.
        FishEyeSysProps.reloadProperties();
        doTestDescribe("p4_describe_mixed_eol_2.txt",
                ImmutableMap.of(2L,
                        ImmutableMap.of("//depot/10lines.txt", ImmutableList.of(
                                new Hunk(3, 4, 0, 2),
                                new Hunk(6, 9, 0, 1)))));
    }

    /**
     * Single-changelist input whose diff content contains a changelist header; all three files
     * must still be assigned to changelist 2.
     */
    @Test
    public void testChangelistHeaderInContentInSingleChangelistMode() throws Exception {
        // Changelist header is contained in the content of the diff.
        doTestDescribe("p4_describe_dn_2.txt",
                ImmutableMap.of(2L,
                        ImmutableMap.of(
                                "//depot/file1.txt", ImmutableList.of(
                                        new Hunk(2, 3, 0, 1)),
                                "//depot/file2.txt", ImmutableList.of(
                                        new Hunk(4, 5, 0, 2)),
                                "//depot/file3.txt", ImmutableList.of(
                                        new Hunk(3, 4, 0, 1)))));
    }

    /**
     * The changelist map is built from the expected ids, so get below never returns null. A path
     * the parser did not record would make getChangePath fail the comparison.
     */
    private void doTestDescribe(String fileName, Map<Long, Map<String, List<Hunk>>> expectedHunksForRevisions)
            throws Exception {
        Map<Long, P4ChangeList> changeLists = getP4ChangeList(fileName, expectedHunksForRevisions.keySet(),
                DescribeProcessor.DescribeType.RCS);

        for (Map.Entry<Long, Map<String, List<Hunk>>> expectedHunksForRevision : expectedHunksForRevisions.entrySet()) {
            P4ChangeList changeList = changeLists.get(expectedHunksForRevision.getKey());
            Map<String, List<Hunk>> expectedHunks = expectedHunksForRevision.getValue();
            for (Map.Entry<String, List<Hunk>> fileInChangelist : expectedHunks.entrySet()) {
                // List equality, so hunk order and count must match as well as each Hunk's values.
                Assert.assertEquals("Incorrect hunks for " + fileInChangelist.getKey(),
                        fileInChangelist.getValue(),
                        changeList.getChangePath(fileInChangelist.getKey()).getHunks());
            }
            // and make sure there are not any unexpected entries
            Assert.assertEquals(expectedHunks.size(), Iterators.size(changeList.getChangePaths().iterator()));
        }
    }

    /**
     * The P4ChangeList objects are created here, filled in place by processOutput, and the same
     * map is returned to the caller.
     */
    private Map<Long, P4ChangeList> getP4ChangeList(String fileName, Set<Long> changelistIds,
            DescribeProcessor.DescribeType describeType) throws Exception {
        String input = getResourceAsString(fileName);
        // The fixture is read as UTF-8 and re-encoded as UTF-8, matching the encoding name passed
        // to processOutput.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(input.getBytes(Charsets.UTF_8));

        P4RepositoryInfo repositoryInfo = Mockito.mock(P4RepositoryInfo.class);

        // Keys are in ascending changelist order; the input is a Set, so no duplicate key can
        // reach the builder.
        ImmutableSortedMap.Builder<Long, P4ChangeList> p4ChangelistsBuilder = ImmutableSortedMap.naturalOrder();
        for (long changelistId : changelistIds) {
            // For each registered changelist id, any path is reported as in the repository. Calls
            // with an unregistered id get Mockito's default of false.
            Mockito.when(repositoryInfo.isPathInRepo(Matchers.anyString(), Matchers.eq(changelistId))).thenReturn(true);
            p4ChangelistsBuilder.put(changelistId, new P4ChangeList(changelistId));
        }
        SortedMap<Long, P4ChangeList> changeLists = p4ChangelistsBuilder.build();
        DiffTextCache diffTextCache = new DiffTextCache("repo", true);
        DescribeProcessor describeProcessor = new DescribeProcessor(repositoryInfo, changeLists, describeType,
                diffTextCache);
        // A mock Watchdog is passed, so any calls the processor makes on it do nothing.
        describeProcessor.processOutput(Mockito.mock(Watchdog.class), byteArrayInputStream, "UTF-8");
        return changeLists;
    }

    private static String getResourceAsString(String fileName) {
        // Resolved relative to this class's package under data/; Guava throws
        // IllegalArgumentException when the file is absent.
        URL resource = Resources.getResource(DescribeProcessorTest.class, "data/" + fileName);
        try {
            return Resources.toString(resource, Charsets.UTF_8);
        }
        catch (IOException e) {
            // Rethrows the checked IOException unchecked, so callers need no throws clause for
            // resource reading.
            throw Throwables.propagate(e);
        }
    }
}
