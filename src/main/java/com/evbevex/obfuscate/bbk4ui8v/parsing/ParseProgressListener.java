/*
 * Single-method callback told of parse progress, given a source object.
 */
package com.evbevex.obfuscate.bbk4ui8v.parsing;

public interface ParseProgressListener {
  public void parseProgressOccurred (Object source);
  }
