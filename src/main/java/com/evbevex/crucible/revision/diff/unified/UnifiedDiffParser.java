package com.evbevex.crucible.revision.diff.unified;

import com.evbevex.crucible.revision.diff.DefaultUnifiedDiffListener;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.LineReader;

import java.io.IOException;

/**
 * Reads one file's entry out of a unified patch. Entries are found the way DiffDirectory lists
 * them: a "---" line, a "+++" line, then hunks; an entry's path is the "---" path, or the "+++"
 * path for an added file.
 */
public class UnifiedDiffParser {
    private final DiffMatcher diffMatcher = new DiffMatcher();

    /**
     * Reports only the first entry whose path equals path, then stops; throws when no entry
     * matches or reading fails.
     */
    public void processRevision(LineReader reader, DefaultUnifiedDiffListener listener, String path) throws UnifiedDiffException {
        Path wanted = new Path(path);
        try {
            String line = reader.readLine();
            while (line != null) {
                DiffMatcher.Header from = diffMatcher.matchHeader(true, line);
                if (from == null) {
                    line = reader.readLine();
                    continue;
                }
                String fromLine = line;
                line = reader.readLine();
                // A "---" line at the very end of the patch starts no entry.
                if (line == null) break;
                DiffMatcher.Header to = diffMatcher.matchHeader(false, line);
                // The line after "---" is not "+++", so the loop checks that same line again, as
                // it may itself start an entry.
                if (to == null) continue;
                String toLine = line;
                line = reader.readLine();
                // An added file's "---" side is the null revision, so the entry is named by its
                // "+++" path. line already holds the line after "+++", so a skipped entry is
                // scanned on from there.
                if (!new Path(from.isNullRev() ? to.getPath() : from.getPath()).equals(wanted)) continue;

                listener.fromFile(new Path(from.getPath()));
                listener.toFile(new Path(to.getPath()));
                listener.fromTimeStamp(afterTab(fromLine));
                listener.toTimeStamp(afterTab(toLine));
                // The line after "+++" is passed on so the first hunk header is not lost.
                processHunks(reader, line, listener);
                return;
            }
        } catch (IOException e) {
            throw new UnifiedDiffException("Could not read patch", e);
        }
        throw new UnifiedDiffException("The patch holds no entry for " + path);
    }

    /**
     * Passes on hunks until a line is neither a hunk header nor part of the current hunk. A count
     * left out of a hunk header ("@@ -3 +3 @@") means one line.
     */
    private void processHunks(LineReader reader, String line, DefaultUnifiedDiffListener listener) throws IOException {
        int fromLeft = 0;
        int toLeft = 0;
        for (; line != null; line = reader.readLine()) {
            // The counts run down as lines arrive; a new header is looked for only once both sides
            // of the hunk are used up.
            if (fromLeft <= 0 && toLeft <= 0) {
                DiffMatcher.Section section = diffMatcher.matchSection(line);
                // Only a line starting "@@" begins a hunk; any other line ends the entry.
                if (section == null || !line.startsWith("@@")) return;
                fromLeft = count(section.getNumberFromLines());
                toLeft = count(section.getNumberToLines());
                listener.section(Integer.parseInt(section.getFromLine()), fromLeft,
                        Integer.parseInt(section.getToLine()), toLeft);
                continue;
            }
            char c = line.charAt(0);
            if (c == '+') {
                listener.addLine(line.substring(1));
                toLeft--;
            } else if (c == '-') {
                listener.removeLine(line.substring(1));
                fromLeft--;
            } else if (c == ' ') {
                listener.contextLine(line.substring(1));
                fromLeft--;
                toLeft--;
            } else if (c == '\r' || c == '\n') {
                // a context line whose leading space was stripped
                listener.contextLine(line);
                fromLeft--;
                toLeft--;
            } else if (c != '\\') {
                // "\ No newline at end of file" is skipped; anything else ends the entry
                return;
            }
        }
    }

    private static int count(String n) {
        return n == null ? 1 : Integer.parseInt(n);
    }

    private static String afterTab(String header) {
        int tab = header.indexOf('\t');
        // The text after the first tab, trimmed, e.g. the time stamp; null when the header has no
        // tab.
        return tab < 0 ? null : header.substring(tab + 1).trim();
    }
}
