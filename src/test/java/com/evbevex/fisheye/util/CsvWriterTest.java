/*
 * Writes a header and several rows through CsvWriter into a StringWriter and compares the whole
 * text. This fixes the format: header and string cells are quoted, ints are bare, rows end with
 * CRLF, and times print as yyyy/MM/dd HH:mm:ss. A YearMonth prints as yyyy/MM and a LocalDate as
 * yyyy/MM/dd.
 */
package com.evbevex.fisheye.util;

import java.io.StringWriter;
import java.time.LocalDate;
import java.time.YearMonth;

import junit.framework.TestCase;

public class CsvWriterTest extends TestCase
{
    /**
     * JUnit 3 makes a new instance for each test method, so each test starts with an empty writer.
     */
    private StringWriter out = new StringWriter();
    private CsvWriter csv = new CsvWriter(out);

    public void testSimple() throws Exception
    {
        csv.writeHeaderColumn("a");
        csv.writeHeaderColumn("b");
        csv.writeHeaderColumn("c");
        csv.writeHeaderColumn("d");
        csv.endHeader();

        csv.writeInt(1);
        csv.writeString("foo");
        csv.writeDate(DateHelper.componentsToTime(2005, 10, 21, 12, 12, 13));
        csv.writeDate(YearMonth.of(2015, 5));
        csv.endRow();

        csv.writeInt(100);
        // The empty string and null both produce an empty, unquoted field.
        csv.writeString("");
        csv.writeDate(DateHelper.componentsToTime(2005, 10, 21, 0, 0, 0));
        csv.writeDate(LocalDate.of(2015, 5, 21));
        csv.endRow();

        csv.writeInt(-100);
        csv.writeString(null);
        csv.writeDate(DateHelper.componentsToTime(2005, 3, 3, 1, 2, 3));
        csv.writeDate(YearMonth.of(2015, 5));
        csv.endRow();

        csv.writeInt(1);
        // The embedded newline stays raw inside the quotes and is not escaped.
        csv.writeString("foo\nbar");
        csv.writeInt(2);
        csv.endRow();

        String[] testArray = {"A", "B", "C"};
        // The array becomes a single quoted field joined by ", ". No endRow follows, so the output
        // ends without a CRLF.
        csv.writeStringArray(testArray);

        assertOutput("\"a\",\"b\",\"c\",\"d\"\r\n" +
                "1,\"foo\",2005/10/21 12:12:13,2015/05\r\n" +
                "100,,2005/10/21 00:00:00,2015/05/21\r\n" +
                "-100,,2005/03/03 01:02:03,2015/05\r\n" +
                "1,\"foo\nbar\",2\r\n" +
                "\"A, B, C\"");
    }

    private void assertOutput(String expected)
    {
        assertEquals(expected, out.toString());
    }
}
