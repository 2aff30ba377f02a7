/*
 * Serves repository search requests. It resolves the requested path to a directory. It builds a
 * query from either a raw query string in the "ql" parameter or from simple form fields, runs it
 * through the engine's search manager, and forwards to the search results JSP. Everything the view
 * needs (errors, query text, the paging explorer, path, authors) is passed as request attributes.
 * If "csv" is present and the results are tabular, CSV is written straight to the response instead
 * and no forward happens.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.SimpleSearchParameters;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.cvsrep.search.query.ReturnClause;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.util.CsvWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchRepositoryServlet extends BaseAction {
    /**
     * Uses the repository-wide last-modified value, not one derived from the searched path or the
     * query.
     */
    public long computeLastModified() throws DbException {
        return computeRepositoryLastModified();
    }

    /**
     * Normalises the local path before searching: a file becomes its parent directory, and
     * anything that is still not a directory falls back to the root Path. Returns null after
     * doSearch has either forwarded or written the CSV response.
     */
    public BaseAction handleRequest() throws ServletException, DbException, IOException {
        HttpServletRequest req = getRequest();
        RepositoryConfig rcfg = getPathInfo().getRepository();

        RepositoryEngine engine = getPathInfo().getEngine();
        Path lpath = getPathInfo().getLocalPath();

        RevisionCache rep = engine.getRevisionCache();

        // Make sure that the repository display name is available to the view code
        req.setAttribute("repname", rcfg.getName());

        // Order matters: the file check runs first so that the file's parent is then tested by
        // isDir. For example, a/b/c.txt becomes a/b, while a path that is neither a file nor a
        // directory becomes the empty root Path.
        if (rep.isFile(lpath)) {
            lpath = lpath.getParent();
        }
        if (!rep.isDir(lpath)) {
            lpath = new Path();
        }
        doSearch(lpath);
        return null;
    }

    /**
     * Builds the query and runs it, then either streams CSV and returns early, or stores the
     * results and forwards to the JSP.
     */
    private void doSearch(Path path) throws ServletException, IOException, DbException {
        // path must be directory path, or =='' meaning top level.
        RepositoryConfig rcfg = getPathInfo().getRepository();
        RepositoryEngine engine = getPathInfo().getEngine();

        HttpServletRequest req = getRequest();

          // 'searchAllDirs' determines whether we search all dirs or restrict our search to the current 'path' or sub dirs of it
        Path searchPath = path;
        String searchAllDirsStr = req.getParameter("searchAllDirs");
        // Only the exact value "true" widens the search; any other value, such as "TRUE" or "1",
        // keeps it restricted to path.
        if (searchAllDirsStr != null) {
            if ("true".equals(searchAllDirsStr)) {
                // ok, we are searching all dirs, let's reset our searchPath to the root path (i.e ALL dirs)
                searchPath = new Path();
            }
        }


        // Stored as an attribute before anything is added. Messages appended later (the CSV
        // notice, search exceptions) are still seen by the view through the same list.
        List errors = new ArrayList(1);  // List<String>
        req.setAttribute("errors", errors);

        String ql = req.getParameter("ql");
        UrlHelper searchUrl = new UrlHelper();
        searchUrl.setUrl(req.getContextPath() + "/search/" + rcfg.getName() + "/" + path.getPath()); // intentionally composing with not-urlencoded strings

        FishQuery query;

        // A present "ql" parameter selects advanced mode even when blank. A blank or
        // whitespace-only string gives a null query, so nothing is searched but the page still
        // renders.
        if (ql != null) {
            req.setAttribute("qlStr", ql);
            req.setAttribute("isAdvanced", "true");
            searchUrl.getParams().put("ql", ql);
            if (ql.trim().length() > 0) {
                query = FishQuery.parse(ql, errors);
            } else {
                query = null;
            }
        } else {
            // Simple mode turns the form fields into a query against searchPath. The text shown
            // back to the user is regenerated from the parsed query with makeQueryString.
            SimpleSearchParameters params = new SimpleSearchParameters(req, rcfg.getMasterAnalyzer());
            query = params.parseUserData(searchPath, searchUrl);
            if (query != null) {
                req.setAttribute("qlStr", query.makeQueryString());
            }
        }

        if (query != null) {
            // A query that names no source path of its own is scoped to searchPath; one that does
            // keep its own.
            if (query.getFromPath() == null)
                query.setFromPath(searchPath);

            try {
                SearchManager searcher = engine.getSearchManager();

                // Any "refresh" parameter, whatever its value, makes runQuery receive true.
                boolean refresh = req.getParameter("refresh") != null;
                SearchResults collator = searcher.runQuery(query, refresh);

                // CSV needs tabular results; otherwise an error is added and the normal HTML page
                // is rendered. After sendAsCsv the method returns, because the writer is already
                // closed and must not be forwarded.
                if (req.getParameter("csv") != null) {
                    if (collator.hasTabularResults()) {
                        sendAsCsv(collator);
                        return;
                    } else {
                        errors.add("You need tabular data to produce it as CSV (use the 'return' EyeQL clause).");
                    }
                }

                SearchResultsExplorer results = new SearchResultsExplorer(collator);
                results.init(req, searchUrl);
                req.setAttribute("results", results);
            } catch (Exception e) {
                Logs.APP_LOG.warn("error doing search", e);
                errors.add("TODO general search term error:" + e.getMessage());
            }
        }

        // to search on repository search page if from some other page in repository path, eg. to search from file view page
        req.setAttribute("path", path);

        // The display path puts the repository name in front of path.
        req.setAttribute("fpath", new Path(new Path(rcfg.getName()), path.getPath()));

        // Authors are looked up for path, not searchPath, even when all directories were searched.
        req.setAttribute("authors", getRepositoryCache().findAuthors(path));

        req.getRequestDispatcher("/WEB-INF/jsp/searchresults.jsp").forward(req, getResponse());
    }

    /**
     * Writes tabular results as UTF-8 plain text. First comes one header row of column names from
     * the return-clause metadata, then one CSV row per result starting at index 0, with each cell
     * written according to its field type.
     */
    private void sendAsCsv(SearchResults results) throws IOException, DbException {
        HttpServletResponse resp = getResponse();
        resp.setContentType("text/plain");
        resp.setCharacterEncoding("UTF-8");
        Writer out = resp.getWriter();

        ReturnClause md = results.getMetaData();

        CsvWriter csv = new CsvWriter(out);

        // output headers
        for (int c = 0; c < md.numFields(); c++) {
            ReturnClause.Field f = md.getField(c);
            csv.writeHeaderColumn(f.getColumnName());
        }
        csv.endHeader();

        // output data
        Iterator rows = results.iterateData(0);
        while (rows.hasNext()) {
            SearchResults.ResultRow row = (SearchResults.ResultRow)rows.next();

            for (int c = 0; c < md.numFields(); c++) {
                ReturnClause.Field f = md.getField(c);
                // The field type picks the CsvWriter call; any type not listed here is written as
                // a plain string.
                switch (f.getType()) {
                    case INTEGER:
                        csv.writeInt(row.getInt(c));
                        break;
                    case DATE:
                        csv.writeDate(row.getDate(c));
                        break;
                    case STRING_ARRAY:
                        csv.writeStringArray(row.getStringArray(c));
                        break;

                    // A map-array cell is reduced to each map's "id" value and written as a string
                    // array; a map with no "id" key gives a null entry.
                    case MAP_ARRAY:
                        Map[] maps = row.getMapArray(c);
                        String[] reviews = new String[maps.length];
                        for (int i = 0; i < row.getMapArray(c).length; i++) {
                            Map map = row.getMapArray(c)[i];
                            reviews[i] = (String) map.get("id");

                        }
                        csv.writeStringArray(reviews);
                        break;

                    default:
                        csv.writeString(row.getString(c));
                }
            }
            csv.endRow();
        }

        // Closing the writer ends the response body, which is why doSearch returns right after
        // this call.
        out.close();
    }

}
