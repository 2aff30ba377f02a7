/*
 * Turns a list of section views into a flat sequence of display rows for a renderer. The rows are
 * built lazily on the first call for an iterator and cached in lineData until setSideBySide
 * changes the layout. Common sections, and every section in side-by-side mode, pair from and to
 * lines by offset; in unified mode a diff section lists all of its from lines and then all of its
 * to lines. The iterator wraps each row in a LinePair and, at the first row of each section,
 * computes a character-level EDiff for small change hunks, attaching it to every row of that
 * section.
 */
package com.evbevex.fisheye.diff.view;

import com.evbevex.fisheye.diff.EDiff;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.logging.Logs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Manufactures objects for a renderer to print a diff to a rendering device. */
public class DiffPrinter {
    /**
     * Elements are SectionView objects, read in list order to build the rows.
     */
    private final List sectionViews;
    private boolean sideBySide;
    private boolean softWrap;
    /**
     * Cached rows; null means they must be rebuilt by precalcLinePairs.
     */
    private List lineData;

    /**
     * One display row: the section it belongs to, whether it is that section's first row, and the
     * from and to line numbers, either of which is null when that side has no line in the row.
     */
    private static class LineData {
        SectionView sectionView;
        boolean startOfSection;
        Integer fromLine; // can be null
        Integer toLine; // can be null

        public LineData(SectionView sectionView, boolean startOfSection, Integer fromLine, Integer toLine) {
            this.sectionView = sectionView;
            this.startOfSection = startOfSection;
            this.fromLine = fromLine;
            this.toLine = toLine;
        }

    }

    /** If true, then the diff contains sections that were excluded. */
    private boolean anySkippedSections = false;

    /**
     * @param sectionViews     a List of SectionView objects to print.
     */
    public DiffPrinter(List sectionViews, boolean sideBySide, boolean softWrap) {
        this.sectionViews = sectionViews;
        this.sideBySide = sideBySide;
        this.softWrap = softWrap;
    }

    public boolean isAnySkippedSections() {
        return anySkippedSections;
    }

    public void setAnySkippedSections(boolean anySkippedSections) {
        this.anySkippedSections = anySkippedSections;
    }

    public List getSectionViews() {
        return sectionViews;
    }

    public SectionView getFirstSectionView() {
        // Throws if the list is empty; callers must supply at least one section view.
        return (SectionView) sectionViews.get(0);
    }

    public SectionView getLastSectionView() {
        return (SectionView) sectionViews.get(sectionViews.size() - 1);
    }

    public boolean isSideBySide() {
        return sideBySide;
    }

    public boolean isUnified() {
        return !sideBySide;
    }

    public void setSideBySide(boolean sbs) {
        sideBySide = sbs;
        // The row layout depends on the mode, so the cache is dropped and rebuilt on the next
        // iteration.
        resetLinePairs();
    }

    private void resetLinePairs() {
        lineData = null;
    }

    private void precalcLinePairs() {
        // Rows are computed once per mode; repeated iterator requests reuse them.
        if (lineData != null) return;
        lineData = new ArrayList();

        for (Iterator i = sectionViews.iterator(); i.hasNext();) {
            SectionView sv = (SectionView) i.next();
            Section section = sv.getSection();

            boolean startOfSection = true;
            // Example: a section with 3 from lines and 5 to lines produces 5 paired rows, and rows
            // 4 and 5 have a null fromLine.
            if (section.isCommonSubsequence() || sideBySide) {
                int maxLines = Math.max(section.getFromLength(), section.getToLength());
                for (int lineOff = 0; lineOff < maxLines; lineOff++) {
                    Integer fromLine = null;
                    Integer toLine = null;
                    if (lineOff < section.getFromLength()) fromLine = section.getFromStart() + lineOff;
                    if (lineOff < section.getToLength()) toLine = section.getToStart() + lineOff;
                    LineData lp = new LineData(sv, startOfSection, fromLine, toLine);
                    lineData.add(lp);
                    startOfSection = false;
                }
            } else {
                // we are a diff hunk and we are doing unified view
                // we display each of the from lines first and then the toLines
                for (int lineOff = 0; lineOff < section.getFromLength(); lineOff++) {
                    Integer fromLine = section.getFromStart() + lineOff;
                    LineData lp = new LineData(sv, startOfSection, fromLine, null);
                    lineData.add(lp);
                    startOfSection = false;
                }
                for (int lineOff = 0; lineOff < section.getToLength(); lineOff++) {
                    Integer toLine = section.getToStart() + lineOff;
                    LineData lp = new LineData(sv, startOfSection, null, toLine);
                    lineData.add(lp);
                    startOfSection = false;
                }

            }
        }
    }

    /** Iterates over the LinePair objects that the renderer can print out */
    public Iterator getLinePairIterator() {
        precalcLinePairs();

        return new Iterator() {
            // Starts at -1 so the first call to next moves to row 0.
            private int currentPairIndex = -1;

            // Carried from a section's first row to its later rows, so every row of one section
            // shares the same EDiff or null.
            public EDiff currentEdiff;

            public void remove() {
                throw new UnsupportedOperationException();
            }

            public boolean hasNext() {
                return currentPairIndex + 1 < lineData.size();
            }

            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();

                currentPairIndex++;
                LineData ld = (LineData) lineData.get(currentPairIndex);
                LinePair lp = new LinePair(DiffPrinter.this, ld.sectionView, ld.startOfSection, ld.fromLine, ld.toLine);
                // Rows must be consumed in order, since the EDiff is only recomputed when a
                // section's first row is reached.
                if (lp.isStartOfSection()) {
                    currentEdiff = setupEdiff(lp.getSectionView());
                }
                lp.setEdiff(currentEdiff);
                return lp;
            }

        };
    }

    private EDiff setupEdiff(SectionView sv) {
        Section section = sv.getSection();
        // Only diff sections whose hunk is a change get an intra-line diff; everything else gets
        // null.
        if (section.isDiff() && (section.getHunk().isChange())) {
            int sizeThres = 30;
            int closeThres = 10;
            int blockThresh = 10000;

            Hunk h = section.getHunk();
            int size = h.getFromCount() + h.getToCount();
            int close = Math.abs(h.getFromCount() - h.getToCount());
            // Example: 12 from lines and 15 to lines give size 27 and closeness 3, both within
            // limits; 25 and 10 give size 35 and are skipped.
            if (size <= sizeThres && close <= closeThres) {
                long t0 = System.currentTimeMillis();

                CharSequence cs1 = sv.getFromLines();
                CharSequence cs2 = sv.getToLines();
                EDiff ediff = new EDiff(cs1, cs2);
                // If the combined text is 10000 or more in total block length, the diff is not run
                // and the section rows get null.
                if (ediff.getTotalBlockLength() < blockThresh) {
                    ediff.doDiff();
                    long t1 = System.currentTimeMillis();
                    Logs.PERF_LOG.debug("ediff computed in " + (t1 - t0) + "ms");
                    return ediff;
                }
            }
        }
        return null;
    }
}
