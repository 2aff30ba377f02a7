/*
 * Lists the files changed by a unified patch file as one DiffRevisionsInfo per file, in file
 * order. list scans the patch through a DiffMatcher and turns each matched header pair and hunk
 * line into an entry via processMatches, which picks the path and revision names. Entries are
 * numbered from 0, and the reader is closed however the scan ends.
 */
package com.evbevex.crucible.revision.diff.unified;

import com.evbevex.crucible.revision.diff.DiffRevisionsInfo;
import com.evbevex.crucible.revision.diff.Directory;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.ReaderLineReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DiffDirectory implements Directory {
    private final File patchFile;
    /**
     * Revision name given to the new side of added and modified files.
     */
    private static final String WORKING_COPY = "working copy";
    private DiffMatcher diffMatcher = new DiffMatcher();

    public DiffDirectory(File patchFile) {
        this.patchFile = patchFile;
    }

    public List<DiffRevisionsInfo> list() throws IOException {
        FileReader fr = null;
        try {
            fr = new FileReader(patchFile);
            ReaderLineReader reader = new ReaderLineReader(LineReader.Mode.MODE_MIXED, new BufferedReader(fr));

            LinkedList<DiffRevisionsInfo> files = new LinkedList<DiffRevisionsInfo>();
            int idx = 0;
            // A "---" line must be followed at once by a "+++" line; if not, the line after it is
            // consumed and scanning resumes. Only the first hunk header after the pair is read, so
            // line counts come from that hunk alone. End of input at any step returns the entries
            // found so far.
            while (true) {
                String line;

                line = reader.readLine();
                if (line == null) break;
                DiffMatcher.Header fromHeader = diffMatcher.matchHeader(true, line);
                if (fromHeader != null) {
                    String nextLine = reader.readLine();
                    if (nextLine == null) break;
                    DiffMatcher.Header toHeader = diffMatcher.matchHeader(false, nextLine);
                    if (toHeader == null) continue;
                    nextLine = reader.readLine();
                    if (nextLine == null) break;
                    DiffMatcher.Section section = diffMatcher.matchSection(nextLine);

                    DiffRevisionsInfo dri = processMatches(fromHeader, toHeader, section);
                    dri.setIndex(idx++);
                    files.add(dri);
                }
            }


            return files;
        } finally {
            IOHelper.close(fr);
        }

    }

    /**
     * A null from side means an added file, with the path from the to header and no from revision.
     * A null to side means a deleted file with no to revision. Otherwise the from revision is
     * compared against the working copy. A missing hunk count becomes 0, so "@@ -1 +1 @@" gives 0
     * and 0.
     */
    private DiffRevisionsInfo processMatches(DiffMatcher.Header fromHeader, DiffMatcher.Header toHeader, DiffMatcher.Section section) {
        DiffRevisionsInfo dri = new DiffRevisionsInfo();

        int fromLines = section.getNumberFromLines() == null ? 0 : Integer.parseInt(section.getNumberFromLines());
        dri.setFromLines(fromLines);
        int toLines = section.getNumberToLines() == null ? 0 : Integer.parseInt(section.getNumberToLines());
        dri.setToLines(toLines);
        if (fromHeader.isNullRev()) {
            dri.setPath(new Path(toHeader.getPath()));
            dri.setFromRevisionName(null);
            dri.setToRevisionName(WORKING_COPY);
            return dri;
        } else if (toHeader.isNullRev()) {
            dri.setPath(new Path(fromHeader.getPath()));
            dri.setFromRevisionName(fromHeader.getRevision());
            dri.setToRevisionName(null);
            return dri;
        } else {
            dri.setPath(new Path(fromHeader.getPath()));
            dri.setFromRevisionName(fromHeader.getRevision());
            dri.setToRevisionName(WORKING_COPY);
            return dri;
        }
    }
}
