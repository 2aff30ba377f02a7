/*
 * Tests that DiffDirectory.list splits a unified-diff patch file into one V1DiffRevisionInfo per
 * changed file. It checks each entry's path, from-revision name, from-line and to-line counts,
 * position index and deleted flag. Each test builds the expected entries with createDRI, reads a
 * fixture from PATCH_DIR through getDiffRevisionsFromPatch, and compares with Hamcrest contains,
 * which requires the same count in the same order. Two tests check the hash match type of the
 * first entry instead, and two expect PatchException. AppConfig.Hacks.LENIENT_PATCHES is static,
 * so tearDown resets it after every test to keep one test's setting from reaching the next.
 */
package com.evbevex.crucible.revision.diff.parser.v1.unified;

import com.evbevex.crucible.revision.diff.HashMatchType;
import com.evbevex.crucible.revision.diff.PatchException;
import com.evbevex.crucible.revision.diff.parser.v1.V1DiffRevisionInfo;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.junit.After;
import org.junit.Test;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

public class DiffDirectoryListenerTest {

    /**
     * Every fixture name used below resolves inside this directory under the test workspace.
     */
    private static final File PATCH_DIR = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/v1/unified");

    /**
     * Wraps each expected entry in a field-wise matcher so contains can compare element by
     * element. Lists.transform returns a lazy view, so the matchers are built only when contains
     * iterates the list.
     */
    private List<Matcher<? super V1DiffRevisionInfo>> getFilesMatchers(List<V1DiffRevisionInfo> testFiles) {
        return Lists.transform(testFiles, new Function<V1DiffRevisionInfo, Matcher<? super V1DiffRevisionInfo>>(){

            @Override
            public Matcher<V1DiffRevisionInfo> apply(@Nullable V1DiffRevisionInfo input) {
                return new V1DiffRevisionInfoMatcher(input);
            }
        });
    }

    /**
     * Matches on six properties rather than on object equality. fromPath is printed in the
     * description but is not part of the match, and neither is the hash match type.
     */
    private static class V1DiffRevisionInfoMatcher extends TypeSafeMatcher<V1DiffRevisionInfo>  {

        private final V1DiffRevisionInfo input;

        public V1DiffRevisionInfoMatcher(V1DiffRevisionInfo input) {
            this.input = input;
        }

        @Override
        protected boolean matchesSafely(V1DiffRevisionInfo item) {
            // Objects.equal treats two nulls as equal, so an expected null fromRevisionName, used
            // here for added files, matches only a null actual value.
            return Objects.equal(input.getPath(), item.getPath())
                   && Objects.equal(input.getFromRevisionName(), item.getFromRevisionName())
                   && Objects.equal(input.getFromLines(), item.getFromLines())
                   && Objects.equal(input.getToLines(), item.getToLines())
                   && Objects.equal(input.getIndex(), item.getIndex())
                   && Objects.equal(input.isDeleted(), item.isDeleted());
        }

        @Override
        public void describeTo(Description description) {
            // This text appears in the assertion failure message as the expected element.
            description.appendText("index: " + input.getIndex()
                    + "; path: " + input.getPath()
                    + "; fromPath: " + input.getFromPath()
                    + "; fromRevisionName: " + input.getFromRevisionName()
                    + "; fromLines " + input.getFromLines()
                    + "; toLines: " + input.getToLines()
                    + "; index: " + input.getIndex()
                    + "; deleted: " + input.isDeleted());
        }
    }

    /**
     * The existence check makes a missing fixture fail with this message before the parser runs.
     * The file is decoded as UTF-8, and each listed entry is cast, so an entry of another subtype
     * would throw ClassCastException.
     */
    private List<V1DiffRevisionInfo> getDiffRevisionsFromPatch(File file) throws IOException, PatchException {
        assertTrue("Test file doesn't exist", file.exists());
        return DiffDirectory.list(file, Charsets.UTF_8)
                .stream()
                .map(diffRevisionInfo -> ((V1DiffRevisionInfo) diffRevisionInfo))
                .collect(Collectors.toList());
    }

    @After
    public void tearDown() {
        // Restores the flag that testLenientHeaders sets, so testUnrecognizedDiff sees it false
        // whatever order the tests run in.
        AppConfig.Hacks.LENIENT_PATCHES = false;
    }

