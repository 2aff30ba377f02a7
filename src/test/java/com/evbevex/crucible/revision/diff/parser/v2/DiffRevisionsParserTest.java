/*
 * Tests that DiffRevisionsParser.list turns patch fixture files into the expected per-file
 * DiffRevisionInfo entries, in order. The fixtures cover several patch header styles, empty-file
 * creation and deletion, copies, moves, mode changes and two inputs that must be rejected. Each
 * test names a fixture under PATCH_DIR, builds the expected entries with
 * V2DiffRevisionInfo.Builder and parses the file through getDiffRevisionsFromPatch.
 * getFilesMatchers wraps each expected entry in a DiffRevisionInfoMatcher, and Hamcrest's contains
 * compares the result against them position by position. The static LENIENT_PATCHES flag is shared
 * state: one test turns it on, and tearDown turns it off after every test.
 */
package com.evbevex.crucible.revision.diff.parser.v2;

import com.evbevex.crucible.revision.diff.HashMatchType;
import com.evbevex.crucible.revision.diff.PatchException;
import com.evbevex.crucible.revision.diff.parser.DiffRevisionInfo;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Charsets;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.junit.After;
import org.junit.Test;

import static com.evbevex.fisheye.AppConfig.Hacks.LENIENT_PATCHES;
import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

/**
 * Every expected entry sets index to its position in the expected list. Because the matcher
 * compares index and contains also checks order, the parser must number its entries from zero in
 * the order they appear in the patch.
 */
public class DiffRevisionsParserTest {
    /**
     * Every fixture name below is resolved against this directory, so relocating the fixtures
     * needs only this path changed.
     */
    private static final File PATCH_DIR = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/parser/DiffRevisionsParserTest");

    /**
     * Lists.transform returns a lazy view, so a matcher is built each time an element is read;
     * this is harmless because DiffRevisionInfoMatcher holds only the expected value. The view
     * keeps the order of testFiles and has one matcher per expected entry, which is what contains
     * needs.
     */
    private List<Matcher<? super DiffRevisionInfo>> getFilesMatchers(List<DiffRevisionInfo> testFiles) {
        return Lists.transform(testFiles, DiffRevisionInfoMatcher::new);
    }

    /**
     * All parsing in the tests goes through this helper, so every test uses the same charset and
     * the same existence check.
     */
    private List<DiffRevisionInfo> getDiffRevisionsFromPatch(File file) throws IOException, PatchException {
        // A missing or misnamed fixture fails here with this message, before the parser is called.
        assertTrue("Test file doesn't exist", file.exists());
        return DiffRevisionsParser.list(file, Charsets.UTF_8);
    }

    /**
     * LENIENT_PATCHES is a static flag, so a value set in one test would carry into any test that
     * runs later, and JUnit does not fix the order of tests. testLenientHeaders parses
     * sectionless-patch.txt into one entry with the flag on, while testUnrecognizedDiff expects
     * the same file to throw with the flag off. Resetting the flag here keeps those two results
     * independent.
     */
    @After
    public void tearDown() {
        LENIENT_PATCHES = false;
    }

