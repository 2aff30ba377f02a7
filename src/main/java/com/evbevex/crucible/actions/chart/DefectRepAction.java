/*
 * Builds a pie chart from comment search results for one project and period and streams it as the
 * response image. The setters fill a CommentSearchData instance created in the constructor.
 * execute asks DefectRepDatasetMaker for a dataset by the chosen metric, passes it through
 * PieDatasetAdjuster with the segment limit and 2.0, and renders it at w by h.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.actions.search.comment.CommentSearchData;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.reports.PieChart;
import com.evbevex.crucible.reports.PieDatasetAdjuster;
import com.evbevex.crucible.reports.commentsDefects.DefectRepDatasetMaker;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.logging.Logs;

import java.io.OutputStream;

import org.jfree.data.general.DefaultPieDataset;

public class DefectRepAction extends BaseAction {
    private int w = 200;
    private int h = 100;
    private Project project;
    private String metric;
    /**
     * Passed unchanged to PieDatasetAdjuster; stays 0 unless setMaxSegments is called.
     */
    private int maxSegments = 0;
    private CommentSearchData sd;

    public DefectRepAction() {
        sd = new CommentSearchData();
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public void setTo(String to) {
        sd.getPeriod().setToStr(to);
    }

    public void setFrom(String from) {
        sd.getPeriod().setFromStr(from);
    }


    /**
     * The project's id is read at once and copied into the search data, so the key must name a
     * project that the manager can find.
     */
    public void setProject(String projKey) {
        ProjectManager pm = (ProjectManager) SpringContext.getComponent("projectManager");
        project = pm.getProjectByKey(projKey);
        sd.setProjectId(project.getId());
    }

    /**
     * Hands out the same search object that execute queries, so anything changed through it alters
     * the chart.
     */
    public CommentSearchData getSearch() {
        return sd;
    }

    @Override
    public String execute() throws Exception {
        try {
            DefectRepDatasetMaker dataSetMaker = new DefectRepDatasetMaker(sd, metric);
            PieChart defectRepChart = new PieChart();
            CrucibleFilter.getResponse().setContentType(defectRepChart.getImageContentType());
            OutputStream out = CrucibleFilter.getResponse().getOutputStream();
            DefaultPieDataset dataSet = PieDatasetAdjuster.adjustPieDataset(dataSetMaker.getPieDataSet(), maxSegments, 2.0);
            defectRepChart.renderChart(out, w, h, defectRepChart.createChart("", dataSet, true));
        } catch (Exception e) {
            Logs.APP_LOG.error(e);
        }

        return NONE;
    }

    public void setMaxSegments(int maxSegments) {
        this.maxSegments = maxSegments;
    }


}
