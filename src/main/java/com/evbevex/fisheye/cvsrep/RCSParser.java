package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an RCS ",v" file: the admin phrases, one delta per revision and the delta texts. Strings
 * (log messages and texts) are kept as byte ranges of the file, read on demand through
 * RcsStringToken.
 */
public class RCSParser {

	public static class ParseException extends Exception {
		public ParseException(String message) {
			super(message);
		}
	}

	/** The tree information of one revision. */
	public static class Delta {
		private final String mNum;
		private String mDate, mAuthor, mState, mNext;
		private final List<String> mBranches = new ArrayList<String>();

		Delta(String num) {
			mNum = num;
		}

		public String getNum() {return mNum;}
		public String getDate() {return mDate;}
		public String getAuthor() {return mAuthor;}
		public String getState() {return mState;}
		/** the revision whose text is made from this one's: the older trunk or the newer branch revision */
		public String getNext() {return mNext;}
		/** the first revisions of the branches that start here */
		public List<String> getBranches() {return mBranches;}
	}

	/** The log message and the text (full for the head, else an edit script) of one revision. */
	public static class DeltaText {
		private final String mNum;
		private RcsStringToken mLog, mText;

		DeltaText(String num) {
			mNum = num;
		}

		public String getNum() {return mNum;}
		public RcsStringToken getLog() {return mLog;}
		public RcsStringToken getText() {return mText;}
	}

	private static final int EOF = -1;
	private static final int STRING = -2;
	private static final int WORD = -3;

	private final BufferedRandomAccessInputStream mIn;
	/**
	 * Bytes consumed through read(), not peek(). It gives string ranges and error positions.
	 */
	private long mPos;
	/**
	 * -2 means nothing is peeked. -1 cannot serve, because it is the stream's end of file.
	 */
	private int mPeeked = -2;

	private int mTokenType;
	private String mWord;
	private RcsStringToken mString;
	/**
	 * One token of lookback only. nextToken then returns mTokenType again, with mWord and mString
	 * unchanged.
	 */
	private boolean mPushedBack;

	private String mHead, mBranch, mExpand;
	private RcsStringToken mComment, mDesc;
	private final Map<String, String> mSymbols = new LinkedHashMap<String, String>();
	private final Map<String, Delta> mDeltas = new LinkedHashMap<String, Delta>();
	private final Map<String, DeltaText> mDeltaTexts = new LinkedHashMap<String, DeltaText>();

	/**
	 * @param in positioned at the start of the file
	 */
	public RCSParser(BufferedRandomAccessInputStream in) {
		mIn = in;
	}

	public String getHead() {return mHead;}
	/** the default branch ("branch" phrase), or null */
	public String getBranch() {return mBranch;}
	/** the keyword expansion mode ("expand" phrase) as written, or null */
	public String getExpand() {return mExpand;}
	/** symbol name to revision or branch number, in file order */
	public Map<String, String> getSymbols() {return mSymbols;}
	public Map<String, Delta> getDeltas() {return mDeltas;}
	public Map<String, DeltaText> getDeltaTexts() {return mDeltaTexts;}

	/**
	 * Reads the admin section and the deltas, and with withTexts also the description and the
	 * delta texts.
	 */
	public void parse(boolean withTexts) throws IOException, ParseException {
		parseAdmin();
		parseDeltas();
		if (!withTexts) return;
		expectWord("desc");
		mDesc = expectString();
		// Delta texts run to end of file, each starting with its revision number.
		while (nextToken() != EOF) {
			if (mTokenType != WORD) throw error("revision number");
			DeltaText dt = new DeltaText(mWord);
			expectWord("log");
			dt.mLog = expectString();
			// newphrases may come before "text"
			while (true) {
				// Newphrases between "log" and "text" are read and dropped.
				String word = expectAnyWord();
				if (word.equals("text")) break;
				skipPhrase();
			}
			dt.mText = expectString();
			mDeltaTexts.put(dt.mNum, dt);
		}
	}

	private void parseAdmin() throws IOException, ParseException {
		while (true) {
			nextToken();
			if (mTokenType != WORD) throw error("admin phrase");
			// The admin section ends at the first revision number, or at "desc" when there are no
			// deltas.
			if (isNum(mWord)) {
				pushBack();
				return;
			}
			if (mWord.equals("desc")) {
				pushBack();
				return;
			}
			String key = mWord;
			List<Object> values = readPhrase();
			if (key.equals("head")) {
				mHead = values.isEmpty() ? null : (String) values.get(0);
			} else if (key.equals("branch")) {
				mBranch = values.isEmpty() ? null : (String) values.get(0);
			} else if (key.equals("symbols")) {
				// name ':' num pairs
				for (int i = 0; i + 2 < values.size(); i += 3) {
					if (!":".equals(values.get(i + 1))) throw error("':' in symbols");
					// A repeated name overwrites the earlier value but keeps its first position.
					mSymbols.put((String) values.get(i), (String) values.get(i + 2));
				}
			} else if (key.equals("expand")) {
				mExpand = values.isEmpty() ? null : tokenText(values.get(0));
			} else if (key.equals("comment")) {
				mComment = values.isEmpty() || !(values.get(0) instanceof RcsStringToken) ? null : (RcsStringToken) values.get(0);
			}
		}
	}

