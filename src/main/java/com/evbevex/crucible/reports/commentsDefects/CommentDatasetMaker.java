/*
 * Lazily builds a category dataset of daily comment and defect counts for a project over a date
 * range, and keeps running totals of both. The first getDataSet call walks the range twice, first
 * for comments and then for defects. Both passes use the same formatted-date column keys. The
 * totals read zero until that call.
 */
package com.evbevex.crucible.reports.commentsDefects;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.CommentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class CommentDatasetMaker {
    private DefaultCategoryDataset commentDataSet;
    private Date from;
    private Date to;
    private Project project;
    private long totalComments = 0;
    private long totalDefects = 0;

    public CommentDatasetMaker(Date from, Date to, Project project) {
        this.to = to;
        this.from = from;
        this.project = project;
    }

    /**
     * The dataset is built only once; later calls return the same dataset without adding to the
     * totals again.
     */
    public CategoryDataset getDataSet() {
        if (commentDataSet == null) {
            makeDataset(from, to, project);
        }
        return commentDataSet;
    }


    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    public Project getProject() {
        return project;
    }

    public long getTotalComments() {
        return totalComments;
    }

    public long getTotalDefects() {
        return totalDefects;
    }


    private void makeDataset(Date from, Date to, Project project) {
        commentDataSet = new DefaultCategoryDataset();
        Calendar cal = new GregorianCalendar();
        // Each day formats the same way in both passes, so comments and defects for a day land in
        // the same column.
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
        long count;
        cal.setTime(from);
        // Days are sampled from the time of day of `from` while they are strictly before `to`. For
        // example, from Monday 00:00 to Wednesday 00:00 samples Monday and Tuesday. When to is not
        // after from, no rows are added.
        while (to.compareTo(cal.getTime()) > 0) {
            count = CommentManager.countCommentsOnDay(cal.getTime(), false, project);
            commentDataSet.addValue(count, "comments", df.format(cal.getTime()));
            this.totalComments += count;
            cal.add(Calendar.DATE, 1);
        }
        // The calendar is reset so that the defects pass walks exactly the same days as the
        // comments pass.
        cal.setTime(from);
        while (to.compareTo(cal.getTime()) > 0) {
            count = CommentManager.countCommentsOnDay(cal.getTime(), true, project);
            commentDataSet.addValue(count, "defects", df.format(cal.getTime()));
            this.totalDefects += count;
            cal.add(Calendar.DATE, 1);
        }
    }
}
