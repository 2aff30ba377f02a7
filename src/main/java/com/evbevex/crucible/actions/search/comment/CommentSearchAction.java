package com.evbevex.crucible.actions.search.comment;

import com.evbevex.crucible.actions.PagedSearch;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.reports.commentsDefects.DefectReportDO;
import com.evbevex.crucible.util.HqlUtil;
import com.evbevex.crucible.view.CommentDO;
import com.evbevex.crucible.view.StateDO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Paged search over review comments that also builds defect counts and a per-metric defect
 * breakdown; each result is computed once per action instance and cached in a field.
 */
public class CommentSearchAction extends PagedSearch  {

    private List<CommentDO> results;
    private List<Comment> comments;
    private CommentSearchData searchData = new CommentSearchData();
    private String[] selectedStates;
    private Long numDefects;
    private Long numMajor;
    private List<DefectReportDO> defectReport;

    public CommentSearchAction() {

    }

    public String[] getSelectedStates() {
        return selectedStates;
    }
    public void setSelectedStates(String[] selectedStates) {
        this.selectedStates = selectedStates;
    }

    /**
     * Wraps only the current page of results; the list is built once and later calls return the
     * same list even if start or end change.
     */
    public List<CommentDO> getCommentDOs() {
        if (results == null) {
            // subList needs 0 <= getStart() <= getEnd() <= size, otherwise it throws
            // IndexOutOfBoundsException.
            List<Comment> comments = getComments().subList(getStart(), getEnd());
            CrucibleUser user = getCurrentUser();
            results = new LinkedList<CommentDO>();
            for (Comment comment : comments) {
                results.add(new CommentDO(comment, user));
            }
        }
        return results;
    }

    /**
     * Runs the search at most once per action; the page view and the total count both read this
     * cached list.
     */
    private List<Comment> getComments() {
        if (comments == null) {
            comments = new LinkedList<Comment>();
            comments.addAll(CommentManager.searchComments(getSearch(), "comment"));
        }
        return comments;
    }

    /**
     * Every known state is wrapped with the selected names so the view can mark which are checked.
     */
    public Collection<StateDO> getStates() {
        List<State> states = StateManager.INSTANCE.getStates();
        LinkedList<StateDO> wrappedStates = new LinkedList<StateDO>();
        for (State state : states) {
            wrappedStates.add(new StateDO(state, selectedStates));
        }
        return wrappedStates;
    }

    @Override
    public int getNumberOfResults() {
        return getComments().size();
    }

    public CommentSearchData getSearch() {
        return searchData;
    }

    public void setSearch(CommentSearchData searchData) {
        this.searchData = searchData;
    }

    public Set<String> getMetricNames() {
        return searchData.getMetricsByName().keySet();
    }


    /**
     * This method returns the count of the comments in the current search that match the defects field set to true
     * @return Count of defects in search with currently selected filters
     */
    public long getCountDefectsInFilter() {
        // The zero returned for a comments-only search is not cached, so numDefects stays null in
        // that case.
        if(numDefects == null) {
            if(getSearch().isComments() && !getSearch().isDefects())
                return 0; //don't run the query if we're only looking at comments
            // Counts use a copy so that forcing defects on and toggling metrics never alters the
            // search the user sees.
            CommentSearchData sd = copySearchForCounts();
            sd.setDefects(true);
            // Counting distinct ids keeps a comment that joins to several rows from being counted
            // more than once.
            List l = CommentManager.searchComments(sd, "count(distinct comment.id)");
            numDefects = HqlUtil.getCountFromSet(l);
        }
        return numDefects;
    }

