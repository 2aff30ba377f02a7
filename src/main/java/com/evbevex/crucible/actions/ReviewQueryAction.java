/*
 * Backs the review list page. Every filter property (states, role users, title, completion,
 * project and named filter) is read from and written to one ReviewFilterState. That state starts
 * on the "toReview" filter and is keyed by this class's simple name. execute restores the saved
 * filter from the session. The count getters ask the same state how many reviews each named filter
 * matches, and those counts drive the page's tabs and the "some results hidden" flag.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.view.ReviewFilterState;
import com.evbevex.crucible.view.RowDetail;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ReviewQueryAction extends PagedSearch
{

    /**
     * Built during field initialisation, so the current user is read when the action object is
     * created, not when execute runs.
     */
    private ReviewFilterState filterState = new ReviewFilterState(getCurrentUser(), "toReview", ReviewQueryAction.class.getSimpleName());

    public String execute()
    {
        // Pulls any saved filter for this page out of the session before the view reads the
        // getters.
        filterState.setFilterFromSession();
        return "success";
    }

    public boolean isNoReviews()
    {
        // Uses the "allReviews" count, so this is true only when no review at all matches for this
        // user.
        return getCountAllReviews() == 0;
    }

    public String[] getState()
    {
        return filterState.getState();
    }

    public void setState(String[] state)
    {
        filterState.setState(state);
    }

    public String getAuthor()
    {
        return filterState.getAuthor();
    }

    public void setAuthor(String author)
    {
        filterState.setAuthor(author);
    }

    public String getModerator()
    {
        return filterState.getModerator();
    }

    public void setModerator(String moderator)
    {
        filterState.setModerator(moderator);
    }

    public String getCreator()
    {
        return filterState.getCreator();
    }

    public void setCreator(String creator)
    {
        filterState.setCreator(creator);
    }

    public String getReviewer()
    {
        return filterState.getReviewer();
    }

    public void setReviewer(String reviewer)
    {
        filterState.setReviewer(reviewer);
    }

    public String getTitle()
    {
        return filterState.getTitle();
    }

    public void setTitle(String title)
    {
        filterState.setTitle(title);
    }

    public boolean getOrRoles()
    {
        return filterState.getOrRoles();
    }

    public void setOrRoles(boolean orRoles)
    {
        filterState.setOrRoles(orRoles);
    }

    public String getComplete()
    {
        return filterState.getComplete();
    }

    public void setComplete(String complete)
    {
        filterState.setComplete(complete);
    }

    public String getFilterName()
    {
        return filterState.getFilterName();
    }

    public String getFilterDescription()
    {
        return filterState.getFilterDescription();
    }

    public void setFilter(String filter)
    {
        filterState.setFilter(filter);
    }

    public String getFilter()
    {
        return filterState.getFilter();
    }

    public String getProject()
    {
        Project project = filterState.getProject();
        // Exposes the project's key rather than the object; null means no project filter is set.
        return project == null ? null : project.getKey();
    }

    public void setProject(String projectKey)
    {
        // Converts the submitted key into a Project through the project manager before storing it.
        filterState.setProject(projectManager.getProjectByKey(projectKey));
    }

    public List<Project> getProjects()
    {
        return projectManager.getAllProjects();
    }

    public Collection getStates() {
        return filterState.getStates();
    }

    /**
     * Returns a string containing all the query parameters
     */
    public String getFilterParams()
    {
        return filterState.getFilterParams();
    }

    public List<RowDetail> getFilteredReviewDetails()
    {
        // Passes this action to the filter state together with the request for the filtered rows.
        return filterState.getFilteredReviewDetails(this);
    }

    public Iterator getReviewDetails()
    {
        return filterState.getReviewDetailsMap().values().iterator();
    }

    public int getNumberOfResults()
    {
        return filterState.getNumberOfResults();
    }

    public long getCountToReview()
    {
        return filterState.countFilteredReviews("toReview");
    }

    public long getCountRequireMyApproval()
    {
        return filterState.countFilteredReviews("requireMyApproval");
    }

    /**
     * These two counts come from countFilteredReviewResults and return int. The others use
     * countFilteredReviews and return long.
     */
    public int getCountToSummarize()
    {
        return filterState.countFilteredReviewResults("toSummarize");
    }

    public int getCountOutForReview()
    {
        return filterState.countFilteredReviewResults("outForReview");
    }

    public long getCountDrafts()
    {
        return filterState.countFilteredReviews("drafts");
    }

    public long getCountClosed()
    {
        return filterState.countFilteredReviews("closed");
    }

    public long getCountOpen()
    {
        return filterState.countFilteredReviews("open");
    }

    public long getCountTrash()
    {
        return filterState.countFilteredReviews("trash");
    }

    public long getCountAllReviews()
    {
        return filterState.countFilteredReviews("allReviews");
    }

    public long getCountAllOpenReviews()
    {
        return filterState.countFilteredReviews("allOpenReviews");
    }
    public long getCountAllClosedReviews()
    {
        return filterState.countFilteredReviews("allClosedReviews");
    }

    public boolean getSomeResultsHidden()
    {
        // A custom filter never reports hidden results.
        if (filterState.getFilter().equals("custom"))
            return false;

        // Compares the number of rows returned with the total count for the current named filter.
        // For example, 20 rows against an "open" count of 50 gives true.
        return getNumberOfResults() != filterState.countFilteredReviews(filterState.getFilter());
    }
}
