/*
 * Holds the settings for a comment and defect report: chart width and height, project, date period
 * and a segment cap. It answers totals, defect rows and metric names by querying the managers with
 * those settings. The no-arg constructor sets defaults of 200x100, the last fortnight, project key
 * "CR" and 5 segments. It works as a bean: setters override the defaults before the getters run.
 * Query results are fetched again on every call, not cached.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.configuration.metrics.MetricsConfig;
import com.evbevex.crucible.configuration.metrics.MetricsManager;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.reports.Period;
import com.evbevex.crucible.reports.commentsDefects.CommentDatasetMaker;
import com.evbevex.crucible.reports.commentsDefects.DefectReportDO;
import com.evbevex.fisheye.config.SpringContext;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class CommentReportDO {
    private int w, h;
    private Project project;
    private CommentDatasetMaker cdm;
    private Period period = new Period();
    private int maxSegments;

    public CommentReportDO() {
        super();
        w = 200;
        h = 100;
        period.lastFortnight();
        // The lookup goes through the Spring "projectManager" component, so building this object
        // needs the Spring context to be available.
        setProjectByKey("CR");
        maxSegments = 5;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }

    /**
     * The date strings are parsed by the current Period. If setPeriod replaces the Period, later
     * setFrom and setTo calls act on the new object.
     */
    public void setFrom(String from) {
        this.period.setFromStr(from);
    }

    public void setTo(String to) {
        this.period.setToStr(to);
    }

    public void setProjectByKey(String projKey) {
        ProjectManager pm = (ProjectManager) SpringContext.getComponent("projectManager");
        project = pm.getProjectByKey(projKey);
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public Date getTo() {
        return period.getTo();
    }

    public String getToStr() {
        return period.getToStr();
    }

    public Date getFrom() {
        return period.getFrom();
    }

    public String getFromStr() {
        return period.getFromStr();
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public Project getProject() {
        return project;
    }

    public long getTotalComments() {
        // The only difference between the two totals is the boolean: false counts all comments in
        // the period, while true counts defects.
        return CommentManager.countComments(getFrom(), getTo(), false, project);
    }

    public long getTotalDefects() {
        return CommentManager.countComments(getFrom(), getTo(), true, project);
    }

    public List<DefectReportDO> getDefectReport() {
        // Rows cover the whole period for the project, with the field name "rank" passed to the
        // manager.
        return CommentManager.getDefectReports(project, period, "rank");
    }

    public Set<String> getMetricNames() {
        // Reads the metrics config for the latest version. It returns null, not an empty set, when
        // there is no config or the config is not valid.
        MetricsConfig mc = MetricsManager.INSTANCE.getConfig(MetricsManager.INSTANCE.getLatestVersion());
        return mc!=null && mc.isValid()?mc.getCommentFields().keySet():null;
    }

    public int getMaxSegments() {
        return maxSegments;
    }

    public void setMaxSegments(int maxSegments) {
        this.maxSegments = maxSegments;
    }
}
