/*
 * Runs UnifiedDiffParser over patch fixtures in several tools' diff formats and checks the
 * listener callbacks by rebuilding unified-diff text from them. DiffListener appends a header,
 * section or line to one string per callback. compareProcess feeds a fixture either for a single
 * revision index or for all revisions, then compares that string with a stored .cmp file after
 * normalising line endings. One test also checks the line offsets that PatchDiffListener records,
 * and another runs with the global lenient-patch flag switched on.
 */
package com.evbevex.crucible.revision.diff.parser.v1.unified;

import com.evbevex.crucible.revision.diff.parser.v1.patchDiff.PatchDiffListener;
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

public class UnifiedDiffParserTest
{
    private UnifiedDiffParser udp;

    private File testPatchDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/cru-testfiles/diff/v1/unified");

    /**
     * Rebuilds diff text from callbacks; the dump is valid only for a single parse because it is
     * never cleared.
     */
    class DiffListener implements UnifiedDiffListener
    {

        public String dump = "";

        private String fromPath;
        private String toPath;

        /**
         * The path has to be stored before fromTimeStamp runs, because that method writes the
         * stored path into the "---" line; the revision is used as the timestamp text.
         */
        public void fromHeader(RevisionHeader header)
        {
            fromPath = header.getPath();
            fromTimeStamp(header.getRevision());
        }

        public void toHeader(RevisionHeader header)
        {
            toPath = header.getPath();
            toTimeStamp(header.getRevision());
        }

        public void section(int fromLine, int numFromLines, int toLine, int numToLines)
        {
            // For example, section(1, 2, 3, 4) appends "@@ -1,2 +3,4 @@" followed by a newline.
            dump += "@@ -" + fromLine + "," + numFromLines + " +" + toLine + "," + numToLines + " @@\n";
        }

        public void fromTimeStamp(String date)
        {
            dump += "--- " + fromPath + "\t" + date + "\n";
        }

        public void toTimeStamp(String date)
        {
            dump += "+++ " + toPath + "\t" + date + "\n";
        }

        public void addLine(String line)
        {
            // No newline is added here or in the two methods below, so the dump only has line
            // breaks where the parser's line strings carry them.
            dump += "+" + line;
        }

        public void contextLine(String line)
        {
            dump += " " + line;
        }

        public void removeLine(String line)
        {
            dump += "-" + line;
        }

        /**
         * Nothing to record: the end of a revision leaves no trace in the dump.
         */
        public void eof() { }

    }

    @Before
    public void setUp() throws Exception
    {
        udp = new UnifiedDiffParser();
    }

    private ReaderLineReader getLineReader(File file) throws Exception
    {
        // Reads with the platform default charset, unlike the .cmp files, which are read as UTF-8.
        return new ReaderLineReader(new BufferedReader(new FileReader(file)));
    }

    private void compareProcess(String patch, String comparison, int index,
                                boolean processAllRevisions) throws Exception
    {
        File patchFile = new File(testPatchDir, patch);
        DiffListener dl = new DiffListener();

        ReaderLineReader lr = getLineReader(patchFile);
        // When every revision is processed, the index is ignored; callers pass 0.
        if (processAllRevisions)
            udp.processAllRevisions(lr, dl);
        else
            udp.processRevision(lr, dl, index);
        System.out.println(dl.dump);
        File compare = new File(testPatchDir, comparison);
        String cmp = IOHelper.copyFileToString(Charsets.UTF_8, compare);
        // Both sides are reduced to "\n" so that fixtures saved with CRLF endings compare equal to
        // the dump.
        cmp = cmp.replaceAll("\r\n", "\n");
        dl.dump = dl.dump.replaceAll("\r\n", "\n");

        Assert.assertEquals("Processed revision file doesn't match",
                            cmp, dl.dump);
    }

    private void compareProcessAllRevisions(String patch, String comparison) throws Exception
    {
        compareProcess(patch, comparison, 0, true);
    }

    private void compareProcessRevision(String patch, String comparison,
                                        int index) throws Exception
    {
        compareProcess(patch, comparison, index, false);
    }

    @Test
    public void testProcessP4DCU() throws Exception
    {
        // The index picks which revision in a multi-file patch is replayed; here the second one,
        // counting from zero.
        compareProcessRevision("p4diff-dcu.txt", "p4diff-dcu.cmp", 1);
    }

    @Test
    public void testProcessP4ZTag0() throws Exception
    {
        compareProcessRevision("p4diff-ztag.txt", "p4diff-ztag.cmp", 0);
    }

