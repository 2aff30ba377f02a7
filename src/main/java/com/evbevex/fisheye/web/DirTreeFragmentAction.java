/*
 * Answers AJAX requests for one fragment of the directory tree view. For a directory it sets
 * request attributes (the target command, the other query parameters re-encoded as a string, and a
 * RepositoryExplorer for the path) and forwards to a JSP. For any other path it writes a short
 * error marker. Its last-modified time is the repository's.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles all requests for the AJAX instant updating tree view.
 *
 */
public class DirTreeFragmentAction extends BaseAction {
    /**
     * Fixed per action instance and passed to the JSP as the targetCommand attribute.
     */
    private final String targetCommand;



    public DirTreeFragmentAction(String targetCommand) {
        this.targetCommand = targetCommand;

    }

    @Override
    public long computeLastModified() throws DbException {
        // Uses the repository-wide time, so any change in the repository counts as a change to
        // this fragment.
        return computeRepositoryLastModified();
    }

    @Override
    public BaseAction handleRequest() throws ServletException, IOException, DbException {
        FishEyePathInfo pi = getPathInfo();
        Path lPath = pi.getLocalPath();
        parseWaybackSpec();
        RevisionCache rep = getRepositoryCache();
        if (rep.isDir(lPath)) {
            return handleDirRequest();
        } else {
            Logs.APP_LOG.info("AJAX dirtree fragment was not a directory: " + lPath);
            // A non-directory path gets a fixed HTML snippet; the writer is closed and null
            // returned, as on the directory path.
            PrintWriter writer = getResponse().getWriter();
            writer.write("<b>error</b>");
            writer.close();
        }
        return null;
    }

    private BaseAction handleDirRequest() throws IOException, ServletException, DbException {
        long t0 = System.currentTimeMillis();

        FishEyePathInfo pi = getPathInfo();
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();

        Path lpath = pi.getLocalPath();

        // Copies the parameter map before removing an entry, since the servlet API's map is not
        // meant to be changed; the suffix built from it then omits dirtreefragrender.
        Map params = new HashMap(req.getParameterMap());
        params.remove("dirtreefragrender");

        req.setAttribute("targetCommand", targetCommand);
        req.setAttribute("queryStrSuffix", parameterMapToString(params));
        // The explorer gets the engine, local path, wayback spec and the user's preferences.
        req.setAttribute("repository", new RepositoryExplorer(pi.getEngine(), lpath, mWB, getUserPreferences()));

        // t1 - t0 measures setup and t2 - t1 the JSP render; both are logged only when debug is
        // on.
        long t1 = System.currentTimeMillis();

        req.getRequestDispatcher("/WEB-INF/jsp/dirtreefrag.jsp").forward(req, resp);

        long t2 = System.currentTimeMillis();
        if (Logs.PERF_LOG.isDebugEnabled())
            Logs.PERF_LOG.debug("handleDirRequest-dirtreefrag for /" + lpath + " in " + (t1 - t0)
                    + "ms then " + (t2 - t1) + "ms for render");
        return null;
    }

    /**
     * convert the params map {a=1,b=2}
     * into a query
     * <p/>
     * a=1&b=2
     */
    private String parameterMapToString(Map params) {
        StringBuffer qs = new StringBuffer();
        // Starts empty so the first pair has no leading "&".
        String sep = "";
        for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String values[] = (String[]) entry.getValue();
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    String value = values[i];
                    qs.append(sep);
                    qs.append(ExpressionUtil.urlEncode(key))
                            .append("=")
                            .append(ExpressionUtil.urlEncode(value));
                    sep = "&";
                }
            }
        }
        return qs.toString();
    }
}
