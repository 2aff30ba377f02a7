/*
 * Paged search for the dashboard that hands row fetching and result counting to the shared filter
 * state, reads that count once, and reports hidden results when it is below the expected total the
 * caller derived from the review counts.
 */
package com.evbevex.crucible.actions.project;

import com.evbevex.crucible.actions.PagedSearch;
import com.evbevex.crucible.view.ReviewFilterState;
import com.evbevex.crucible.view.RowDetail;

import java.util.List;

public class ProjectDashboardPagedSearch extends PagedSearch {
    private final ReviewFilterState filterState;
    private final int expectedNumberOfResults;
    /**
     * -1 marks a count not yet fetched.
     */
    private int numberOfResults = -1;

    public ProjectDashboardPagedSearch(ReviewFilterState filterState, int expectedNumberOfResults) {
        this.filterState = filterState;
        this.expectedNumberOfResults = expectedNumberOfResults;
    }

    public int getNumberOfResults() {
        if (numberOfResults == -1) {
            numberOfResults = filterState.getNumberOfResults();
        }

        return numberOfResults;
    }

    public List<RowDetail> getFilteredReviewDetails() {
        return filterState.getFilteredReviewDetails(this);
    }

    @Override
    public boolean getSomeResultsHidden() {
        return getNumberOfResults() < expectedNumberOfResults;
    }
}
