/*
 * Counts the reviews a principal can see in one project under four filters (draft, all, open,
 * closed), asking the review manager once per filter and caching each answer, and maps a filter
 * name to its count.
 */
package com.evbevex.crucible.actions.project;

import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.view.ReviewFilters;

public class ProjectReviewCounts {
    private final Principal principal;
    private final Project project;
    private final ReviewFilters filters;
    /**
     * -1 marks a count not yet fetched; a count of zero is cached like any other.
     */
    private int draftReviews = -1, allReviews = -1, openReviews = -1, closedReviews = -1;

    public ProjectReviewCounts(Principal principal, Project project) {
        this.principal = principal;
        this.project = project;
        this.filters = new ReviewFilters(project);
    }

    public int getCountDraftReviews() {
        if (draftReviews == -1) {
            draftReviews = ReviewManager.countVisibleReviews(principal, filters.getAllDraftReviewsFilterDef());
        }
        return draftReviews;
    }

    public int getCountAllReviews() {
        if (allReviews == -1) {
            allReviews = ReviewManager.countVisibleReviews(principal, filters.getAllReviewsFilterDef());
        }
        return allReviews;
    }

    public int getCountAllOpenReviews() {
        if (openReviews == -1) {
            openReviews = ReviewManager.countVisibleReviews(principal, filters.getAllOpenReviewsFilterDef());
        }
        return openReviews;
    }

    public int getCountAllClosedReviews() {
        if (closedReviews == -1) {
            closedReviews = ReviewManager.countVisibleReviews(principal, filters.getAllClosedReviewsFilterDef());
        }
        return closedReviews;
    }

    /**
     * Names are compared against the four filter definitions in the order draft, all, open,
     * closed, and the first match decides which count is returned.
     */
    public int getCountForFilter(String filter) {
        if (filters.getAllDraftReviewsFilterDef().filterName.equals(filter)) {
            return getCountDraftReviews();
        } else if (filters.getAllReviewsFilterDef().filterName.equals(filter)) {
            return getCountAllReviews();
        } else if (filters.getAllOpenReviewsFilterDef().filterName.equals(filter)) {
            return getCountAllOpenReviews();
        } else if (filters.getAllClosedReviewsFilterDef().filterName.equals(filter)) {
            return getCountAllClosedReviews();
        }

        // A name matching none of the four definitions ends in this exception.
        throw new RuntimeException("Unexpected filter name '" + filter + "'");
    }
}
