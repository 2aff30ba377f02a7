/*
 * Feeds patch files through UnifiedDiffParser and records each listener callback as text in
 * DiffListener.dump. That text is compared with a stored .cmp file after both sides have CRLF
 * turned into LF. Tests either process a single revision by index or process all revisions.
 * Separate tests check DiffSectionsParserListener line offsets and the lenient-patch setting.
 */
package com.evbevex.crucible.revision.diff.parser.v2;

import com.evbevex.crucible.revision.diff.parser.v2.header.RevisionHeader;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UnifiedDiffParserTest {
    private UnifiedDiffParser udp;
    private File testPatchDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/parser/UnifiedDiffParserTest");

    /**
     * Records callbacks in a unified-diff-like form. Headers become "--- path | revision | isNull"
     * lines and sections become "@@ -a,b +c,d @@" lines.
     */
    private class DiffListener implements UnifiedDiffListener {
        public String dump = "";
        private String fromPath;
        private String toPath;
        public void fromHeader(RevisionHeader header) {
            // The path must be stored before fromRevision runs, because that method reads fromPath
            // to write the header line.
            fromPath = header.getPath();
            fromRevision(header.getRevision(), header.isNullRev());
        }

        public void toHeader(RevisionHeader header) {
            toPath = header.getPath();
            
            toRevision(header.getRevision(), header.isNullRev());
        }

        public void section(int fromLine, int numFromLines, int toLine, int numToLines) {
            dump += "@@ -" + fromLine + "," + numFromLines + " +" + toLine + "," + numToLines + " @@\n";
        }

        void fromRevision(String revision, boolean isNullRevision) {
            dump += "--- " + fromPath + " | " + revision + " | " + isNullRevision + "\n";
        }

        void toRevision(String revision, boolean isNullRevision) {
            dump += "+++ " + toPath + " | " + revision + " | " + isNullRevision + "\n";
        }

        /**
         * No newline is added here, so any line breaks in the dump come from the line text itself.
         */
        public void addLine(String line) {
            dump += "+" + line;
        }

        public void contextLine(String line) {
            dump += " " + line;
        }

        public void removeLine(String line) {
            dump += "-" + line;
        }

        public void eof() {
        }
    }

    @Before
    public void setUp() throws Exception {
        udp = new UnifiedDiffParser();
    }

    private ReaderLineReader getLineReader(File file) throws Exception {
        return new ReaderLineReader(new BufferedReader(new FileReader(file)));
    }

    /**
     * index is only used when processAllRevisions is false. The dump is printed to stdout before
     * the comparison.
     */
    private void compareProcess(String patch, String comparison, int index, boolean processAllRevisions) throws Exception {
        File patchFile = new File(testPatchDir, patch);
        DiffListener dl = new DiffListener();
        ReaderLineReader lr = getLineReader(patchFile);
        if (processAllRevisions) {
            udp.processAllRevisions(lr, dl);
        } else {
            udp.processRevision(lr, dl, index);
        }
        System.out.println(dl.dump);
        File compare = new File(testPatchDir, comparison);

        String cmp = IOHelper.copyFileToString(Charsets.UTF_8, compare);
        // Line endings are normalized on both sides so that expected files saved with CRLF still
        // match.
        cmp = cmp.replaceAll("\r\n", "\n");
        dl.dump = dl.dump.replaceAll("\r\n", "\n");
        Assert.assertEquals("Processed revision file doesn't match", cmp, dl.dump);
    }

    private void compareProcessAllRevisions(String patch, String comparison) throws Exception {
        compareProcess(patch, comparison, 0, true);
    }

    private void compareProcessRevision(String patch, String comparison, int index) throws Exception {
        compareProcess(patch, comparison, index, false);
    }

    @Test
    public void testProcessP4ZTag0() throws Exception {
        compareProcessRevision("p4diff-ztag.txt", "p4diff-ztag.cmp", 0);
    }

    @Test
    public void testProcessP4ZTag1() throws Exception {
        compareProcessRevision("p4diff-ztag.txt", "p4diff-ztag-1.cmp", 1);
    }

    @Test
    public void testProcessP4ZTagWithBinaries() throws Exception {
        compareProcessAllRevisions("p4diff-ztag-withbinary.txt", "p4diff-ztag-withbinary.cmp");
    }

    @Test
    public void testProcessP4ZTagWithBinariesLast() throws Exception {
        compareProcessAllRevisions("p4diff-ztag-withbinary-last.txt", "p4diff-ztag-withbinary-last.cmp");
    }

    @Test
    public void testProcessP4MixedFromCruciblePy() throws Exception {
        compareProcessAllRevisions("p4diff-mixed-from-crucible-py.txt", "p4diff-mixed-from-crucible-py.cmp");
    }


    @Test
    public void testProcessP4() throws Exception {
        compareProcessRevision("p4diff.txt", "p4diffBaseRecognizer.cmp", 0);
    }

    @Test
    public void testProcessCvs() throws Exception {
        compareProcessRevision("cvsdiff.txt", "cvsdiffAdded.cmp", 0);
    }

    @Test
    public void testProcessHg() throws Exception {
        compareProcessRevision("hgdiff.txt", "hgdiffInlineComment.cmp", 1);
    }

    @Test
    public void testProcessGitWithBinaries() throws Exception {
        compareProcessAllRevisions("gitdiff-withbinaries.txt", "gitdiff-withbinaries.cmp");
    }

    @Test
    public void testProcessMultipatch4Files() throws Exception {
        compareProcessAllRevisions("unified-multipatch-4-files.txt", "unified-multipatch-4-files.cmp");
    }

    @Test
    public void testProcessMultipatch7Files() throws Exception {
        compareProcessAllRevisions("unified-multipatch-7-files.txt", "unified-multipatch-7-files.cmp");
    }

    @Test
    public void testPatchDiffListener() {
        DiffSectionsParserListener pdl = new DiffSectionsParserListener();
        pdl.section(1, 2, 1, 2);
        pdl.contextLine("context");
        pdl.contextLine("more context");
        DiffSectionsParserListener.Sect s = (DiffSectionsParserListener.Sect) pdl.getSects().get(0);
        Assert.assertEquals(0L, s.getFromLineOffset(0));
        Assert.assertEquals(7L, s.getFromLineOffset(1));
        Assert.assertEquals(19L, s.getFromLineOffset(2));
    }

    @Test
    public void testLenientPatch() throws Exception {
        try {
           // LENIENT_PATCHES is a static global, so it is reset in finally; otherwise later tests
           // would also run in lenient mode.
           AppConfig.Hacks.LENIENT_PATCHES = true;
           compareProcessRevision("sectionless-patch-in-context.txt", "sectionless-patch-in-context.cmp", 1);
        } finally {
            AppConfig.Hacks.LENIENT_PATCHES = false;
        }
    }

    @Test
    public void testPatchCRUC856() throws Exception {
        compareProcessRevision("CRUC-856.patch", "CRUC-856.cmp", 0);
    }
}
