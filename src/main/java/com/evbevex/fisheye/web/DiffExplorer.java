/*
 * Base for showing a diff between two revisions: it keeps the hunk list and both revision
 * descriptions, cuts the hunks into sections using a context-line count, and builds a DiffPrinter
 * over one SectionView per section from the subclass's factory method. Sections and printer are
 * built lazily and together, and are dropped whenever the context count changes, so getPrinter
 * calls getSections first to make sure a printer exists.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.diff.HunkList;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.diff.view.DiffPrinter;
import com.evbevex.fisheye.diff.view.SectionView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DiffExplorer {
    protected final HunkList mHunks;

    /**
     * Context lines kept around each change; 3 unless setContextLines changes it.
     */
    private int mContextLines = 3;
    protected final String mR1;
    protected final String mR2;
    /**
     * Null means stale; getSections rebuilds it and the printer together.
     */
    private List sections;
    private DiffPrinter printer;
    private boolean sideBySide;
    private boolean softWrap;


    /**
     * @param r2Desc  the string description of r2
     * @param hunks   the hunks of the diff
     * @param r1Desc  the string description of r1
     */

    public DiffExplorer(String r2Desc,
                        HunkList hunks, String r1Desc,
                        boolean sideBySide, boolean softWrap) {
        // The r2 description comes before the hunks and the r1 description, so subclasses must
        // pass arguments in that order.
        this.softWrap = softWrap;
        this.sideBySide = sideBySide;
        mR2 = r2Desc;
        mHunks = hunks;
        mR1 = r1Desc;
    }

    public String getR1() {
        return mR1;
    }

    public String getR2() {
        return mR2;
    }

    /**
     * Indicate how many lines of context are required (default = 3)
     *
     * @param contextLines Lines of context
     */
    public void setContextLines(int contextLines) {
        mContextLines = contextLines;
        // Clearing sections makes the next access rebuild both sections and printer with the new
        // count.
        sections = null;
    }

    public int getContextLines() {
        return mContextLines;
    }

    /**
     * True if any section reports isSkippedPrevious; an empty section list gives false.
     */
    public boolean isAnySkippedSections() throws IOException {
        List l = getSections();
        for (Iterator iterator = l.iterator(); iterator.hasNext();) {
            Section section = (Section) iterator.next();
            if (section.isSkippedPrevious()) {
                return true;
            }
        }
        return false;
    }

    public List getSections() throws IOException {
        if (sections == null) {
            sections = mHunks.getSections(mContextLines);
            printer = makePrinter(sections);
        }
        return sections;
    }

    public com.evbevex.fisheye.diff.view.DiffPrinter getPrinter() throws IOException {
        // make sure its been called!
        getSections();
        printer.setAnySkippedSections(isAnySkippedSections());

        return printer;
    }

    /**
     * One view per section, in section order; the layout flags come from the constructor.
     */
    private DiffPrinter makePrinter(List sections) {
        List views = new ArrayList(sections.size());
        for (Iterator i = sections.iterator(); i.hasNext();) {
            Section s = (Section) i.next();
            views.add(makeSectionView(s));
        }
        return new DiffPrinter(views, sideBySide, softWrap);
    }

    /**
     * factory method to create the SectionView
     *
     * @param s a non-null section thing
     * @return a optionally non null SectionView
     */
    protected abstract SectionView makeSectionView(Section s);

    /**
     * True when every hunk is ignored, including when there are no hunks.
     */
    public boolean isIdentical() throws IOException {
        for (Iterator i = mHunks.getIterator(); i.hasNext();) {
            Hunk hunk = (Hunk) i.next();
            if (!hunk.isIgnored()) {
                return false;
            }
        }
        return true;
    }
}
