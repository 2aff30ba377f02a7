/*
 * Static helpers for RCS data. parseDate turns a dotted RCS date into a long time through
 * DateHelper and returns 0 when the text does not fit. rcsStringToString decodes an
 * RcsStringToken's content from the file in a given charset. formatPrintableDate renders a time as
 * year/month/day hour:minute:second.
 */
package com.evbevex.fisheye.cvsrep;

import antlr.TokenStreamIOException;

import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RcsUtil {


	/**
	 * Needs a year of two or more digits, then five two-digit fields, all separated by dots, e.g.
	 * "99.01.02.03.04.05" or "2004.01.02.03.04.05".
	 */
	public static Pattern DATE_PATTERN = Pattern.compile("^(\\d\\d+)\\.(\\d\\d)\\.(\\d\\d)\\.(\\d\\d)\\.(\\d\\d)\\.(\\d\\d)$");
	/**
	 * Parse the given date string, according to RCS syntax.
	 */
	public static long parseDate(String aDate) {
		Matcher result = DATE_PATTERN.matcher(aDate);
		if (result.matches()) {

			String year = result.group(1);
			String month = result.group(2);
			String day = result.group(3);
			String hour = result.group(4);
			String min = result.group(5);
			String sec = result.group(6);
			if (year.length() == 1) {
				year = "190" + year;
			} else if (year.length() == 2) {
				// Two-digit years are taken as 1900s: "99" becomes "1999".
				year = "19" + year;
			}

			try {
				return DateHelper.componentsToTime(
						Integer.parseInt(year),
						Integer.parseInt(month),
						Integer.parseInt(day),
						Integer.parseInt(hour),
						Integer.parseInt(min),
						Integer.parseInt(sec));
			} catch (NumberFormatException e) {
				// A year with too many digits to fit an int ends up here and, like a non-matching
				// string, yields 0.
				return 0;
			}
		} else {
			return 0;
		}

	}

	public static StringBuffer rcsStringToString(RcsStringToken aString, Charset cs, BufferedRandomAccessInputStream aFile) throws TokenStreamIOException {
		InputStream ins = null;
		Reader in = null;
		try {
			ins = aString.getInputStream(aFile);
			in = new InputStreamReader(ins, cs);
			// The initial capacity comes from the token's byte span.
			StringBuffer buf = new StringBuffer((int)(aString.getEnd()-aString.getStart()));
			int c;
			while( (c = in.read()) != -1) {
				buf.append((char)c);
			}
			return buf;

		} catch (IOException e) {
			// The file and byte range are logged, and the error is rethrown as the parser's
			// TokenStreamIOException.
			Logs.APP_LOG.error("parsing rcs string in " + aFile.getFile() + " at " + aString.getStart() + "-" + aString.getEnd(), e);
			throw new TokenStreamIOException(e);
		} finally {
			// Closing the underlying StringParserInputStream calls reset(), which returns aFile to
			// the position marked before the seek.
			IOHelper.close(in);
			IOHelper.close(ins);
		}

	}

	public static String formatPrintableDate(long date) {
		// 19 is the exact length of "yyyy/MM/dd HH:mm:ss": 4 + 2 + 2 + 2 + 2 + 2 digits plus 5
		// separators.
		StringBuffer buf = new StringBuffer(19);
		int[] components = DateHelper.timeToComponents(date);
		StringUtil.pad(buf, components[0], 4);
		buf.append("/");
		StringUtil.pad(buf, components[1], 2);
		buf.append("/");
		StringUtil.pad(buf, components[2], 2);
		buf.append(" ");
		StringUtil.pad(buf, components[3], 2);
		buf.append(":");
		StringUtil.pad(buf, components[4], 2);
		buf.append(":");
		StringUtil.pad(buf, components[5], 2);
		return buf.toString();

	}
}
