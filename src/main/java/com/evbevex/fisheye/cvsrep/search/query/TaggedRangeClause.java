/*
 * Mutable leaf clause for a span of revisions between a start tag and an end tag, where each bound
 * is optional and is inclusive or exclusive on its own. It is set up through the setters and then
 * evaluated through visitTaggedRangeClause.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

public class TaggedRangeClause extends Clause {
    private boolean mStartInclusive;
    private boolean mEndInclusive;
    private String mStartTag;
    private String mEndTag;

    public void setStartInclusive(boolean startInclusive) {
        mStartInclusive = startInclusive;
    }

    public void setEndInclusive(boolean endInclusive) {
        mEndInclusive = endInclusive;
    }

    public void setStartTag(String startTag) {
        mStartTag = startTag;
    }

    public void setEndTag(String endTag) {
        mEndTag = endTag;
    }

    public void accept(ClauseVisitor visitor) throws IOException {
        visitor.visitTaggedRangeClause(this);
    }

    public boolean isStartInclusive() {
        return mStartInclusive;
    }

    public boolean isEndInclusive() {
        return mEndInclusive;
    }

    public String getStartTag() {
        return mStartTag;
    }

    public String getEndTag() {
        return mEndTag;
    }

    /**
     * A null end tag renders as "after tag" and a null start tag as "before tag", neither showing
     * inclusivity. Brackets appear only when both tags are set: start v1 inclusive with end v2
     * exclusive gives between tags, then [, the quoted v1, a comma, the quoted v2 and ).
     */
    void toString(StringBuffer buf) {
        if (mEndTag == null) {
            buf.append("after tag ");
            quoteString(mStartTag, buf);
        } else if (mStartTag == null) {
            buf.append("before tag ");
            quoteString(mEndTag, buf);
        } else {
            buf.append("between tags ");
            buf.append(mStartInclusive ? "[" : "(");
            quoteString(mStartTag, buf);
            buf.append(", ");
            quoteString(mEndTag, buf);
            buf.append(mEndInclusive ? "]" : ")");
        }
    }
}
