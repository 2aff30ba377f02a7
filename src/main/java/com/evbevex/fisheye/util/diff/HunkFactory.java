package com.evbevex.fisheye.util.diff;

import com.evbevex.fisheye.diff.Hunk;

/**
 * Turns a stream of added, removed and context lines within diff sections into Hunks. Call
 * startSection first, then one call per line, then endSection.
 */
public abstract class HunkFactory {
    // new hunk settings
    private int hunkFrom = -1, hunkFromLength, hunkTo, hunkToLength;

    // section and current line settings
    private SectionSpec section;
    private int currentFromLine, currentToLine, sectionAdded, sectionRemoved;

    public void startSection(SectionSpec section) {
        this.section = section;
        // Any open hunk is dropped without being emitted, so endSection must be called before the
        // next startSection.
        hunkFrom       = -1;
        currentFromLine= section.getFrom();
        currentToLine  = section.getTo();
        sectionAdded   = 0;
        sectionRemoved = 0;
    }

    public void endSection() {
        addCurrentHunk();
    }

    /**
     * Processes a Added line
     */
    public void addLine() {
        if (hunkFrom == -1) newHunk();

        hunkToLength++;
        currentToLine++;
        sectionAdded++;
    }

    /**
     * Processes a removed line
     */
    public void removeLine() {
        if (hunkFrom == -1) newHunk();

        hunkFromLength++;
        currentFromLine++;
        sectionRemoved++;
    }

    private void newHunk() {
        hunkFrom   = currentFromLine;
        hunkFromLength = 0;
        hunkTo     = currentToLine;
        hunkToLength   = 0;
    }

    /**
     * Processes a common line (neither added nor deleted)
     */
    public void contextLine() {
        // A context line closes the current run of changes, so consecutive added and removed lines
        // merge into one hunk until common text appears.
        addCurrentHunk();
        currentFromLine++;
        currentToLine++;
    }

    private void addCurrentHunk() {
        if (hunkFrom != -1) {

            // if either length is zero, then the corresponding range is empty
            // hence the from/to is reported as being one less than it should be
            if (hunkFromLength == 0 && hunkFrom != 0) hunkFrom--;
            if (hunkToLength == 0 && hunkTo != 0) hunkTo--;

            final Hunk hunk = new Hunk(hunkFrom, hunkTo, hunkFromLength, hunkToLength);
            addHunk(hunk);
            hunkFrom = -1;
        }
    }

    public abstract void addHunk(Hunk hunk);
}
