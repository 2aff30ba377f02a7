package com.evbevex.fisheye.util;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes comma separated values: rows end with CRLF, strings are quoted (with quotes doubled),
 * null and empty strings are left empty, dates are written in GMT as yyyy/MM/dd HH:mm:ss.
 */
public class CsvWriter {
    private static final String EOL = "\r\n";

    private final Writer mOut;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private boolean mFirstInRow = true;

    public CsvWriter(Writer out) {
        mOut = out;
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public void writeHeaderColumn(String name) throws IOException {
        writeString(name);
    }

    public void endHeader() throws IOException {
        endRow();
    }

    public void writeInt(int value) throws IOException {
        writeRaw(Integer.toString(value));
    }

    public void writeString(String value) throws IOException {
        if (value == null || value.length() == 0) {
            writeRaw("");
        } else {
            writeRaw("\"" + value.replace("\"", "\"\"") + "\"");
        }
    }

    public void writeDate(long time) throws IOException {
        writeRaw(mDateFormat.format(new Date(time)));
    }

    public void writeDate(YearMonth month) throws IOException {
        writeRaw(month.format(DateTimeFormatter.ofPattern("yyyy/MM")));
    }

    public void writeDate(LocalDate day) throws IOException {
        writeRaw(day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
    }

    /**
     * The values go into one field, joined with ", ".
     */
    public void writeStringArray(String[] values) throws IOException {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) joined.append(", ");
            joined.append(values[i]);
        }
        writeString(joined.toString());
    }

    public void endRow() throws IOException {
        mOut.write(EOL);
        mFirstInRow = true;
    }

    private void writeRaw(String field) throws IOException {
        if (!mFirstInRow) {
            mOut.write(',');
        }
        mOut.write(field);
        mFirstInRow = false;
    }
}
