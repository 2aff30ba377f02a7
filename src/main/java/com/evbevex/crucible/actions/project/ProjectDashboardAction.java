/*
 * Backs a project dashboard page: execute restores the review filter from the session and fails
 * only when no project resolves, while the getters build report objects, review counts, age
 * buckets, start counts, stat figures and a paged list on first use and keep them for the life of
 * the action. One review-count object is shared by the filter links, the stat items and the paged
 * search, so each count query runs once. The filter state exists from construction and receives
 * the project through setProjectKey. getStatItems needs a sparkline cache injected through
 * setSparklineResultCache beforehand.
 */
package com.evbevex.crucible.actions.project;

import com.evbevex.crucible.actions.PagedSearch;
import com.evbevex.crucible.actions.chart.CommentsPerReviewSparklineCalculator;
import com.evbevex.crucible.actions.chart.DaysToCompleteSparklineCalculator;
import com.evbevex.crucible.actions.chart.FilesPerReviewSparklineCalculator;
import com.evbevex.crucible.actions.chart.SparkLineCalculator;
import com.evbevex.crucible.reports.SparkLineResultCache;
import com.evbevex.crucible.view.CommentReportDO;
import com.evbevex.crucible.view.FilterLink;
import com.evbevex.crucible.view.ReviewFilterState;
import com.evbevex.crucible.view.ReviewReportDO;
import com.evbevex.crucible.view.RowDetail;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.util.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProjectDashboardAction extends BaseProjectAction {
    private ReviewAgeBuckets reviewAgeBuckets = null;
    private CommentReportDO crDO;
    private ReviewReportDO rrDO;
    private ProjectReviewCounts reviewCounts;
    private PagedSearch pagedSearch;
    /**
     * Built during construction, before any setter runs, with the current user and the
     * open-reviews filter as its starting filter.
     */
    private ReviewFilterState filterState = new ReviewFilterState(getCurrentUser(), "allOpenReviews", "ProjectDashboardAction");
    private List<ReviewStartCount> reviewStartCounts;
    private List<StatItem> statItems;
    private SparkLineResultCache sparklineResultCache;

    public String execute() {
        // The session filter is restored before the project check, so it is applied even when
        // ERROR is returned.
        filterState.setFilterFromSession();

        // When no key was set this looks up the default project's key, so ERROR means only that
        // the lookup returned no project.
        if (getProject() == null) {
            return ERROR;
        }
        return SUCCESS;
    }

    public CommentReportDO getCommentReportDO() {
        if (crDO == null) {
            crDO = new CommentReportDO();
            crDO.setProject(getProject());
        }
        return crDO;
    }

    public ReviewReportDO getReviewReportDO() {
        if (rrDO == null) {
            rrDO = new ReviewReportDO();
            rrDO.setProject(getProject());
            rrDO.setStateName("Review");
        }

        return rrDO;
    }

    public ReviewAgeBuckets getAgeBuckets() {
        if (reviewAgeBuckets == null) {
            reviewAgeBuckets = new ReviewAgeBuckets(getProject());
        }
        return reviewAgeBuckets;
    }

    public ProjectReviewCounts getReviewCounts() {
        if (reviewCounts == null) {
            reviewCounts = new ProjectReviewCounts(getPrincipal(), getProject());
        }
        return reviewCounts;
    }

    public PagedSearch getPagedSearch() {
        if (pagedSearch == null) {
            // The expected total is fixed here from the filter in force at this moment; a filter
            // name outside the four known ones makes getCountForFilter throw.
            pagedSearch = new ProjectDashboardPagedSearch(getFilterState(), getReviewCounts().getCountForFilter(getFilterState().getFilterName()));
            setAttribute("this", this);
        }
        return pagedSearch;
    }

    /**
     * Builds the paged search if needed, so calling this before setFilter fixes the expected total
     * from the earlier filter, while the shared filter state still sees the later change.
     */
    public void setPage(int page) {
        getPagedSearch().setPage(page);
    }

    public void setProjectKey(String projectKey) {
        super.setProjectKey(projectKey);
        // Must follow the super call, because getProject resolves the key just stored.
        filterState.setProject(getProject());
    }

    public void setFilter(String filter) {
        filterState.setFilter(filter);
    }

    public ReviewFilterState getFilterState() {
        return filterState;
    }

    /**
     * Each link computes its count only when asked, through the shared cached counts.
     */
    public List<FilterLink> getFilterLinks() {
        return Arrays.asList(
                new FilterLink("draftReviews", "All Draft Reviews", "Draft") {
                    public int getCount() {
                        return getReviewCounts().getCountDraftReviews();
                    }
                },
                new FilterLink("allOpenReviews", "All Open Reviews", "Open") {
                    public int getCount() {
                        return getReviewCounts().getCountAllOpenReviews();
                    }
                },
                new FilterLink("allClosedReviews", "All Closed Reviews", "Closed") {
                    public int getCount() {
                        return getReviewCounts().getCountAllClosedReviews();
                    }
                },
                new FilterLink("allReviews", "All Reviews", "All") {
                    public int getCount() {
                        return getReviewCounts().getCountAllReviews();
                    }
                }
        );
    }

    public List<ReviewStartCount> getReviewStartCounts() {
        if (reviewStartCounts == null) {
            reviewStartCounts = new ArrayList<ReviewStartCount>();

            // Three adjacent windows back from midnight today: e.g. on the 15th of a month,
            // "today" runs from the 15th to now, "previous week" from the 8th to the 15th, and
            // "previous month" from the 15th of the prior month to the 8th.
            GregorianCalendar cal = DateHelper.getStartOfTodayAsCalendar(AppConfig.getsConfig().getTimezone());
            Date startOfToday = cal.getTime();
            reviewStartCounts.add(new ReviewStartCount(startOfToday, new Date(), "today", getProject()));
            cal.add(Calendar.DAY_OF_YEAR, -7);
            Date startOfWeek = cal.getTime();
            reviewStartCounts.add(new ReviewStartCount(startOfWeek, startOfToday, "previous week", getProject()));
            // A fresh calendar is taken because cal was already moved back seven days.
            cal = DateHelper.getStartOfTodayAsCalendar(AppConfig.getsConfig().getTimezone());
            cal.add(Calendar.MONTH, -1);
            Date startOfMonth = cal.getTime();
            reviewStartCounts.add(new ReviewStartCount(startOfMonth, startOfWeek, "previous month", getProject()));
        }

        return reviewStartCounts;
    }

    public List<StatItem> getStatItems() {
        if (statItems == null) {
            statItems = new ArrayList<StatItem>();
            // Indices follow the calculator order in getSparkSummaries: 0 comments, 1 days to
            // complete, 2 files; the open figure is the current count rather than a sparkline
            // summary.
            double[] sparkSummaries = getSparkSummaries();
            statItems.add(new StatItem("Comments", "per review", sparkSummaries[0], "commentsperreviewsparkimg"));
            statItems.add(new StatItem("Days", "to complete", sparkSummaries[1], "daystocompletesparkimg"));
            statItems.add(new StatItem("Open", "reviews", getReviewCounts().getCountAllOpenReviews(), "openreviewssparkimg"));
            statItems.add(new StatItem("Files", "per review", sparkSummaries[2], "filesperreviewsparkimg"));
        }

        return statItems;
    }

    private double[] getSparkSummaries() {
        // The window ends at midnight tomorrow so today is included: on the 15th it runs from the
        // 16th of the prior month to the 16th.
        GregorianCalendar cal = DateHelper.getStartOfTodayAsCalendar(AppConfig.getsConfig().getTimezone());
        cal.add(Calendar.DAY_OF_YEAR, 1);
        Date to = cal.getTime();
        cal.add(Calendar.MONTH, -1);
        Date from = cal.getTime();

        List<? extends SparkLineCalculator> processors = Arrays.asList(
                        new CommentsPerReviewSparklineCalculator(from, to),
                        new DaysToCompleteSparklineCalculator(from, to),
                        new FilesPerReviewSparklineCalculator(from, to)
        );

        // Only the first calculator is checked, since precalculate fills the cache for the whole
        // list together.
        if (!sparklineResultCache.contains(getProject(), from, to, processors.get(0))) {
            sparklineResultCache.precalculate(getProject(), from, to, processors);
        }

        double[] result = new double[processors.size()];
        int i = 0;
        // Summaries come out in the same order as the calculators in the list.
        for (SparkLineCalculator c : processors) {
            result[i++] = sparklineResultCache.get(getProject(), from, to, c).getSummary();
        }
        return result;
    }

    public void setSparklineResultCache(SparkLineResultCache sparklineResultCache) {
        this.sparklineResultCache = sparklineResultCache;
    }

    /**
     * Yields "?value=a&value=b&value=c" with the today, previous-week and previous-month counts in
     * that order.
     */
    public String getReviewsStartedImageParams() {
        StringBuilder sb = new StringBuilder();
        String sep = "?";
        for (ReviewStartCount c : getReviewStartCounts()) {
            sb.append(sep).append("value=").append(c.getCount());
            sep = "&";
        }

        return sb.toString();
    }

    /**
     * True as soon as one of the three windows holds a review; false only when all three counts
     * are zero or below.
     */
    public boolean isSomeReviewsStarted() {
        for (ReviewStartCount c : getReviewStartCounts()) {
            if (c.getCount() > 0) {
                return true;
            }
        }

        return false;
    }

    public List<RowDetail> getFilteredReviewDetails() {
        return Collections.unmodifiableList(filterState.getFilteredReviewDetails(getPagedSearch()));
    }
}
