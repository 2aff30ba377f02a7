package com.evbevex.crucible.revision.diff.unified;

import com.evbevex.crucible.revision.diff.patchDiff.PatchDiffListener;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.ReaderLineReader;

import java.io.StringReader;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * A patch review shows one file of an uploaded patch: the parser must pick that file's entry and
 * hand its hunks to the listener the review pages use.
 */
public class PatchEntryParseTest {
    /**
     * Two file entries. The second ends with the no-newline marker, which must not become a hunk
     * line.
     */
    private static final String PATCH =
            "Index: a/One.java\n" +
            "--- a/One.java\t(revision 3)\n" +
            "+++ a/One.java\t(working copy)\n" +
            "@@ -1,2 +1,2 @@\n" +
            "-old\n" +
            "+new\n" +
            " same\n" +
            "Index: b/Two.java\n" +
            "--- b/Two.java\t(revision 7)\n" +
            "+++ b/Two.java\t(working copy)\n" +
            "@@ -4,3 +4,4 @@\n" +
            " keep\n" +
            "-gone\n" +
            "+added1\n" +
            "+added2\n" +
            " tail\n" +
            "\\ No newline at end of file\n";

    @Test
    public void picksTheAskedFileAndSplitsItsHunk() throws Exception {
        PatchDiffListener pdl = new PatchDiffListener();
        // The last argument selects the entry by path, so One.java is skipped whole.
        new UnifiedDiffParser().processRevision(
                new ReaderLineReader(LineReader.Mode.MODE_MIXED, new StringReader(PATCH)), pdl, "b/Two.java");

        Assert.assertEquals("b/Two.java", pdl.getFromPath());
        Assert.assertEquals("(revision 7)", pdl.getFromTimeStamp());
        List<PatchDiffListener.Sect> sects = pdl.getSects();
        // "@@ -4,3 +4,4 @@" gives common "keep", a change from "gone" to "added1" and "added2",
        // then common "tail". Old side: 3 lines. New side: 4 lines.
        Assert.assertEquals(3, sects.size());
        Assert.assertTrue(sects.get(0).isCommon());
        Assert.assertEquals("keep\n", sects.get(0).getToLines().toString());
        Assert.assertEquals(3, sects.get(0).getFirstToLineNumber());
        Assert.assertEquals("gone\n", sects.get(1).getFromLines().toString());
        Assert.assertEquals("added1\nadded2\n", sects.get(1).getToLines().toString());
        Assert.assertEquals("tail\n", sects.get(2).getFromLines().toString());
    }

    /**
     * A path that matches no Index entry fails instead of yielding an empty result.
     */
    @Test(expected = UnifiedDiffException.class)
    public void aFileNotInThePatchIsAnError() throws Exception {
        new UnifiedDiffParser().processRevision(
                new ReaderLineReader(LineReader.Mode.MODE_MIXED, new StringReader(PATCH)), new PatchDiffListener(), "c/Three.java");
    }
}
