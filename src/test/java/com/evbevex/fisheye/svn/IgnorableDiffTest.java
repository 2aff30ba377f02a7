/*
 * Diffs revisions 2 and 3 of trunk/test.java, then renders the hunks into sections and checks the
 * section layout. Hunks are computed with a LineComparator built from one option string. Rendering
 * uses a fresh default DiffOpts with side-by-side and soft wrap turned off. The same two line
 * readers feed both the diff pass and the explorer, so they are rewound in between.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Diff;
import com.evbevex.fisheye.diff.DiffInfo;
import com.evbevex.fisheye.diff.DiffOpts;
import com.evbevex.fisheye.diff.HunkList;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.diff.TextFileDiffSequences;
import com.evbevex.fisheye.diff.view.FileDiffExplorer;
import com.evbevex.fisheye.io.StreamIndexedLineReader;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.syntax.SyntaxDefinition;
import com.evbevex.fisheye.util.Disposer;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests that a diff with an ignorable change works correctly
 */
public class IgnorableDiffTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/ignorablediff.dump";
    }

    @Test
    public void testDiffRendering() throws DbException, IOException {
        // Pushed before any reader is opened and popped in the finally block, so the thread
        // instance is removed even when an assertion fails.
        Disposer.pushThreadInstance();
        try {
            Path path = new Path("trunk/test.java");
            FileRevision r1 = cache.getFileRevision(new RevInfoKey(path, "2"));
            FileRevision r2 = cache.getFileRevision(new RevInfoKey(path, "3"));
            StreamIndexedLineReader lr1 = cache.getUnicodeTextRevision(r1, null, null);
            StreamIndexedLineReader lr2 = cache.getUnicodeTextRevision(r2, null, null);
            // These options affect only how lines compare when building the hunk list. They are
            // not reused for rendering.
            LineComparator lc = LineComparator.fromDiffOption(new DiffOpts("wbB"));
            HunkList diff = Diff.diff(new TextFileDiffSequences(lr1, lr2, lc));
            // set the line readers back to 0
            lr1.seekLine(0);
            lr2.seekLine(0);
            // A separate default DiffOpts for display, distinct from the one that built the
            // comparator.
            DiffOpts opts = new DiffOpts();
            opts.setSideBySide(false);
            opts.setSoftWrap(false);
            DiffInfo di = new DiffInfo(cache.getRepositoryName(), "somefilename", r1.getPath().toString(), r1.getRevision(), r2.getPath().toString(), r2.getRevision());
            FileDiffExplorer fde = new FileDiffExplorer(lr1, lr2, diff, di, SyntaxDefinition.PASS_THRU, opts);
            List sections = fde.getSections();
            // Exactly three sections are expected, and only the middle one is checked.
            Assert.assertEquals("Incorrect number of sections returned in diff", 3, sections.size());
            Section s = (Section) sections.get(1);
            Assert.assertEquals("Incorrect section from start", 11, s.getFromStart());
            Assert.assertEquals("Incorrect section to start", 11, s.getToStart());
            Assert.assertEquals("Incorrect section from length", 0, s.getFromLength());
            Assert.assertEquals("Incorrect section to length", 2, s.getToLength());
        } finally {
            Disposer.popThreadInstance();
        }
    }

}
