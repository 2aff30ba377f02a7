package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.IOException;

/**
 * Writes source text with its regions as spans (syntax classes, changed words, links): either the
 * whole text, or one line of lines (without its line end), the regions' offsets being offsets
 * in the text.
 */
public class RegionListTag extends AbstractRegionListTag {
    private CharSequence mText;
    private RegionList mRegions;
    private IndexedLineReader mLines;
    private int mLine;
    private boolean mFrom = true;

    public void setText(CharSequence text) {
        mText = text;
    }

    public void setRegions(RegionList regions) {
        mRegions = regions;
    }

    public void setLines(IndexedLineReader lines) {
        mLines = lines;
    }

    public void setLine(int line) {
        mLine = line;
    }

    /**
     * Which side of a diff the text is, for the changed-word classes.
     */
    public void setFrom(boolean from) {
        mFrom = from;
    }

    public void doTag() throws IOException {
        CharSequence text = mText;
        int start = 0;
        int end;
        if (mLines != null) {
            if (text == null) {
                // With no text set, the line reader's own text is used.
                text = mLines.getCharSequence();
            }
            start = mLines.getOffsetForLine(mLine);
            // A line runs up to the next line's start with its line end included; the loop trims
            // it, so "ab\r\n" ends two characters after start.
            end = mLines.getOffsetForLine(mLine + 1);
            while (end > start && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
                end--;
            }
        } else {
            if (text == null) {
                // With neither text nor lines set, nothing is written.
                return;
            }
            end = text.length();
        }
        resetLine();
        // A missing region list writes the text with no spans.
        outputRegion(text, mRegions == null ? new RegionList() : mRegions, start, end);
    }

    protected String getSpanClass(Region region) {
        return getStandardSpanClass(region, mFrom);
    }
}
