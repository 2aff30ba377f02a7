package com.evbevex.fisheye.cvsrep;

import java.io.IOException;

/**
 * Receives the lines of a revision's text as bytes, each with its '\n' (the last line may lack
 * one).
 */
public interface LineWriter {
	/**
	 * The line arrives with its own terminator. An implementation must not add one.
	 */
	void writeLine(byte[] line) throws IOException;
}
