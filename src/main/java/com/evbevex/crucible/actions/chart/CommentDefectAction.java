/*
 * Renders a comment chart image for one project over a period as the whole body of the current
 * response. Setters can only run after construction, so the constructor's defaults hold for any
 * value left unset: last week, project key CR, and a size of 200 by 100.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.reports.Period;
import com.evbevex.crucible.reports.commentsDefects.CommentChart;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.logging.Logs;

import java.io.OutputStream;

/**
 * generate a comment chart for a project over a period
 */
public class CommentDefectAction extends BaseAction {
    private int w = 200;
    private int h = 100;
    private Period period = new Period();
    private Project project;

    public CommentDefectAction() {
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

    /**
     * The project manager is fetched from the Spring context on every call, including the call
     * from the constructor, so the context must be running before this action is created.
     */
    public void setProject(String projKey) {
        ProjectManager pm = (ProjectManager) SpringContext.getComponent("projectManager");
        project = pm.getProjectByKey(projKey);
    }


    @Override
    public String execute() throws Exception {
        try {
            CommentChart commentChart = new CommentChart();
            CrucibleFilter.getResponse().setContentType(commentChart.getImageContentType());
            OutputStream out = CrucibleFilter.getResponse().getOutputStream();
            // Errors are logged and swallowed, so the client receives whatever was already written
            // to the stream.
            commentChart.getRenderChart(out, w, h, period.getFrom(), period.getTo(), project);
        } catch (Exception e) {
            Logs.APP_LOG.error(e);
        }

        return NONE;
    }

}
