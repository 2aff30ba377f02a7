/*
 * Drives the page where a review's file revisions are browsed and edited through a repository
 * source, with subclasses supplying the edit mode. execute opens a transaction and, depending on
 * the command, stores a newly chosen repository on the review, adds every revision matched by a
 * search through a lazily built ReviewCreationHelper, or falls through to doView. doView builds
 * the wayback constraint from the path info. When no path is given yet, it redirects to the root
 * of the review's repository, filtered by the review author's SCM name. The source is resolved
 * once from the path info's repository and cached, and the author and branch lists offered as
 * constraints come from its revision cache.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.actions.ConstraintExplorer;
import com.evbevex.crucible.actions.PathInfoBaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.managers.LogManager;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceException;
import com.evbevex.crucible.util.ReviewCreationHelper;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.CompareUtil;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.FishEyePathInfo;
import com.evbevex.fisheye.web.UserProfile;
import com.evbevex.fisheye.web.UserProfileManager;
import com.evbevex.fisheye.web.WaybackSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Allows editing and adding to a Review's revisions list via a repositorySource.
 */
public abstract class EditRevisionsAction extends PathInfoBaseAction implements ConstraintExplorer {

    /**
     * Set by doView; null before it runs, and the author and branch lists read it.
     */
    protected WaybackSpec wbSpec;
    private ReviewCreationHelper createHelper;
    protected String command;
    private String repoName;
    private Source source;
    private String search;

    /**
     * Built on first use and cached; it stays null when the source is unavailable or construction
     * throws, and in that case the next call tries again.
     */
    protected ReviewCreationHelper getCreateHelper() {
        if (createHelper == null && getSource().isAvailable()) {
            try {
                createHelper = new ReviewCreationHelper((RepositorySource) getSource(), getReview());
            } catch (SourceException e) {
                Logs.APP_LOG.warn(e);
            }
        }
        return createHelper;
    }

    /**
     * Represents how the revisions are displayed/modified.
     *
     * @return A String representing how the revisions are displayed/modified.
     */
    public abstract String getEditMode();

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setRepoName(String repoName) {
        // The sentinel from the repository select list becomes null, meaning no repository.
        this.repoName = RepoNameSelectHelper.convertSentinelToNull(repoName);
    }

    public WaybackSpec getWbSpec() {
        return wbSpec;
    }

    public String getRepoName() {
        // Returns the repository stored on the review, not the one submitted.
        return RepoNameSelectHelper.convertNullToSentinel(getReview().getRepoName());
    }