    /**
     * Expected paths keep their a/ and b/ prefixes here, so torename shows up as a deletion under
     * a/ and an addition under b/ rather than as one entry. Both additions have a null
     * fromRevisionName and zero fromLines.
     */
    @Test
    public void testProcessGitFormatPatch() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-format-patch.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("a/torename")).fromRevisionName("d845796").fromLines(1).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.DELETION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("b/tocopy")).fromRevisionName(null).fromLines(0).toLines(1)
                        .index(1).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("b/torename")).fromRevisionName(null).fromLines(0).toLines(1)
                        .index(2).operationType(DiffRevisionInfo.OperationType.ADDITION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        // contains fails if the parser returns more or fewer entries than expected, or returns
        // them in another order.
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Unlike the format-patch case, the expected paths here carry no a/ or b/ prefix. The
     * modification counts 22 lines before and 21 after. The deletion has a revision name and zero
     * toLines, and the addition has no revision name.
     */
    @Test
    public void testProcessGitPrefixedList() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-prefixed.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("dir/file")).fromRevisionName("8ea8d73").fromLines(22).toLines(21)
                        .index(0).operationType(DiffRevisionInfo.OperationType.MODIFICATION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("dir/file2")).fromRevisionName(null).fromLines(0).toLines(2)
                        .index(1).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("masterFile")).fromRevisionName("59d0017").fromLines(3).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.DELETION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * The expected list is identical to testProcessGitPrefixedList. This pins that a patch written
     * without prefixes yields the same paths, revision names and counts as one written with them.
     */
    @Test
    public void testProcessGitList() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-no-prefix.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("dir/file")).fromRevisionName("8ea8d73").fromLines(22).toLines(21)
                        .index(0).operationType(DiffRevisionInfo.OperationType.MODIFICATION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("dir/file2")).fromRevisionName(null).fromLines(0).toLines(2)
                        .index(1).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("masterFile")).fromRevisionName("59d0017").fromLines(3).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.DELETION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * For these headers, the expected fromRevisionName is the whole timestamp text that follows
     * the file name, taken as it stands. The added file still gets a null name.
     */
    @Test
    public void testProcessP4List() throws Exception {
        File patch = new File(PATCH_DIR, "gp4diff.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("file3.txt")).fromRevisionName(null).fromLines(0).toLines(1)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("file1.txt")).fromRevisionName("2007-08-03 14:39:28.000000000 +1000").fromLines(1).toLines(2)
                        .index(1).operationType(DiffRevisionInfo.OperationType.MODIFICATION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("file2.txt")).fromRevisionName("2007-08-03 14:39:28.000000000 +1000").fromLines(1).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.DELETION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Paths keep their leading // and the revision names are plain numbers. The first entry is a
     * MODIFICATION with zero lines on both sides. fromRevisionType is set to COMMIT on both
     * entries, but DiffRevisionInfoMatcher does not compare it.
     */
    @Test
    public void testProcessP4ListDCU() throws Exception {
        File patch = new File(PATCH_DIR, "p4diff-dcu.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("//mainline/rel1/TemplateRenderer.java")).fromRevisionName("3").fromRevisionType(HashMatchType.COMMIT).fromLines(0).toLines(0)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(0).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("//depot/test/com/perforce/api/diffTest.txt")).fromRevisionName("1").fromRevisionType(HashMatchType.COMMIT).fromLines(3).toLines(9)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(1).build());


        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * The third entry goes from 12 lines to 0 yet is expected as a MODIFICATION, not a DELETION.
     * This shows that a zero toLines alone does not make a deletion. Only the added file, which
     * has no from revision, is an ADDITION.
     */
    @Test
    public void testProcessSvnList() throws Exception {
        File patch = new File(PATCH_DIR, "svndiff.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("src/java/com/evbevex/fisheye/diff/LinePair.java")).fromRevisionName(null).fromLines(0).toLines(7)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("src/java/com/evbevex/fisheye/diff/EDiff.java")).fromRevisionName("11741").fromLines(12).toLines(17)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(1).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("src/crucible/com/evbevex/crucible/filters/SourceException.java")).fromRevisionName("11741").fromLines(12).toLines(0)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(2).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Four sections are all expected as additions with null revision names. Two of them, asd and
     * 6758, have no lines on either side, so a section without line content must still produce its
     * own entry at its own index.
     */
    @Test
    public void testProcessSvnPropertyChangesList() throws Exception {
        File patch = new File(PATCH_DIR, "svndiff-property-changes.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("123")).fromRevisionName(null).fromLines(0).toLines(8)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("asd")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("6758")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("098")).fromRevisionName(null).fromLines(0).toLines(5)
                        .index(3).operationType(DiffRevisionInfo.OperationType.ADDITION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Passing requires the whole parse to throw PatchException. Returning an empty or partial list
     * would fail this test.
     */
    @Test(expected = PatchException.class)
    public void testProcessSvnNoPropertyChangesException() throws Exception {
        File patch = new File(PATCH_DIR, "svndiff-no-prop-changes-exception.txt");
        getDiffRevisionsFromPatch(patch);
    }

    /**
     * The deletion's fromRevisionName keeps the timestamp text, a tab and the revision number
     * together as one string. The modifications carry only a revision number such as 1.2 or 1.5,
     * so the name comes from differently shaped header lines.
     */
    @Test
    public void testProcessCvsList() throws Exception {
        File patch = new File(PATCH_DIR, "cvsdiff2.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("src/b.txt")).fromRevisionName("1.2").fromLines(1).toLines(2)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(0).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("test/added.txt")).fromRevisionName("26 Jul 2007 05:22:53 -0000\t1.2").fromLines(2).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.DELETION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("test/b.txt")).fromRevisionName("1.5").fromLines(2).toLines(5)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(2).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("test/newfile.txt")).fromRevisionName(null).fromLines(0).toLines(1)
                        .index(3).operationType(DiffRevisionInfo.OperationType.ADDITION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * The only entry is a MODIFICATION whose fromRevisionName is null even though it has 11
     * from-lines. A missing revision name therefore does not make the parser treat the file as
     * added.
     */
    @Test
    public void testCRUC284() throws Exception {
        File patch = new File(PATCH_DIR, "CRUC-284.patch");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("plugins/StandardGadgets/src/atlassian-plugin.xml")).fromRevisionName(null).fromLines(11).toLines(16)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(0).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * One patch holds six sections with different header styles. The same path appears at index 0
     * with a revision name and at index 1 with a null one, so entries with equal paths are kept
     * separate and are not merged.
     */
    @Test
    public void testAllScmHeaders() throws Exception {
        File patch = new File(PATCH_DIR, "allScms.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("src/content/static/2static/script/cru/review/comment/comment-nav.js"))
                        .fromRevisionName("c746c3cc0052").fromLines(7).toLines(7)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(0).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("src/content/static/2static/script/cru/review/comment/comment-nav.js"))
                        .fromRevisionName(null).fromLines(7).toLines(7)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(1).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("modification/mod_file.txt"))
                        .fromRevisionName("b1d99e5").fromLines(2).toLines(3)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(2).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("//depot/test/test.txt"))
                        .fromRevisionName("2").fromLines(2).toLines(3)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(3).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("b.txt"))
                        .fromRevisionName("1.3").fromLines(2).toLines(3)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(4).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("src/java/com/evbevex/fisheye/web/BaseAction.java"))
                        .fromRevisionName("107859").fromLines(7).toLines(7)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(5).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * With the flag on, the file that testUnrecognizedDiff expects to fail parses into a single
     * added file with 8 lines. tearDown turns the flag back off.
     */
    @Test
    public void testLenientHeaders() throws Exception {
        File patch = new File(PATCH_DIR, "sectionless-patch.txt");
        LENIENT_PATCHES = true;

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("123")).fromRevisionName(null).fromLines(0).toLines(8)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Only the first entry and only its fromRevisionType are checked here. DiffRevisionInfoMatcher
     * ignores that property, so this test, with its partner below, is where the hash match type is
     * checked.
     */
    @Test
    public void testCommitHashFromIdeaPatch() throws Exception {
        File patch = new File(PATCH_DIR, "jqcdiff-idea.txt");
        List<DiffRevisionInfo> dris = getDiffRevisionsFromPatch(patch);
        DiffRevisionInfo info = dris.get(0);
        assertEquals("Expected hash match type COMMIT, got " + info.getFromRevisionType(),
                HashMatchType.COMMIT, info.getFromRevisionType());
    }

    /**
     * This test has the same shape as the previous one, but a different fixture must yield CONTENT
     * instead of COMMIT for the first entry.
     */
    @Test
    public void testContentHashFromGitPatch() throws Exception {
        File patch = new File(PATCH_DIR, "jqcdiff-git.txt");
        List<DiffRevisionInfo> dris = getDiffRevisionsFromPatch(patch);
        DiffRevisionInfo info = dris.get(0);
        assertEquals("Expected hash match type CONTENT, got " + info.getFromRevisionType(),
                HashMatchType.CONTENT, info.getFromRevisionType());
    }

    /**
     * A line of three dashes inside a section must not start a new file section, so exactly two
     * entries come out. The second entry's fromRevisionName is the literal text (no revision)
     * taken as it stands, and it is still a DELETION with 2 from-lines.
     */
    @Test
    public void test3DashesInSection() throws Exception {
        File patch = new File(PATCH_DIR, "svndiff-3dashes-in-section.txt");

        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("main/098")).fromRevisionName("19").fromLines(6).toLines(0)
                        .operationType(DiffRevisionInfo.OperationType.MODIFICATION).index(0).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("foobar")).fromRevisionName("(no revision)").fromLines(2).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.DELETION).build());

        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Creating an empty file has no hunks, so the single entry is an ADDITION with zero lines on
     * both sides and no revision name.
     */
    @Test
    public void testGitDiffCreateEmptyFile() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-create-empty-file.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty2.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Three hunkless additions in a row must each give their own entry with indexes 0, 1 and 2.
     * This shows that an empty section does not swallow the header of the section after it.
     */
    @Test
    public void testGitDiffCreateMultipleEmptyFiles() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-create-multiple-empty-files.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty2.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty3.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty4.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.ADDITION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Same expectation as testGitDiffCreateEmptyFile with a fixture that has no hashes. For an
     * added empty file, the result does not depend on hashes being present.
     */
    @Test
    public void testGitDiffCreateEmptyFileNoHashes() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-create-empty-file-no-hashes.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty2.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testGitDiffCreateMultipleEmptyFilesNoHashes() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-create-multiple-empty-files-no-hashes.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty2.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty3.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.ADDITION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty4.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.ADDITION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * The deletion takes its fromRevisionName e69de29 from the patch header, even though it has no
     * content lines.
     */
    @Test
    public void testGitDiffDeleteEmptyFile() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-delete-empty-file.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty.txt")).fromRevisionName("e69de29").fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.DELETION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Each of the three deleted empty files carries the same revision name e69de29, and each gets
     * its own index.
     */
    @Test
    public void testGitDiffDeleteMultipleEmptyFiles() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-delete-multiple-empty-files.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty.txt")).fromRevisionName("e69de29").fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.DELETION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty2.txt")).fromRevisionName("e69de29").fromLines(0).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.DELETION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty3.txt")).fromRevisionName("e69de29").fromLines(0).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.DELETION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Without hashes, the deleted empty file gets a null fromRevisionName but is still a DELETION.
     * For deletions, the revision name therefore comes from the hash when one is present.
     */
    @Test
    public void testGitDiffDeleteEmptyFileNoHashes() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-delete-empty-file-no-hashes.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.DELETION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * Same as the previous test for three files: each entry gets a null name and the next index.
     */
    @Test
    public void testGitDiffDeleteMultipleEmptyFilesNoHashes() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-delete-multiple-empty-files-no-hashes.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.DELETION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty2.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.DELETION).build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("empty3.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(2).operationType(DiffRevisionInfo.OperationType.DELETION).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * The copy is expected with fromPath foo.txt and the target bar.txt as its path. The matcher
     * compares only path, so the source path is not checked.
     */
    @Test
    public void testGitDiffCopyFile() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-copy-file.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("bar.txt")).fromPath(new Path("foo.txt")).fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.COPY).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * A copy that also edits content keeps the COPY type, reports 6 lines before and 7 after, and
     * takes its fromRevisionName from the patch.
     */
    @Test
    public void testGitDiffCopyFileWithModification() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-copy-file-with-modification.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("PasswordResetMailTest-copy.java"))
                        .fromPath(new Path("PasswordResetMailTest.java"))
                        .fromRevisionName("96764ab")
                        .fromLines(6).toLines(7)
                        .index(0)
                        .operationType(DiffRevisionInfo.OperationType.COPY)
                        .build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * A pure rename is expected as a single MOVE entry for the new path with zero lines and no
     * revision name, not as a deletion plus an addition.
     */
    @Test
    public void testGitDiffMoveFile() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-move-file.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("bar.txt"))
                        .fromPath(null)
                        .fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0)
                        .operationType(DiffRevisionInfo.OperationType.MOVE).build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * A rename with edits stays one MOVE entry with counts 6 and 7 and a revision name. This is
     * unlike the format-patch fixture, which yields separate deletion and addition entries.
     */
    @Test
    public void testGitDiffMoveFileWithModification() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-move-file-with-modification.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("PasswordResetMailTest-moved.java"))
                        .fromPath(new Path("PasswordResetMailTest.java"))
                        .fromRevisionName("96764ab")
                        .fromLines(6).toLines(7)
                        .index(0)
                        .operationType(DiffRevisionInfo.OperationType.MOVE)
                        .build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * A mode-only change yields one MODIFICATION per file with zero lines on both sides and a null
     * revision name. Two such sections give indexes 0 and 1.
     */
    @Test
    public void testGitDiffChangeMode() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-change-mode.txt");
        List<DiffRevisionInfo> testFiles = ImmutableList.of(
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("foo.txt"))
                        .fromPath(null)
                        .fromRevisionName(null).fromLines(0).toLines(0)
                        .index(0).operationType(DiffRevisionInfo.OperationType.MODIFICATION)
                        .build(),
                new V2DiffRevisionInfo.Builder()
                        .path(new Path("bar.txt"))
                        .fromPath(null)
                        .fromRevisionName(null).fromLines(0).toLines(0)
                        .index(1).operationType(DiffRevisionInfo.OperationType.MODIFICATION)
                        .build());
        List<DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    /**
     * LENIENT_PATCHES is false here because tearDown resets it after every test. Without the flag,
     * this fixture must be rejected as a whole.
     */
    @Test(expected = PatchException.class)
    public void testUnrecognizedDiff() throws Exception {
        File patch = new File(PATCH_DIR, "sectionless-patch.txt");

        getDiffRevisionsFromPatch(patch);
    }

    /**
     * Compares a parsed entry with one expected entry by value. It is used instead of equals, so
     * only the properties checked in matchesSafely decide a match.
     */
    private static class DiffRevisionInfoMatcher extends TypeSafeMatcher<DiffRevisionInfo> {
        /**
         * The expected entry. It is only read, both for the comparison and for the failure
         * description.
         */
        private final DiffRevisionInfo input;

        DiffRevisionInfoMatcher(DiffRevisionInfo input) {
            this.input = input;
        }

        /**
         * Only path, fromRevisionName, fromLines, toLines, index and operationType take part;
         * fromPath and fromRevisionType do not affect the result. TypeSafeMatcher fails a null or
         * wrongly typed item before calling this method. Objects.equal is null-safe, so an
         * expected null revision name matches only a null actual name.
         */
        @Override
        protected boolean matchesSafely(DiffRevisionInfo item) {
            return Objects.equal(input.getPath(), item.getPath()) &&
                    Objects.equal(input.getFromRevisionName(), item.getFromRevisionName()) &&
                    Objects.equal(input.getFromLines(), item.getFromLines()) &&
                    Objects.equal(input.getToLines(), item.getToLines()) &&
                    Objects.equal(input.getIndex(), item.getIndex()) &&
                    Objects.equal(input.getOperationType(), item.getOperationType());
        }

        /**
         * On a mismatch, Hamcrest prints this text as the expected value, so the failure shows the
         * whole expected entry through its toString.
         */
        @Override
        public void describeTo(Description description) {
            description.appendText(input.toString());
        }

    }
}
