/*
 * Tests SvnLogicalPathMatcher, which sorts repository paths into trunk, branch or tag and maps
 * each one to a logical path using regex-based SvnPathRule entries. Judging by the expectations, a
 * rule takes a pattern, a name template and a logical-path prefix template; the logical path is
 * that prefix joined to whatever follows the matched part. createOneLevelMatcher and
 * createMultiLevelMatcher build the two rule sets used by most tests. assertMatch checks all four
 * outputs for one path at once. Further tests cover equality, container ids, repeated results, tag
 * roots, several tag rules and the automatic rules produced by SvnSymbolicHelper.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.web.admin.actions.svn.SvnSymbolicHelper;

import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SvnLogicalPathMatcherTest {

    /**
     * Equality depends on the rules a matcher holds, not on identity: two separately built
     * one-level matchers are equal both ways. A multi-level matcher never equals a one-level one,
     * and that is checked in both directions.
     */
    @Test
    public void testSvnLogicalMatcherEquals() {
        SvnLogicalPathMatcher matcher1 = createOneLevelMatcher();
        SvnLogicalPathMatcher matcher2 = createOneLevelMatcher();
        SvnLogicalPathMatcher matcher3 = createMultiLevelMatcher();
        SvnLogicalPathMatcher matcher4 = createMultiLevelMatcher();
        assertTrue(matcher1.equals(matcher1));
        assertTrue(matcher1.equals(matcher2));
        assertTrue(matcher2.equals(matcher1));
        assertTrue(matcher2.equals(matcher2));
        assertTrue(matcher3.equals(matcher3));
        assertTrue(matcher3.equals(matcher4));
        assertTrue(matcher4.equals(matcher3));
        assertTrue(matcher4.equals(matcher4));
        assertFalse(matcher3.equals(matcher1));
        assertFalse(matcher3.equals(matcher2));
        assertFalse(matcher4.equals(matcher1));
        assertFalse(matcher4.equals(matcher2));
    }

    @Test
    public void testOneLevelScheme() {
        SvnLogicalPathMatcher m = createOneLevelMatcher();
        // "foo.txt" sits outside trunk, branches and tags, so no rule matches and trunk, branch,
        // tag and logical path are all null.
        assertMatch(m, "foo.txt", null, null, null, null);
        // The trunk rule matches "trunk/" and names it "trunk". The rest of the path, "foo.txt",
        // becomes the logical path with an empty prefix, and deeper paths keep their
        // subdirectories, e.g. "bar/foo.txt".
        assertMatch(m, "trunk/foo.txt", "trunk", null, null, "foo.txt");
        assertMatch(m, "trunk/bar/foo.txt", "trunk", null, null, "bar/foo.txt");
        // The branch pattern captures "BR123" into ${1}, which becomes the branch name. The text
        // after "branches/BR123/" becomes the logical path, so the same file has the same logical
        // path on trunk and on the branch.
        assertMatch(m, "branches/BR123/foo.txt", null, "BR123", null, "foo.txt");
        assertMatch(m, "branches/BR123/bar/foo.txt", null, "BR123", null, "bar/foo.txt");
        assertMatch(m, "tags/TAG1/foo.txt", null, null, "TAG1", "foo.txt");
        assertMatch(m, "tags/TAG1/bar/foo.txt", null, null, "TAG1", "bar/foo.txt");
    }

    private SvnLogicalPathMatcher createOneLevelMatcher() {
        SvnLogicalPathMatcher m = new SvnLogicalPathMatcher();
        // "trunk(/|$)" matches trunk when followed by a slash or at the end of the path, so the
        // bare directory "trunk" also counts as trunk. The empty third argument means no prefix is
        // added to logical paths.
        m.addTrunkRule(new SvnPathRule(Pattern.compile("trunk(/|$)"), "trunk", ""));
        m.addBranchRule(new SvnPathRule(Pattern.compile("branches/([^/]+)"), "${1}", ""));
        m.addTagRule(new SvnPathRule(Pattern.compile("tags/([^/]+)"), "${1}", ""));
        return m;
    }

    @Test
    public void testEmptyMatcher() {
        SvnLogicalPathMatcher m = new SvnLogicalPathMatcher();
        // The rule's pattern is an empty regex, and the expectation is that a plain path such as
        // "test" still gets no trunk name and no logical path.
        m.addTrunkRule(new SvnPathRule(Pattern.compile(""), "trunk", ""));

        assertMatch(m, "test", null, null, null, null);

    }

    @Test
    public void testMultiLevelScheme() {
        SvnLogicalPathMatcher m = createMultiLevelMatcher();
        assertMatch(m, "foo.txt", null, null, null, null);
        // In the multi-level scheme every container needs a project segment in front.
        // "trunk/foo.txt" has none, and "tagsfoo.txt" has no slash after "tags", so neither
        // matches.
        assertMatch(m, "trunk/foo.txt", null, null, null, null);
        assertMatch(m, "branches/foo.txt", null, null, null, null);
        assertMatch(m, "tagsfoo.txt", null, null, null, null);
        // For "PRJ1/trunk/foo.txt", ${1} captures "PRJ1". The prefix template turns it into the
        // logical path "PRJ1/foo.txt", which keeps files from different projects apart.
        assertMatch(m, "PRJ1/trunk/foo.txt", "trunk", null, null, "PRJ1/foo.txt");
        assertMatch(m, "PRJ1/trunk/bar/foo.txt", "trunk", null, null, "PRJ1/bar/foo.txt");
        assertMatch(m, "PRJ2/trunk/foo.txt", "trunk", null, null, "PRJ2/foo.txt");
        assertMatch(m, "PRJ2/trunk/bar/foo.txt", "trunk", null, null, "PRJ2/bar/foo.txt");
        // The branch name template "${1}-${2}" joins project and branch into "PRJ1-BR123", so a
        // BR123 branch in PRJ1 and one in PRJ2 get different names.
        assertMatch(m, "PRJ1/branches/BR123/foo.txt", null, "PRJ1-BR123", null, "PRJ1/foo.txt");
        assertMatch(m, "PRJ1/branches/BR123/bar/foo.txt", null, "PRJ1-BR123", null, "PRJ1/bar/foo.txt");
        assertMatch(m, "PRJ2/branches/BR123/foo.txt", null, "PRJ2-BR123", null, "PRJ2/foo.txt");
        assertMatch(m, "PRJ2/branches/BR123/bar/foo.txt", null, "PRJ2-BR123", null, "PRJ2/bar/foo.txt");
        assertMatch(m, "PRJ1/tags/TAG1/foo.txt", null, null, "PRJ1-TAG1", "PRJ1/foo.txt");
        assertMatch(m, "PRJ1/tags/TAG1/bar/foo.txt", null, null, "PRJ1-TAG1", "PRJ1/bar/foo.txt");
        assertMatch(m, "PRJ2/tags/TAG1/foo.txt", null, null, "PRJ2-TAG1", "PRJ2/foo.txt");
        assertMatch(m, "PRJ2/tags/TAG1/bar/foo.txt", null, null, "PRJ2-TAG1", "PRJ2/bar/foo.txt");
    }

    private SvnLogicalPathMatcher createMultiLevelMatcher() {
        SvnLogicalPathMatcher m = new SvnLogicalPathMatcher();
        // This trunk pattern requires a slash after "trunk", unlike the one-level rule. The
        // logical prefix "${1}" is the project name.
        m.addTrunkRule(new SvnPathRule(Pattern.compile("([^/]+)/trunk/"), "trunk", "${1}"));
        m.addBranchRule(new SvnPathRule(Pattern.compile("([^/]+)/branches/([^/]+)"), "${1}-${2}", "${1}"));
        m.addTagRule(new SvnPathRule(Pattern.compile("([^/]+)/tags/([^/]+)"), "${1}-${2}", "${1}"));
        return m;
    }

    @Test
    public void testContainerIdentification() {
        SvnLogicalPathMatcher m = createOneLevelMatcher();
        // Only the kind prefix of the id is checked. "", "/" and files outside any container count
        // as root. "/branches" and "/tags" on their own also count as root, because the branch and
        // tag patterns need a name segment after them.
        assertContainerMatch(m, "", "root:");
        assertContainerMatch(m, "/", "root:");
        assertContainerMatch(m, "/test.txt", "root:");
        assertContainerMatch(m, "/dir/test.txt", "root:");
        // Thanks to "(/|$)", "/trunk" with no trailing slash is already a trunk container.
        assertContainerMatch(m, "/trunk", "trunk:");
        assertContainerMatch(m, "/trunk/", "trunk:");
        assertContainerMatch(m, "/trunk/test.bat", "trunk:");
        assertContainerMatch(m, "/branches", "root:");
        assertContainerMatch(m, "/branches/test", "branch:");
        assertContainerMatch(m, "/branches/test/test2", "branch:");
        assertContainerMatch(m, "/tags", "root:");
        assertContainerMatch(m, "/tags/test", "tag:");
        assertContainerMatch(m, "/tags/test/test2", "tag:");
    }

    private void assertContainerMatch(SvnLogicalPathMatcher m, String path, String expectedId) {
        String containerId = m.getContainerId(new Path(path));
        // startsWith compares only the kind prefix, so whatever getContainerId puts after the
        // colon is not tested here.
        assertTrue("ContainerId for " + path + " incorrect", containerId.startsWith(expectedId));
    }

    /**
     * A null expectedLogical means getLogicalPath must return null. Otherwise the returned Path is
     * compared through toString, so "bar/foo.txt" must match exactly with no leading slash.
     */
    private static void assertMatch(SvnLogicalPathMatcher m, String path, String expectedTrunk, String expectedBranch, String expectedTag, String expectedLogical) {
        assertNotNull(m);
        Path p = new Path(path);
        assertEquals(expectedTrunk, m.getTrunk(p));
        assertEquals(expectedBranch, m.getBranch(p));
        assertEquals(expectedTag, m.getTag(p));
        Path lp = m.getLogicalPath(p);
        if (expectedLogical == null) {
            assertNull(lp);
        } else {
            assertNotNull(lp);
            assertEquals(expectedLogical, lp.toString());
        }
    }

    @Test
    public void testNoRules() {
        // With no rules at all, even conventional trunk, branch and tag layouts get no
        // classification and no logical path.
        SvnLogicalPathMatcher matcher = new SvnLogicalPathMatcher();
        assertMatch(matcher, "/", null, null, null, null);
        assertMatch(matcher, "/trunk", null, null, null, null);
        assertMatch(matcher, "/trunk/test.txt", null, null, null, null);
        assertMatch(matcher, "/branches/br1/test.txt", null, null, null, null);
        assertMatch(matcher, "/tags/tag1/test.txt", null, null, null, null);
    }

    @Test
    public void testCaching() {
        SvnLogicalPathMatcher matcher = createOneLevelMatcher();
        // Two different files on the same branch must return the very same String instance, and ==
        // is used for the check. So the branch name is reused rather than rebuilt, and the same
        // holds for logical paths asked for twice with equal paths.
        String br1 = matcher.getBranch(new Path("/branches/br1/test.txt"));
        String br2 = matcher.getBranch(new Path("/branches/br1/test2.txt"));
        assertTrue("Caching not working", br1 == br2);
        Path lp1 = matcher.getLogicalPath(new Path("/branches/br1/test.txt"));
        Path lp2 = matcher.getLogicalPath(new Path("/branches/br1/test.txt"));
        assertTrue("Caching not working", lp1 == lp2);
    }

    @Test
    public void testTagRoots() {
        SvnLogicalPathMatcher matcher = createOneLevelMatcher();
        // A tag root is the path up to and including the tag name: "tags/tag1" both for a file
        // inside the tag and for the tag directory itself.
        Path root = matcher.getTagRoot(new Path("/tags/tag1/test.txt"));
        assertEquals("get TagRoot failed", "tags/tag1", root.getPath());
        root = matcher.getTagRoot(new Path("/tags/tag1"));
        assertEquals("get TagRoot failed", "tags/tag1", root.getPath());
        root = matcher.getTagRoot(new Path("/branches/br1/test.txt"));
        // A path that matches no tag rule has no tag root, so null is returned.
        assertTrue("get TagRoot failed", root == null);
    }

    @Test
    public void testIsTagRoot() {
        SvnLogicalPathMatcher matcher = createOneLevelMatcher();
        // Only the exact tag directory counts as a tag root. Its parent "/tags", deeper paths
        // inside the tag and any branch path all give false.
        assertTrue("isTagRoot failed", matcher.isTagRoot(new Path("/tags/tag1")));
        assertFalse("isTagRoot failed", matcher.isTagRoot(new Path("/tags")));
        assertFalse("isTagRoot failed", matcher.isTagRoot(new Path("/tags/tag1/foo/bar")));
        assertFalse("isTagRoot failed", matcher.isTagRoot(new Path("/branches/br1")));
        assertFalse("isTagRoot failed", matcher.isTagRoot(new Path("/branches/br1/foo/bar")));
    }

    @Test
    public void testMultipleTags() {
        SvnLogicalPathMatcher m = new SvnLogicalPathMatcher();
        // This trunk pattern uses "(/|)" instead of "(/|$)", so "trunk" matches with or without a
        // following slash anywhere it occurs.
        m.addTrunkRule(new SvnPathRule(Pattern.compile("trunk(/|)"), "trunk", ""));
        m.addBranchRule(new SvnPathRule(Pattern.compile("branches/([^/]+)"), "${1}", ""));
        m.addTagRule(new SvnPathRule(Pattern.compile("tags/([^/]+)"), "${1}", ""));
        // There are two tag rules. For "tags/old/blah2/path2" the first rule could capture "old",
        // but the expectations require "blah2", with tag root "tags/old/blah2" and logical path
        // "path2", so the longer rule must win for that path.
        m.addTagRule(new SvnPathRule(Pattern.compile("tags/old/([^/]+)"), "${1}", ""));

        Path p1 = new Path("tags/blah/path");
        Path p2 = new Path("tags/old/blah2/path2");
        assertEquals("Tag match incorrect", "blah", m.getTag(p1));
        assertEquals("Tag match incorrect", "blah2", m.getTag(p2));
        assertEquals("tag logical path incorrect", new Path("path"), m.getLogicalPath(p1));
        assertEquals("tag logical path incorrect", new Path("path2"), m.getLogicalPath(p2));
        assertEquals("tag root incorrect", new Path("tags/blah"), m.getTagRoot(p1));
        assertEquals("tag root incorrect", new Path("tags/old/blah2"), m.getTagRoot(p2));
    }


    @Test
    public void testMatcherOfWin() throws ConfigException {
        // With autorules switched on, the helper's XML bean becomes the matcher's rule set.
        // Building the bean may throw ConfigException.
        SvnSymbolicHelper symHelper = new SvnSymbolicHelper();
        symHelper.setAutorules(true);
        SvnLogicalPathMatcher m = new SvnLogicalPathMatcher(symHelper.toXmlBean());

        // The automatic rules cover both the one-level layout and a layout with a project segment
        // before trunk, branches or tags.
        assertMatch(m, "foo.txt", null, null, null, null);
        assertMatch(m, "trunk/foo.txt", "trunk", null, null, "foo.txt");
        assertMatch(m, "trunk/bar/foo.txt", "trunk", null, null, "bar/foo.txt");
        assertMatch(m, "branches/BR123/foo.txt", null, "BR123", null, "foo.txt");
        assertMatch(m, "branches/BR123/bar/foo.txt", null, "BR123", null, "bar/foo.txt");
        assertMatch(m, "tags/TAG1/foo.txt", null, null, "TAG1", "foo.txt");
        assertMatch(m, "tags/TAG1/bar/foo.txt", null, null, "TAG1", "bar/foo.txt");
        assertMatch(m, "PRJ1/trunk/foo.txt", "trunk", null, null, "PRJ1/foo.txt");
        assertMatch(m, "PRJ1/trunk/bar/foo.txt", "trunk", null, null, "PRJ1/bar/foo.txt");
        assertMatch(m, "PRJ2/trunk/foo.txt", "trunk", null, null, "PRJ2/foo.txt");
        assertMatch(m, "PRJ2/trunk/bar/foo.txt", "trunk", null, null, "PRJ2/bar/foo.txt");
        // Unlike the hand-built multi-level matcher, the automatic rules name a branch just
        // "BR123" without the project. The project still shows up in the logical path
        // "PRJ1/foo.txt".
        assertMatch(m, "PRJ1/branches/BR123/foo.txt", null, "BR123", null, "PRJ1/foo.txt");
        assertMatch(m, "PRJ1/branches/BR123/bar/foo.txt", null, "BR123", null, "PRJ1/bar/foo.txt");
        assertMatch(m, "PRJ2/branches/BR123/foo.txt", null, "BR123", null, "PRJ2/foo.txt");
        assertMatch(m, "PRJ2/branches/BR123/bar/foo.txt", null, "BR123", null, "PRJ2/bar/foo.txt");
        assertMatch(m, "PRJ1/tags/TAG1/foo.txt", null, null, "TAG1", "PRJ1/foo.txt");
        assertMatch(m, "PRJ1/tags/TAG1/bar/foo.txt", null, null, "TAG1", "PRJ1/bar/foo.txt");
        assertMatch(m, "PRJ2/tags/TAG1/foo.txt", null, null, "TAG1", "PRJ2/foo.txt");
        assertMatch(m, "PRJ2/tags/TAG1/bar/foo.txt", null, null, "TAG1", "PRJ2/bar/foo.txt");

        // A segment that merely contains "trunk", such as "atlassiantrunk", is treated as a
        // project name. Only a segment that is exactly "trunk" marks the trunk.
        assertMatch(m, "atlassiantrunk/trunk/foo.txt", "trunk", null, null, "atlassiantrunk/foo.txt");
        assertMatch(m, "atlassiantrunk/branches/b1/foo.txt", null, "b1", null, "atlassiantrunk/foo.txt");
        // Under tags, "trunk" is expected to come back as the tag name ":trunk". For
        // "tags/branches/b1" the tag is "branches", and "b1" stays in the logical path.
        assertMatch(m, "atlassian/tags/trunk/foo.txt", null, null, ":trunk", "atlassian/foo.txt");
        assertMatch(m, "atlassian/tags/branches/b1/foo.txt", null, null, "branches", "atlassian/b1/foo.txt");

        // these should be activated via the patterns
        assertMatch(m, "atlassian/crucible/trunk/foo.txt", "trunk", null, null, "atlassian/crucible/foo.txt");
        // Projects nested two levels deep, as in "atlassian/crucible", keep the whole project path
        // as the prefix. Subdirectories below the container stay in the logical path.
        assertMatch(m, "atlassian/crucible/trunk/dir/foo.txt", "trunk", null, null, "atlassian/crucible/dir/foo.txt");
        assertMatch(m, "atlassian/crucible/branches/iteration03/foo.txt", null, "iteration03", null, "atlassian/crucible/foo.txt");
        assertMatch(m, "atlassian/crucible/branches/iteration03/dir/foo.txt", null, "iteration03", null, "atlassian/crucible/dir/foo.txt");
        assertMatch(m, "atlassian/crucible/tags/build123/foo.txt", null, null, "build123", "atlassian/crucible/foo.txt");
        assertMatch(m, "atlassian/crucible/tags/build123/dir/foo.txt", null, null, "build123", "atlassian/crucible/dir/foo.txt");
        // A "tags" directory inside trunk does not start a tag. The first container segment
        // decides, and "lib/tags" stays part of the logical path.
        assertMatch(m, "atlassian/crucible/trunk/lib/tags/foo.tld", "trunk", null, null, "atlassian/crucible/lib/tags/foo.tld");
    }
}
