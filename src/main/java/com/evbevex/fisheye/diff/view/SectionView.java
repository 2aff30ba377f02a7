package com.evbevex.fisheye.diff.view;

import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.syntax.RegionList;

/**
 * A section of a diff together with the text of both sides and their syntax regions. Line numbers
 * are those of the section's hunk; the regions' offsets are offsets in getFromChars() and
 * getToChars().
 */
public abstract class SectionView {
    private final Section mSection;
    private final RegionList mFromRegions;
    private final RegionList mToRegions;

    /**
     * Either region list may be null; LinePair treats null as no regions.
     */
    protected SectionView(Section section, RegionList fromRegions, RegionList toRegions) {
        mSection = section;
        mFromRegions = fromRegions;
        mToRegions = toRegions;
    }

    public Section getSection() {
        return mSection;
    }

    public RegionList getFromRegions() {
        return mFromRegions;
    }

    public RegionList getToRegions() {
        return mToRegions;
    }

    /**
     * @return the original side's text that line offsets and regions refer to
     */
    public abstract CharSequence getFromChars();

    public abstract CharSequence getToChars();

    /**
     * @return the offset in getFromChars() where the line starts; for the line after the last one,
     * the end of the text
     */
    public abstract int getFromLineOffset(int line);

    /**
     * Same contract as getFromLineOffset, for the revision side.
     */
    public abstract int getToLineOffset(int line);

    /**
     * @return the section's original lines, line ends included
     */
    public CharSequence getFromLines() {
        int start = mSection.getFromStart();
        return getFromChars().subSequence(getFromLineOffset(start), getFromLineOffset(start + mSection.getFromLength()));
    }

    /**
     * Same as getFromLines, for the revision side.
     */
    public CharSequence getToLines() {
        int start = mSection.getToStart();
        return getToChars().subSequence(getToLineOffset(start), getToLineOffset(start + mSection.getToLength()));
    }
}
