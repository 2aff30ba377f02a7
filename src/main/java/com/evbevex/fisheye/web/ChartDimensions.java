/*
 * Supplies chart pixel limits: 700x400 once marked big, otherwise 300x220.
 */
package com.evbevex.fisheye.web;

public class ChartDimensions {
    private boolean isBigChart = false;

    public int getWidth() {
        return isBigChart ? 700 : 300;
    }
    public int getHeight() {
        return isBigChart ? 400 : 220;
    }

    public void setIsBigChart(boolean is) {
        this.isBigChart = is;
    }
}