	private void parseDeltas() throws IOException, ParseException {
		Delta current = null;
		while (true) {
			nextToken();
			if (mTokenType != WORD) throw error("delta");
			if (mWord.equals("desc")) {
				pushBack();
				return;
			}
			// Every number starts a new delta, and the phrases after it belong to it. A repeated
			// number replaces the earlier delta.
			if (isNum(mWord)) {
				current = new Delta(mWord);
				mDeltas.put(current.mNum, current);
				continue;
			}
			if (current == null) throw error("revision number");
			String key = mWord;
			List<Object> values = readPhrase();
			// Only the first value of date, author, state and next is kept. Unknown phrases are
			// read and dropped.
			String first = values.isEmpty() ? null : tokenText(values.get(0));
			if (key.equals("date")) {
				current.mDate = first;
			} else if (key.equals("author")) {
				current.mAuthor = first;
			} else if (key.equals("state")) {
				current.mState = first;
			} else if (key.equals("next")) {
				current.mNext = first;
			} else if (key.equals("branches")) {
				for (Object v : values) current.mBranches.add(tokenText(v));
			}
		}
	}

	/**
	 * Only digits and dots, so "1.2" is a number and "head" is not.
	 */
	private static boolean isNum(String word) {
		if (word.length() == 0) return false;
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (!(c == '.' || (c >= '0' && c <= '9'))) return false;
		}
		return true;
	}

	/** reads values up to the closing ';': words, ":" and string tokens */
	private List<Object> readPhrase() throws IOException, ParseException {
		List<Object> values = new ArrayList<Object>();
		while (true) {
			int t = nextToken();
			if (t == EOF) throw error("';'");
			if (t == ';') return values;
			if (t == ':') values.add(":");
			else if (t == STRING) values.add(mString);
			else values.add(mWord);
		}
	}

	private void skipPhrase() throws IOException, ParseException {
		readPhrase();
	}

	/**
	 * A string token's bytes become one char each.
	 */
	private String tokenText(Object value) throws IOException {
		if (value instanceof RcsStringToken) {
			StringBuilder b = new StringBuilder();
			java.io.InputStream in = ((RcsStringToken) value).getInputStream(mIn);
			try {
				int c;
				while ((c = in.read()) != -1) b.append((char) c);
			} finally {
				in.close();
			}
			return b.toString();
		}
		return (String) value;
	}

	private void expectWord(String word) throws IOException, ParseException {
		if (nextToken() != WORD || !mWord.equals(word)) throw error("'" + word + "'");
	}

	private String expectAnyWord() throws IOException, ParseException {
		if (nextToken() != WORD) throw error("keyword");
		return mWord;
	}

	private RcsStringToken expectString() throws IOException, ParseException {
		if (nextToken() != STRING) throw error("string");
		return mString;
	}

	private ParseException error(String expected) {
		return new ParseException("expected " + expected + " at byte " + mPos + " of " + mIn.getFile());
	}

	private void pushBack() {
		mPushedBack = true;
	}

	private int read() throws IOException {
		int c;
		if (mPeeked != -2) {
			c = mPeeked;
			mPeeked = -2;
		} else {
			c = mIn.read();
		}
		if (c != -1) mPos++;
		return c;
	}

	private int peek() throws IOException {
		if (mPeeked == -2) mPeeked = mIn.read();
		return mPeeked;
	}

	private static boolean isSpace(int c) {
		// '\b' and vertical tab count as whitespace as well.
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0x0B || c == '\b';
	}

	private int nextToken() throws IOException, ParseException {
		if (mPushedBack) {
			mPushedBack = false;
			return mTokenType;
		}
		int c;
		do {
			c = read();
		} while (c != -1 && isSpace(c));
		if (c == -1) return mTokenType = EOF;
		// The char itself is the token type. It is positive, so it never clashes with the negative
		// EOF, STRING and WORD.
		if (c == ';' || c == ':') return mTokenType = c;
		// "@@" inside a string is one '@'. For "@a@@b@" starting at byte 10, the range is 10 to
		// 16: both delimiters included.
		if (c == '@') {
			long start = mPos - 1;
			while (true) {
				c = read();
				// An unterminated string is an error, not EOF.
				if (c == -1) throw error("end of string");
				if (c == '@') {
					if (peek() == '@') {
						read();
					} else {
						break;
					}
				}
			}
			mString = new RcsStringToken(start, mPos);
			return mTokenType = STRING;
		}
		StringBuilder word = new StringBuilder();
		word.append((char) c);
		while (true) {
			// peek() leaves the delimiter unread, so it becomes the next token.
			c = peek();
			if (c == -1 || isSpace(c) || c == ';' || c == ':' || c == '@') break;
			word.append((char) read());
		}
		mWord = word.toString();
		return mTokenType = WORD;
	}
}
