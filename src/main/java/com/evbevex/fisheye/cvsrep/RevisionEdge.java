/*
 * Immutable directed edge between two revisions, with equality and hashing over both ends so it
 * can serve as a set or map key. Direction matters, so (1.1->1.2) and (1.2->1.1) are different
 * edges.
 */
package com.evbevex.fisheye.cvsrep;

public class RevisionEdge {

    private final Revision mFrom, mTo;

    public RevisionEdge(Revision aFrom, Revision aTo) {
        mFrom = aFrom;
        mTo = aTo;
    }

    public Revision getFrom() {
        return mFrom;
    }

    public Revision getTo() {
        return mTo;
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RevisionEdge)) return false;

        RevisionEdge edge = (RevisionEdge) o;

        if (!mTo.equals(edge.mTo)) return false;
        if (!mFrom.equals(edge.mFrom)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = mFrom.hashCode();
        // Multiplying by 29 lets the order of the ends affect the hash, matching the
        // direction-sensitive equals.
        result = 29 * result + mTo.hashCode();
        return result;
    }

    public String toString() {
        return "(" + mFrom + "->" + mTo + ")";
    }
}
