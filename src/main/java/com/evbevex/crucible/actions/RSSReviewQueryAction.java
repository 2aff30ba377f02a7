/*
 * Builds review lists for an RSS feed from named review filters. A name resolves to one or more
 * filter definitions: either the user's predefined ones or a custom definition filled from request
 * parameters. Each definition is queried for review ids; the ids are merged without duplicates,
 * kept only where the current principal may view the review, and sorted in reverse natural order.
 * The ids are then mapped to row details from a map loaded once per action, and only the list for
 * the most recent filter name is kept between calls.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.crucible.view.ReviewFilters;
import com.evbevex.crucible.view.RowDetail;
import com.evbevex.fisheye.util.NaturalComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class RSSReviewQueryAction extends BaseAction {

    /**
     * Loaded on first use by getReviewDetailsMap and shared by every filter lookup in this action.
     */
    private LinkedHashMap<Integer, RowDetail> reviewDetails = null;
    /**
     * The last computed id list and the filter name it was built for; a call with any other name
     * replaces both.
     */
    private List filteredReviews = null;
    private String filteredReviewsFilter = null;
    /**
     * Built during construction for the current user; setUser can switch the user afterwards.
     */
    private ReviewFilters reviewFilters = new ReviewFilters(getCurrentUser());
    private String filter;
    /**
     * Taken from reviewFilters at construction; the criteria setters below write into this object,
     * and it is used only when the filter name is "custom".
     */
    private ReviewFilters.FilterDef customFD = reviewFilters.getCustomFilterDef();
    private String title;

    public RSSReviewQueryAction() {
    }

    public void setUser(String userName) {
        CrucibleUser user = CrucibleUserManager.getUserByName(userName);
        // The user is looked up by name and handed to the filters.
        reviewFilters.setUser(user);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
    public String getFilterDesc() {
        // Description and name come from the first definition the filter resolves to, so a name
        // that resolves to an empty list makes get(0) throw.
        return ((ReviewFilters.FilterDef) getFilterDefsByName(filter).get(0)).filterDescription;
    }
    public String getFilterName() {
        return ((ReviewFilters.FilterDef) getFilterDefsByName(filter).get(0)).filterName;
    }
    public String getSiteurl() {
        return CrucibleFilter.getSiteURL();
    }
    public Date getDate() {
        return new Date();
    }
    public void setState(String[] state) {
        customFD.state = state;
    }
    public void setAuthor(String author) {
        // Each role setter turns a user name into a user through getUserByName and stores it in
        // the custom definition.
        customFD.author = CrucibleUserManager.getUserByName(author);
    }
    public void setModerator(String moderator) {
        customFD.moderator = CrucibleUserManager.getUserByName(moderator);
    }
    public void setCreator(String creator) {
        customFD.creator = CrucibleUserManager.getUserByName(creator);
    }
    public void setReviewer(String reviewer) {
        customFD.reviewer = CrucibleUserManager.getUserByName(reviewer);
    }
    public void setOrRoles(boolean orRoles) {
        customFD.orRoles = orRoles;
    }
    public void setComplete(Boolean complete) {
        customFD.complete = complete;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    private List getFilterDefsByName(String name) {
        // "custom" is wrapped in a one-element list so callers handle it like the predefined keys,
        // which may resolve to several definitions.
        if ("custom".equals(name)) {
            List filters = new ArrayList();
            filters.add(customFD);
            return filters;
        } else {
            return reviewFilters.getFilterDefsByKey(name);
        }
    }

    private List getFilteredReviewIds(String filter) {
        // Recomputes when nothing is cached yet or the name differs from the cached one, with null
        // counting as a value: for example "open" then "open" reuses the list, while "open" then
        // "closed" or then null rebuilds it.
        if (filteredReviews == null || (filter == null ? filteredReviewsFilter != null : !filter.equals(filteredReviewsFilter))) {

            HashSet results = new HashSet();
            List filters = getFilterDefsByName(filter);

            for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
                ReviewFilters.FilterDef fd = (ReviewFilters.FilterDef) iterator.next();
                // Each definition is queried on its own, with the title from setTitle passed
                // along.
                Collection<Integer> ids = ReviewManager.getReviewsAsRolesInStates(fd, title, "review.id", "review.id");

                // Skip duplicates and reviews the current principal may not view.
                for (Integer id : ids) {
                    // Each id is loaded to check the "action:viewReview" permission; an id already
                    // in results is skipped even if another definition returns it.
                    Review r = ReviewManager.getById(id);
                    if (!results.contains(id) && ReviewUtil.principalCanDoReviewAction(CrucibleFilter.getCurrentPrincipal(), "action:viewReview", r))
                        results.add(id);
                }
            }
            filteredReviews = new LinkedList(results);
            // The HashSet keeps no order, so this sort alone fixes the output order: reversed
            // NaturalComparator order.
            Collections.sort(filteredReviews, NaturalComparator.REVERSE_INSTANCE);
            filteredReviewsFilter = filter;
        }
        return filteredReviews;
    }

    private List getFilteredReviewDetails(String filter) {
        // Keeps the id order and looks up each id's row in the shared map; an id with no entry in
        // the map adds a null.
        LinkedHashMap reviewDetails = getReviewDetailsMap();
        ArrayList details = new ArrayList();
        List reviewIds = getFilteredReviewIds(filter);
        for (Iterator iterator = reviewIds.iterator(); iterator.hasNext();) {
            Integer id = (Integer) iterator.next();
            details.add(reviewDetails.get(id));
        }
        return details;
    }

    private LinkedHashMap<Integer, RowDetail> getReviewDetailsMap() {
        if (reviewDetails == null) {
            reviewDetails = ReviewManager.getReviewDetailsMap();
        }
        return reviewDetails;
    }

    public List getFilterByName() {
        // Uses the filter name set from the request; the getters below use fixed keys, and each
        // call whose key differs from the last one rebuilds the id list.
        return getFilteredReviewDetails(filter);
    }

    public List getToReviewDetails() {
        return getFilteredReviewDetails("toReview");
    }

    public List getRequireMyApprovalDetails() {
        return getFilteredReviewDetails("requireMyApproval");
    }

    public List getToSummarizeDetails() {
        return getFilteredReviewDetails("toSummarize");
    }

    public List getOutForReviewDetails() {
        return getFilteredReviewDetails("outForReview");
    }

    public List getDraftsDetails() {
        return getFilteredReviewDetails("drafts");
    }

    public List getClosedDetails() {
        return getFilteredReviewDetails("closed");
    }

    public List getOpenDetails() {
        return getFilteredReviewDetails("open");
    }

    public List getAllReviewsDetails() {
        return getFilteredReviewDetails("allReviews");
    }

    public List getAllOpenReviewsDetails() {
        return getFilteredReviewDetails("allOpenReviews");
    }

    public List getAllClosedReviewsDetails() {
        return getFilteredReviewDetails("allClosedReviews");
    }
}
