package com.evbevex.fisheye.diff.view;

import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.IOException;

/**
 * A section view over two whole files, with syntax regions over each whole file.
 */
public class IndexedLineReaderSectionView extends SectionView {
    private final IndexedLineReader mFrom;
    private final IndexedLineReader mTo;
    private CharSequence mFromChars;
    private CharSequence mToChars;

    public IndexedLineReaderSectionView(Section section, IndexedLineReader from, IndexedLineReader to,
                                        RegionList fromRegions, RegionList toRegions) {
        super(section, fromRegions, toRegions);
        mFrom = from;
        mTo = to;
    }

    /**
     * Fetched on first use and kept for later calls; likewise for the revision side.
     */
    public CharSequence getFromChars() {
        if (mFromChars == null) {
            mFromChars = mFrom.getCharSequence();
        }
        return mFromChars;
    }

    public CharSequence getToChars() {
        if (mToChars == null) {
            mToChars = mTo.getCharSequence();
        }
        return mToChars;
    }

    public int getFromLineOffset(int line) {
        return lineOffset(mFrom, line);
    }

    public int getToLineOffset(int line) {
        return lineOffset(mTo, line);
    }

    private static int lineOffset(IndexedLineReader lines, int line) {
        // A line beyond the lines read so far needs the rest of the file.
        if (line > lines.getTotalLines()) {
            try {
                // lines not read yet have no known start
                lines.scanRestOfFile();
            } catch (IOException e) {
                // Rethrown unchecked, as the abstract offset methods declare no IOException.
                throw new RuntimeException(e);
            }
        }
        return lines.getOffsetForLine(Math.min(line, lines.getTotalLines()));
    }
}
