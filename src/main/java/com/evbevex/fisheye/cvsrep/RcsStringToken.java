/*
 * Marks an RCS @-delimited string by its start and end byte offsets in the file, without copying
 * its content. The nested stream reads the content lazily from the shared random-access stream. It
 * checks for the opening '@', turns each "@@" into a single '@' and stops after mEnd - mStart
 * bytes. getInputStream marks the stream before seeking and close() calls reset(), so the returned
 * stream should be closed once it has been read.
 */
package com.evbevex.fisheye.cvsrep;

import antlr.Token;

import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;

import java.io.IOException;
import java.io.InputStream;

public class RcsStringToken extends Token {

	private final long mStart, mEnd;

	public static class StringParserInputStream extends InputStream {

		private final BufferedRandomAccessInputStream mStream;
		private final long mFullLen;

		public StringParserInputStream(BufferedRandomAccessInputStream aStream, long aFullLen) {
			mStream = aStream;
			mFullLen = aFullLen;
		}

		/**
		 * Bytes consumed so far, counting the opening '@'; checked against mFullLen to find the
		 * end of the string.
		 */
		private long mCount = 0;

		public int read() throws IOException {
			int c;
			if (mCount == 0) {
				c = mStream.read();
				++mCount;
				if (c != '@') {
					// The count is set to the full length before throwing, so any later read
					// returns -1 instead of going on past a bad start.
					mCount = mFullLen;
					throw new IOException("expected @ as first character in string, was " + (char)c);
				}
			}
			// "@@" inside the string stands for a single '@'
			boolean escaping = false;
			do {
				if (mCount >= mFullLen) {
					return -1;
				}
				c = mStream.read();
				if (c == -1) {
					return -1; // stream ended before the string did
				}
				++mCount ;
				if (c == '@') {
					escaping = !escaping;
				}
			} while (escaping);

			return c;
		}

		public void close() throws IOException {
			mStream.reset();
		}
	}

	public RcsStringToken(long aStart, long aEnd) {
		super(13);
		mStart = aStart;
		mEnd = aEnd;
	}

	public long getStart() {
		return mStart;
	}

	public long getEnd() {
		return mEnd;
	}

	public InputStream getInputStream(BufferedRandomAccessInputStream aFile) throws IOException {
		aFile.mark();
		// The stream is created after mark() and before the seek, so reset() on close goes back to
		// the position the caller had.
		InputStream stream = new StringParserInputStream(aFile, mEnd - mStart);
		aFile.seek(mStart);
		return stream;
	}


}
