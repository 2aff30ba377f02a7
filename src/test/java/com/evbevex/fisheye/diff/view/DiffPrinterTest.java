package com.evbevex.fisheye.diff.view;

import com.evbevex.fisheye.diff.Diff;
import com.evbevex.fisheye.diff.HunkList;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.diff.TextFileDiffSequences;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Two revisions of a file diffed into sections and printed as rows, as the file diff page does:
 * the rows pair the lines, and a changed line carries its changed words and its syntax regions.
 */
public class DiffPrinterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IndexedLineReader from;
    private IndexedLineReader to;

    @Before
    public void setUp() throws Exception {
        from = reader("one\nint x = 1;\nthree\nfour\nfive\nsix\n");
        to = reader("one\nint x = 2;\nthree\nfour\nfive\nsix\nseven\n");
    }

    @After
    public void tearDown() throws Exception {
        from.close();
        to.close();
    }

    private IndexedLineReader reader(String text) throws Exception {
        File f = tmp.newFile();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return new IndexedLineReader(f);
    }

    private DiffPrinter printer(boolean sideBySide) throws Exception {
        HunkList hunks = Diff.diff(new TextFileDiffSequences(from, to, LineComparator.IDENTICAL));
        // syntax regions over the whole of each file: every "x" is an identifier
        RegionList fromSyntax = new RegionList();
        fromSyntax.add(new Region(8, 9));
        RegionList toSyntax = new RegionList();
        toSyntax.add(new Region(8, 9));
        List<SectionView> views = new ArrayList<SectionView>();
        for (Section s : hunks.getSections(1)) {
            views.add(new IndexedLineReaderSectionView(s, from, to, fromSyntax, toSyntax));
        }
        return new DiffPrinter(views, sideBySide, false);
    }

    private static List<String> rows(DiffPrinter printer) {
        List<String> rows = new ArrayList<String>();
        for (Iterator i = printer.getLinePairIterator(); i.hasNext();) {
            LinePair lp = (LinePair) i.next();
            // Row format: "*" marks the start of a section, "-" marks a missing side, and the row
            // ends with the line-number equivalents for the from and to sides.
            rows.add((lp.isStartOfSection() ? "*" : "") + side(lp.getFrom()) + "|" + side(lp.getTo())
                    + " " + lp.getFromLineNumberEquiv() + "," + lp.getToLineNumberEquiv());
        }
        return rows;
    }

    private static String side(LinePair.Line line) {
        return line == null ? "-" : line.getLineNumber() + ":" + line.getText();
    }

    private static List<String> spans(RegionList regions) {
        List<String> spans = new ArrayList<String>();
        for (Region r : regions.asList()) {
            // The "ediff" property marks a region as a changed word, as opposed to a syntax
            // region.
            spans.add(r.getStart() + "-" + r.getEnd() + (r.getPropertyValue("ediff") == null ? "" : ":changed"));
        }
        return spans;
    }

    @Test
    public void unifiedRowsShowRemovedThenAddedLines() throws Exception {
        DiffPrinter printer = printer(false);
        // a row without one side stands at that side's last line before it
        Assert.assertEquals(List.of(
                "*0:one|0:one 0,0",
                "*1:int x = 1;|- 1,0",
                "-|1:int x = 2; 1,1",
                "*2:three|2:three 2,2",
                "*5:six|5:six 5,5",
                "*-|6:seven 5,6"), rows(printer));
        Assert.assertTrue(printer.getFirstSectionView().getSection().isCommonSubsequence());
        // The last section holds only the added line.
        Assert.assertEquals("seven\n", printer.getLastSectionView().getToLines().toString());
    }

    @Test
    public void sideBySideRowsPairTheChangedLines() throws Exception {
        // Side by side, the removed line and the added line share one row.
        Assert.assertEquals(List.of(
                "*0:one|0:one 0,0",
                "*1:int x = 1;|1:int x = 2; 1,1",
                "*2:three|2:three 2,2",
                "*5:six|5:six 5,5",
                "*-|6:seven 5,6"), rows(printer(true)));
    }

    @Test
    public void changedLineCarriesChangedWordAndSyntaxRegions() throws Exception {
        Iterator i = printer(true).getLinePairIterator();
        // Skips the common first row to reach the changed line.
        i.next();
        LinePair changed = (LinePair) i.next();
        // "int x = 1;": x is the syntax region, the digit the changed word, both from the line start
        Assert.assertEquals(List.of("4-5", "8-9:changed"), spans(changed.getFrom().getRegions()));
        Assert.assertEquals(List.of("4-5", "8-9:changed"), spans(changed.getTo().getRegions()));
        LinePair common = (LinePair) i.next();
        // "three" holds no syntax region and nothing changed in it.
        Assert.assertEquals(List.of(), spans(common.getFrom().getRegions()));
    }
}