    @Test
    public void testProcessGitFormatPatch() throws Exception {
        // Expects three entries: the renamed-away file reported as a deletion with 1 from-line and
        // 0 to-lines, then the copy and rename targets reported as new files.
        File patch = new File(PATCH_DIR, "gitdiff-format-patch.txt");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();
        // Arguments are path, fromRev, fromLines, toLines and index. Deletion is not set by
        // createDRI, so it is set separately here.
        V1DiffRevisionInfo dri = createDRI("a/torename", "d845796", 1, 0, 0);
        dri.setDeleted(true);
        testFiles.add(dri);

        // Copy and rename targets carry a null from-revision and keep the b/ prefix in their
        // expected paths.
        testFiles.add(createDRI("b/tocopy", null, 0, 1, 1));
        testFiles.add(createDRI("b/torename", null, 0, 1, 2));

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testProcessGitPrefixedList() throws Exception {
        // The expected paths carry no a/ or b/ prefix, and they are the same as in
        // testProcessGitList. Prefixed and unprefixed git output must therefore yield identical
        // entries.
        File patch = new File(PATCH_DIR, "gitdiff-prefixed.txt");

        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();
        testFiles.add(createDRI("dir/file", "8ea8d73", 22, 21, 0));
        testFiles.add(createDRI("dir/file2", null, 0, 2, 1));
        V1DiffRevisionInfo dri = createDRI("masterFile", "59d0017", 3, 0, 2);
        dri.setDeleted(true);
        testFiles.add(dri);
        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testProcessGitList() throws Exception {
        File patch = new File(PATCH_DIR, "gitdiff-no-prefix.txt");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();

        testFiles.add(createDRI("dir/file", "8ea8d73", 22, 21, 0));
        testFiles.add(createDRI("dir/file2", null, 0, 2, 1));

        V1DiffRevisionInfo dri = createDRI("masterFile", "59d0017", 3, 0, 2);
        dri.setDeleted(true);
        testFiles.add(dri);

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testProcessP4List() throws Exception {
        File patch = new File(PATCH_DIR, "gp4diff.txt");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();

        testFiles.add(createDRI("file3.txt", null, 0, 1, 0));
        // Here the whole timestamp text after the path is expected as the from-revision name. The
        // added file comes first with a null revision and index 0.
        testFiles.add(createDRI("file1.txt", "2007-08-03 14:39:28.000000000 +1000", 1, 2, 1));
        V1DiffRevisionInfo dri = createDRI("file2.txt", "2007-08-03 14:39:28.000000000 +1000", 1, 0, 2);
        dri.setDeleted(true);
        testFiles.add(dri);

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testProcessP4ListDCU() throws Exception {
        File patch = new File(PATCH_DIR, "p4diff-dcu.txt");

        // Depot paths keep their leading //. The first entry has 0 from-lines and 0 to-lines but
        // must still be listed, with revision "3".
        List<V1DiffRevisionInfo> testFiles = ImmutableList.of(
                createDRI("//mainline/rel1/TemplateRenderer.java", "3", 0, 0, 0),
                createDRI("//depot/test/com/perforce/api/diffTest.txt", "1", 3, 9, 1));

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testProcessSvnList() throws Exception {
        File patch = new File(PATCH_DIR, "svndiff.txt");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();

        testFiles.add(createDRI("src/java/com/evbevex/fisheye/diff/LinePair.java", null, 0, 7, 0));
        testFiles.add(createDRI("src/java/com/evbevex/fisheye/diff/EDiff.java", "11741", 12, 17, 1));
        // This file goes from 12 lines to 0 but is not marked deleted, so the matcher requires
        // isDeleted to be false for it.
        testFiles.add(createDRI("src/crucible/com/evbevex/crucible/filters/SourceException.java", "11741", 12, 0, 2));

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testProcessSvnPropertyChangesList() throws Exception {
        File patch = new File(PATCH_DIR, "svndiff-property-changes.txt");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();

        // Entries at index 1 and 2 have 0 and 0 line counts, so files with only property changes
        // still each produce an entry.
        testFiles.add(createDRI("123", null, 0, 8, 0));
        testFiles.add(createDRI("asd", null, 0, 0, 1));
        testFiles.add(createDRI("6758", null, 0, 0, 2));
        testFiles.add(createDRI("098", null, 0, 5, 3));

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test(expected = PatchException.class)
    public void testProcessSvnNoPropertyChangesException() throws Exception {
        File patch = new File(PATCH_DIR, "svndiff-no-prop-changes-exception.txt");

        // No assertion follows, so the test passes only if listing throws PatchException. The
        // helper's existence check runs first.
        getDiffRevisionsFromPatch(patch);
    }


    @Test
    public void testProcessCvsList() throws Exception {
        File patch = new File(PATCH_DIR, "cvsdiff2.txt");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();

        testFiles.add(createDRI("src/b.txt", "1.2", 1, 2, 0));

        // The expected revision name keeps the date, the tab and the revision number as one
        // string.
        V1DiffRevisionInfo dri = createDRI("test/added.txt", "26 Jul 2007 05:22:53 -0000\t1.2", 2, 0, 1);
        dri.setDeleted(true);
        testFiles.add(dri);

        testFiles.add(createDRI("test/b.txt", "1.5", 2, 5, 2));
        testFiles.add(createDRI("test/newfile.txt", null, 0, 1, 3));

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }


    @Test
    public void testCRUC284() throws Exception {
        File patch = new File(PATCH_DIR, "CRUC-284.patch");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();

         // The whole patch is expected to yield this single entry, with a null from-revision, 11
         // from-lines and 16 to-lines.
         V1DiffRevisionInfo dri = createDRI("plugins/StandardGadgets/src/atlassian-plugin.xml", null, 11, 16, 0);
        testFiles.add(dri);

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testAllScmHeaders() throws Exception {
        File patch = new File(PATCH_DIR, "allScms.txt");
        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();

        // Each SCM's header style in the one fixture yields its own entry. The same path appears
        // at index 0 and 1 with different revision names, and "(no revision)" is kept as literal
        // text.
        testFiles.add(createDRI("src/content/static/2static/script/cru/review/comment/comment-nav.js", "c746c3cc0052", 7, 7, 0));
        testFiles.add(createDRI("src/content/static/2static/script/cru/review/comment/comment-nav.js", "(no revision)", 7, 7, 1));
        testFiles.add(createDRI("modification/mod_file.txt", "b1d99e5", 2, 3, 2));
        testFiles.add(createDRI("//depot/test/test.txt", "2", 2, 3, 3));
        testFiles.add(createDRI("b.txt", "1.3", 2, 3, 4));
        testFiles.add(createDRI("src/java/com/evbevex/fisheye/web/BaseAction.java", "107859", 7, 7, 5));

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testLenientHeaders() throws Exception {
        File patch = new File(PATCH_DIR, "sectionless-patch.txt");
        // The same sectionless fixture throws in testUnrecognizedDiff. With this flag on, it
        // instead yields the single entry below.
        AppConfig.Hacks.LENIENT_PATCHES = true;

        List<V1DiffRevisionInfo> testFiles = ImmutableList.of(createDRI("123", null, 0, 8, 0));

        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));
    }

    @Test
    public void testCommitHashFromIdeaPatch() throws Exception {
        File patch = new File(PATCH_DIR, "jqcdiff-idea.txt");

        List<V1DiffRevisionInfo> dris = getDiffRevisionsFromPatch(patch);

        V1DiffRevisionInfo info = dris.get(0);
        // Only the first entry is checked, so get(0) throws if the patch yields no entries.
        assertEquals("Expected hash match type COMMIT, got "+info.getFromRevisionType(), HashMatchType.COMMIT,
                info.getFromRevisionType());
    }

    @Test
    public void testContentHashFromGitPatch() throws Exception {
        File patch = new File(PATCH_DIR, "jqcdiff-git.txt");

        List<V1DiffRevisionInfo> dris = getDiffRevisionsFromPatch(patch);

        V1DiffRevisionInfo info = dris.get(0);
        // Same check as testCommitHashFromIdeaPatch, but a git patch must give CONTENT rather than
        // COMMIT.
        assertEquals("Expected hash match type CONTENT, got "+info.getFromRevisionType(), HashMatchType.CONTENT,
                info.getFromRevisionType());
    }

    @Test
    public void test3DashesInSection() throws Exception {
        // A line starting with three dashes inside a section body must not start a new file.
        // Exactly two entries are expected, and the second is marked deleted.
        File patch = new File(PATCH_DIR, "svndiff-3dashes-in-section.txt");

        V1DiffRevisionInfo dri1 = createDRI(
            "main/098", "19", 6, 0, 0
        );
        V1DiffRevisionInfo dri2 = createDRI(
            "foobar", "(no revision)", 2, 0, 1
        );
        dri2.setDeleted(true);

        List<V1DiffRevisionInfo> testFiles = new ArrayList<V1DiffRevisionInfo>();
        testFiles.add(dri1);
        testFiles.add(dri2);
        List<V1DiffRevisionInfo> diffRevisionsFromPatch = getDiffRevisionsFromPatch(patch);
        assertThat(diffRevisionsFromPatch, contains(getFilesMatchers(testFiles)));

    }

    @Test(expected = PatchException.class)
    public void testUnrecognizedDiff() throws Exception {
        File patch = new File(PATCH_DIR, "sectionless-patch.txt");

        // Passes only while LENIENT_PATCHES is false, since the same fixture parses when it is
        // true.
        getDiffRevisionsFromPatch(patch);
    }

    /**
     * Sets five fields and leaves the deleted flag at its default; callers set it afterwards where
     * needed. The index is the entry's expected position, counted from 0.
     */
    protected V1DiffRevisionInfo createDRI(String path, String fromRev, int fromLines, int toLines, int index) {
        V1DiffRevisionInfo dri = new V1DiffRevisionInfo();
        dri.setPath(new Path(path));
        dri.setFromRevisionName(fromRev);
        dri.setFromLines(fromLines);
        dri.setToLines(toLines);
        dri.setIndex(index);
        return dri;
    }


}