    @Test
    public void testProcessP4ZTag1() throws Exception
    {
        compareProcessRevision("p4diff-ztag.txt", "p4diff-ztag-1.cmp", 1);
    }

    @Test
    public void testProcessP4ZTagWithBinaries() throws Exception
    {
        compareProcessAllRevisions("p4diff-ztag-withbinary.txt", "p4diff-ztag-withbinary.cmp");
    }

    @Test
    public void testProcessP4ZTagWithBinariesLast() throws Exception
    {
        compareProcessAllRevisions("p4diff-ztag-withbinary-last.txt", "p4diff-ztag-withbinary-last.cmp");
    }

    @Test
    public void testProcessP4MixedFromCruciblePy() throws Exception
    {
        compareProcessAllRevisions("p4diff-mixed-from-crucible-py.txt", "p4diff-mixed-from-crucible-py.cmp");
    }

    @Test
    public void testProcessP4DCU_empty() throws Exception
    {
        // Same fixture as the test above but revision 0, whose expected output file has an "empty"
        // name.
        compareProcessRevision("p4diff-dcu.txt", "p4diff-dcu-empty.cmp", 0);
    }

    @Test
    public void testProcessP4() throws Exception
    {
        compareProcessRevision("p4diff.txt", "p4diffBaseRecognizer.cmp", 0);
    }

    @Test
    public void testProcessSvn() throws Exception
    {
        compareProcessRevision("svndiff.txt", "svndiffEDiff.cmp", 1);
    }

    @Test
    public void testProcessSvnWithPropertyChanges() throws Exception
    {
        compareProcessRevision("svndiff-property-changes.txt",
                               "svndiffPropertyChanges.cmp", 0);
    }

    @Test
    public void testProcessCvs() throws Exception
    {
        compareProcessRevision("cvsdiff.txt", "cvsdiffAdded.cmp", 0);
    }

    @Test
    public void testProcessHg() throws Exception
    {
        compareProcessRevision("hgdiff.txt", "hgdiffInlineComment.cmp", 1);
    }

    @Test
    public void testProcessGitPrefixedList() throws Exception
    {
        compareProcessRevision("gitdiff-prefixed.txt", "gitdiff-prefixed.cmp", 0);
    }

    @Test
    public void testProcessGitList() throws Exception
    {
        compareProcessRevision("gitdiff-no-prefix.txt", "gitdiff-no-prefix.cmp", 0);
    }

    @Test
    public void testProcessGitWithBinaries() throws Exception
    {
        compareProcessAllRevisions("gitdiff-withbinaries.txt", "gitdiff-withbinaries.cmp");
    }

    @Test
    public void testProcessMultipatch4Files() throws Exception
    {
        compareProcessAllRevisions("unified-multipatch-4-files.txt", "unified-multipatch-4-files.cmp");
    }

    @Test
    public void testProcessMultipatch7Files() throws Exception
    {
        compareProcessAllRevisions("unified-multipatch-7-files.txt", "unified-multipatch-7-files.cmp");
    }

    @Test
    public void testPatchDiffListener()
    {
        PatchDiffListener pdl = new PatchDiffListener();
        // Opens a section of two lines on each side, and the two context lines below fill it.
        pdl.section(1, 2, 1, 2);
        pdl.contextLine("context");
        pdl.contextLine("more context");

        PatchDiffListener.Sect s = (PatchDiffListener.Sect) pdl.getSects().get(0);
        Assert.assertEquals(0L, s.getFromLineOffset(0));
        // The offsets are running character totals of the from-side lines: 0 before the first
        // line, 7 after "context", then 7 + 12 = 19 after "more context".
        Assert.assertEquals(7L, s.getFromLineOffset(1));
        Assert.assertEquals(19L, s.getFromLineOffset(2));

    }

    @Test
    public void testLenientPatch() throws Exception
    {
        try
        {
            // This is a static global, so the finally block resets it; otherwise every test that
            // runs later in the same JVM would parse leniently.
            AppConfig.Hacks.LENIENT_PATCHES = true;
            // Parses a patch that has no sections, which is expected to be accepted only while the
            // flag is on.
            compareProcessRevision("sectionless-patch-in-context.txt",
                                   "sectionless-patch-in-context.cmp", 1);
        }
        finally
        {
            AppConfig.Hacks.LENIENT_PATCHES = false;
        }
    }

    @Test
    public void testPatchCRUC856() throws Exception {
        compareProcessRevision("CRUC-856.patch", "CRUC-856.cmp", 0);
    }
}
