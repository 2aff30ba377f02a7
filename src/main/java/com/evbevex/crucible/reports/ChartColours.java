package com.evbevex.crucible.reports;

import java.awt.Color;

/**
 * The colours the review charts share.
 */
public class ChartColours {
    /**
     * Alpha 0: the chart lets the page behind it show through.
     */
    public static final Color transparent = new Color(255, 255, 255, 0);
    public static final Color areaFill = new Color(204, 221, 238);
    public static final Color areaOutline = new Color(102, 136, 170);
    public static final Color commentBlue = new Color(51, 102, 204);
    public static final Color defectRed = new Color(204, 51, 51);
}
