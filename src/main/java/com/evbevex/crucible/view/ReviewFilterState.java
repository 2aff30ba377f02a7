/*
 * Holds one user's review-list filter for a page: which named filter is active, the custom
 * criteria entered in the form, and the session entries that let these choices survive between
 * requests. A filter key is expanded by ReviewFilters into one or more FilterDef objects, and the
 * current project is pushed onto each. ReviewManager then queries each def, and the ids are
 * merged, checked against the view permission, sorted and cached. Callers set or restore the
 * filter (setFilter or setFilterFromSession) and the form fields before asking for ids, counts or
 * paged rows, because the id list is computed once and then kept.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.actions.PagedSearch;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.fisheye.util.NaturalComparator;
import com.evbevex.fisheye.web.UrlHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpSession;

public class ReviewFilterState {
  private ReviewFilters reviewFilters;
  /**
   * Cache of the permitted, sorted ids; it is filled on the first call to getFilteredReviewIds and
   * no method in this class resets it.
   */
  private List<Integer> filteredReviewIds;
  private String title;
  private String filter;
  private HttpSession httpSes;
  private String[] state;
  private String author;
  private String moderator;
  private String creator;
  private String reviewer;

  private String filterName;
  private String filterDescription;

  /**
   * Session attribute keys; the constructor rebuilds all three from the action name so that
   * different actions keep separate saved filters.
   */
  private String FILTER ="com.evbevex.crucible.actions.ReviewQueryAction.filter";
  private String FILTER_DEF="com.evbevex.crucible.actions.ReviewQueryAction.filterDef";
  private String FILTER_TITLE="com.evbevex.crucible.actions.ReviewQueryAction.filterTitle";
  public static String COMPLETE_ANY="any";
  public static String COMPLETE="complete";
  public static String COMPLETE_NOT="incomplete";
  private LinkedHashMap<Integer, RowDetail> reviewDetails;
  private Project project;
  private boolean orRoles;
  /**
   * Three-state completion criterion: null means any, TRUE means complete and FALSE means
   * incomplete; see getComplete and setComplete.
   */
  private Boolean complete;
  private final String defaultFilter;

  public ReviewFilterState(CrucibleUser user, String defaultFilter, String actionName) {
    this.defaultFilter = defaultFilter;
    reviewFilters = new ReviewFilters(user);
    httpSes = CrucibleFilter.getRequest().getSession();
    if (httpSes.getAttribute(FILTER) == null) {
// todo allow the filter to be defaulted to be not complete - ie in the dashboard
      setFilter(defaultFilter);
    }
    FILTER = "com.evbevex.crucible.actions." + actionName + ".filter";
    FILTER_DEF = "com.evbevex.crucible.actions." + actionName + ".filterDef";
    FILTER_TITLE = "com.evbevex.crucible.actions." + actionName + ".filterTitle";
  }


  public String[] getState() {
    return state;
  }

  /**
   * Pairs every state known to StateManager with the currently selected state names, so a view can
   * render the list with the chosen ones marked; a new list is built on each call.
   */
  public Collection getStates() {
    List states = StateManager.INSTANCE.getStates();
    LinkedList wrappedStates = new LinkedList();
    for (Iterator iterator = states.iterator(); iterator.hasNext();) {
      State state1 = (State) iterator.next();
      wrappedStates.add(new StateDO(state1,state));
    }
    return wrappedStates;
  }

  public void setState(String[] state) {
    this.state = state;
  }

  public String getFilterName() {
    return filterName;
  }

  public String getFilterDescription() {
    return filterDescription;
  }

  public boolean getOrRoles() {
    return orRoles;
  }

  public void setOrRoles(boolean orRoles) {
    this.orRoles = orRoles;
  }

  /**
   * Maps the Boolean back to the form value; null gives "any", so an unset criterion round-trips
   * through setComplete unchanged.
   */
  public String getComplete() {
    if(complete == null)  return COMPLETE_ANY;
    if(complete){
      return COMPLETE;
    }else{
      return COMPLETE_NOT;
    }

  }

  /**
   * Any value other than "complete" or "incomplete", including null or "any", clears the
   * criterion.
   */
  public void setComplete(String complete) {
    if(COMPLETE.equals(complete))  this.complete= Boolean.TRUE;
    else if(COMPLETE_NOT.equals(complete))  this.complete= Boolean.FALSE;
    else this.complete = null;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public String getModerator() {
    return moderator;
  }

  public void setModerator(String moderator) {
    this.moderator = moderator;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getReviewer() {
    return reviewer;
  }

  public void setReviewer(String reviewer) {
    this.reviewer = reviewer;
  }

  public Project getProject() {
    return project;
  }

  public void setProject(Project project) {
    this.project = project;
  }

  /**
   * Get the active review details filtered by the active filter.
   * @return The list of filtered reviews
   */
  public List<RowDetail> getFilteredReviewDetails(PagedSearch pagedSearch) {
    // Returns rows for positions from start up to but not including end of the full id list; end
    // must not exceed the number of ids or get throws. An id with no entry in the details map adds
    // a null row. Example: start 20 and end 40 over 45 ids returns the 21st to the 40th.
    List ids = getFilteredReviewIds();
    LinkedHashMap<Integer, RowDetail> detailsMap = getReviewDetailsMap();
    ArrayList<RowDetail> rows = new ArrayList<RowDetail>();
    for (int i = pagedSearch.getStart(), end = (pagedSearch.getEnd()); i < end; i++) {
      Integer id = (Integer) ids.get(i);
      RowDetail detail = detailsMap.get(id);
      rows.add(detail);
    }
    return rows;
  }

  /**
   * Get the list of active review ids filtered by the active filter.
   * 
   * NOTE: Not paged yet!
   */
  public List getFilteredReviewIds() {
    // This runs on every call even when the ids are cached, because getFilterDefByName also
    // updates filterName. For the custom filter it also copies the form fields into the def and
    // saves the def and the title in the session.
    List<ReviewFilters.FilterDef> filters = getFilterDefByName(getFilter());
    applyProjectToFilters(filters);

    if (filteredReviewIds == null) {
      //in case the same filter def has dupes
      HashSet results = new HashSet();
      for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
        ReviewFilters.FilterDef fd = (ReviewFilters.FilterDef) iterator.next();
        Collection<Integer> ids =
                ReviewManager.getReviewsAsRolesInStates(fd, title, "review.id", "review.id");
        for (Integer id : ids) {
          Review r = ReviewManager.getById(id);
          // Only reviews the current principal may view are kept, so this list can be shorter than
          // countFilteredReviewResults for the same key.
          if (ReviewUtil.principalCanDoReviewAction(CrucibleFilter.getCurrentPrincipal(),
                  "action:viewReview", r)) {
            results.add(id);
          }
        }
      }
      // Copied into a list so it can be sorted with NaturalComparator.REVERSE_INSTANCE, since
      // HashSet iteration order carries no meaning.
      filteredReviewIds = new LinkedList(results);
      Collections.sort(filteredReviewIds, NaturalComparator.REVERSE_INSTANCE);
    }
    return filteredReviewIds;
  }

  /**
   * Get the number of reviews filtered by the active filter.
   * @return the result count
   */
  public long countFilteredReviews(String filter) {
    // Counts each def separately, with no union and no permission check, so a review matched by
    // two defs counts twice. Example: defs returning {3,5} and {5,7} give 4 here but 3 from
    // countFilteredReviewResults. The title is passed as null, so only the def's own criteria
    // apply.
    long count = 0;
    List<ReviewFilters.FilterDef> filters = reviewFilters.getFilterDefsByKey(filter);
    applyProjectToFilters(filters);
    for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
      ReviewFilters.FilterDef fd = (ReviewFilters.FilterDef) iterator.next();
      count +=
              ReviewManager.getReviewsAsRolesInStates(fd, null, "distinct review.id", null).size();
    }
    return count;
  }

  /**
   * Get the number of items to be shown for a filter
   *
   * @param filter String reprentation of the filter
   * @return int of the result count
   */
  public int countFilteredReviewResults(String filter) {
    // Merges ids across defs before counting, so duplicates count once; unlike
    // getFilteredReviewIds, it skips the view permission check.
    HashSet results = new HashSet();
    List<ReviewFilters.FilterDef> filters = reviewFilters.getFilterDefsByKey(filter);
    applyProjectToFilters(filters);
    for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
      ReviewFilters.FilterDef fd = (ReviewFilters.FilterDef) iterator.next();
      results.addAll(ReviewManager.getReviewsAsRolesInStates(fd, null, "review.id", "review.id"));
    }
    return results.size();
  }

  public List<ReviewFilters.FilterDef> getFilterDefByName(String name) {
    List<ReviewFilters.FilterDef> filters = reviewFilters.getFilterDefsByKey(name);
    if (!filters.isEmpty()) {
      // Only the first def names the filter; keys that expand to several defs share that name.
      ReviewFilters.FilterDef fd = filters.get(0);
      filterName = fd.filterName;
      // For the custom key, the form strings are turned into users and written into the freshly
      // built def. The def and title are then saved in the session for setFilterFromSession to
      // restore.
      if (ReviewFilters.CUSTOM.equals(name)) {
        // todo find better way than passing strings around
        fd.author = CrucibleUserManager.getUserByName(author);
        fd.moderator = CrucibleUserManager.getUserByName(moderator);
        fd.creator = CrucibleUserManager.getUserByName(creator);
        fd.reviewer = CrucibleUserManager.getUserByName(reviewer);
        fd.state = state;
        fd.project = project;
        fd.orRoles = orRoles;

        // With no reviewer chosen, the completion criterion applies to all reviewers; with a
        // reviewer chosen, it applies to that reviewer. Example: complete TRUE with no reviewer
        // sets allReviewersComplete TRUE and leaves complete null.
        if(fd.reviewer==null && complete!=null){
          fd.allReviewersComplete = complete;
        }else{
          fd.complete = complete;
        }
        httpSes.setAttribute(FILTER_DEF,fd);
        httpSes.setAttribute(FILTER_TITLE,getTitle());
      } else {
        applyProjectToFilters(filters);
        // Preset keys copy their criteria back into the form fields so the form shows what the
        // preset means, but only when the key yields a single def; multi-def keys such as "open"
        // leave the fields as they were.
        if(filters.size()==1){
          author = fd.author!=null?fd.author.getUserName():null;
          moderator = fd.moderator!=null?fd.moderator.getUserName():null;
          creator = fd.creator!=null?fd.creator.getUserName():null;
          reviewer = fd.reviewer!=null?fd.reviewer.getUserName():null;
          state = fd.state;
          orRoles = fd.orRoles;
          complete = fd.complete;
          project = fd.project;
        }
      }
    }
    return filters;

  }

  public void setFilter(String filter) {
    httpSes.setAttribute(FILTER, filter);
    this.filter = filter;
    // Only the first def's name and description are kept; the defs themselves are rebuilt when ids
    // are requested.
    List<ReviewFilters.FilterDef> filters = reviewFilters.getFilterDefsByKey(filter);
    applyProjectToFilters(filters);

    if (!filters.isEmpty()) {
      ReviewFilters.FilterDef fd = filters.get(0);
      filterName = fd.filterName;
      filterDescription = fd.filterDescription;
    }
  }

  /**
   * Overwrites every def's project with this object's project, which may be null, replacing any
   * project the def carried.
   */
  private void applyProjectToFilters(List<ReviewFilters.FilterDef> filters) {
    for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
      ReviewFilters.FilterDef fdef = (ReviewFilters.FilterDef) iterator.next();
      fdef.project = getProject();
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public String getFilter() {
    return filter;
  }

  /**
   * Does nothing once a filter is set on this object; otherwise it takes the saved key, or the
   * default when none is saved.
   */
  public void setFilterFromSession() {
    if (getFilter() == null) {
      String filter = (String) httpSes.getAttribute(FILTER);
      if (filter == null)
        filter = defaultFilter;
      setFilter(filter);
      if (filter != null && filter.equals(ReviewFilters.CUSTOM)) {
        // Restores the custom criteria saved by getFilterDefByName, turning users back into user
        // names for the form.
        ReviewFilters.FilterDef fd = (ReviewFilters.FilterDef) httpSes.getAttribute(FILTER_DEF); 
        author = fd.author!=null?fd.author.getUserName():null;
        moderator = fd.moderator!=null?fd.moderator.getUserName():null;
        creator = fd.creator!=null?fd.creator.getUserName():null;
        reviewer = fd.reviewer!=null?fd.reviewer.getUserName():null;
        state = fd.state;
        orRoles = fd.orRoles;
        complete = fd.complete;
        // Reverses the mapping in getFilterDefByName: a completion criterion stored as
        // allReviewersComplete when no reviewer was chosen comes back into complete.
        if (fd.reviewer == null && fd.complete == null) complete = fd.allReviewersComplete;
        project = fd.project;
        setTitle((String) httpSes.getAttribute(FILTER_TITLE));
      }
    }
  }

  /**
   * Builds URL parameters that reproduce the current list: always the filter key, plus every
   * custom criterion when the custom filter is active. getFilter must not be null here.
   */
  public String getFilterParams() {
    UrlHelper url = new UrlHelper();
    if (getFilter().equals(ReviewFilters.CUSTOM)) 
    {
      url.putParam("title", getTitle());
      url.putParam("author", author);
      url.putParam("moderator", moderator);
      url.putParam("creator", creator);
      url.putParam("reviewer", reviewer);
      url.putParam("state", state);
      url.putParam("orRoles", Boolean.toString(orRoles));
      url.putParam("complete", complete);
      url.putParam("project", project);
    }
    url.putParam("filter",getFilter());
    return url.toString();
  }

  /**
   * Loaded from ReviewManager once per object and reused by every page request on it.
   */
  public LinkedHashMap<Integer, RowDetail> getReviewDetailsMap() {
    if (reviewDetails == null) {
      reviewDetails = ReviewManager.getReviewDetailsMap();
    }
    return reviewDetails;
  }

  /**
   * Calling this triggers the id query if it has not run yet.
   */
  public int getNumberOfResults() {
    return getFilteredReviewIds()==null?0:getFilteredReviewIds().size();
  }
}
