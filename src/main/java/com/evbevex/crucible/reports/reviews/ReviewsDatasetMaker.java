/*
 * Lazily builds a one-series XY dataset that counts a project's reviews in a given state on each
 * day of a period. It also records the largest daily count and the count on the last day sampled.
 * The full constructor widens the period from the start of the first day to the end of the last
 * day in the configured timezone. maxReviews and openReviews are filled in only by getDataSet.
 */
package com.evbevex.crucible.reports.reviews;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.reports.Period;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.util.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYSeries;

public class ReviewsDatasetMaker {
    private DefaultTableXYDataset reviewDataSet;
    private Period period = new Period();
    private String stateName;
    private Project project;
    private long maxReviews ;
    private long openReviews ;

    /**
     * This constructor leaves project null and sets the state to "Review".
     */
    public ReviewsDatasetMaker() {
        period.lastWeek();
        this.stateName = "Review";
        this.maxReviews = 0;
        this.openReviews = 0;
    }

    public ReviewsDatasetMaker(Date from, Date to, String stateName, Project project) {
        // Because the range is widened to the end of the `to` day, the sampling loop includes that
        // day. For example, from Monday to Wednesday samples Monday, Tuesday and Wednesday.
        period.setTo(DateHelper.getEndOfDay(to, AppConfig.getsConfig().getTimezone()));
        period.setFrom(DateHelper.getStartOfDay(from, AppConfig.getsConfig().getTimezone()));
        this.stateName = stateName;
        this.project = project;
    }

    public TableXYDataset getDataSet() {
        if (reviewDataSet == null) {
            // Stepping by DAY_OF_YEAR advances one calendar day, and the add rolls the calendar
            // over into the next year when needed.
            makeDataset(Calendar.DAY_OF_YEAR);
        }
        return reviewDataSet;
    }

    private void makeDataset(int interval) {
        GregorianCalendar cal = new GregorianCalendar();
        reviewDataSet = new DefaultTableXYDataset();

        XYSeries series = new XYSeries(stateName, true, false);
        int i = 0;
        long count;
        cal.setTime(period.getFrom());
        while (period.getTo().compareTo(cal.getTime()) > 0) {
            count = ReviewManager.countStatesOn(cal.getTime(), stateName, project);
            // The x value is the sample index, so a chart of this series cannot show actual dates.
            series.add(i++, count);
            if (count > maxReviews) {
                maxReviews = count;
            }
            // This is overwritten on every pass, so it ends as the count of the last day sampled,
            // and it stays 0 if the period is empty.
            openReviews = count;
            cal.add(interval, 1);
        }
        reviewDataSet.addSeries(series);

    }

    /**
     * This returns 0 until getDataSet has built the dataset.
     */
    public long getMaxReviews() {
        return maxReviews;
    }

    public long getOpenReviews(){
        return openReviews;
    }
}