    public boolean isUsingRepo() {
        return getReview().getRepoName() != null;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Finds the SCM author name for a Crucible user in a repository: a mapping in the user's
     * profile wins; otherwise the Crucible user name is used only if it appears among the authors
     * found at the repository root. E.g. user "dev1" with no mapping gives "dev1" when the root's
     * authors include it, and null otherwise. Null input, an unavailable or non-repository source,
     * or any exception gives null.
     */
    protected String getScmAuthor(String repname, CrucibleUser author) {
        if (author == null) {
            return null;
        }

        if (repname == null) {
            return null;
        }

        // first check database
        String username = author.getUserName();
        try {
            UserProfileManager upm = AppConfig.getsConfig().getUserProfileManager();
            UserProfile up = upm.getProfile(username);
            UserProfile.AuthorMappings mappings = up.getAuthorMappings();
            String mapping = mappings.getAuthorForRep(repname);
            if (mapping != null) {
                return mapping;
            }
        } catch (DbException e) {
            Logs.APP_LOG.warn("problem retrieving user profile", e);
        }

        // A profile lookup failure is only logged, so this repository check still runs.
        try {
            Source s = CrucibleFilter.getSource(Source.getRepoSourceName(repname));
            if (s instanceof RepositorySource && s.isAvailable()) {
                // repo is there - now see whether the user name appears among its authors
                List authors = ((RepositorySource) s).getRepoEngine().getRevisionCache().findAuthors(new Path());
                if (!authors.contains(username)) {
                    return null;
                }
                return username;
            } else {
                return null;
            }
        } catch (Exception e) {
            Logs.APP_LOG.warn("problem checking username", e);
            return null;
        }
    }

    /**
     * Cached once set, so an unavailable source adds its reason as an action error only on the
     * lookup that sets the field; it stays null when the path info has no repository name.
     */
    public Source getSource() {
        if (source == null) {
            String repName = getPathInfo().getRepname();
            if (repName != null) {
                source = CrucibleFilter.getSource(Source.getRepoSourceName(repName));
                if (!source.isAvailable()) {
                    addActionError(source.getReason());
                }
            }
        }
        return source;
    }

    public boolean isRepositoryAvailable()
    {
        // Calls getSource twice; the second call returns the cached instance.
        return getSource() instanceof RepositorySource && getSource().isAvailable();
    }

    public Path getFullPath() {
        return getPathInfo().getFullPath();
    }

    /**
     * Lists the authors in the revision cache under the current local path, then puts the wayback
     * author first if it is not among them, so an author constraint from the URL is always
     * offered. A DbException is logged and whatever was collected is returned.
     */
    public List getAvailableAuthors() {
        List authors = new ArrayList();
        try {
            FishEyePathInfo pi = getPathInfo();
            if (isRepositoryAvailable())
            {
                List a = ((RepositorySource) getSource()).getRepoEngine().getRevisionCache().findAuthors(pi.getLocalPath());
                authors.addAll(a);
            }
            WaybackSpec wb = getWbSpec();
            if (wb != null && wb.getAuthor() != null) {
                if (!authors.contains(wb.getAuthor())) {
                    authors.add(0, wb.getAuthor());
                }
            }
        } catch (DbException e) {
            Logs.APP_LOG.warn("Unexpected problem getting Authors for constraint", e);
        }
        return authors;
    }

    /**
     * Works like the author list, using branches and the wayback branch instead.
     */
    public List getAvailableBranches() {
        List branches = new ArrayList();
        try {
            FishEyePathInfo pi = getPathInfo();
            if (isRepositoryAvailable())
            {
                List b = ((RepositorySource) getSource()).getRepoEngine().getRevisionCache().findBranches(pi.getLocalPath());
                branches.addAll(b);
            }
            WaybackSpec wb = getWbSpec();
            if (wb != null && wb.getBranch() != null) {
                if (!branches.contains(wb.getBranch())) {
                    branches.add(0, wb.getBranch());
                }
            }
        } catch (DbException e) {
            Logs.APP_LOG.warn("Unexpected problem getting Branches for constraint", e);
        }
        return branches;
    }

    private void log(String message) {
        LogManager.log(getCurrentUser().getDisplayName() + " altering " + getReview().getPermaId() + message);
    }

    public String execute() throws Exception {
        try {
            beginTx();

            if (command != null) {
                // The command becomes successRedirect only when the repository really changes;
                // otherwise "setRepo" itself is returned as the result name.
                if ("setRepo".equals(command)) {
                    if (!CompareUtil.equals(repoName, getReview().getRepoName())) {
                        log(" changing repository to \"" + repoName + "\"");
                        getReview().setRepoName(repoName);
                        command = "successRedirect";
                    }
                } else if ("addSearch".equals(command) && !StringUtil.nullOrEmpty(search)) {
                    log(" adding search " + search);
                    // getCreateHelper returns null with an unavailable source or a failed
                    // construction; an action error is reported instead.
                    ReviewCreationHelper helper = getCreateHelper();
                    if (helper != null) {
                        Collection<FileRevision> revs = searchForRevisions(search);
                        helper.addRevisions(getCurrentUser(), revs, true);
                    } else {
                        addActionError("Unable to add revisions: the repository is not available.");
                    }
                    // After adding, the view is rebuilt, so the result is a redirect or SUCCESS
                    // just as for a plain view request.
                    command = doView();
                }
            } else {
                command = doView();
            }

            commitTx();
            // Any other command is returned unchanged as the result name.
            return command;

        }
        finally {
            rollbackTxIfNotCommited();
        }
    }

    /**
     * Parses the query, reports each parse error as an action error and returns an empty list
     * without searching; otherwise it collects every revision from the results, starting at index
     * 0. A search failure is also reported as an action error, with an empty list returned. The
     * cast holds because execute calls this only after getCreateHelper has built a helper from the
     * same source cast to RepositorySource.
     */
    private Collection<FileRevision> searchForRevisions(String eyeQL) {
        SearchManager searcher = ((RepositorySource) getSource()).getRepoEngine().getSearchManager();
        List<String> errors = new ArrayList<String>();
        FishQuery query = FishQuery.parse(eyeQL, errors);
        if (!errors.isEmpty()) {
            for (String error : errors) {
                addActionError(error);
            }
            return new ArrayList<FileRevision>();
        }
        try {
            SearchResults results = searcher.runQuery(query, false);
            // The result count serves as the list's initial capacity.
            List<FileRevision> revisions = new ArrayList<FileRevision>(results.size());
            Iterator it = results.iterateRevisions(0);
            while (it.hasNext()) {
                revisions.add((FileRevision) it.next());
            }
            return revisions;
        } catch (Exception e) {
            addActionError("Error executing search '" + eyeQL + "': " + e);
            return new ArrayList<FileRevision>();
        }
    }

    /**
     * Fills wbSpec from the path info, falling back to an empty spec so later code never sees
     * null.
     */
    protected String doView() {
        FishEyePathInfo pi = getPathInfo();
        wbSpec = WaybackSpec.fromPathInfo(pi);
        if (wbSpec == null) {
            wbSpec = new WaybackSpec();
        }

        // With no path yet but a repository on the review, redirects to "<url
        // command>/<repository>/<local path>", preferring the path info's repository name; an
        // author missing from the constraint defaults to the review author's SCM name, which may
        // itself be null.
        if (pi.isEmpty() && getReview().getRepoName() != null) {
            String repname = pi.getRepname();
            if (repname == null) {
                repname = getReview().getRepoName();
            }
            if (wbSpec.getAuthor() == null) {
                String author = getScmAuthor(repname, getReview().getAuthor());
                wbSpec.setAuthor(author);
            }

            // have a repo name, but no path information - we will ignore paths and just get all files
            // under (and including) root
            setActionPathInfo(wbSpec.getUrlCommand() + "/" + repname + "/" + pi.getLocalPath());
            return "successRedirect";
        } else if (handleWaybackJump()) {
            return "successRedirect";
        } else {
            // Called for its effect: an unavailable source adds its reason as an action error
            // before the page renders.
            getSource();

            return SUCCESS;
        }
    }
}
