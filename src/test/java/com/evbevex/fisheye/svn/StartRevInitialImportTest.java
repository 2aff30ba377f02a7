/*
 * Checks the synthetic "initial repository import" commit across several sub-paths and start
 * revisions. setUp configures a shared builder with default symbolic rules, initial import
 * enabled, block size 2 and the startrevision dump. Each test adds a sub-path and start revision,
 * slurps through SvnTestHarnessRule and stores the resulting cache in the field. The two helpers
 * then check whether the first changeset is that synthetic commit and what id it has.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fecru.util.DebugLogsRule;
import com.atlassian.fisheye.svn.Svn2Cache;
import com.evbevex.fisheye.svn.util.SvnSymbolics;
import com.evbevex.fisheye.svn.util.SvnTestHarnessRule;
import com.google.common.collect.Iterators;

import java.io.File;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class StartRevInitialImportTest {

    /**
     * A relative path, resolved against the JVM working directory.
     */
    public static final File DUMP_FILE = new File("test/testfiles/svn/dumps/startrevision.dump");
    /**
     * 300000 ms, so each test may run for at most five minutes.
     */
    public static final int TEST_TIMEOUT_MS = 300000;

    protected Svn2Cache cache;

    @Rule
    public DebugLogsRule debugLogsRule = new DebugLogsRule();

    @Rule
    public SvnTestHarnessRule testHarnessRule = new SvnTestHarnessRule();

    /**
     * JUnit 4 creates a new test instance for each method, so settings made on this builder in one
     * test do not carry into another.
     */
    private SvnTestHarness.SvnBuilder testHarnessBuilder = SvnTestHarness.builder();

    /**
     * The cast brings the chained builder back to SvnBuilder before setDumpFile is called.
     */
    @Before
    public void setUp() throws Exception {
        ((SvnTestHarness.SvnBuilder) testHarnessBuilder.setSymbolicDefinition(SvnSymbolics.defaultRules()).setDoInitialImport(true).setBlockSize(2))
                .setDumpFile(DUMP_FILE);
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testBranchBRev1() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath("branchB").setStartRev(1));
        assertNoFakeCommit("1");
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testBranchBRev3() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath("branchB").setStartRev(3));
        // Starting at 3 gives a synthetic commit with id 2, one below the start revision.
        assertFakeCommit("2");
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testBranchBRev11() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath("branchB").setStartRev(11));
        // With a null expected id, the test passes only if there are no changesets or the first
        // one has a null id.
        assertNoFakeCommit(null);
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testLateprojectRev1() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath("lateproject").setStartRev(11));
        assertNoFakeCommit("11");
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testLateprojectRev3() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath("lateproject").setStartRev(3));
        // Although the scan starts at 3, the first changeset must be the real commit 11 with no
        // synthetic commit before it.
        assertNoFakeCommit("11");
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testLateprojectRev11() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath("lateproject").setStartRev(11));
        assertNoFakeCommit("11");
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testLateprojectRev12() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath("lateproject").setStartRev(12));
        // Starting at 12 gives a synthetic commit at 11, one below the start revision, as with
        // branchB starting at 3.
        assertFakeCommit("11");
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testRootRev11() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath(null).setStartRev(11));
        // somewhat counter-intuitive, but there should be a fake commit at the START revision, not the end revision.
        assertFakeCommit("10");
    }

    @Test(timeout = TEST_TIMEOUT_MS)
    public void testRootRev1() throws Exception {
        cache = testHarnessRule.slurp(testHarnessBuilder.setSubPath(null).setStartRev(1));
        assertNoFakeCommit("1");
    }

    private void assertNoFakeCommit(String expectedFirstChangesetId) {
        // a regression would show up as a fake commit being the first change set
        SvnChangeSet firstChangeSet = (SvnChangeSet) Iterators.getNext(cache.getChangeSets().iterator(), null);
        MatcherAssert.assertThat(firstChangeSet, Matchers.anyOf(
                Matchers.nullValue(), // might have no changesets at all!
                Matchers.allOf(
                        Matchers.hasProperty("id", Matchers.is(expectedFirstChangesetId)),
                        Matchers.not(Matchers.hasProperty("comment", Matchers.is("Created by Fisheye for initial repository import")))
                )
        ));
    }

    private void assertFakeCommit(String expectedFirstFakeChangesetId) {
        // No null branch here, so an empty cache fails because a synthetic first commit is
        // required.
        SvnChangeSet firstChangeSet = (SvnChangeSet) Iterators.getNext(cache.getChangeSets().iterator(), null);
        MatcherAssert.assertThat(firstChangeSet, Matchers.allOf(
                Matchers.hasProperty("id", Matchers.is(expectedFirstFakeChangesetId)),
                Matchers.hasProperty("comment", Matchers.is("Created by Fisheye for initial repository import"))
        ));
    }
}
