/*
 * Picks an AnnotationColourer for a mode string and prepares it from a Blame. blame, none and
 * mixed map to their own colourers, and any other value, age included, maps to AgeColourer. It
 * then hands over the chunk list and runs process, or processEmpty when that list is empty.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.Blame;

public class AnnotationColourerFactory {
    public final static String MODE_BLAME = "blame";
    public final static String MODE_AGE = "age";
    public final static String MODE_MIXED = "mixed";
    public final static String MODE_NONE = "none";

    public final static String PREF_ANNOTATE_MODE = "annotateMode";

    public static AnnotationColourer create(Blame ann, String mode) {
        AnnotationColourer colourer;
        // A null mode throws NullPointerException here.
        if (mode.equals(MODE_BLAME)) {
            colourer = new BlameColourer();
        } else if (mode.equals(MODE_NONE)) {
            colourer = new NoneColourer();
        } else if (mode.equals(MODE_MIXED)) {
            colourer = new AgeBlameColourer();
        } else {
            colourer = new AgeColourer();
        }

        colourer.mChunks = ann.getChunks();

        if (colourer.mChunks.size() > 0) {
            colourer.process();
        } else {
            colourer.processEmpty();
        }

        return colourer;
    }

}
