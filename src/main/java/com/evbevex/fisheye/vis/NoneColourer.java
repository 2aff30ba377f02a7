/*
 * Annotation colourer that colours nothing by data: its legend is empty and lines simply alternate
 * between two styles.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.Blame;

public class NoneColourer extends AnnotationColourer {

    public String getLineStyle(int idx, Blame.BlameChunk chunk) {
        // Picks the style by index parity, e.g. idx 3 gives annotNone1.
        return "annotNone" + (idx % 2);
    }

    protected void processEmpty() {

    }

    protected void process() {

    }

    public int getLegendSize() {
        return 0;
    }

    public String getLegendStyle(int i) {
        return null;
    }

    public String getLegendName(int i) {
        return null;
    }

    public long getLegendKey(int i) {
        return 0;
    }

    public int getLegendLOC(int i) {
        return 0;
    }

    public int getLegendStyleKey(int i) {
        return 0;
    }
}
