/*
 * Clause matching revision paths against a pattern, with a flag that inverts the match, evaluated
 * through the visitor's path method.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

public class PathClause extends Clause {
    private final String mPattern;
    private final boolean mInvert;

    public PathClause(String p, boolean invert) {
        mPattern = p;
        mInvert = invert;
    }

    public void accept(ClauseVisitor cv) {
        cv.visitPathClause(this);
    }

    public String getPattern() {
        return mPattern;
    }

    /**
     * @return true if the pattern should be inverted
     */
    public boolean isInvert() {
        return mInvert;
    }

    public void toString(StringBuffer buf) {
        // The invert flag becomes the word not, e.g. pattern *.java inverted gives path not like
        // followed by the quoted pattern.
        buf.append("path ").append(mInvert ? "not " : "").append("like ");
        quoteString(mPattern, buf);
    }
}
