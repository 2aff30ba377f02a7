package com.evbevex.fisheye.cvsrep;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes lines to a stream unchanged.
 */
public class OutputStreamLineWriter implements LineWriter {
	private final OutputStream mOut;

	public OutputStreamLineWriter(OutputStream out) {
		mOut = out;
	}

	/**
	 * The stream is neither flushed nor closed here. That stays with whoever opened it.
	 */
	public void writeLine(byte[] line) throws IOException {
		mOut.write(line);
	}
}
