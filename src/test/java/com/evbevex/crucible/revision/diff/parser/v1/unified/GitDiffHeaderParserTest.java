/*
 * Checks that GitDiffHeaderParser turns the start of a git-style diff into a pair of
 * RevisionHeader values, the first for the old side and the second for the new. Each test builds a
 * parser with its boolean flag, opens a fixture from the unified test directory through
 * getPatchFile, and passes the first line read plus the same reader to parseHeaders. The result is
 * compared with an expected pair using a matcher that checks only path, revision and the
 * null-revision flag. Each fixture comes in two variants, and the file without revision
 * information must yield null.
 */
package com.evbevex.crucible.revision.diff.parser.v1.unified;

import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.Pair;
import com.google.common.base.Charsets;
import com.google.common.base.Objects;
import com.google.common.io.Files;

import java.io.File;

import org.hamcrest.Description;
import org.hamcrest.MatcherAssert;
import org.hamcrest.TypeSafeMatcher;
import org.junit.Assert;
import org.junit.Test;

public class GitDiffHeaderParserTest
{
    /**
     * Set anew by each test; JUnit 4 makes a fresh instance per test method, so nothing carries
     * over between tests.
     */
    GitDiffHeaderParser parser;
    /**
     * Opened by getPatchFile, which must run before parseHeaders is called.
     */
    ReaderLineReader lr;
    File patchFile;
    /**
     * Fixtures resolve against the workspace directory given by the test environment, not the
     * current working directory.
     */
    private File testPatchDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/v1/unified");

    @Test
    public void testDeletionParser() throws Exception
    {
        // The constructor flag is the only parser setting these tests vary; each fixture is parsed
        // once with false and once with true.
        parser = new GitDiffHeaderParser(false);
        getPatchFile("gitdiff-deletion-no-prefix.txt");
        // A deleted file keeps its path and short hash on the first side, while the second side is
        // /dev/null with an all-zero hash and the null-revision flag set.
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("/dev/null", "0000000", true));
        // The first line is consumed here and handed over separately, so the parser gets the
        // reader already positioned on the second line.
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        // Checked before the matcher, which dereferences the pair's members.
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testDeletionPrefixedParser() throws Exception
    {
        parser = new GitDiffHeaderParser(true);
        getPatchFile("gitdiff-deletion-prefixed.txt");
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("/dev/null", "0000000", true));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testModificationParser() throws Exception
    {
        parser = new GitDiffHeaderParser(false);
        getPatchFile("gitdiff-modification-no-prefix.txt");
        // A plain modification keeps the same path on both sides, and only the hash differs.
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/torename", "db0479c", false),
                new RevisionHeader("a/torename", "a918bc9", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testModificationPrefixedParser() throws Exception
    {
        parser = new GitDiffHeaderParser(true);
        getPatchFile("gitdiff-modification-prefixed.txt");
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/torename", "db0479c", false),
                new RevisionHeader("a/torename", "a918bc9", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testABFoldersMoveParser() throws Exception
    {
        parser = new GitDiffHeaderParser(true);
        getPatchFile("gitdiff-ab-folders-move-no-prefix.txt");
        // For a move between a/ and b/ folders, the expected paths keep those leading folder
        // names.
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("b/foobar", "7d3feb7", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testABFoldersMovePrefixedParser() throws Exception
    {
        parser = new GitDiffHeaderParser(true);
        getPatchFile("gitdiff-ab-folders-move-prefixed.txt");
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("b/foobar", "7d3feb7", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testDiffInDiffParser() throws Exception
    {
        parser = new GitDiffHeaderParser(false);
        getPatchFile("gitdiff-in-diff-no-prefix.txt");
        // The inverse of a deletion: /dev/null with the null flag is expected on the first side,
        // and the new file on the second.
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("/dev/null", "0000000", true),
                new RevisionHeader("0001-renamed.patch", "b1de924", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testDiffInDiffPrefixedParser() throws Exception
    {
        parser = new GitDiffHeaderParser(true);
        getPatchFile("gitdiff-in-diff-prefixed.txt");
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("/dev/null", "0000000", true),
                new RevisionHeader("0001-renamed.patch", "b1de924", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testQuotedDiffParser() throws Exception
    {
        parser = new GitDiffHeaderParser(false);
        getPatchFile("gitdiff-quoted-no-prefix.txt");
        // The Java literal "\\" is a single backslash, so the expected path is a/backs\ashed, with
        // the backslash kept in the path.
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/backs\\ashed", "c67de9c", false),
                new RevisionHeader("a/backs\\ashed", "17f4a9b", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testQuotedDiffPrefixedParser() throws Exception
    {
        parser = new GitDiffHeaderParser(true);
        getPatchFile("gitdiff-quoted-prefixed.txt");
        Pair<RevisionHeader, RevisionHeader> expected = Pair.newInstance(
                new RevisionHeader("a/backs\\ashed", "c67de9c", false),
                new RevisionHeader("a/backs\\ashed", "17f4a9b", false));
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testNoRevisionInfoPrefixedParser() throws Exception
    {
        parser = new GitDiffHeaderParser(true);
        getPatchFile("gitdiff-without-rev-prefixed.txt");
        Pair<RevisionHeader, RevisionHeader> headers = parser.parseHeaders(lr.readLine(), lr);

        // Without revision information the parser is expected to return null rather than a pair
        // with empty fields.
        Assert.assertNull("Headers should be null", headers);
    }

    private void getPatchFile(String filename) throws Exception
    {
        patchFile = new File(testPatchDir, filename);
        // Reads as UTF-8 through Guava and wraps the reader in the line reader that parseHeaders
        // consumes.
        lr = new ReaderLineReader(Files.newReader(patchFile, Charsets.UTF_8));
    }

    /**
     * Builds a matcher that compares headers field by field, so the test does not depend on how
     * RevisionHeader defines equals.
     */
    protected TypeSafeMatcher<Pair<RevisionHeader, RevisionHeader>> getHeaderMatcher(final Pair<RevisionHeader, RevisionHeader> expected)
    {
        return new TypeSafeMatcher<Pair<RevisionHeader, RevisionHeader>>() {

            @Override
            protected boolean matchesSafely(final Pair<RevisionHeader, RevisionHeader> item)
            {
                // Both sides must match in order, so a pair with its first and second headers
                // swapped fails.
                return compareHeaders(expected.getFirst(), item.getFirst()) && compareHeaders(expected.getSecond(), item.getSecond());
            }

            @Override
            public void describeTo(final Description description)
            {
                // The failure message shows only the expected pair, using each header's own string
                // form.
                description.appendText(expected.getFirst() + ", " + expected.getSecond());
            }

            private boolean compareHeaders(RevisionHeader expected, RevisionHeader actual)
            {
                // Guava's Objects.equal treats two nulls as equal, so a missing path or revision
                // on both sides still counts as a match.
                return Objects.equal(expected.getPath(), actual.getPath()) && Objects.equal(expected.getRevision(), actual.getRevision())
                        && Objects.equal(expected.isNullRev(), actual.isNullRev());
            }
        };
    }
}
