package com.evbevex.fisheye.cvsrep;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands the RCS keywords ($Id$, $Revision$, ...) in each line as the given mode says, then
 * passes the line on. Bytes are kept as they are; only the keyword text is replaced.
 */
public class KeywordExpandingLineWriter implements LineWriter {
	/**
	 * Matches a keyword bare ("$Id$") or already expanded ("$Id: x,v 1.2 ... $"), so a checked-out
	 * text gets its values replaced again. The value may not hold '$' or a newline.
	 */
	private static final Pattern KEYWORD = Pattern.compile(
			"\\$(Author|Date|Header|Id|Locker|Log|Name|RCSfile|Revision|Source|State)(?::[^$\\n]*)?\\$");

	private final KeywordExpansion mMode;
	private final File mFile;
	private final KeywordExpansion.KeywordExpansionInfo mInfo;
	private final LineWriter mOut;

	/**
	 * @param mode null for the default, "kv"
	 * @param file the ",v" file, for $RCSfile$, $Source$, $Id$ and $Header$
	 */
	public KeywordExpandingLineWriter(KeywordExpansion mode, File file, KeywordExpansion.KeywordExpansionInfo info, LineWriter out) {
		// A null mode counts as kv.
		mMode = mode == null ? KeywordExpansion.KFLAG_KV : mode;
		mFile = file;
		mInfo = info;
		mOut = out;
	}

	public void writeLine(byte[] line) throws IOException {
		// Modes o and b, and a missing info, pass every line on untouched.
		if (mMode == KeywordExpansion.KFLAG_O || mMode == KeywordExpansion.KFLAG_B || mInfo == null) {
			mOut.writeLine(line);
			return;
		}
		// ISO-8859-1 maps every byte to one char and back
		String text = new String(line, "ISO-8859-1");
		// A line without '$' cannot hold a keyword, so its bytes go on as they came.
		if (text.indexOf('$') == -1) {
			mOut.writeLine(line);
			return;
		}
		Matcher m = KEYWORD.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String keyword = m.group(1);
			String replacement;
			// Mode k keeps only the keyword name. Mode v writes the bare value with no '$'. Every
			// other mode, kvl included, writes "$Keyword: value $".
			if (mMode == KeywordExpansion.KFLAG_K) {
				replacement = "$" + keyword + "$";
			} else {
				String value = value(keyword);
				if (mMode == KeywordExpansion.KFLAG_V) {
					replacement = value;
				} else {
					replacement = "$" + keyword + ": " + value + " $";
				}
			}
			// Values may hold '$' or '\', which appendReplacement would read as group references.
			m.appendReplacement(out, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(out);
		mOut.writeLine(out.toString().getBytes("ISO-8859-1"));
	}

	private String value(String keyword) {
		// The date and paths are worked out for every match, whatever the keyword.
		String date = RcsUtil.formatPrintableDate(mInfo.getDate());
		String rcsFile = mFile.getName();
		// Separators become '/' on every platform, e.g. "C:\cvs\m\a.c,v" gives "C:/cvs/m/a.c,v".
		String source = mFile.getPath().replace(File.separatorChar, '/');
		if (keyword.equals("Author")) return mInfo.getAuthor();
		if (keyword.equals("Date")) return date;
		if (keyword.equals("Header")) return source + " " + mInfo.getRevision() + " " + date + " " + mInfo.getAuthor() + " " + mInfo.getState();
		if (keyword.equals("Id")) return rcsFile + " " + mInfo.getRevision() + " " + date + " " + mInfo.getAuthor() + " " + mInfo.getState();
		if (keyword.equals("Locker")) return "";
		if (keyword.equals("Log")) return rcsFile;
		if (keyword.equals("Name")) return mInfo.getTagName() == null ? "" : mInfo.getTagName();
		if (keyword.equals("RCSfile")) return rcsFile;
		if (keyword.equals("Revision")) return mInfo.getRevision();
		if (keyword.equals("Source")) return source;
		return mInfo.getState();
	}
}
