/*
 * Drives PatchDiff over fixture patch files and checks the section views it builds at several
 * context sizes. getPatchDiff reads the patch's file entries with DiffDirectory.list, turns each
 * entry into from and to CrucibleRevisions on a MockPatch, and builds a PatchDiff for the last
 * to-revision. Each test then calls getSectionViews with -1, 0, 3 or 10 and passes the result to
 * checkViews, which compares four properties per view against parallel expected arrays. In the
 * expected data, 0 keeps only changed sections and -1 leaves common runs untrimmed.
 */
package com.evbevex.crucible.revision.diff.parser.v1.patchDiff;

import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.StoredPathFactoryTestHelper;
import com.evbevex.crucible.revision.diff.PatchException;
import com.evbevex.crucible.revision.diff.parser.DiffRevisionInfo;
import com.evbevex.crucible.revision.diff.parser.Parser;
import com.evbevex.crucible.revision.diff.parser.v1.unified.DiffDirectory;
import com.evbevex.crucible.upload.UploadItem;
import com.evbevex.fisheye.diff.view.SectionView;
import com.evbevex.fisheye.syntax.SyntaxDefinition;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests PatchDiff.
 */
public class PatchDiffTest {

    /**
     * The three tests read FullContextDiff.patch, 3lineContextDiff.patch and CRC-478.patch from
     * this directory.
     */
    private static final File BASE_DIR =
            new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/v1/unified");

    /**
     * Patch subclass fixed to parser version V1 that also holds the patch file; getUploadItem
     * returns a new, empty UploadItem on each call.
     */
    class MockPatch extends Patch {

        File patchFile;

        public MockPatch() {
            super(Parser.ParserVersion.V1);
        }

        public void setPatchFile(File file) {
            patchFile = file;
        }

        public File getPatchFile() {
            return patchFile;
        }

        @Override
        public UploadItem getUploadItem() {
            return new UploadItem();
        }
    }

    /**
     * For each listed file, adds a from-revision when the diff names one, then a to-revision.
     * toRev ends up as the last file's to-revision, so the returned PatchDiff covers the last file
     * in the patch; a patch that lists no files would leave it null.
     */
    private PatchDiff getPatchDiff(File patchFile) throws IOException, PatchException {
        /* First, set up an appropriate patch */
        MockPatch p = new MockPatch();
        // Patch id 1; the same value 1 is passed to DiffRevisionInfo.getToRevisionName below.
        p.setId(1);
        List<CrucibleRevision> fileRevs = new ArrayList<CrucibleRevision>();
        CrucibleRevision toRev = null;

        List<DiffRevisionInfo> files = DiffDirectory.list(patchFile, Charsets.UTF_8);
        for (DiffRevisionInfo dri : files) {
            // A file with no from revision name gets only a to-revision.
            if (dri.getFromRevisionName() != null)
                fileRevs.add(createRevision(dri.getPath().getPath(), dri.getFromRevisionName(), dri.getFromRevisionName()));
            // The revision id comes from the file's index; for example, index 2 gives "0:2:T".
            toRev = createRevision(dri.getPath().getPath(), String.format("0:%s:T", dri.getIndex()), DiffRevisionInfo.getToRevisionName(1));
            fileRevs.add(toRev);
        }
        p.setFileRevisions(fileRevs);
        p.setPatchFile(patchFile);
        return new PatchDiff(toRev, p, SyntaxDefinition.PASS_THRU);
    }

