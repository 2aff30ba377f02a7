/*
 * Accepts a field's terms that match an AntGlob pattern, or those that do not when inverted, as
 * the per-term test for CustomStringFilter's scan.
 */
package com.evbevex.fisheye.cvsrep.search;

import com.evbevex.fisheye.util.AntGlob;

public class AntGlobStringFilter extends CustomStringFilter {

  private final AntGlob mPattern;
  private final boolean mInvert;

  public AntGlobStringFilter(String field, AntGlob pattern, boolean invert) {
    super(field);
    mPattern = pattern;
    mInvert = invert;
  }

  @Override
  protected boolean matches(String term) {
    boolean result = mPattern.matches(term);
    // XOR flips the match only when inverting: a matching term with invert set gives false.
    return result ^ mInvert;
  }

  public String toString() {
    return mField + ":" + (mInvert ? "~" : "") + "antglob(" + mPattern.pattern() + ")";
  }
}
