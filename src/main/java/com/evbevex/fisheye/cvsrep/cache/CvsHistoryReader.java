package com.evbevex.fisheye.cvsrep.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the records of a CVS history file (CVSROOT/history). Each line is one record: the
 * operation letter and the time in hex, then '|'-separated fields: user, working directory,
 * repository directory, revision, file.
 */
public class CvsHistoryReader {

    public static class Record {
        public final char op;
        /** the line split at '|'; field 0 holds the op and time. There are at least 6 fields. */
        public final String[] fields;

        Record(char op, String[] fields) {
            this.op = op;
            this.fields = fields;
        }
    }

    private final RandomAccessFile file;

    public CvsHistoryReader(File historyFile) throws IOException {
        file = new RandomAccessFile(historyFile, "r");
    }

    /**
     * @return the offset where the file's last line starts, 0 if the file is missing or empty
     */
    public static long findStartOfLastLine(File historyFile) throws IOException {
        // A missing file counts as empty, so reading starts at offset 0.
        if (!historyFile.isFile()) return 0;
        RandomAccessFile f = new RandomAccessFile(historyFile, "r");
        try {
            long pos = f.length();
            // skip the newline that ends the last line
            if (pos > 0) {
                f.seek(pos - 1);
                if (f.read() == '\n') pos--;
            }
            // Walks back to just after the previous newline. E.g. "a\nb\n" (length 4) returns 2,
            // the start of "b"; a file of one line returns 0.
            while (pos > 0) {
                f.seek(pos - 1);
                if (f.read() == '\n') break;
                pos--;
            }
            return pos;
        } finally {
            f.close();
        }
    }

    /** continues reading at the given offset */
    public void restore(long offset) throws IOException {
        // An offset past the end, as from a file that has since been truncated, lands at the end,
        // so nextRecord returns null until more is written.
        file.seek(Math.min(offset, file.length()));
    }

    /**
     * @return the next record, or null at the end of the file; blank lines are skipped
     */
    public Record nextRecord() throws IOException {
        String line;
        do {
            // RandomAccessFile.readLine turns each byte into one char, so multi-byte text is not
            // decoded.
            line = file.readLine();
            if (line == null) return null;
        } while (line.trim().length() == 0);
        String[] split = line.split("\\|", -1);
        // Short lines are padded with empty fields up to 6, so fields[1] to fields[5] can be read
        // without a length check.
        String[] fields = new String[Math.max(split.length, 6)];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = i < split.length ? split[i] : "";
        }
        // op is the first character of the line as read, not of the trimmed line.
        return new Record(line.charAt(0), fields);
    }

    public void close() throws IOException {
        file.close();
    }
}
