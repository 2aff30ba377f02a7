/*
 * Streams a small reviews-started chart image, 30 by 30 unless resized, built only from the int
 * values the caller supplies, with no project or period lookup.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.reports.reviews.ReviewsStartedChart;
import com.evbevex.fisheye.logging.Logs;

import java.io.OutputStream;

/**
 * Image generation for the reviews started chart
 *
 */
public class ReviewsStartedImageAction extends BaseAction {
    private int w = 30;
    private int h = 30;

    /**
     * Passed to the chart as given; stays null until setValue is called.
     */
    private int[] value;

    @Override
    public String execute() throws Exception {
        try {
            ReviewsStartedChart chart = new ReviewsStartedChart();
            CrucibleFilter.getResponse().setContentType(chart.getImageContentType());
            OutputStream out = CrucibleFilter.getResponse().getOutputStream();
            // A rendering failure is only logged, so the response keeps whatever was already
            // written.
            chart.getRenderChart(out, w, h, value);
        } catch (Exception e) {
            Logs.APP_LOG.error(e);
        }

        return NONE;
    }

    public void setValue(int[] value) {
        this.value = value;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }
}
