/*
 * Serves a sparkline image as the PNG body of the current response for a project over a date
 * window. Subclasses supply the SparkLineCalculator. execute passes it, the project and the window
 * to the injected result cache, which must be set before execute runs. The cached chart is then
 * written straight to the servlet output stream.
 */
package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.actions.project.BaseProjectAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.reports.SparkLineResultCache;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.DateHelper;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jfree.chart.ChartUtilities;

public abstract class BaseSparklineAction extends BaseProjectAction {
    private Date to;
    private Date from;
    private SparkLineResultCache sparkLineResultCache;


    protected BaseSparklineAction() {
        // default to the last month, up to the end of today
        GregorianCalendar cal = DateHelper.getStartOfTodayAsCalendar(AppConfig.getsConfig().getTimezone());
        // Moving from the start of today to the start of tomorrow puts all of today inside the
        // window. cal is then reused, so from lands one month before that same instant: a window
        // ending at the start of tomorrow begins at the same time of day one month earlier.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        this.to = cal.getTime();

        cal.add(Calendar.MONTH, -1);
        this.from = cal.getTime();
    }



    @Override
    public String execute() throws Exception {
        try {
            // The content type is set before the stream is fetched and written, while headers can
            // still change. Any failure is only logged, and NONE is still returned because the
            // image is the whole response.
            CrucibleFilter.getResponse().setContentType("image/png");
            OutputStream out = CrucibleFilter.getResponse().getOutputStream();
            if (out != null) {
                ChartUtilities.writeBufferedImageAsPNG(out,
                        sparkLineResultCache.get(getProject(), from, to, getSparkLineCalculator()).getChart());
            }
        } catch (Exception e) {
            Logs.APP_LOG.error(e);
        }

        return NONE;
    }

    protected int getHeight() {
        return 25;
    }

    protected int getWidth() {
        return 100;
    }

    protected Date getFromDate() {
        return from;
    }

    protected Date getToDate() {
        return to;
    }

    protected abstract SparkLineCalculator getSparkLineCalculator();


    public void setSparkLineResultCache(SparkLineResultCache sparkLineResultCache) {
        this.sparkLineResultCache = sparkLineResultCache;
    }
}
