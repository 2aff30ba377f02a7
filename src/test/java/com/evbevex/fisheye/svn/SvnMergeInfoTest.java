/*
 * Checks that Subversion merge info in a dump file shows up as extra parent changesets in the
 * scanner's cache, and that it is ignored where the tests expect no effect. Each test configures a
 * harness builder with a dump file and, in most tests, trunk and branch rules, then slurps it
 * through the harness rule. It then reads the parent lists of chosen revisions from the Svn2Cache
 * and compares them as unordered sets. Before any test runs, the rule chain sets up the FishEye
 * instance rule first and the harness rule inside it.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.svn.Svn2Cache;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.SvnSymbolicRuleType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.svn.util.SvnSymbolics;
import com.evbevex.fisheye.svn.util.SvnTestHarnessRule;
import com.evbevex.fisheye.svn.util.TestFishEyeInstanceRule;

import java.io.File;
import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;

public class SvnMergeInfoTest {

    private static final String MULTI_PROJECT_MERGES_DUMP = "multi-project-merges.dump";
    private static final String SIMPLE_PROJECT_MERGES_DUMP = "simple-project-merges.dump";

    private TestFishEyeInstanceRule fecruInstanceRule = new TestFishEyeInstanceRule();
    /**
     * The tests reach the harness and its scanner through this rule, so it must already be set up
     * by the chain before a test body runs.
     */
    private SvnTestHarnessRule testHarnessRule = new SvnTestHarnessRule();
    /*
    *  The FishEye instance rule is the outer rule, so it wraps the test harness rule
    */
    @Rule
    public TestRule chain = RuleChain
            .outerRule(fecruInstanceRule)
            .around(testHarnessRule);

    /**
     * Builds trunk and branch rules for a repository with one directory per project. With
     * trunkName "${1}-trunk", "proj1/trunk/src" and "proj2/trunk" get different names, while both
     * have logical values of "proj1" and "proj2". With "trunk", both share one name.
     * "proj2/branches/b1" gets name "proj2-b1" and logical "proj2".
     */
    private SvnSymbolicType createSvnRules(String trunkName) {
        SvnSymbolicType matcher = SvnSymbolicType.Factory.newInstance();
        final SvnSymbolicRuleType trunk = matcher.addNewTrunk();
        // The "(/|$)" ending accepts "proj/trunk" and "proj/trunk/x" but rejects a sibling such as
        // "proj/trunkold".
        trunk.setRegex("([^/]+)/trunk(/|$)");
        trunk.setName(trunkName);
        trunk.setLogical("${1}");

        final SvnSymbolicRuleType branch = matcher.addNewBranch();
        branch.setRegex("([^/]+)/branches/([^/]+)");
        branch.setName("${1}-${2}");
        branch.setLogical("${1}");
        return matcher;
    }

    /**
     * Wraps a single exclude pattern in an otherwise empty allow configuration, for
     * testExcludeDirectory.
     */
    private AllowType createAllowWithExclusion(String exclusion) {
        final AllowType allow = AllowType.Factory.newInstance();
        allow.addNewExclude().setPattern(exclusion);
        return allow;
    }

    @Test
    public void testSimpleMerges() throws Exception {
        // Uses the default symbolic rules, not createSvnRules, on the single-project dump.
        SvnTestHarness.SvnBuilder builder = SvnTestHarness.builder()
                .setSymbolicDefinition(SvnSymbolics.defaultRules())
                .setDumpFile(new File(SvnTestBase.SVN_DUMPS_DIRECTORY, SIMPLE_PROJECT_MERGES_DUMP))

        ;
        // Slurp must finish before the cache is read, since every parent list below comes from the
        // scanned revisions.
        testHarnessRule.slurp(builder);

        Svn2Cache cache = (Svn2Cache) testHarnessRule.getTestHarness().getScanner().getCache();
        List<String> parentsOf5 = cache.getChangeSet("5").getParents();
        List<String> parentsOf9 = cache.getChangeSet("9").getParents();
        List<String> parentsOf12 = cache.getChangeSet("12").getParents();
        List<String> parentsOf17 = cache.getChangeSet("17").getParents();
        List<String> parentsOf21 = cache.getChangeSet("21").getParents();
        List<String> parentsOf24 = cache.getChangeSet("24").getParents();
        List<String> parentsOf26 = cache.getChangeSet("26").getParents();
        List<String> parentsOf27 = cache.getChangeSet("27").getParents();
        List<String> parentsOf28 = cache.getChangeSet("28").getParents();

        // A merged revision has its previous revision on the same line plus the merge source.
        // Revision 5 lists 4 and 2.
        Assert.assertThat("branch reintegration should have 2 parents", parentsOf5, Matchers.containsInAnyOrder("4", "2"));
        Assert.assertThat("merge from trunk should have 2 parents", parentsOf9, Matchers.containsInAnyOrder("8", "7"));
        // Two merge sources plus the trunk predecessor give three parents.
        Assert.assertThat("reintegration 2 branches should have also trunk parent", parentsOf12, Matchers.containsInAnyOrder("11", "9", "7"));
        Assert.assertThat("effective reintegration of 2 branches with trunk", parentsOf17, Matchers.containsInAnyOrder("15", "16", "11"));
        // Revisions 21 to 28 each keep exactly one parent. Here, merge info alone does not add
        // parents.
        Assert.assertThat("mergeinfo prop with dummy data should have none effect on parents", parentsOf21, Matchers.containsInAnyOrder("19"));
        Assert.assertThat("changeset merge (cherrypick) should not have effect on parents", parentsOf24, Matchers.containsInAnyOrder("22"));
        Assert.assertThat("changeset merge (cherrypick) of 2 changests should not have effect on parents", parentsOf26, Matchers.containsInAnyOrder("24"));
        Assert.assertThat("merge where target branch == source branch should have no effect on parents", parentsOf27, Matchers.containsInAnyOrder("26"));
        Assert.assertThat("merge where target branch == source branch should have no effect on parents", parentsOf28, Matchers.containsInAnyOrder("25"));
    }

    /**
     * Same dump and rules as testSimpleMerges, but scanning starts at revision 2. The expected
     * parents of 5 and 9 are the same revision numbers as in the full scan.
     */
    @Test
    public void testDBIdCsIdMissAlignment() throws Exception {
        SvnTestHarness.SvnBuilder builder = SvnTestHarness.builder()
                .setSymbolicDefinition(SvnSymbolics.defaultRules())
                .setDumpFile(new File(SvnTestBase.SVN_DUMPS_DIRECTORY, SIMPLE_PROJECT_MERGES_DUMP))
                .setStartRev(2L)

        ;
        testHarnessRule.slurp(builder);

        Svn2Cache cache = (Svn2Cache) testHarnessRule.getTestHarness().getScanner().getCache();
        List<String> parentsOf5 = cache.getChangeSet("5").getParents();
        List<String> parentsOf9 = cache.getChangeSet("9").getParents();

        Assert.assertThat("branch reintegration should have 2 parents", parentsOf5, Matchers.containsInAnyOrder("4", "2"));
        Assert.assertThat("merge from trunk should have 2 parents", parentsOf9, Matchers.containsInAnyOrder("8", "7"));
    }


    /**
     * Each project's trunk gets its own name, "proj-trunk". A merge's trunk parent is then the
     * latest revision on that same project's trunk.
     */
    @Test
    public void testSeparateTrunks() throws Exception {
        SvnTestHarness.SvnBuilder builder = SvnTestHarness.builder()
                .setSymbolicDefinition(createSvnRules("${1}-trunk"))
                .setDumpFile(new File(SvnTestBase.SVN_DUMPS_DIRECTORY, MULTI_PROJECT_MERGES_DUMP))

        ;
        testHarnessRule.slurp(builder);

        Svn2Cache cache = (Svn2Cache) testHarnessRule.getTestHarness().getScanner().getCache();
        List<String> parentsOf8 = cache.getChangeSet("8").getParents();
        List<String> parentsOf9 = cache.getChangeSet("9").getParents();
        List<String> parentsOf10 = cache.getChangeSet("10").getParents();
        List<String> parentsOf11 = cache.getChangeSet("11").getParents();

        // Compare testSingleTrunk. Revision 8 gets 7 and 3 under both naming schemes, but
        // revisions 9 and 10 differ.
        Assert.assertThat("merge in different logical trunks shall must have appropriate trunk parent", parentsOf8, Matchers.containsInAnyOrder("7", "3"));
        Assert.assertThat("merge in different logical trunks shall must have appropriate trunk parent", parentsOf9, Matchers.containsInAnyOrder("5", "2"));
        Assert.assertThat("different logical trunks merge target==source branch should have no effect", parentsOf10, Matchers.containsInAnyOrder("8"));
        Assert.assertThat("different logical trunks merge target==source branch should have no effect", parentsOf11, Matchers.containsInAnyOrder("5"));
    }

    /**
     * Every project's trunk shares the name "trunk". The nearest trunk parent of revision 9
     * becomes 8 instead of 5, and revision 10 follows 9 instead of 8.
     */
    @Test
    public void testSingleTrunk() throws Exception {
        SvnTestHarness.SvnBuilder builder = SvnTestHarness.builder()
                .setSymbolicDefinition(createSvnRules("trunk"))
                .setDumpFile(new File(SvnTestBase.SVN_DUMPS_DIRECTORY, MULTI_PROJECT_MERGES_DUMP))

        ;
        testHarnessRule.slurp(builder);

        Svn2Cache cache = (Svn2Cache) testHarnessRule.getTestHarness().getScanner().getCache();
        List<String> parentsOf8 = cache.getChangeSet("8").getParents();
        List<String> parentsOf9 = cache.getChangeSet("9").getParents();
        List<String> parentsOf10 = cache.getChangeSet("10").getParents();
        List<String> parentsOf11 = cache.getChangeSet("11").getParents();

        Assert.assertThat("merge in single logical trunk shall must have nearest trunk parent", parentsOf8, Matchers.containsInAnyOrder("7", "3"));
        Assert.assertThat("merge in single logical trunk shall must have nearest trunk parent", parentsOf9, Matchers.containsInAnyOrder("8", "5"));
        Assert.assertThat("single logical trunk merge target==source branch should have no effect", parentsOf10, Matchers.containsInAnyOrder("9"));
        Assert.assertThat("single logical trunk merge target==source branch should have no effect", parentsOf11, Matchers.containsInAnyOrder("5"));
    }

    @Test
    public void testSubdirectoryMerges() throws Exception {
        // No symbolic definition is set here, so revisions 8 and 9 keep one parent each. Under
        // createSvnRules they get two.
        SvnTestHarness.SvnBuilder builder = SvnTestHarness.builder()
                .setDumpFile(new File(SvnTestBase.SVN_DUMPS_DIRECTORY, MULTI_PROJECT_MERGES_DUMP))

        ;
        testHarnessRule.slurp(builder);

        Svn2Cache cache = (Svn2Cache) testHarnessRule.getTestHarness().getScanner().getCache();
        List<String> parentsOf8 = cache.getChangeSet("8").getParents();
        List<String> parentsOf9 = cache.getChangeSet("9").getParents();

        Assert.assertThat("merges of not branch/trunk root shall not be picked up", parentsOf8, Matchers.containsInAnyOrder("7"));
        Assert.assertThat("merges of not branch/trunk root shall not be picked up", parentsOf9, Matchers.containsInAnyOrder("8"));
    }

    @Test
    public void testExcludeDirectory() throws Exception {
        SvnTestHarness.SvnBuilder builder = SvnTestHarness.builder()
                .setSymbolicDefinition(createSvnRules("${1}-trunk"))
                .setAllow(createAllowWithExclusion("**/branch-on-proj2"))
                .setDumpFile(new File(SvnTestBase.SVN_DUMPS_DIRECTORY, MULTI_PROJECT_MERGES_DUMP))

        ;
        testHarnessRule.slurp(builder);

        Svn2Cache cache = (Svn2Cache) testHarnessRule.getTestHarness().getScanner().getCache();
        List<String> parentsOf8 = cache.getChangeSet("8").getParents();
        List<String> parentsOf9 = cache.getChangeSet("9").getParents();

        // Parent 7, present in testSeparateTrunks, disappears once the branch is excluded.
        // Revision 9 keeps both of its parents.
        Assert.assertThat("when branch is excluded merge shouldn't be processed", parentsOf8, Matchers.containsInAnyOrder("3"));
        Assert.assertThat(parentsOf9, Matchers.containsInAnyOrder("5", "2"));
    }

}