    @Test
    public void testGetSectionViewsFullContextPatch() throws Exception {
        File patchFile = new File(BASE_DIR, "FullContextDiff.patch");
        PatchDiff patchDiff = getPatchDiff(patchFile);

        // test contexts
        List<SectionView> views = patchDiff.getSectionViews(0);
        // Context 0: twelve changed views and no common ones, each view after the first flagged as
        // a gap. The from/to pairs match the changed views of the -1 listing, in order, starting
        // 15/3 then 0/10.
        boolean[] common = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};
        boolean[] gap = new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true};
        int[] fromLineCount = new int[]{15, 0, 0, 1, 1, 0, 0, 13, 1, 1, 1, 1};
        int[] toLineCount = new int[]{3, 10, 1, 1, 1, 1, 13, 0, 1, 18, 1, 1};

        checkViews(views, 12, common, gap, fromLineCount, toLineCount);

        List<SectionView> views1 = patchDiff.getSectionViews(-1);
        // Full context (-1): 25 views alternating common and changed, starting and ending with
        // common runs, with no gaps; common runs keep their full length, such as 38 lines at the
        // start and 33 at index 14.
        boolean[] common1 = new boolean[]{true, false, true, false, true, false, true, false, true, false, true,
                false, true, false, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap1 = new boolean[]{false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount1 = new int[]{38, 15, 2, 0, 10, 0, 7, 1, 11, 1, 1, 0,
                10, 0, 33, 13, 6, 1, 6, 1, 6, 1, 3, 1, 4};
        int[] toLineCount1 = new int[]{38, 3, 2, 10, 10, 1, 7, 1, 11, 1, 1, 1,
                10, 13, 33, 0, 6, 1, 6, 18, 6, 1, 3, 1, 4};
        checkViews(views1, 25, common1, gap1, fromLineCount1, toLineCount1);

        List<SectionView> views2 = patchDiff.getSectionViews(3);
        // Context 3: a common run longer than six lines splits into the 3 lines after the
        // preceding change and the 3 lines before the next, and the second piece is flagged as a
        // gap. For example, the 10-line run at index 4 of the -1 listing becomes views 4 and 5.
        // The leading 38 lines shrink to 3 and the trailing 4 to 3, without a gap flag. Runs of 6
        // or fewer, such as 6, 3 and 1, stay whole.
        boolean[] common2 = new boolean[]{true, false, true, false, true,
                true, false, true, true, false, true, true, false, true,
                false, true, true, false, true, true, false, true, false, true,
                false, true, false, true, false, true};
        boolean[] gap2 = new boolean[]{false, false, false, false, false, true,
                false, false, true, false, false, true, false, false, false, false,
                true, false, false, true, false, false, false, false, false, false,
                false, false, false, false};
        int[] fromLineCount2 = new int[]{3, 15, 2, 0, 3, 3, 0, 3, 3, 1, 3, 3,
                1, 1, 0, 3, 3, 0, 3, 3, 13, 6, 1, 6, 1, 6, 1, 3, 1, 3};
        int[] toLineCount2 = new int[]{3, 3, 2, 10, 3, 3, 1, 3, 3, 1, 3, 3,
                1, 1, 1, 3, 3, 13, 3, 3, 0, 6, 1, 6, 18, 6,
                1, 3, 1, 3};
        checkViews(views2, 30, common2, gap2, fromLineCount2, toLineCount2);

        List<SectionView> views3 = patchDiff.getSectionViews(10);
        // Context 10: only the 33-line run splits, into 10 and 10 with a gap, giving 26 views; the
        // leading 38 lines become 10, while the 11-line and 10-line runs stay whole.
        boolean[] common3 = new boolean[]{true, false, true, false, true, false, true, false, true, false, true,
                false, true, false, true, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap3 = new boolean[]{false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, true, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount3 = new int[]{10, 15, 2, 0, 10, 0, 7, 1, 11, 1, 1, 0,
                10, 0, 10, 10, 13, 6, 1, 6, 1, 6, 1, 3, 1, 4};
        int[] toLineCount3 = new int[]{10, 3, 2, 10, 10, 1, 7, 1, 11, 1, 1, 1,
                10, 13, 10, 10, 0, 6, 1, 6, 18, 6, 1, 3, 1, 4};
        checkViews(views3, 26, common3, gap3, fromLineCount3, toLineCount3);
    }

    /**
     * Every revision gets the source name "Dummy" and a stored path built from the diff's path;
     * rev and revName are stored as given.
     */
    private CrucibleRevision createRevision(String path, String rev, String revName) {
        CrucibleRevision r = new CrucibleRevision();
        r.setSourceName("Dummy");
        r.setRevision(rev);
        r.setRevisionDisplayName(revName);
        r.setStoredPath(StoredPathFactoryTestHelper.makeStoredPath(path));
        return r;
    }

    /**
     * The lengths are checked before the loop, so a mistyped expected array fails as a count
     * mismatch rather than an index error; each later failure message names the view index.
     */
    private void checkViews(List<SectionView> views, int viewCount, boolean[] common, boolean[] gap, int[] fromLineCount, int[] toLineCount) throws Exception {
        Assert.assertEquals(viewCount, common.length);
        Assert.assertEquals(viewCount, gap.length);
        Assert.assertEquals(viewCount, fromLineCount.length);
        Assert.assertEquals(viewCount, toLineCount.length);
        Assert.assertEquals(viewCount, views.size());

        for (int i = 0; i < viewCount; i++) {
            Assert.assertEquals("View " + i + " mismatch",
                    common[i], views.get(i).getSection().isCommonSubsequence());
            // The expected arrays call isSkippedPrevious "gap".
            Assert.assertEquals("View " + i + " mismatch",
                    gap[i], views.get(i).getSection().isSkippedPrevious());
            Assert.assertEquals("View " + i + " mismatch",
                    fromLineCount[i], views.get(i).getSection().getFromLength());
            Assert.assertEquals("View " + i + " mismatch",
                    toLineCount[i], views.get(i).getSection().getToLength());
        }
    }

    /**
     * This contains context gaps
     */
    @Test
    public void testGetSectionViewsGappyPatch() throws Exception {
        File patchFile = new File(BASE_DIR, "3lineContextDiff.patch");
        PatchDiff patchDiff = getPatchDiff(patchFile);

        List<SectionView> views = patchDiff.getSectionViews(-1);
        // The expected views for -1, 3 and 10 are identical here, 31 each. The gaps at views 5 and
        // 12 appear even with full context.
        boolean[] common = new boolean[]{true, false, true, false, true, true, false, true, false, true, false,
                true, true, false, true, false, true, false, true, false, true, false, true, false, true, false,
                true, false, true, false, true};
        boolean[] gap = new boolean[]{false, false, false, false, false, true, false, false, false, false, false,
                false, true, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false};
        int[] fromLineCount = new int[]{3, 0, 1, 1, 3, 3, 4, 1, 0, 2, 7, 3, 3, 7, 1, 10, 1, 9, 1,
                10, 1, 1, 2, 7, 1, 10, 1, 0, 1, 1, 1};
        int[] toLineCount = new int[]{3, 7, 1, 1, 3, 3, 32, 1, 1, 2, 1, 3, 3, 1, 1, 12, 1, 6, 1,
                8, 1, 27, 2, 1, 1, 5, 1, 29, 1, 0, 1};
        checkViews(views, 31, common, gap, fromLineCount, toLineCount);

        // Test diffCount = 3
        List<SectionView> views1 = patchDiff.getSectionViews(3);
        boolean[] common1 = new boolean[]{true, false, true, false, true, true, false, true, false, true, false,
                true, true, false, true, false, true, false, true, false, true, false, true, false, true, false,
                true, false, true, false, true};
        boolean[] gap1 = new boolean[]{false, false, false, false, false, true, false, false, false, false, false,
                false, true, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false};
        int[] fromLineCount1 = new int[]{3, 0, 1, 1, 3, 3, 4, 1, 0, 2, 7, 3, 3, 7, 1, 10, 1, 9, 1,
                10, 1, 1, 2, 7, 1, 10, 1, 0, 1, 1, 1};
        int[] toLineCount1 = new int[]{3, 7, 1, 1, 3, 3, 32, 1, 1, 2, 1, 3, 3, 1, 1, 12, 1, 6, 1,
                8, 1, 27, 2, 1, 1, 5, 1, 29, 1, 0, 1};
        checkViews(views1, 31, common1, gap1, fromLineCount1, toLineCount1);

        // Test diffCount = 10
        List<SectionView> views2 = patchDiff.getSectionViews(10);
        boolean[] common2 = new boolean[]{true, false, true, false, true, true, false, true, false, true, false,
                true, true, false, true, false, true, false, true, false, true, false, true, false, true, false,
                true, false, true, false, true};
        boolean[] gap2 = new boolean[]{false, false, false, false, false, true, false, false, false, false, false,
                false, true, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false};
        int[] fromLineCount2 = new int[]{3, 0, 1, 1, 3, 3, 4, 1, 0, 2, 7, 3, 3, 7, 1, 10, 1, 9, 1,
                10, 1, 1, 2, 7, 1, 10, 1, 0, 1, 1, 1};
        int[] toLineCount2 = new int[]{3, 7, 1, 1, 3, 3, 32, 1, 1, 2, 1, 3, 3, 1, 1, 12, 1, 6, 1,
                8, 1, 27, 2, 1, 1, 5, 1, 29, 1, 0, 1};
        checkViews(views2, 31, common2, gap2, fromLineCount2, toLineCount2);

        // test contexts
        List<SectionView> views3 = patchDiff.getSectionViews(0);
        // Context 0 keeps the 14 changed views in order, from 0/7 through 1/0, each after the
        // first flagged as a gap.
        boolean[] common3 = new boolean[]{false, false, false, false, false, false, false, false, false, false,
                false, false, false, false};
        boolean[] gap3 = new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true,
                true, true};
        int[] fromLineCount3 = new int[]{0, 1, 4, 0, 7, 7, 10, 9, 10, 1, 7, 10, 0, 1};
        int[] toLineCount3 = new int[]{7, 1, 32, 1, 1, 1, 12, 6, 8, 27, 1, 5, 29, 0};
        checkViews(views3, 14, common3, gap3, fromLineCount3, toLineCount3);
    }

    @Test
    public void testGetSectionViewsCRC478Patch() throws Exception {
        File patchFile = new File(BASE_DIR, "CRC-478.patch");
        PatchDiff patchDiff = getPatchDiff(patchFile);

        List<SectionView> views = patchDiff.getSectionViews(-1);
        // For this patch the expected views at -1 and at 10 are the same seven.
        boolean[] common = new boolean[]{true, false, true, false, true, false, true};
        boolean[] gap = new boolean[]{false, false, false, false, false, false, false};
        int[] fromLineCount = new int[]{6, 4, 1, 2, 13, 2, 4};
        int[] toLineCount = new int[]{6, 0, 1, 2, 13, 2, 4};
        checkViews(views, 7, common, gap, fromLineCount, toLineCount);

        // Test diffCount = 3
        List<SectionView> views1 = patchDiff.getSectionViews(3);
        // Context 3 splits the 13-line run into 3 and 3 with a gap at view 5, trims the 6-line
        // start and 4-line end to 3 each, and keeps the 1-line run, giving 8 views.
        boolean[] common1 = new boolean[]{true, false, true, false, true, true, false, true};
        boolean[] gap1 = new boolean[]{false, false, false, false, false, true, false, false};
        int[] fromLineCount1 = new int[]{3, 4, 1, 2, 3, 3, 2, 3};
        int[] toLineCount1 = new int[]{3, 0, 1, 2, 3, 3, 2, 3};
        checkViews(views1, 8, common1, gap1, fromLineCount1, toLineCount1);

        // Test diffCount = 10
        List<SectionView> views2 = patchDiff.getSectionViews(10);
        boolean[] common2 = new boolean[]{true, false, true, false, true, false, true};
        boolean[] gap2 = new boolean[]{false, false, false, false, false, false, false};
        int[] fromLineCount2 = new int[]{6, 4, 1, 2, 13, 2, 4};
        int[] toLineCount2 = new int[]{6, 0, 1, 2, 13, 2, 4};
        checkViews(views2, 7, common2, gap2, fromLineCount2, toLineCount2);

        // test contexts
        List<SectionView> views3 = patchDiff.getSectionViews(0);
        // Context 0: just the three changed sections, 4/0, 2/2 and 2/2.
        boolean[] common3 = new boolean[]{false, false, false};
        boolean[] gap3 = new boolean[]{false, true, true};
        int[] fromLineCount3 = new int[]{4, 2, 2};
        int[] toLineCount3 = new int[]{0, 2, 2};
        checkViews(views3, 3, common3, gap3, fromLineCount3, toLineCount3);
    }

    /**
     * Prints the view count and the common, gap, from-length and to-length values as comma lists,
     * in the order checkViews compares them. It then prints each view's text, marking gaps and
     * prefixing changed text with "- " or "+ ".
     */
    private void printViews(List<PatchSectionView> views) throws Exception {
        System.out.println("viewCount = " + views.size());
        System.out.print("Common ");
        for (PatchSectionView view : views) {
            System.out.print(view.getSection().isCommonSubsequence() + ",");
        }
        System.out.print("\nGap ");
        for (PatchSectionView view : views) {
            System.out.print(view.getSection().isSkippedPrevious() + ",");
        }
        System.out.print("\nFrom lnes ");
        for (PatchSectionView view : views) {
            System.out.print(view.getSection().getFromLength() + ",");
        }
        System.out.print("\nTo lines ");
        for (PatchSectionView view : views) {
            System.out.print(view.getSection().getToLength() + ",");
        }

        // now print views
        System.out.println("\n---------------------");
        for (PatchSectionView view : views) {
            // Marks where a view follows skipped lines.
            if (view.getSection().isSkippedPrevious()) System.out.println("*** Gap ***");
            if (view.getSection().isCommonSubsequence()) {
                System.out.print(view.getFromLines());
            }
            // Prints removed text, then added text, and skips a side with no text, so a pure
            // insertion shows only the "+ " part.
            if (view.getSection().isDiff()) {
                String f = "";
                if (view.getFromLines().length() != 0)
                    f = "- " + view.getFromLines().toString().replaceAll("\n[^$]", "\n- ");
                String t = "";
                if (view.getToLines().length() != 0)
                    t = "+ " + view.getToLines().toString().replaceAll("\n[^$]", "\n+ ");
                System.out.print(f);
                System.out.print(t);
            }
        }
        System.out.println("---------------------");
    }
}
