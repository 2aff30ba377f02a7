package com.evbevex.fisheye.vis;

import org.jfree.chart.renderer.category.StackedBarRenderer;

/**
 * Stacked bars with each segment outlined, so segments of one bar stay apart.
 */
public class ExtendedStackedBarRenderer extends StackedBarRenderer {
    /**
     * Segment outlines are on from construction, so callers need not enable them.
     */
    public ExtendedStackedBarRenderer() {
        setDrawBarOutline(true);
    }
}
