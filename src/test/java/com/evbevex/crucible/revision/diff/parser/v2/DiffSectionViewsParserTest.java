/*
 * Checks how a version-2 diff section parser splits a patch into section views for several context
 * sizes. getPatchDiff reads the per-file revision list from a patch file and builds revisions and
 * a MockPatch from it. It then creates a V2DiffSectionViewsParser for the final to-revision. Each
 * test calls getSectionViews with a different context value and passes the result to checkViews.
 * checkViews compares each view's common-subsequence flag, skipped-previous flag and from/to
 * lengths against parallel expected arrays. Across these fixtures, -1 yields no gaps, and 0 yields
 * only non-common views, every one after the first marked as following a gap.
 */
package com.evbevex.crucible.revision.diff.parser.v2;

import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.StoredPathFactoryTestHelper;
import com.evbevex.crucible.revision.diff.PatchException;
import com.evbevex.crucible.revision.diff.parser.DiffRevisionInfo;
import com.evbevex.crucible.revision.diff.parser.DiffSectionViewsParser;
import com.evbevex.crucible.revision.diff.parser.Parser;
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

public class DiffSectionViewsParserTest {

    private static final File BASE_DIR = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/parser/DiffSectionViewsParserTest");

    /**
     * Patch stub built for the V2 parser version; it carries the patch file path and supplies a
     * fresh UploadItem.
     */
    private class MockPatch extends Patch {

        File patchFile;

        public MockPatch() {
            super(Parser.ParserVersion.V2);
        }

        void setPatchFile(File file) {
            this.patchFile = file;
        }

        /**
         * Returns whatever setPatchFile stored, which is null until it is called.
         */
        public File getPatchFile() {
            return patchFile;
        }

        @Override
        public UploadItem getUploadItem() {
            return new UploadItem();
        }
    }

    /**
     * Builds a patch whose revisions mirror the files listed in patchFile, then returns a parser
     * aimed at the to-revision of the last listed file, because toRev is overwritten on each pass.
     */
    private DiffSectionViewsParser getPatchDiff(File patchFile) throws IOException, PatchException {
        MockPatch p = new MockPatch();
        p.setId(1);

        List<CrucibleRevision> fileRevs = new ArrayList<CrucibleRevision>();
        CrucibleRevision toRev = null;
        // The patch is read as UTF-8 to get one DiffRevisionInfo per file.
        List<DiffRevisionInfo> files = DiffRevisionsParser.list(patchFile, Charsets.UTF_8);
        for (DiffRevisionInfo dri : files) {

            // A from-revision is only added when the patch names one, so that file contributes
            // only its to-revision.
            if (dri.getFromRevisionName() != null) {
                fileRevs.add(createRevision(dri.getPath().getPath(),
                                            dri.getFromRevisionName(),
                                            dri.getFromRevisionName()));
            }
            // The to-revision id is formed from the file's index, e.g. index 2 gives "0:2:T", and
            // every file gets the display name for to-revision 1.
            toRev = createRevision(dri.getPath().getPath(),
                                   String.format("0:%s:T", dri.getIndex()),
                                   DiffRevisionInfo.getToRevisionName(1));
            fileRevs.add(toRev);
        }
        p.setFileRevisions(fileRevs);
        p.setPatchFile(patchFile);
        return new V2DiffSectionViewsParser(toRev, p, SyntaxDefinition.PASS_THRU);
    }

