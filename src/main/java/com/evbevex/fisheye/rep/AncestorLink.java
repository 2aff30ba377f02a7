/*
 * Immutable pair of an ancestor revid and a link type, the type being one of four int constants.
 * Each is-method compares the type with one constant, so an unknown type makes all four false.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.obfuscate.idbk4ui8v._Cu;

/**
 * points to a direct, a branch-from, a copy-from or a move-from ancestor revision
 */
public class AncestorLink {
    public static final int DIRECT = 0;
    public static final int BRANCHPOINT = 1;
    public static final int COPY = 2;
    public static final int MOVE = 3;

    private final int revid;
    private final int type;

    public AncestorLink(int revid, int type) {
        this.revid = revid;
        this.type = type;
    }

    public int getRevid() {
        return revid;
    }

    public int getType() {
        return type;
    }

    public boolean isDirect() {
        return type == DIRECT;
    }

    public boolean isBranchPoint() {
        return type == BRANCHPOINT;
    }

    public boolean isCopy() {
        return type == COPY;
    }

    public boolean isMove() {
         return type==MOVE;
    }

    /**
     * Reads the revid at pl and the type at the position cu.skipLong(pl) returns. Both are longs
     * cast to int, so values outside int range lose their high bits.
     */
    public static AncestorLink fromCu(_Cu cu, int pl) {
        int arevid = (int) cu.longAt(pl);
        int type = (int) cu.longAt(cu.skipLong(pl));
        return new AncestorLink(arevid, type);
    }

    public String toString() {
        return "AncestorLink[" + revid + "," + type + "]";
    }
}
