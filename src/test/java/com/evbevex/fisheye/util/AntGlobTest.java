package com.evbevex.fisheye.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AntGlobTest {

    @Test
    public void starStaysWithinOneComponent() {
        // A single star never crosses a slash, and the suffix must match to the end of the path.
        AntGlob glob = new AntGlob("src/*.java");
        assertTrue(glob.matches("src/Foo.java"));
        assertFalse(glob.matches("src/a/Foo.java"));
        assertFalse(glob.matches("src/Foo.javax"));
    }

    @Test
    public void questionMarkMatchesOneCharacter() {
        AntGlob glob = new AntGlob("a?c");
        assertTrue(glob.matches("abc"));
        assertFalse(glob.matches("ac"));
        // The question mark needs exactly one character, and that character cannot be a slash.
        assertFalse(glob.matches("a/c"));
    }

    @Test
    public void doubleStarSpansDirectories() {
        AntGlob glob = new AntGlob("**/*.java");
        assertTrue(glob.matches("Foo.java"));
        // A leading ** also matches zero directories, and a leading slash on the path makes no
        // difference.
        assertTrue(glob.matches("/trunk/src/a/Foo.java"));
        assertFalse(glob.matches("trunk/Foo.txt"));

        AntGlob below = new AntGlob("/trunk/build/**");
        assertTrue(below.matches("/trunk/build"));
        assertTrue(below.matches("trunk/build/x/y"));
        // ** only matches at a component boundary, so "build" does not match a prefix of
        // "builder".
        assertFalse(below.matches("/trunk/builder"));

        AntGlob anywhere = new AntGlob("**/CVS/**");
        assertTrue(anywhere.matches("/a/CVS/Entries"));
        assertFalse(anywhere.matches("/a/CVSROOT/x"));
    }

    @Test
    public void caseSensitivity() {
        assertFalse(new AntGlob("*.JAVA").matches("Foo.java"));
        assertTrue(new AntGlob("*.JAVA", false).matches("Foo.java"));
        // The second argument to matches sets case sensitivity for that one call.
        assertTrue(new AntGlob("*FOO*").matches("a.foo.b", false));
    }

    @Test
    public void regexCharactersAreLiteral() {
        // Regex metacharacters in a glob are matched as plain characters.
        AntGlob glob = new AntGlob("a.b+(c)");
        assertTrue(glob.matches("a.b+(c)"));
        assertFalse(glob.matches("axbb(c)"));
    }
}
