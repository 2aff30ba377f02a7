package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.perforce.P4RepositoryInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the plain output of "p4 describe" for one or more change lists: adds each affected file
 * that lies in the repository to its change list, and takes from the differences either the
 * hunks ("-dn", RCS form) or the added and removed line counts ("-ds", summary form).
 */
public class DescribeProcessor extends P4OutputProcessor {
    public enum DescribeType { RCS, SUMMARY }

    private static final Pattern CHANGE_HEADER = Pattern.compile("^Change (\\d+) by .*");
    private static final Pattern RCS_COMMAND = Pattern.compile("^([ad])(\\d+) (\\d+)$");
    private static final Pattern SUMMARY_ADD = Pattern.compile("^add \\d+ chunks (\\d+) lines?$");
    private static final Pattern SUMMARY_DELETE = Pattern.compile("^deleted \\d+ chunks (\\d+) lines?$");
    private static final Pattern SUMMARY_CHANGE = Pattern.compile("^changed \\d+ chunks (\\d+) / (\\d+) lines?$");

    private final P4RepositoryInfo repoInfo;
    private final SortedMap<Long, P4ChangeList> changeLists;
    private final DescribeType describeType;

    private P4ChangeList currentChange;
    private boolean inAffectedFiles;
    private P4ChangePath currentPath;
    /** lines of added text still to skip after an RCS "a" command */
    private int textLinesToSkip;
    /** new-side line number minus old-side line number after the hunks read so far */
    private int lineOffset;

    public DescribeProcessor(P4RepositoryInfo repoInfo, SortedMap<Long, P4ChangeList> changeLists, DescribeType describeType) {
        this.repoInfo = repoInfo;
        this.changeLists = changeLists;
        this.describeType = describeType;
    }

    /**
     * Lines end at '\n' only, so a carriage return inside a line of diff text does not break the
     * count of added lines.
     */
    public void processOutput(P4Process process, InputStream is) throws IOException, P4ClientException {
        // A unicode server sends UTF-8; any other server is read in the platform's file.encoding.
        String encoding = repoInfo.isUnicode() ? "UTF-8" : System.getProperty("file.encoding");
        // the processor is used again when a describe is retried, so no state is carried over
        currentChange = null;
        currentPath = null;
        inAffectedFiles = false;
        textLinesToSkip = 0;
        InputStream in = new BufferedInputStream(is);
        try {
            // Bytes are collected up to each '\n' and decoded a whole line at a time.
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    // Each complete line resets the process's watchdog. A null process is allowed
                    // and skips this.
                    if (process != null) process.resetWatchdog();
                    processLine(toLine(line, encoding));
                    line.reset();
                } else {
                    line.write(c);
                }
            }
            // A last line without a trailing '\n' is still processed.
            if (line.size() != 0) {
                processLine(toLine(line, encoding));
            }
        } finally {
            IOHelper.close(in);
        }
    }

    private static String toLine(ByteArrayOutputStream bytes, String encoding) throws IOException {
        // A trailing '\r' is dropped, so CRLF output reads the same as LF output.
        String line = bytes.toString(encoding);
        if (line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        return line;
    }

    void processLine(String line) {
        // Added text is skipped before any header test, so a text line that looks like "Change
        // ..." or "==== " is never taken for one.
        if (textLinesToSkip > 0) {
            textLinesToSkip--;
            return;
        }
        Matcher m = CHANGE_HEADER.matcher(line);
        if (m.matches()) {
            // a change this run did not ask for gets no data
            currentChange = changeLists.get(Long.valueOf(m.group(1)));
            inAffectedFiles = false;
            currentPath = null;
            return;
        }
        if (currentChange == null) {
            return;
        }
        if (line.startsWith("Affected files ...")) {
            inAffectedFiles = true;
        } else if (line.startsWith("Differences ...")) {
            inAffectedFiles = false;
        } else if (inAffectedFiles && line.startsWith("... ")) {
            P4FileSpec spec = P4FileSpec.match(line);
            // Each path is added once, and only if it lies in the repository at that change.
            if (spec != null && currentChange.getChangePath(spec.getPath()) == null
                    && repoInfo.isPathInRepo(spec.getPath(), currentChange.getId())) {
                currentChange.addChangePath(new P4ChangePath(spec));
            }
        } else if (line.startsWith("==== ")) {
            P4FileSpec spec = P4FileSpec.match(line);
            // A file that was not added as a change path gets a null currentPath. Its differences
            // are still read, so that text skipping and offsets stay in step, but they are not
            // recorded.
            currentPath = spec == null ? null : currentChange.getChangePath(spec.getPath());
            lineOffset = 0;
        } else if (describeType == DescribeType.RCS) {
            processRcsLine(line);
        } else {
            processSummaryLine(line);
        }
    }

    /**
     * "dN C" deletes C lines from old line N on; "aN C" adds the C lines that follow after old
     * line N.
     */
    private void processRcsLine(String line) {
        Matcher m = RCS_COMMAND.matcher(line);
        if (!m.matches()) {
            return;
        }
        // With lineOffset 0, "a5 2" gives hunk arguments 6, 6, 2 and lineOffset becomes 2. A later
        // "d10 1" then gives 10, 12, 1.
        int line1 = Integer.parseInt(m.group(2));
        int count = Integer.parseInt(m.group(3));
        if (m.group(1).equals("a")) {
            // The count is set even when currentPath is null, because the added text follows in
            // the output in either case.
            textLinesToSkip = count;
            if (currentPath != null) {
                currentPath.addHunk(Hunk.createAddHunk(line1 + 1, line1 + lineOffset + 1, count));
                currentPath.incAdded(count);
            }
            lineOffset += count;
        } else {
            if (currentPath != null) {
                currentPath.addHunk(Hunk.createDeleteHunk(line1, line1 + lineOffset, count));
                currentPath.incRemoved(count);
            }
            lineOffset -= count;
        }
    }

    private void processSummaryLine(String line) {
        if (currentPath == null) {
            return;
        }
        Matcher m;
        if ((m = SUMMARY_ADD.matcher(line)).matches()) {
            currentPath.incAdded(Integer.parseInt(m.group(1)));
        } else if ((m = SUMMARY_DELETE.matcher(line)).matches()) {
            currentPath.incRemoved(Integer.parseInt(m.group(1)));
        } else if ((m = SUMMARY_CHANGE.matcher(line)).matches()) {
            currentPath.incRemoved(Integer.parseInt(m.group(1)));
            currentPath.incAdded(Integer.parseInt(m.group(2)));
        }
    }
}
