package com.evbevex.crucible.view;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.reports.Period;
import com.evbevex.crucible.reports.reviews.ReviewsDatasetMaker;

import java.util.Date;

/**
 * Settings of the chart of how many reviews of a project were in a state on each day of a period
 * (by default 200 by 100, the last week), and the figures of that chart.
 */
public class ReviewReportDO {
    private int w = 200;
    private int h = 100;
    private Project project;
    private String stateName;
    /**
     * Always the last week: the constructor sets it and no setter changes it.
     */
    private Period period = new Period();
    private ReviewsDatasetMaker rdm;

    public ReviewReportDO() {
        period.lastWeek();
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
        // Clearing the dataset maker makes the next figure read use the new project; the width and
        // height setters leave it, as the data does not depend on them.
        rdm = null;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
        rdm = null;
    }

    public Date getFrom() {
        return period.getFrom();
    }

    public String getFromStr() {
        return period.getFromStr();
    }

    public Date getTo() {
        return period.getTo();
    }

    public String getToStr() {
        return period.getToStr();
    }

    private ReviewsDatasetMaker getDatasetMaker() {
        if (rdm == null) {
            rdm = new ReviewsDatasetMaker(period.getFrom(), period.getTo(), stateName, project);
            // Built once here; getMaxReviews and getOpenReviews then read the same data until
            // project or state changes.
            rdm.getDataSet();
        }
        return rdm;
    }

    public long getMaxReviews() {
        return getDatasetMaker().getMaxReviews();
    }

    public long getOpenReviews() {
        return getDatasetMaker().getOpenReviews();
    }
}
