/*
 * Presents two lists, or two arrays wrapped as lists, as diff sequences whose elements match by
 * equals.
 */
package com.evbevex.fisheye.diff;

import java.util.Arrays;
import java.util.List;

public class ListDiffSequences extends DiffSequences {

    private final List mOriginal;
    private final List mRevised;

    public ListDiffSequences(List aOriginal, List aRevised) {
        mOriginal = aOriginal;
        mRevised = aRevised;
    }

    public ListDiffSequences(Object[] aOriginal, Object[] aRevised) {
        this(Arrays.asList(aOriginal), Arrays.asList(aRevised));
    }

    public int getOriginalSize() {
        return mOriginal.size();
    }

    public int getRevisedSize() {
        return mRevised.size();
    }

    public boolean equal(int aOriginalIndex, int aRevisionIndex) {
        Object a = mOriginal.get(aOriginalIndex);
        Object b = mRevised.get(aRevisionIndex);
        // A null original matches only a null revised element; otherwise a.equals(b) decides.
        if (a==null) {
            return b==null;
        } else {
            return a.equals(b);
        }
    }
}
