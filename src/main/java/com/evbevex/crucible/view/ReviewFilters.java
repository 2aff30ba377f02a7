/*
 * Builds the predefined review filters, each a FilterDef of state names, role users, completion
 * flags and project, from the user or project given at construction. getFilterDefsByKey maps a
 * filter key to a new list of defs. Most keys give one def, "outForReview" gives two and "open"
 * gives three, while an unknown or null key gives an empty list. Every call creates fresh
 * FilterDef objects, so callers such as ReviewFilterState may overwrite their fields without
 * affecting later calls.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.StateManager;

import java.util.LinkedList;
import java.util.List;

public class ReviewFilters {
  private CrucibleUser user;
  private Project project;

  /**
   * All reviews in the system regardless of state
   */
  public static final String ALL_REVIEWS = "allReviews";
  /**
   * All reviews in the system that are open.
   */
  public static final String ALL_OPEN_REVIEWS = "allOpenReviews";
  /**
   * All reviews in the system that are closed.
   */
  public static final String ALL_CLOSED_REVIEWS = "allClosedReviews";
  /**
   * All Draft Reviews in the system.
   */
  public static final String ALL_DRAFT_REVIEWS = "draftReviews";
  /**
   * All the reviews that the current user must review.
   */
  public static final String TO_REVIEW = "toReview";
  /**
   * All the reviews that the current user must approve.
   */
  public static final String REQUIRE_MY_APPROVAL = "requireMyApproval";
  /**
   * Reviews that need summarizing
   */
  public static final String TO_SUMMARIZE = "toSummarize";
  /**
   * Reviews that are in flight that the user is either an author or moderator.
   */
  public static final String OUT_FOR_REVIEW = "outForReview";

  /**
   * User's draft reviews
   */
  public static final String MY_DRAFT = "drafts";
  /**
   * User's open reviews
   */
  public static final String MY_OPEN = "open";
  /**
   * User's closed reviews
   */
  public static final String MY_CLOSED = "closed";

  /**
   * User's trashed reviews
   */
  public static final String MY_TRASH = "trash";

   /**
    * Custom
    */
  public static final String CUSTOM = "custom";

  private final StateManager stateMgr = StateManager.INSTANCE;

  /**
   * Plain holder of query criteria; as an inner class it can only be created through an instance
   * of ReviewFilters. A null field means the preset did not set that criterion, and orRoles is set
   * on the presets that name the user in more than one role.
   */
  public class FilterDef {
    /*
     for convenience
     */
    public  String[] state;
    public  CrucibleUser author;
    public  CrucibleUser moderator;
    public  CrucibleUser creator;
    public  CrucibleUser reviewer;
    public  Boolean complete;
    /**
     * Completion across all reviewers, as opposed to complete, which the To Review preset pairs
     * with a single reviewer.
     */
    public Boolean allReviewersComplete;
    public String filterName;
    public String filterDescription;
    public Project project;
    public boolean orRoles = false;
  }

  public ReviewFilters(CrucibleUser user) {
    this.user = user;
  }
  /**
   * Leaves user null, so presets built from this instance get null role fields; the user
   * constructor likewise leaves project null.
   */
  public ReviewFilters(Project project) {
    this.project = project;
  }

  public CrucibleUser getUser() {
    return user;
  }

  public void setUser(CrucibleUser user) {
    this.user = user;
  }

  public List<FilterDef> getFilterDefsByKey(String key) {
    // The checks are separate ifs rather than else-ifs, but the keys are distinct, so at most one
    // branch adds defs.
    List<FilterDef> filters = new LinkedList<FilterDef>();
    if(ALL_REVIEWS.equals(key)) filters.add(getAllReviewsFilterDef());
    if(ALL_OPEN_REVIEWS.equals(key)) filters.add(getAllOpenReviewsFilterDef());
    if(ALL_CLOSED_REVIEWS.equals(key)) filters.add(getAllClosedReviewsFilterDef());
    if(ALL_DRAFT_REVIEWS.equals(key)) filters.add(getAllDraftReviewsFilterDef());
    if(TO_REVIEW.equals(key)) filters.add(getToReviewFilterDef());
    if(REQUIRE_MY_APPROVAL.equals(key)) filters.add(getRequireMyApprovalFilterDef());
    if (TO_SUMMARIZE.equals(key)) filters.add(getToSummarizeFilterDef());
    if (OUT_FOR_REVIEW.equals(key)) {
      filters.add(getAuthorModeratorInProgressFilterDef());
      filters.add(getAuthorInProgressFilterDef());
    }

    if (MY_DRAFT.equals(key)) filters.add(getAllMyDraftReviewsFilterDef());
    // The "open" key combines the user's open reviews, reviews awaiting the user's approval as
    // moderator, and the user's drafts; ReviewFilterState merges their ids.
    if (MY_OPEN.equals(key)){ filters.add(getAllMyOpenReviewsFilterDef());
                                              filters.add(getRequireMyApprovalFilterDef());
                                  filters.add(getAllMyDraftReviewsFilterDef());
    }
    if (MY_CLOSED.equals(key)) filters.add(getAllMyClosedReviewsFilterDef());
    if (MY_TRASH.equals(key)) filters.add(getMyTrashedReviewsFilterDef());
    if(CUSTOM.equals(key)) filters.add(getCustomFilterDef());
    return filters;
  }

  public FilterDef makeFilter() {
    FilterDef f =  new FilterDef();
    return f;
  }

  public FilterDef getAllReviewsFilterDef() {
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
    // Uses the not-dead states, so trashed reviews are left out.
    f.state = StateManager.INSTANCE.getNotDeadStateNames();
    f.filterName = "All Reviews";
    f.project = project;
    return f;
  }
  public FilterDef getAllDraftReviewsFilterDef() {
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
    f.state = new String[] {stateMgr.getDraftState().getName()};
    f.filterDescription = "All Draft reviews";
    f.filterName = "Drafts";
    f.project = project;
    return f;
  }
  public FilterDef getAllOpenReviewsFilterDef() {
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
    f.state = StateManager.INSTANCE.getOpenStateNames();
    f.filterName = "All Open Reviews";
    f.project = project;
    return f;
  }
  public FilterDef getAllClosedReviewsFilterDef() {
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
    f.state = StateManager.INSTANCE.getClosedStateNames();
    f.filterName = "All Closed Reviews";
    f.project = project;
    return f;
  }
  public FilterDef getToReviewFilterDef() {
    FilterDef f = makeFilter();
    f.state =  new String[] {stateMgr.getReviewState().getName()};
    f.filterName ="To Review"; 
    f.filterDescription ="Reviews you need to do as reviewer"; 
    f.reviewer = user;
    // Limits the results to reviews this user has not yet completed as reviewer.
    f.complete = false;
    f.project = project;
    return f;
  }

  public FilterDef getRequireMyApprovalFilterDef() {
    FilterDef f = makeFilter();
    f.state =  new String[] {stateMgr.getApprovalState().getName()};
    f.filterName ="Require My Approval";
    f.filterDescription ="Reviews awaiting my approval as moderator";
    f.moderator = user;
    f.project = project;
    return f;
  }

  public FilterDef getToSummarizeFilterDef() {
    FilterDef f = makeFilter();
    f.state =  new String[] {stateMgr.getReviewState().getName()};
    f.filterName ="To Summarize";
    f.filterDescription ="Reviews that need summarizing as moderator";
    f.moderator = user;
    // Combined with the moderator and the review state, this selects reviews where every reviewer
    // is done, so the moderator can summarize.
    f.allReviewersComplete = true;
    f.project = project;
    return f;
  }

  /**
   * First of the two "outForReview" defs: reviews in the review state where the user is author or
   * moderator and not all reviewers are done. Both defs share the name "Out For Review".
   */
  public FilterDef getAuthorModeratorInProgressFilterDef() {
    FilterDef f = makeFilter();
    f.state =  new String[] {stateMgr.getReviewState().getName()};
    f.filterName ="Out For Review";
    f.filterDescription ="Reviews that are in progress but don't require your immediate action";
    f.moderator = user;
    f.author = user;
    f.orRoles = true;
    f.allReviewersComplete = false;
    f.project = project;
    return f;
  }

  /**
   * Second "outForReview" def: reviews in the approval state that the user authored.
   */
  public FilterDef getAuthorInProgressFilterDef() {
    FilterDef f = makeFilter();
    f.state =  new String[] {stateMgr.getApprovalState().getName()};
    f.filterName ="Out For Review";
    f.filterDescription ="Reviews that are in progress";
    f.author = user;
    f.allReviewersComplete = false;
    f.project = project;
    return f;
  }

  public FilterDef getAllMyDraftReviewsFilterDef() {
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
    f.state = new String[] {stateMgr.getDraftState().getName()};
    f.filterDescription ="My draft reviews"; 
    f.filterName ="Drafts";
    f.creator = user;
    f.project = project;
    return f;
  }

  public FilterDef getAllMyOpenReviewsFilterDef() {
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
    f.state = stateMgr.getOpenStateNames();
    f.filterName = "Open";
    f.filterDescription = "Open reviews I am involed in";
    f.author = user;
    f.moderator = user;
    f.creator = user;
    f.reviewer = user;
    f.orRoles = true;
    f.project = project;
    return f;
  }

  public FilterDef getAllMyClosedReviewsFilterDef() {
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
    f.state = stateMgr.getClosedStateNames();
    f.filterName = "Closed";
    f.filterDescription = "Closed Reviews I Participated In";
    f.author = user;
    f.moderator = user;
    f.creator = user;
    f.reviewer = user;
    f.orRoles = true;
    f.project = project;
    return f;
  }

   /**
    * Carries only a name; ReviewFilterState fills in the custom criteria and project.
    */
   public FilterDef getCustomFilterDef(){
    ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
     f.filterName = "Custom Filter";
     return f;
   }

   /**
    * Dead state, limited to reviews the user created.
    */
   public FilterDef getMyTrashedReviewsFilterDef() {
     ReviewFilters.FilterDef f = new ReviewFilters.FilterDef();
     f.state = new String[] {stateMgr.getDeadState().getName()};
    f.filterDescription ="My trash"; 
    f.filterName ="Trash";
     f.creator = user;
     f.project = project;
     return f;
   }
}
