/*
 * Streams a review age chart image for one project, sized w by h, as the whole response body.
 * Unlike the period-based actions it takes no date range and sets no default project, so the
 * project stays null until setProject is called.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.reports.reviews.ReviewAgeChart;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.logging.Logs;

import java.io.OutputStream;

/**
 * Generate an {@link com.evbevex.crucible.reports.reviews.ReviewAgeChart } image.
 */
public class ReviewAgeAction extends BaseAction {
    private int w = 200;
    private int h = 100;
    private Project project;

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }

    /**
     * Looks the key up through the Spring project manager bean, then stores the result without
     * checking and passes it straight to the chart.
     */
    public void setProject(String projKey) {
        ProjectManager pm = (ProjectManager) SpringContext.getComponent("projectManager");
        project = pm.getProjectByKey(projKey);
    }


    @Override
    public String execute() throws Exception {
        try {
            ReviewAgeChart reviewAgeChart = new ReviewAgeChart();
            CrucibleFilter.getResponse().setContentType(reviewAgeChart.getImageContentType());
            OutputStream out = CrucibleFilter.getResponse().getOutputStream();
            reviewAgeChart.getRenderChart(out, w, h, project);
        } catch (Exception e) {
            Logs.APP_LOG.error(e);
        }

        return NONE;
    }

}
