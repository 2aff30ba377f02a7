/*
 * Runs a quick search for a repository path, then either redirects to an exact filename match or
 * forwards to the results JSP. handleRequest narrows the requested path to a directory.
 * setupParams turns the q, filename and searchAllDirs request parameters into QuickSearchParams.
 * The search and the rendering both run inside a callback that receives the index readers of the
 * engine's Lucene connection. Request attributes carry the repository name, paths and echoed query
 * text to the JSP.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.quicksearch.QuickSearchParams;
import com.evbevex.fisheye.cvsrep.quicksearch.QuickSearchResults;
import com.evbevex.fisheye.cvsrep.quicksearch.QuickSearcher;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import org.apache.lucene.index.IndexReader;

/**
 * Handles a quick search request against the lucene index.
 */
public class QuickSearchAction extends BaseAction {
    @Override
    public long computeLastModified() throws DbException {
        return computeRepositoryLastModified();
    }

    @Override
    @SneakyThrows
    public BaseAction handleRequest() throws ServletException, DbException {
        final HttpServletRequest req = getRequest();
        // set correct paths
        RepositoryConfig rcfg = getPathInfo().getRepository();
        final RepositoryEngine engine = getPathInfo().getEngine();
        Path lpath = getPathInfo().getLocalPath();
        Path fpath = getPathInfo().getFullPath();
        RevisionCache rep = engine.getRevisionCache();
        final LuceneConnection lConn = engine.getLuceneConnection();
        // A path naming a file is replaced by its parent directory, for both the local and full
        // paths, so the search is scoped to a directory; e.g. 'src/Foo.java' becomes 'src'.
        if (rep.isFile(lpath)) {
            lpath = lpath.getParent();
            fpath = fpath.getParent();
        }
        // If the possibly adjusted local path is still not a directory, the search falls back to a
        // default empty Path.
        if (!rep.isDir(lpath)) {
            lpath = new Path();
        }

        // Construct the in-memory search parameters
        final QuickSearchParams params = setupParams(rcfg, engine, lpath);

        // All the JSP needs to know
        req.setAttribute("searchAllDirs", params.isSearchAllDirs());
        req.setAttribute("repname", rcfg.getName());
        req.setAttribute("repnamePath", new Path(rcfg.getName()));
        req.setAttribute("path", lpath);
        req.setAttribute("fpath", fpath);

        // Do the in-memory search
        lConn.withAllReaders(new LuceneConnection.ReaderActionN() {
            public void perform(IndexReader[] readers) throws IOException, DbException {
                QuickSearcher searcher = new QuickSearcher(readers, engine);
                QuickSearchResults results = searcher.search(params);

                // let JSP deal with rendering results
                try {
                    UrlHelper redirectUrl = results.getExactMatchRedirect();
                    if (redirectUrl != null) {
                        // Redirect for exact filename
                        getResponse().sendRedirect(req.getContextPath() + redirectUrl.toString());
                    } else {
                        // Render results
                        req.setAttribute("results", results);
                        req.getRequestDispatcher("/WEB-INF/jsp/quickresults.jsp").forward(req, getResponse());
                    }
                } catch (ServletException e) {
                    Logs.APP_LOG.warn("error in quicksearch", e);
                }

            }
        });

        // By this point the response has already been completed by the redirect or the forward
        // inside the callback.
        return null;
    }

    private QuickSearchParams setupParams(RepositoryConfig rcfg, RepositoryEngine engine, Path lpath) {
        HttpServletRequest req = getRequest();

        // Parse and collect the query
        QuickSearchParams params = new QuickSearchParams(rcfg.getMasterAnalyzer(), lpath);
        // searchAllDirs starts true and a filename parameter turns it off. An explicit
        // searchAllDirs parameter overrides both, and it yields true only when it equals 'true'
        // exactly.
        params.setSearchAllDirs(true);
        StringBuffer searchString = new StringBuffer();

        List anyParams = split(req.getParameterValues("q"));
        if (anyParams != null) {
            for (Iterator i = anyParams.iterator(); i.hasNext();) {
                String term = (String) i.next();
                // Within q, a term like 'file:Foo.java' becomes the filename term 'Foo.java' and
                // other terms go to addAny. Each term is echoed, so q='bug file:Foo.java' with
                // filename='Bar' gives quickSearchString 'bug file:Foo.java file:Bar'.
                if (term.startsWith("file:")) {
                    params.addFilenameTerm(term.substring("file:".length()));
                } else {
                    params.addAny(term);
                }
                searchString.append(' ').append(term);
            }
        }

        List filenameParams = split(req.getParameterValues("filename"));
        if (filenameParams != null) {
            // a filename had been specified so turn off searchAllDirs
            params.setSearchAllDirs(false);
            for (Iterator i = filenameParams.iterator(); i.hasNext();) {
                String term = (String) i.next();
                params.addFilenameTerm(term);
                searchString.append(" file:").append(term);
            }
        }

        // search across directories?
        String searchAllDirsStr = req.getParameter("searchAllDirs");
        if (searchAllDirsStr != null) {
            params.setSearchAllDirs("true".equals(searchAllDirsStr));
        }

        req.setAttribute("quickSearchString", searchString.toString().trim());
        return params;
    }

    /**
     * Split on whitespace and combine results.
     */
    private List split(String[] strings) {
        // Returns null rather than an empty list when the parameter is absent; e.g. ['a b', ' c ']
        // gives [a, b, c]. A value that is present but blank yields an empty list, which for
        // filename still turns searchAllDirs off.
        List terms;
        if (strings == null) {
            terms = null;
        } else {
            terms = new LinkedList();
            for (int i = 0; i < strings.length; i++) {
                String s = strings[i].trim();
                StringTokenizer tokenizer = new StringTokenizer(s);
                while (tokenizer.hasMoreTokens()) {
                    String term = tokenizer.nextToken();
                    terms.add(term);
                }
            }
        }
        return terms;
    }

}
