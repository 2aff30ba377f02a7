/*
 * Exercises the two git header parsers, one built for paths carrying a/ and b/ prefixes and one
 * built without them, against patch fixtures on disk. Each test picks a parser and opens a fixture
 * into lr through getPatchFile. It then passes the first fixture line plus the same reader to
 * parseFileHeader, and compares the result with an expected FileHeader through a custom matcher.
 * The matcher checks only the from and to revision headers, so the last three FileHeader
 * constructor arguments in each expectation are not verified.
 */
package com.evbevex.crucible.revision.diff.parser.v2.header;

import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Charsets;
import com.google.common.base.Objects;
import com.google.common.io.Files;

import java.io.File;

import org.hamcrest.Description;
import org.hamcrest.MatcherAssert;
import org.hamcrest.TypeSafeMatcher;
import org.junit.Assert;
import org.junit.Test;

public class GitDiffHeadersParserTest
{
    /**
     * Assigned by every test to whichever git parser variant is under check.
     */
    private GitDiffHeadersParser parser;
    /**
     * Line source for the fixture; parseFileHeader gets its first line as an argument and keeps
     * reading the rest of the header from it.
     */
    private ReaderLineReader lr;
    /**
     * All fixture names below resolve against this folder, rooted at the workspace directory given
     * by the test environment.
     */
    private File testPatchDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/parser/header/GitDiffHeadersParserTest");

    @Test
    public void testDeletionParser() throws Exception
    {
        parser = new GitNonPrefixedDiffHeadersParser();

        getPatchFile("gitdiff-deletion-no-prefix.txt");

        // Deletion: the to side must be flagged as the null revision. These expected values are
        // identical to the prefixed deletion test, so both parser variants must produce the same
        // headers.
        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("/dev/null", "0000000", true),
                null,
                false,
                false);

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testDeletionPrefixedParser() throws Exception
    {
        parser = new GitPrefixedDiffHeadersParser();

        getPatchFile("gitdiff-deletion-prefixed.txt");

        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("/dev/null", "0000000", true),
                null,
                false,
                false);

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));

    }

    @Test
    public void testModificationParser() throws Exception
    {
        parser = new GitNonPrefixedDiffHeadersParser();

        getPatchFile("gitdiff-modification-no-prefix.txt");

        // Modification keeps one path on both sides; only the revisions differ.
        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/torename", "db0479c", false),
                new RevisionHeader("a/torename", "a918bc9", false),
                null,
                false,
                false);

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }


    @Test
    public void testModificationPrefixedParser() throws Exception
    {
        parser = new GitPrefixedDiffHeadersParser();

        getPatchFile("gitdiff-modification-prefixed.txt");

        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/torename", "db0479c", false),
                new RevisionHeader("a/torename", "a918bc9", false),
                null,
                false,
                false);

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testABFoldersMoveParser() throws Exception
    {
        parser = new GitPrefixedDiffHeadersParser();

        getPatchFile("gitdiff-ab-folders-move-no-prefix.txt");
        // Paths differ between the sides, and the fifth argument is true here unlike the other
        // expectations, but the matcher never compares that flag.
        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("b/foobar", "7d3feb7", false),
                null,
                false,
                true
        );
        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }


    @Test
    public void testABFoldersMovePrefixedParser() throws Exception
    {
        parser = new GitPrefixedDiffHeadersParser();

        getPatchFile("gitdiff-ab-folders-move-prefixed.txt");
        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/foobar", "b13ccef", false),
                new RevisionHeader("b/foobar", "7d3feb7", false),
                null,
                false,
                true
        );
        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testDiffInDiffParser() throws Exception
    {
        parser = new GitNonPrefixedDiffHeadersParser();
        getPatchFile("gitdiff-in-diff-no-prefix.txt");

        // The added file is named as a patch; the expectation describes the outer file, with the
        // null revision on the from side and an unprefixed to path.
        final FileHeader expected = new FileHeader(
                new RevisionHeader("/dev/null", "0000000", true),
                new RevisionHeader("0001-renamed.patch", "b1de924", false),
                null,
                false,
                false
        );

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testDiffInDiffPrefixedParser() throws Exception
    {
        parser = new GitPrefixedDiffHeadersParser();
        getPatchFile("gitdiff-in-diff-prefixed.txt");

        final FileHeader expected = new FileHeader(
                new RevisionHeader("/dev/null", "0000000", true),
                new RevisionHeader("0001-renamed.patch", "b1de924", false),
                null,
                false,
                false
        );

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }


    @Test
    public void testQuotedDiffParser() throws Exception
    {
        parser = new GitNonPrefixedDiffHeadersParser();
        getPatchFile("gitdiff-quoted-no-prefix.txt");

        // The Java escape doubles the backslash, so the expected path holds one literal backslash
        // character.
        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/backs\\ashed", "c67de9c", false),
                new RevisionHeader("a/backs\\ashed", "17f4a9b", false),
                null,
                false,
                false
        );

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testQuotedDiffPrefixedParser() throws Exception
    {
        parser = new GitPrefixedDiffHeadersParser();
        getPatchFile("gitdiff-quoted-prefixed.txt");

        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/backs\\ashed", "c67de9c", false),
                new RevisionHeader("a/backs\\ashed", "17f4a9b", false),
                null,
                false,
                false
        );

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    @Test
    public void testNoRevisionInfoPrefixedParser() throws Exception
    {
        parser = new GitPrefixedDiffHeadersParser();
        getPatchFile("gitdiff-without-rev-prefixed.txt");

        // With no revision data in the fixture both revision fields are null; Objects.equal in the
        // matcher treats two nulls as equal.
        final FileHeader expected = new FileHeader(
                new RevisionHeader("a/torename", null, false),
                new RevisionHeader("a/torename", null, false),
                null,
                false,
                false
        );

        final FileHeader headers = parser.parseFileHeader(lr.readLine(), lr);
        Assert.assertNotNull(headers);
        MatcherAssert.assertThat(headers, getHeaderMatcher(expected));
    }

    /**
     * Opens the named fixture as UTF-8 and stores it in lr; each test must call this before
     * lr.readLine(), or lr is still null.
     */
    private void getPatchFile(String filename) throws Exception
    {
        File patchFile = new File(testPatchDir, filename);
        lr = new ReaderLineReader(Files.newReader(patchFile, Charsets.UTF_8));
    }

    /**
     * Builds a matcher that compares the path, revision and null-revision flag of each side,
     * rather than relying on FileHeader equality.
     */
    private TypeSafeMatcher<FileHeader> getHeaderMatcher(final FileHeader expected)
    {
        return new TypeSafeMatcher<FileHeader>()
        {
            @Override
            protected boolean matchesSafely(final FileHeader item)
            {
                return compareHeaders(expected.getFromHeader(), item.getFromHeader()) && compareHeaders(expected.getToHeader(), item.getToHeader());
            }

            @Override
            public void describeTo(final Description description)
            {
                // On failure only the expected from and to headers are shown, through their string
                // form.
                description.appendText(expected.getFromHeader() + ", " + expected.getToHeader());
            }

            private boolean compareHeaders(final RevisionHeader expected, final RevisionHeader actual)
            {
                // Objects.equal is null-safe, so a null revision on both sides counts as a match.
                return Objects.equal(expected.getPath(), actual.getPath())
                        && Objects.equal(expected.getRevision(), actual.getRevision())
                        && Objects.equal(expected.isNullRev(), actual.isNullRev());
            }
        };

    }

}
