package com.evbevex.fisheye;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PathTest {

    @Test
    public void slashesAreNotPartOfThePath() {
        // Leading, trailing and doubled slashes are dropped, so equals and hashCode must agree
        // across spellings.
        assertEquals("a/b", new Path("/a//b/").getPath());
        assertEquals(new Path("a/b"), new Path("/a//b/"));
        assertEquals(new Path("a/b").hashCode(), new Path("/a//b/").hashCode());
        assertTrue(new Path("/").isRoot());
        assertTrue(new Path("").isRoot());
        assertEquals(new Path(), new Path("/"));
        assertEquals(new Path("a/b/c"), new Path(new Path("a"), "b/c"));
    }

    @Test
    public void rootIsItsOwnParent() {
        assertEquals(new Path("a"), new Path("a/b").getParent());
        assertEquals(new Path(), new Path("a").getParent());
        // The root is its own parent, so a loop climbing getParent has to stop on isRoot.
        assertEquals(new Path(), new Path().getParent());
        assertEquals("", new Path().getName());
    }

    @Test
    public void normalizeKeepsWhatGoesAboveTheStart() {
        assertEquals(new Path("a/c"), new Path("a/./b/../c").normalize());
        // A ".." with nothing left to cancel is kept, and that leading ".." makes the path report
        // isAbove.
        assertEquals(new Path("../b"), new Path("a/../../b").simplify());
        assertTrue(new Path("x/../../etc").simplify().isAbove());
        assertFalse(new Path("./a").isAbove());
    }

    @Test
    public void relativePathGoesUpFromTheCommonRoot() {
        assertEquals(new Path("b/c"), new Path("a/b/c").getRelativePath(new Path("a")));
        assertEquals(new Path("../../x"), new Path("a/x").getRelativePath(new Path("a/b/c")));
        // With false, components match regardless of case; with true, "A" and "a" differ and the
        // result climbs above the start.
        assertEquals(new Path("c"), new Path("A/B/c").getRelativePath(new Path("a/b"), false));
        assertTrue(new Path("A/c").getRelativePath(new Path("a"), true).isAbove());
    }

    @Test
    public void prefixIsComponentWise() {
        assertTrue(new Path("a/b/c").hasPrefix(new Path("a/b")));
        assertTrue(new Path("a/b").hasPrefix(new Path()));
        // Prefixes compare whole components: "bc" does not start with "b".
        assertFalse(new Path("a/bc").hasPrefix(new Path("a/b")));
        assertEquals(new Path("a"), new Path("a/b/c").getCommonRoot(new Path("a/bc")));
    }

    @Test
    public void ordersDescendantsRightAfterTheirDirectory() {
        // "a/b" must sort before "a-c" even though '-' is below '/' as a character, so this is not
        // a plain string order.
        TreeSet<Path> set = new TreeSet<Path>(Arrays.asList(new Path("a-c"), new Path("a/b"), new Path("a"), new Path("b")));
        assertArrayEquals(new Path[] {new Path("a"), new Path("a/b"), new Path("a-c"), new Path("b")}, set.toArray());
    }

    @Test
    public void abbreviateKeepsFirstAndLastComponents() {
        Path p = new Path("trunk/src/main/java/com/Foo.java");
        assertEquals(p, p.abbreviate(100));
        // "trunk/.../com/Foo.java" is exactly 22 characters: 5 + 1 + 3 + 1 + 3 + 1 + 8.
        assertEquals("trunk/.../com/Foo.java", p.abbreviate(22).getPath());
        Path[] parts = p.abbreviatePathComponents(22);
        assertEquals(3, parts.length);
        assertEquals(new Path("trunk/src/main/java/com"), parts[1]);
    }

    @Test
    public void urlEncodesEachComponent() {
        // Each component is percent-encoded as UTF-8 with the slashes kept: a space becomes %20,
        // not '+', and é becomes %C3%A9.
        assertEquals("a%20b/c%23d/%C3%A9", new Path("a b/c#d/\u00e9").toURL());
    }
}
