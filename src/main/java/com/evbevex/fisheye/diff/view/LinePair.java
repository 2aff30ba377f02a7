package com.evbevex.fisheye.diff.view;

import com.evbevex.fisheye.diff.EDiff;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.IOException;

/**
 * One printed row of a diff: a line of the original, of the revision, or of both. Text is given
 * without its line end, and regions (syntax, and the changed words where the section has an
 * intra-line diff) have offsets within that text.
 */
public class LinePair {
    private final DiffPrinter mPrinter;
    private final SectionView mSectionView;
    private final boolean mStartOfSection;
    private final Integer mFromLine;
    private final Integer mToLine;
    private EDiff mEdiff;

    public LinePair(DiffPrinter printer, SectionView sectionView, boolean startOfSection, Integer fromLine, Integer toLine) {
        mPrinter = printer;
        mSectionView = sectionView;
        mStartOfSection = startOfSection;
        mFromLine = fromLine;
        mToLine = toLine;
    }

    public DiffPrinter getPrinter() {
        return mPrinter;
    }

    public SectionView getSectionView() {
        return mSectionView;
    }

    public boolean isStartOfSection() {
        return mStartOfSection;
    }

    public boolean isCommon() {
        return mSectionView.getSection().isCommonSubsequence();
    }

    /** @return the original's line number, or null when this row has no original line */
    public Integer getFromLine() {
        return mFromLine;
    }

    /** @return the revision's line number, or null when this row has no revision line */
    public Integer getToLine() {
        return mToLine;
    }

    public EDiff getEdiff() {
        return mEdiff;
    }

    public void setEdiff(EDiff ediff) {
        mEdiff = ediff;
    }

    public CharSequence getFromText() {
        if (mFromLine == null) return null;
        return text(mSectionView.getFromChars(), mSectionView.getFromLineOffset(mFromLine), mSectionView.getFromLineOffset(mFromLine + 1));
    }

    public CharSequence getToText() {
        if (mToLine == null) return null;
        return text(mSectionView.getToChars(), mSectionView.getToLineOffset(mToLine), mSectionView.getToLineOffset(mToLine + 1));
    }

    public RegionList getFromRegions() {
        if (mFromLine == null) return new RegionList();
        int start = mSectionView.getFromLineOffset(mFromLine);
        int end = start + getFromText().length();
        int sectionStart = mSectionView.getFromLineOffset(mSectionView.getSection().getFromStart());
        RegionList changed = null;
        if (mEdiff != null) {
            try {
                changed = mEdiff.getOriginalRegions();
            } catch (IOException e) {
                Logs.APP_LOG.warn("intra-line diff failed", e);
            }
        }
        return lineRegions(mSectionView.getFromRegions(), changed, start, end, sectionStart);
    }

    public RegionList getToRegions() {
        if (mToLine == null) return new RegionList();
        int start = mSectionView.getToLineOffset(mToLine);
        int end = start + getToText().length();
        int sectionStart = mSectionView.getToLineOffset(mSectionView.getSection().getToStart());
        RegionList changed = null;
        if (mEdiff != null) {
            try {
                changed = mEdiff.getRevisedRegions();
            } catch (IOException e) {
                Logs.APP_LOG.warn("intra-line diff failed", e);
            }
        }
        return lineRegions(mSectionView.getToRegions(), changed, start, end, sectionStart);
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
        if (syntax != null) {
            RegionList line = syntax.getSubset(start, end);
            line.translate(-start);
            result.merge(line);
        }
        return result;
    }

    private static CharSequence text(CharSequence chars, int start, int end) {
        while (end > start && (chars.charAt(end - 1) == '\n' || chars.charAt(end - 1) == '\r')) {
            end--;
        }
        return chars.subSequence(start, end);
    }
}
