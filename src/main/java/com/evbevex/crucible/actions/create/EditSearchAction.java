package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.SimpleSearchParameters;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.web.SearchResultsExplorer;
import com.evbevex.fisheye.web.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Crucible search / file-browse action for when adding / editing revisions
 */
public class EditSearchAction extends EditRevisionsAction {
    /**
     * A string parameter to be placed in the URL of the view en "mode" - used to control which
     * one of the two modes 'browse' or 'search' are used
     */
    public String getEditMode() {
        return "search";
    }


    protected String doView() {
        String result = super.doView();
        // A redirect result is returned at once, so no search attributes are set for a page that
        // will not render.
        if (result.equals("successRedirect")) return result;

        HttpServletRequest req = CrucibleFilter.getRequest();

        // Without a repository there is no revision cache or search manager to use, so the base
        // view result is returned unchanged.
        if (!isRepositoryAvailable()) {
            return result;
        }

        Path lpath = getPathInfo().getLocalPath();
        RevisionCache rep = ((RepositorySource) getSource()).getRepoEngine().getRevisionCache();

        req.setAttribute("repname", getSource().getSourceIdentifier());

        try {
            // A file path is replaced by its directory, and a path that is neither file nor
            // directory falls back to the repository root, so the search always starts from a
            // directory.
            if (rep.isFile(lpath)) lpath = lpath.getParent();
            if (!rep.isDir(lpath)) lpath = new Path();


            doSearch(lpath, req);
        } catch (Exception e) {
            // Any failure from the path checks or the search becomes an action error and the base
            // view result is still returned.
            this.addActionError(e.getMessage());
        }


        return result;
    }

    /**
     * Execute a query and setup all relevant attributes in the request for rendereding purposes
     *
     * @param path the current location in the tree (the 'remote' path)
     * @param req  the current request
     * @throws DbException
     */
    private void doSearch(Path path, HttpServletRequest req) throws DbException {

        // The list is stored in the request before any work, so the page gets an errors list even
        // when the search returns early.
        List errors = new ArrayList(1);
        req.setAttribute("errors", errors);


        if (!isRepositoryAvailable()) {
            Logs.APP_LOG.warn("error doing search: Repository not available. " + getSource().getReason());
            errors.add("Repository not available");
            errors.add(getSource().getReason());
            return;
        }


        Path searchPath = path;

        //determine if 'search all dirs' checkbox is ticked
        final String searchAllDirsStr = req.getParameter("searchAllDirs");
        // Only the exact value "true" widens the search to the whole repository; any other value
        // keeps the current directory.
        if (searchAllDirsStr != null && "true".equals(searchAllDirsStr)) {
            //set search path to be entire repository as opposed to current directory
            searchPath = new Path();
        }


        //the user's full query from the advanced box - we can use this query instead of constructing one
        String ql = req.getParameter("ql");

        UrlHelper searchUrl = new UrlHelper();
        // The URL is built from the browsed path, not the search path, so paging links keep the
        // user in the same directory.
        searchUrl.setUrl(req.getContextPath() + "/cru/" + getReview().getPermaId() + "/edit-search/" + getSource().getSourceIdentifier() + "/" + path.getPath());

        //query used to drive search
        FishQuery query;
        // An advanced query string takes priority over the simple form fields, even when it is
        // blank.
        if (ql != null) {
            req.setAttribute("qlStr", ql);
            req.setAttribute("isAdvanced", "true");
            searchUrl.getParams().put("ql", ql);

            // A blank query gives a null query, so no search runs but the advanced box still shows
            // what was entered.
            if (ql.trim().length() > 0)
                query = FishQuery.parse(ql, errors);
            else {
                //if query is empty then dont do a search
                query = null;
            }
        } else {
            final SimpleSearchParameters params = new SimpleSearchParameters(req, ((RepositorySource)getSource()).getRepositoryHandle().getCfg().getMasterAnalyzer());
            query = params.parseUserData(searchPath, searchUrl);
            if (query != null) {
                req.setAttribute("qlStr", query.makeQueryString());
            }
        }


        //did the user enter a valid search criteria (ie non empty query)
        if (query != null) {
            //no path specified in search criteria - so default to current path
            if (query.getFromPath() == null) {
                // A query that names no path is limited to the search path, which is the current
                // directory or the root when all directories are ticked.
                query.setFromPath(searchPath);
            }


            try {
                //run the query
                SearchManager searcher = ((RepositorySource) getSource()).getRepoEngine().getSearchManager();
                // Any value for the refresh parameter, even empty, counts as a request to refresh.
                boolean refresh = (req.getParameter("refresh") != null);

                SearchResults collator = searcher.runQuery(query, refresh);
                SearchResultsExplorer results = new SearchResultsExplorer(collator);
                results.init(req, searchUrl);
                req.setAttribute("results", results);
            } catch (Exception e) {
                // Search failures are logged and shown in the errors list, so the path and authors
                // attributes below are still set.
                Logs.APP_LOG.warn("error doing search", e);
                errors.add("General search term error:" + e.getMessage());
            }
        }

        req.setAttribute("path", path);
        // The display path puts the source identifier in front of the local path.
        req.setAttribute("fpath", new Path(new Path(getSource().getSourceIdentifier()), path.getPath()));
        req.setAttribute("authors", ((RepositorySource) getSource()).getRepoEngine().getRevisionCache().findAuthors(path));
    }

}
