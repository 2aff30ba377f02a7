/*
 * Streams a review chart image for one project over a period, filtered by a state name, as the
 * whole response body. The constructor sets last week, project key CR and state name Review, and
 * the setters can override each of them afterwards.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.reports.Period;
import com.evbevex.crucible.reports.reviews.ReviewChart;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.logging.Logs;

import java.io.OutputStream;

/**
 * Generate a {@link com.evbevex.crucible.reports.reviews.ReviewChart} image.
 */
public class ReviewsAction extends BaseAction {
    private int w = 200;
    private int h = 100;
    private Period period;
    private Project project;
    /**
     * Passed unchanged to ReviewChart as the state to chart.
     */
    private String stateName = "Review";

    public ReviewsAction() {
        period = new Period();
        period.lastWeek();
        setProject("CR");
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setFrom(String from) {
        period.setFromStr(from);
    }

    public void setTo(String to) {
        period.setToStr(to);
    }

    public void setProject(String projKey) {
        ProjectManager pm = (ProjectManager) SpringContext.getComponent("projectManager");
        project = pm.getProjectByKey(projKey);
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }


    @Override
    public String execute() throws Exception {
        try {
            ReviewChart reviewChart = new ReviewChart();
            CrucibleFilter.getResponse().setContentType(reviewChart.getImageContentType());
            OutputStream out = CrucibleFilter.getResponse().getOutputStream();
            // The chart gets the period's resolved from and to dates, so any strings for setFrom
            // or setTo must already be applied. Errors are logged, and NONE is returned either
            // way.
            reviewChart.getRenderChart(out, w, h, period.getFrom(), period.getTo(), project, stateName);
        } catch (Exception e) {
            Logs.APP_LOG.error(e);
        }

        return NONE;
    }
}
