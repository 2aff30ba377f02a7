package com.evbevex.crucible.revision.diff.patchDiff;

import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.diff.view.SectionView;
import com.evbevex.fisheye.syntax.RegionList;

/**
 * One run of a patch's lines as a diff section. The patch holds only the section's own lines, so
 * its text and the syntax regions over it are the run's text; line numbers are those of the
 * patched files (0-based).
 */
public class PatchSectionView extends SectionView {
    private final PatchDiffListener.Sect sect;
    private final CharSequence fromChars;
    private final CharSequence toChars;

    public PatchSectionView(PatchDiffListener.Sect sect, RegionList fromRegions, RegionList toRegions) {
        super(makeSection(sect), fromRegions, toRegions);
        this.sect = sect;
        // Kept once, so every call returns the same text that the regions were built over.
        this.fromChars = sect.getFromLines();
        this.toChars = sect.getToLines();
    }

    private static Section makeSection(PatchDiffListener.Sect sect) {
        // Common sections are shown as unchanged context; the hunk carries the first line numbers
        // and the line counts of both sides.
        Section section = new Section(sect.isCommon(), new Hunk(sect.getFirstFromLineNumber(), sect.getFirstToLineNumber(),
                sect.getFromLinesCount(), sect.getToLinesCount()));
        // A gap marks that patch lines were left out before this section, so a break is shown
        // before it.
        section.setSkippedPrevious(sect.isGap());
        return section;
    }

    public CharSequence getFromChars() {
        return fromChars;
    }

    public CharSequence getToChars() {
        return toChars;
    }

    public int getFromLineOffset(int line) {
        // line counts within the patched file, the same numbering as the section's first line.
        return sect.getFromLineOffset(line);
    }

    public int getToLineOffset(int line) {
        return sect.getToLineOffset(line);
    }
}
