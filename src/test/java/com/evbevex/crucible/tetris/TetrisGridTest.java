/*
 * Checks how TetrisGrid lays out a diff between an old and a new line sequence. Each test runs
 * Diff.diff over a ListDiffSequences pair and passes the resulting HunkList to setHunkList, keyed
 * by the revision built in setUp. It then reads the list for that revision back from
 * getTetrisGrid. In every case here, the list holds one TetrisLine for each line of the old
 * sequence, in order. Its line range gives the 0-based position on the new side, or a span such as
 * "0-2" when a change covers several new lines. Lines that exist only in the new sequence produce
 * no entry.
 */
package com.evbevex.crucible.tetris;

import com.evbevex.crucible.model.FRXRevision;
import com.evbevex.fisheye.diff.Diff;
import com.evbevex.fisheye.diff.HunkList;
import com.evbevex.fisheye.diff.ListDiffSequences;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public final class TetrisGridTest {

    /**
     * Each test gets a fresh grid and a revision with id 0, and results are looked up under that
     * revision.
     */
    @Before
    public void setUp() {
        grid = new TetrisGrid();
        from = new FRXRevision();
        from.setId(0);
    }

    @After
    public void tearDown() {
        grid = null;
    }

    private TetrisGrid grid;
    private FRXRevision from;
    /**
     * Short name lists that are paired as old and new sequences to produce single inserts, deletes
     * and changes at the front, middle and end.
     */
    String[] names1 = new String[]{"fred", "joe", "matt"};
    String[] names2 = new String[]{"fred", "matt"};
    String[] names3 = new String[]{"freddy", "joe", "jim", "matt"};
    String[] names4 = new String[]{"bob", "jim", "matt"};
    String[] names5 = new String[]{"bill", "jim", "matt"};
    String[] names6 = new String[]{"bill", "jim", "matt", "tim"};
    String[] names7 = new String[]{"tim", "bill", "jim", "matt"};

    /**
     * Old side of the longest case: its first two lines are absent from the new side, and its
     * fourth line differs from the new side only in letter case.
     */
    private static final String[] lao = new String[]{
            "The Way that can be told of is not the eternal Way;",
            "The name that can be named is not the eternal name.",
            "The Nameless is the origin of Heaven and Earth;",
            "The Named is the mother of all things.",
            "Therefore let there always be non-being,",
            "  so we may see their subtlety,",
            "And let there always be being,",
            "  so we may see their outcome.",
            "The two are the same,",
            "But after they are produced,",
            "  they have different names."
    };
    /**
     * New side: it starts at the old third line, adds an empty line after the changed line, and
     * adds three lines at the end.
     */
    private static final String[] tzu = new String[]{
            "The Nameless is the origin of Heaven and Earth;",
            "The named is the mother of all things.",
            "",
            "Therefore let there always be non-being,",
            "  so we may see their subtlety,",
            "And let there always be being,",
            "  so we may see their outcome.",
            "The two are the same,",
            "But after they are produced,",
            "  they have different names.",
            "They both may be called deep and profound.",
            "Deeper and more profound,",
            "The door of all subtleties!"
    };


    @Test
    public void testLaoTzu() throws Exception {
        // A local grid is used here, but the results are still keyed by the shared revision.
        TetrisGrid grid = new TetrisGrid();
        HunkList hl = Diff.diff(new ListDiffSequences(lao, tzu));
        grid.setHunkList(from, hl);

        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        // Eleven entries, one for each old line; the three lines appended on the new side add
        // none.
        assertTrue(gridLine.size() == 11);

        // Deleted lines before the first match carry range 0, the new-side position they come
        // before.
        assertEquals("0", gridLine.get(0).getLineRange());
        assertTrue(gridLine.get(0).isDelete());

        assertEquals("0", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isDelete());

        assertEquals("0", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());

        assertEquals("1-2", gridLine.get(3).getLineRange());
        assertFalse(gridLine.get(3).isEqual());

        assertEquals("3", gridLine.get(4).getLineRange());
        assertTrue(gridLine.get(4).isEqual());

        assertEquals("4", gridLine.get(5).getLineRange());
        assertTrue(gridLine.get(5).isEqual());

        assertEquals("5", gridLine.get(6).getLineRange());
        assertTrue(gridLine.get(6).isEqual());

        assertEquals("6", gridLine.get(7).getLineRange());
        assertTrue(gridLine.get(7).isEqual());

        assertEquals("7", gridLine.get(8).getLineRange());
        assertTrue(gridLine.get(8).isEqual());

        assertEquals("8", gridLine.get(9).getLineRange());
        assertTrue(gridLine.get(9).isEqual());

        assertEquals("9", gridLine.get(10).getLineRange());
        assertTrue(gridLine.get(10).isEqual());
    }

    @Test
    public void testNoChange() throws Exception {
        // Identical sequences map each old line to the same index on the new side.
        HunkList hl = Diff.diff(new ListDiffSequences(names1, names1));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 3);

        assertEquals("0", gridLine.get(0).getLineRange());
        assertTrue(gridLine.get(0).isEqual());

        assertEquals("1", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isEqual());

        assertEquals("2", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());
    }

    @Test
    public void testAddLineFront() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names5, names7));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 3);

        assertEquals("1", gridLine.get(0).getLineRange());
        assertTrue(gridLine.get(0).isEqual());

        assertEquals("2", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isEqual());

        assertEquals("3", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());

    }

    @Test
    public void testAddLineMiddle() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names2, names1));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 2);

        // Old matt at index 1 sits at new index 2 after joe is inserted; two old lines give two
        // entries.
        assertEquals("0", gridLine.get(0).getLineRange());
        assertTrue(gridLine.get(0).isEqual());

        assertEquals("2", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isEqual());
    }

    @Test
    public void testAddLineEnd() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names5, names6));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 3);

        // Appending tim leaves the three old lines at their own indices and adds no entry.
        assertEquals("0", gridLine.get(0).getLineRange());
        assertTrue(gridLine.get(0).isEqual());

        assertEquals("1", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isEqual());

        assertEquals("2", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());
    }

    @Test
    public void testDeleteLinesMiddle() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names1, names2));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 3);

        assertEquals("0", gridLine.get(0).getLineRange());
        assertTrue(gridLine.get(0).isEqual());

        // Deleted joe takes range 1, the new index of matt that follows it, so both the delete and
        // the next equal entry show 1.
        assertEquals("1", gridLine.get(1).getLineRange());
        assertFalse(gridLine.get(1).isEqual());
        assertTrue(gridLine.get(1).isDelete());

        assertEquals("1", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());
    }

    @Test
    public void testDeleteLineEnd() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names6, names5));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 4);

        assertEquals("0", gridLine.get(0).getLineRange());
        assertTrue(gridLine.get(0).isEqual());

        assertEquals("1", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isEqual());

        assertEquals("2", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());

        // Deleting the last old line gives it range 3, one past the last new index 2.
        assertEquals("3", gridLine.get(3).getLineRange());
        assertFalse(gridLine.get(3).isEqual());
        assertTrue(gridLine.get(3).isDelete());

    }

    @Test
    public void testChangeIncreaseLines() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names2, names3));
        grid.setHunkList(from, hl);

        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 2);

        assertEquals("0-2", gridLine.get(0).getLineRange());
        assertFalse(gridLine.get(0).isEqual());

        assertEquals("3", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isEqual());
    }

    @Test
    public void testChangeDecreaseLines() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names3, names4));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 4);

        // Old freddy and joe both give way to new bob, so both non-equal entries share range 0,
        // and jim and matt map to 1 and 2.
        assertEquals("0", gridLine.get(0).getLineRange());
        assertFalse(gridLine.get(0).isEqual());

        assertEquals("0", gridLine.get(1).getLineRange());
        assertFalse(gridLine.get(1).isEqual());

        assertEquals("1", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());

        assertEquals("2", gridLine.get(3).getLineRange());
        assertTrue(gridLine.get(3).isEqual());

    }

    @Test
    public void testChangeLine() throws Exception {
        HunkList hl = Diff.diff(new ListDiffSequences(names4, names5));
        grid.setHunkList(from, hl);
        Map<FRXRevision, List<TetrisLine>> ret = grid.getTetrisGrid();
        assertTrue(ret.size() == 1);
        List<TetrisLine> gridLine = ret.get(from);
        assertTrue(gridLine.size() == 3);

        // A one-for-one replacement of bob by bill keeps range 0 but is not equal.
        assertEquals("0", gridLine.get(0).getLineRange());
        assertFalse(gridLine.get(0).isEqual());

        assertEquals("1", gridLine.get(1).getLineRange());
        assertTrue(gridLine.get(1).isEqual());

        assertEquals("2", gridLine.get(2).getLineRange());
        assertTrue(gridLine.get(2).isEqual());

    }
}
