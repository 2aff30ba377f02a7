package com.evbevex.fisheye.diff.view;

import com.evbevex.fisheye.diff.EDiff;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.IOException;

/**
 * One printed row of a diff: a line of the original, of the revision, or of both.
 */
public class LinePair {
    private final DiffPrinter mPrinter;
    private final SectionView mSectionView;
    private final boolean mStartOfSection;
    private final Integer mFromLine;
    private final Integer mToLine;
    /**
     * Null means no changed-word regions, only syntax regions.
     */
    private EDiff mEdiff;

    public LinePair(DiffPrinter printer, SectionView sectionView, boolean startOfSection, Integer fromLine, Integer toLine) {
        mPrinter = printer;
        mSectionView = sectionView;
        mStartOfSection = startOfSection;
        mFromLine = fromLine;
        mToLine = toLine;
    }

    public SectionView getSectionView() {
        return mSectionView;
    }

    public boolean isStartOfSection() {
        return mStartOfSection;
    }

    public void setEdiff(EDiff ediff) {
        mEdiff = ediff;
    }

    public Section getSection() {
        return mSectionView.getSection();
    }

    /** @return the original's line in this row, or null when the row has none */
    public Line getFrom() {
        // A new Line on each call.
        return mFromLine == null ? null : new Line(mFromLine, true);
    }

    /** @return the revision's line in this row, or null when the row has none */
    public Line getTo() {
        return mToLine == null ? null : new Line(mToLine, false);
    }

    public boolean getShowFrom() {
        return mFromLine != null;
    }

    public boolean getShowTo() {
        return mToLine != null;
    }

    /**
     * @return the original's line in this row, or else the last original line before the row
     */
    public int getFromLineNumberEquiv() {
        Section s = getSection();
        // With no original line, e.g. start 10 length 3 gives 12; length 0 gives 9, the line
        // before the change.
        return mFromLine != null ? mFromLine : s.getFromStart() + s.getFromLength() - 1;
    }

    /**
     * @return the revision's line in this row, or else the last revision line before the row (in
     * unified rows the original's lines come before the revision's)
     */
    public int getToLineNumberEquiv() {
        Section s = getSection();
        if (mToLine != null) return mToLine;
        // Side by side, the last revision line of the section; unified, revision-only rows follow
        // the original's, so e.g. start 20 gives 19.
        return mPrinter.isSideBySide() ? s.getToStart() + s.getToLength() - 1 : s.getToStart() - 1;
    }

    /**
     * One side's line of a row: its number, its text without the line end, and its regions
     * (syntax, and the changed words where the section has an intra-line diff) with offsets within
     * that text.
     */
    public class Line {
        private final int mLineNumber;
        private final boolean mFromSide;

        private Line(int lineNumber, boolean fromSide) {
            mLineNumber = lineNumber;
            mFromSide = fromSide;
        }

        public int getLineNumber() {
            return mLineNumber;
        }

        public CharSequence getText() {
            // A line ends where the next starts; the line end itself is stripped by text().
            return mFromSide
                    ? text(mSectionView.getFromChars(), mSectionView.getFromLineOffset(mLineNumber), mSectionView.getFromLineOffset(mLineNumber + 1))
                    : text(mSectionView.getToChars(), mSectionView.getToLineOffset(mLineNumber), mSectionView.getToLineOffset(mLineNumber + 1));
        }

        public RegionList getRegions() {
            int start = mFromSide ? mSectionView.getFromLineOffset(mLineNumber) : mSectionView.getToLineOffset(mLineNumber);
            // Taken from the stripped text, so no region covers the line end.
            int end = start + getText().length();
            int sectionStart = mFromSide
                    ? mSectionView.getFromLineOffset(getSection().getFromStart())
                    : mSectionView.getToLineOffset(getSection().getToStart());
            RegionList changed = null;
            if (mEdiff != null) {
                try {
                    changed = mFromSide ? mEdiff.getOriginalRegions() : mEdiff.getRevisedRegions();
                } catch (IOException e) {
                    // On failure the line still shows, with syntax regions only.
                    Logs.APP_LOG.warn("intra-line diff failed", e);
                }
            }
            return lineRegions(mFromSide ? mSectionView.getFromRegions() : mSectionView.getToRegions(),
                    changed, start, end, sectionStart);
        }
    }

    /**
     * The regions within [start, end) moved to start at 0; the changed-word regions are relative
     * to the section's text, which starts at sectionStart.
     */
    private static RegionList lineRegions(RegionList syntax, RegionList changed, int start, int end, int sectionStart) {
        RegionList result = new RegionList();
        if (changed != null) {
            RegionList words = changed.getSubset(start - sectionStart, end - sectionStart);
            words.translate(sectionStart - start);
            result.merge(words);
        }
        // Null syntax regions are treated as none.
        if (syntax != null) {
            RegionList line = syntax.getSubset(start, end);
            line.translate(-start);
            result.merge(line);
        }
        return result;
    }

    private static CharSequence text(CharSequence chars, int start, int end) {
        // Strips every trailing CR and LF, so "\r\n", lone "\r" and repeats all go; an empty line
        // gives an empty string.
        while (end > start && (chars.charAt(end - 1) == '\n' || chars.charAt(end - 1) == '\r')) {
            end--;
        }
        return chars.subSequence(start, end);
    }
}
