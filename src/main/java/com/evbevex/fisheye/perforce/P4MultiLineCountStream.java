package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.perforce.client.P4ChangePath;
import com.evbevex.fisheye.perforce.client.P4FileSpec;
import com.evbevex.fisheye.util.LineCounter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.util.Map;

/**
 * Counts lines per file in output covering several files.
 *
 * A header line is something like //folder/filespec - ...
 * Once past the expected file size of the current file, lines are examined for the
 * next wanted file spec followed by " - ", to avoid confusion with variable length
 * lines and files we don't actually want listed.
 *
 * The line buffer is 8k wide. If we get a line longer than that, we truncate it.
 */
public class P4MultiLineCountStream extends OutputStream {
    private static final int MAX_LINE = 8 * 1024; //8k lines should be plenty.

    private StringBuilder currentLine = new StringBuilder();
    private com.evbevex.fisheye.perforce.client.P4FileSpec currentSpec;
    private long currentCount;

    private LineCounter counter = new LineCounter();
    private Map<P4FileSpec, P4ChangePath> files;
    private CountVisitor visitor;

    public P4MultiLineCountStream(Map<P4FileSpec, P4ChangePath> files,
                                  CountVisitor visitor) {
        this.files = files;
        this.visitor = visitor;
    }

    /**
     * Non-newline bytes are buffered until the counter reports end of line; a full buffer drops
     * older text rather than growing past MAX_LINE.
     */
    public void write(int b) throws IOException {
        boolean eol = counter.process(b);
        if (!eol) {
            if (b != '\n') {
                if (currentLine.length() < MAX_LINE)
                    currentLine.append((char) b);
                else
                    currentLine.delete(0, currentLine.length() - MAX_LINE / 2);
            }
        } else {
            // Header detection is skipped until the current file's expected size has been
            // consumed, so content lines that look like headers are still counted.
            if (counter.getCharCount() > currentCount) {
                //past the expected size of the current file, so examine the line for the spec to switch to.
                ParsePosition start = new ParsePosition(0);
                ParsePosition end = new ParsePosition(currentLine.length());
                P4FileSpec newSpec;
                // Every start offset in the line is tried, because the spec may not begin at
                // column 0.
                while ((newSpec = P4FileSpec.match(currentLine, start, end)) != null) {
                    String followingString = currentLine.substring(end.getIndex());
                    if (files.containsKey(newSpec) && followingString.startsWith(" - ")) {
                        //check that we have a suitable spec match
                        //this bit we don't want to add to the count.
                        sendCount(start.getIndex() == 0 ? -1 : 0);
                        // The count restarts so that the next file's lines and characters are
                        // measured from its header.
                        counter.resetCount();
                        currentSpec = newSpec;
                        Long size = files.get(currentSpec).getFileSize();
                        currentCount = size;
                        break; // get out of possible spec checking loop..
                    } else {
                        start.setIndex(start.getIndex() + 1);
                    }
                }

            }
            currentLine.setLength(0);
        }
    }


    /**
     * Nothing is reported before the first header has set currentSpec.
     */
    private void sendCount(int adjust) {
        if (currentSpec != null) {
            int count = counter.getLineCount();
            count += adjust;
            visitor.visit(currentSpec, count);
        }
    }

    public void close() throws IOException {
        flush();
        // A trailing line without a newline was never counted, so one is added for it.
        sendCount(currentLine.length() != 0 ? 1 : 0);
    }

    public interface CountVisitor {
        public void visit(P4FileSpec spec, int count);
    }
}
