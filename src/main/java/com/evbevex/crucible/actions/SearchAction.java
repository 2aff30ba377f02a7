/*
 * Runs a free-text search over reviews. The query is split into terms, each term is searched
 * separately, and only review ids matching every term are kept. The matches are ordered and cached
 * for the rest of the action. The rows for the current page come from indexes getStart up to
 * getEnd into that id list, each looked up in a cached map of all review details.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.util.ReviewSearchTerms;
import com.evbevex.crucible.view.RowDetail;
import com.evbevex.fisheye.util.NaturalComparator;
import com.evbevex.fisheye.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchAction extends PagedSearch
{
    private LinkedHashMap<Integer, RowDetail> reviewDetails = null;
    private List<Integer> filteredReviews = null;

    private List<Integer> getFilteredReviewIds()
    {
        // A null or empty query leaves the list null, so getNumberOfResults reports 0 and
        // getFilteredReviewDetails returns an empty list.
        if (filteredReviews == null && !StringUtil.nullOrEmpty(query))
        {
            filteredReviews = new LinkedList<Integer>(); //collect ids of reviews matching every term

            ReviewSearchTerms terms = new ReviewSearchTerms(query);
            boolean first = true;
            // The first term seeds the list and each later term intersects with it. For example,
            // ids [3, 5, 9] for one term and [5, 9, 12] for the next leave [5, 9]. A query that
            // yields no terms leaves the list empty.
            for (String term : terms.getAllTerms())
            {
                if (first)
                {
                    filteredReviews.addAll(ReviewManager.searchReviewForTerm(term, "review.id", "review.id"));
                }
                else
                {
                    filteredReviews.retainAll(ReviewManager.searchReviewForTerm(term, "review.id", "review.id"));
                }
                first = false;
            }

            // The result order is fixed here, before caching, so every page slices the same
            // sequence.
            Collections.sort(filteredReviews, NaturalComparator.REVERSE_INSTANCE);
        }
        return filteredReviews;
    }

    public List getFilteredReviewDetails() throws Exception
    {
        LinkedHashMap<Integer, RowDetail> reviewDetails = getReviewDetailsMap();
        ArrayList<RowDetail> details = new ArrayList<RowDetail>();
        List<Integer> reviewIds = getFilteredReviewIds();

        if (reviewIds != null && !reviewIds.isEmpty())
        {
            int end = getEnd();

            // Takes ids from getStart up to getEnd, exclusive. An id that has no entry in the
            // details map adds a null row.
            for (int i = getStart(); i < end; i++)
            {
                Integer id = reviewIds.get(i);
                details.add(reviewDetails.get(id));
            }
        }

        return details;
    }

    public int getNumberOfResults()
    {
        return getFilteredReviewIds() == null ? 0 : getFilteredReviewIds().size();
    }

    public Iterator<RowDetail> getReviewDetails()
    {
        return getReviewDetailsMap().values().iterator();
    }

    private LinkedHashMap<Integer, RowDetail> getReviewDetailsMap()
    {
        // Fetched once per action and shared by both the paged rows and the full iterator.
        if (reviewDetails == null)
            reviewDetails = ReviewManager.getReviewDetailsMap();

        return reviewDetails;
    }


}