    @Test
    public void testGetSectionViewsFullContextPatch() throws Exception {
        File patchFile = new File(BASE_DIR, "FullContextDiff.patch");
        DiffSectionViewsParser diffSectionViewsParser = getPatchDiff(patchFile);

        // Context 0 yields only changed sections, with each view after the first flagged as
        // skipping earlier lines.
        List<SectionView> views = diffSectionViewsParser.getSectionViews(0);

        boolean[] common = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};
        boolean[] gap = new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true};
        int[] fromLineCount = new int[]{15, 0, 0, 1, 1, 0, 0, 13, 1, 1, 1, 1};
        int[] toLineCount = new int[]{3, 10, 1, 1, 1, 1, 13, 0, 1, 18, 1, 1};
        checkViews(views, 12, common, gap, fromLineCount, toLineCount);

        // Context -1 yields every section, common and changed alternating, with no gaps, e.g. a
        // leading 38-line common run.
        List<SectionView> views1 = diffSectionViewsParser.getSectionViews(-1);

        boolean[] common1 = new boolean[]{true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap1 = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount1 = new int[]{38, 15, 2, 0, 10, 0, 7, 1, 11, 1, 1, 0, 10, 0, 33, 13, 6, 1, 6, 1, 6, 1, 3, 1, 4};
        int[] toLineCount1 = new int[]{38, 3, 2, 10, 10, 1, 7, 1, 11, 1, 1, 1, 10, 13, 33, 0, 6, 1, 6, 18, 6, 1, 3, 1, 4};
        checkViews(views1, 25, common1, gap1, fromLineCount1, toLineCount1);

        // With 3 lines of context, the leading 38-line run shrinks to its last 3 lines. A 10-line
        // common run between changes becomes two 3-line views, the second flagged as a gap.
        List<SectionView> views2 = diffSectionViewsParser.getSectionViews(3);

        boolean[] common2 = new boolean[]{true, false, true, false, true, true, false, true, true, false, true, true, false, true, false, true, true, false, true, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap2 = new boolean[]{false, false, false, false, false, true, false, false, true, false, false, true, false, false, false, false, true, false, false, true, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount2 = new int[]{3, 15, 2, 0, 3, 3, 0, 3, 3, 1, 3, 3, 1, 1, 0, 3, 3, 0, 3, 3, 13, 6, 1, 6, 1, 6, 1, 3, 1, 3};
        int[] toLineCount2 = new int[]{3, 3, 2, 10, 3, 3, 1, 3, 3, 1, 3, 3, 1, 1, 1, 3, 3, 13, 3, 3, 0, 6, 1, 6, 18, 6, 1, 3, 1, 3};
        checkViews(views2, 30, common2, gap2, fromLineCount2, toLineCount2);

        // With 10 lines of context, the 33-line common run becomes two 10-line views with a gap,
        // while the 10-line runs stay whole.
        List<SectionView> views3 = diffSectionViewsParser.getSectionViews(10);

        boolean[] common3 = new boolean[]{true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap3 = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount3 = new int[]{10, 15, 2, 0, 10, 0, 7, 1, 11, 1, 1, 0, 10, 0, 10, 10, 13, 6, 1, 6, 1, 6, 1, 3, 1, 4};
        int[] toLineCount3 = new int[]{10, 3, 2, 10, 10, 1, 7, 1, 11, 1, 1, 1, 10, 13, 10, 10, 0, 6, 1, 6, 18, 6, 1, 3, 1, 4};
        checkViews(views3, 26, common3, gap3, fromLineCount3, toLineCount3);

    }

    private CrucibleRevision createRevision(String path, String rev, String revName) {
        CrucibleRevision r = new CrucibleRevision();
        r.setSourceName("Dummy");
        r.setRevision(rev);
        r.setRevisionDisplayName(revName);
        r.setStoredPath(StoredPathFactoryTestHelper.makeStoredPath(path));
        return r;
    }

    /**
     * Array lengths are checked against viewCount before the loop, so a mistyped expectation fails
     * as a count mismatch instead of an index error. Each failure message names the view index.
     */
    private void checkViews(List<SectionView> views, int viewCount, boolean[] common, boolean[] gap, int[] fromLineCount, int[] toLineCount) throws Exception {
        Assert.assertEquals(viewCount, common.length);
        Assert.assertEquals(viewCount, gap.length);
        Assert.assertEquals(viewCount, fromLineCount.length);
        Assert.assertEquals(viewCount, toLineCount.length);
        Assert.assertEquals(viewCount, views.size());

        for (int i = 0; i < viewCount; i++) {
            Assert.assertEquals("View " + i + " mismatch", common[i], views.get(i).getSection().isCommonSubsequence());
            Assert.assertEquals("View " + i + " mismatch", gap[i], views.get(i).getSection().isSkippedPrevious());
            Assert.assertEquals("View " + i + " mismatch", fromLineCount[i], views.get(i).getSection().getFromLength());
            Assert.assertEquals("View " + i + " mismatch",  toLineCount[i], views.get(i).getSection().getToLength());
        }
    }

    @Test
    public void testGetSectionViewsGappyPatch() throws Exception {
        // The -1, 3 and 10 expectations here are identical, so asking for this much context adds
        // nothing beyond what the patch already contains.
        File patchFile = new File(BASE_DIR, "3lineContextDiff.patch");
        DiffSectionViewsParser diffSectionViewsParser = getPatchDiff(patchFile);

        List<SectionView> views = diffSectionViewsParser.getSectionViews(-1);

        boolean[] common = new boolean[]{true, false, true, false, true, true, false, true, false, true, false, true, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap = new boolean[]{false, false, false, false, false, true, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount = new int[]{3, 0, 1, 1, 3, 3, 4, 1, 0, 2, 7, 3, 3, 7, 1, 10, 1, 9, 1, 10, 1, 1, 2, 7, 1, 10, 1, 0, 1, 1, 1};
        int[] toLineCount = new int[]{3, 7, 1, 1, 3, 3, 32, 1, 1, 2, 1, 3, 3, 1, 1, 12, 1, 6, 1, 8, 1, 27, 2, 1, 1, 5, 1, 29, 1, 0, 1};
        checkViews(views, 31, common, gap, fromLineCount, toLineCount);

        List<SectionView> views1 = diffSectionViewsParser.getSectionViews(3);

        boolean[] common1 = new boolean[]{true, false, true, false, true, true, false, true, false, true, false, true, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap1 = new boolean[]{false, false, false, false, false, true, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount1 = new int[]{3, 0, 1, 1, 3, 3, 4, 1, 0, 2, 7, 3, 3, 7, 1, 10, 1, 9, 1, 10, 1, 1, 2, 7, 1, 10, 1, 0, 1, 1, 1};
        int[] toLineCount1 = new int[]{3, 7, 1, 1, 3, 3, 32, 1, 1, 2, 1, 3, 3, 1, 1, 12, 1, 6, 1, 8, 1, 27, 2, 1, 1, 5, 1, 29, 1, 0, 1};
        checkViews(views1, 31, common1, gap1, fromLineCount1, toLineCount1);

        List<SectionView> views2 = diffSectionViewsParser.getSectionViews(10);

        boolean[] common2 = new boolean[]{true, false, true, false, true, true, false, true, false, true, false, true, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true};
        boolean[] gap2 = new boolean[]{false, false, false, false, false, true, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        int[] fromLineCount2 = new int[]{3, 0, 1, 1, 3, 3, 4, 1, 0, 2, 7, 3, 3, 7, 1, 10, 1, 9, 1, 10, 1, 1, 2, 7, 1, 10, 1, 0, 1, 1, 1};
        int[] toLineCount2 = new int[]{3, 7, 1, 1, 3, 3, 32, 1, 1, 2, 1, 3, 3, 1, 1, 12, 1, 6, 1, 8, 1, 27, 2, 1, 1, 5, 1, 29, 1, 0, 1};
        checkViews(views2, 31, common2, gap2, fromLineCount2, toLineCount2);

        // With context 0 the 31 views shrink to the 14 changed ones; every view after the first is
        // marked as a gap.
        List<SectionView> views3 = diffSectionViewsParser.getSectionViews(0);

        boolean[] common3 = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        boolean[] gap3 = new boolean[]{false, true, true, true, true, true, true, true, true, true, true, true, true, true};
        int[] fromLineCount3 = new int[]{0, 1, 4, 0, 7, 7, 10, 9, 10, 1, 7, 10, 0, 1};
        int[] toLineCount3 = new int[]{7, 1, 32, 1, 1, 1, 12, 6, 8, 27, 1, 5, 29, 0};
        checkViews(views3, 14, common3, gap3, fromLineCount3, toLineCount3);

    }

    @Test
    public void testGetSectionViewsCRC478Patch() throws Exception {
        File patchFile = new File(BASE_DIR, "CRC-478.patch");
        DiffSectionViewsParser diffSectionViewsParser = getPatchDiff(patchFile);

        List<SectionView> views = diffSectionViewsParser.getSectionViews(-1);

        boolean[] common = new boolean[]{true, false, true, false, true, false, true};
        boolean[] gap = new boolean[]{false, false, false, false, false, false, false};
        int[] fromLineCount = new int[]{6, 4, 1, 2, 13, 2, 4};
        int[] toLineCount = new int[]{6, 0, 1, 2, 13, 2, 4};
        checkViews(views, 7, common, gap, fromLineCount, toLineCount);

        // Context 3 splits the 13-line common run into 3 and 3 with a gap, and trims the leading 6
        // and trailing 4 lines to 3 each.
        List<SectionView> views1 = diffSectionViewsParser.getSectionViews(3);

        boolean[] common1 = new boolean[]{true, false, true, false, true, true, false, true};
        boolean[] gap1 = new boolean[]{false, false, false, false, false, true, false, false};
        int[] fromLineCount1 = new int[]{3, 4, 1, 2, 3, 3, 2, 3};
        int[] toLineCount1 = new int[]{3, 0, 1, 2, 3, 3, 2, 3};
        checkViews(views1, 8, common1, gap1, fromLineCount1, toLineCount1);

        // Context 10 is large enough that no run is split, so the result matches the -1 case.
        List<SectionView> views2 = diffSectionViewsParser.getSectionViews(10);

        boolean[] common2 = new boolean[]{true, false, true, false, true, false, true};
        boolean[] gap2 = new boolean[]{false, false, false, false, false, false, false};
        int[] fromLineCount2 = new int[]{6, 4, 1, 2, 13, 2, 4};
        int[] toLineCount2 = new int[]{6, 0, 1, 2, 13, 2, 4};
        checkViews(views2, 7, common2, gap2, fromLineCount2, toLineCount2);

        List<SectionView> views3 = diffSectionViewsParser.getSectionViews(0);

        boolean[] common3 = new boolean[]{false, false, false};
        boolean[] gap3 = new boolean[]{false, true, true};
        int[] fromLineCount3 = new int[]{4, 2, 2};
        int[] toLineCount3 = new int[]{0, 2, 2};
        checkViews(views3, 3, common3, gap3, fromLineCount3, toLineCount3);
    }

}