    /**
     * This method builds a report about the counts of defects in a filter for each metric value. For each metric
     * value, the number of defects satisfying the filter with that value is counted so that
     * we can have a breakdown of the defects in a report.
     * The returned report gives the count of defects for each metric, but the counts do not sum to the number of
     * defects in the filter (since defects may contain multiple metrics)
     * @return List of metrics, each with their distinct value and the count of comments in this filter with this value
     */
    public List<DefectReportDO> getDefectClassificationReport() {


        // The empty list is cached before the comments-only check, so that branch also returns the
        // same list on later calls.
        if(defectReport == null) {
            defectReport = new ArrayList<DefectReportDO>();
            if(getSearch().isComments() && !getSearch().isDefects())
                return defectReport; //don't run the query if we're only looking at comments
            // The copy already has the user's selected metrics on; each loop pass adds one more,
            // which narrows the count further.
            CommentSearchData sd = copySearchForCounts();
            sd.setDefects(true);
            //For each metric in the search
            Collection<CommentSearchData.MetricDO> mdos = getSearch().getMetrics();
            if(mdos != null) {
                for(CommentSearchData.MetricDO mdo : mdos) {
                    //Put this metric into the search and count the number of defects that match it
                    sd.setMetric(mdo.getId(), true);
                    List l = CommentManager.searchComments(sd, "count(distinct comment.id)");
                    defectReport.add(new DefectReportDO(mdo.getMetricName(), mdo.getFieldName(), HqlUtil.getCountFromSet(l)));
                    //take the metric back out of the search unless the user selected it
                    if(!mdo.isSelected())
                        sd.setMetric(mdo.getId(), false);
                }
            }
        }
        return defectReport;
    }

    /**
     * Same caching rule as the total defect count: the early zeros are not stored in numMajor.
     */
    public long getCountMajorDefectsInFilter() {
        if(numMajor == null) {
            if(getSearch().isComments() && !getSearch().isDefects())
                return 0;
            CommentSearchData sd = copySearchForCounts();
            sd.setDefects(true);
            //if rank is set to something other than Major no defects in this filter are major
            ArrayList<CommentSearchData.MetricDO> mdos = getSearch().getMetricsByName().get("rank");
            if(mdos != null) {
                for(CommentSearchData.MetricDO mdo : mdos) {
                    if(mdo.getFieldName().equals("Major")) {
                        sd.setMetric(mdo.getId(), true);
                    }
                    //if any other rank is selected, no comment can match a search with major selected so return 0
                    if(!mdo.getFieldName().equals("Major") && mdo.isSelected()) {
                        return 0;
                    }
                }
            }
            List l = CommentManager.searchComments(sd, "count(distinct comment.id)");
            numMajor = HqlUtil.getCountFromSet(l);
        }
        return numMajor;
    }

    /**
     * Assumes both counts use the same filter; when a non-Major rank is selected, the major count
     * is 0 and every defect counts as other.
     */
    public long getCountOtherDefectsInFilter() {
        /*Every defect that is not major is counted as other*/
        return getCountDefectsInFilter() -getCountMajorDefectsInFilter();
    }

    /**
     * Copies the search criteria for the count reports, keeping the selected metrics
     * @return CommentSearchData without comments or defects set, with the selected Metrics
     */
    private CommentSearchData copySearchForCounts() {
        // Comments, defects and the review from setReview are not copied; the review is only
        // restored when setPermaId looks it up again.
        CommentSearchData sd = new CommentSearchData();
        sd.setAuthorName(getSearch().getAuthorName());
        sd.setProjectId(getSearch().getProjectId());
        sd.setState(getSearch().getState());
        sd.setText(getSearch().getText());
        sd.setPeriod(getSearch().getPeriod());
        sd.setPermaId(getSearch().getPermaId());

        // Metric ids come from the loop order in makeMetrics, so they only line up if both objects
        // were built from the same latest config.
        ArrayList<Integer> mdos = new ArrayList<Integer>();
        for(CommentSearchData.MetricDO mdo : getSearch().getMetrics()) {
            if(mdo.isSelected())
                mdos.add(mdo.getId());
        }
        sd.setMetric(mdos.toArray(new Integer[]{}));

        return sd;
    }
}
