package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;

import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Trunk, branch and tag rules as SvnLogicalPathMatcher applies them (the rules of the first
 * commit's SvnLogicalPathMatcherTest that the core's matcher has).
 */
public class SvnSymbolicRulesTest {
    private static SvnLogicalPathMatcher matcher(String prefix, String logical) {
        SvnLogicalPathMatcher m = new SvnLogicalPathMatcher();
        // With an empty prefix the branch or tag name is capture group 1; a prefix pattern such as
        // "([^/]+)/" takes group 1 itself, so the name moves to group 2.
        String name = prefix.length() == 0 ? "${1}" : "${2}";
        // "(/|$)" keeps a sibling such as "trunkfoo" from counting as trunk, which the
        // root-container check below relies on.
        m.addTrunkRule(new SvnPathRule(Pattern.compile(prefix + "trunk(/|$)"), "trunk", logical));
        m.addBranchRule(new SvnPathRule(Pattern.compile(prefix + "branches/([^/]+)"), name, logical));
        m.addTagRule(new SvnPathRule(Pattern.compile(prefix + "tags/([^/]+)"), name, logical));
        return m;
    }

    @Test
    public void oneLevelLayout() {
        SvnLogicalPathMatcher m = matcher("", "");
        assertEquals("trunk", m.getTrunk(new Path("trunk/bar/foo.txt")));
        assertEquals(new Path("bar/foo.txt"), m.getLogicalPath(new Path("trunk/bar/foo.txt")));
        assertEquals("BR1", m.getBranch(new Path("branches/BR1/foo.txt")));
        assertEquals(new Path("foo.txt"), m.getLogicalPath(new Path("branches/BR1/foo.txt")));
        assertEquals("T1", m.getTag(new Path("tags/T1/foo.txt")));
        // The tag root stops at the tag directory, so "tags/T1/foo.txt" gives "tags/T1".
        assertEquals(new Path("tags/T1"), m.getTagRoot(new Path("tags/T1/foo.txt")));
        assertEquals("root:", m.getContainerId(new Path("foo.txt")));
        assertEquals("root:", m.getContainerId(new Path("trunkfoo/x.txt")));
        assertEquals("root:", m.getContainerId(new Path("tags")));
        assertNull(m.getLogicalPath(new Path("foo.txt")));
        // a branch named like the trunk gets a ':' in front
        assertEquals("branch::trunk", m.getContainerId(new Path("branches/trunk/x")));
    }

    @Test
    public void projectLayoutWithTemplates() {
        // The logical template "${1}" keeps the project part, so "PRJ/trunk/bar/foo.txt" maps to
        // "PRJ/bar/foo.txt".
        SvnLogicalPathMatcher m = matcher("([^/]+)/", "${1}");
        // Under the project layout a top-level trunk has no project part, so no rule matches it.
        assertNull(m.getTrunk(new Path("trunk/foo.txt")));
        assertEquals(new Path("PRJ/bar/foo.txt"), m.getLogicalPath(new Path("PRJ/trunk/bar/foo.txt")));
        assertEquals(new Path("PRJ/foo.txt"), m.getLogicalPath(new Path("PRJ/tags/T1/foo.txt")));
        assertEquals("T1", m.getTag(new Path("PRJ/tags/T1/foo.txt")));
    }

    @Test
    public void closestTagRuleWinsAndEmptyRulesMatchNothing() {
        SvnLogicalPathMatcher m = matcher("", "");
        // "tags/old/blah2" also fits the general tag rule, where the tag would be "old"; this
        // longer rule must win.
        m.addTagRule(new SvnPathRule(Pattern.compile("tags/old/([^/]+)"), "${1}", ""));
        assertEquals("blah", m.getTag(new Path("tags/blah/path")));
        assertEquals("blah2", m.getTag(new Path("tags/old/blah2/path2")));
        assertEquals(new Path("tags/old/blah2"), m.getTagRoot(new Path("tags/old/blah2/path2")));

        SvnLogicalPathMatcher empty = new SvnLogicalPathMatcher();
        // An empty pattern yields no logical path, not one for every path.
        empty.addTrunkRule(new SvnPathRule(Pattern.compile(""), "trunk", ""));
        assertNull(empty.getLogicalPath(new Path("test")));
    }
}
