/*
 * Serves browse requests for a repository path by sending them to a directory tree fragment, a
 * tarball, a file view or a directory listing. For directories it can instead stream a line-count
 * chart image or that chart's HTML image map. handleRequest checks request parameters first, then
 * asks the revision cache whether the local path is a directory or a file. It returns a follow-on
 * action, or null once the response has been written here. The engine field set in setup is used
 * by the later steps, so setup must run before handleRequest. Both chart paths share
 * renderLineGraph, which draws the image on every call and writes it only when asked.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphXY;
import com.evbevex.fisheye.bucket.ParameterSetRetrieve;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.util.Timer;
import com.evbevex.fisheye.vis.LineCountChart;
import com.evbevex.fisheye.vis.LineCountChartLine;
import com.evbevex.fisheye.vis.LineCountChartUtils;
import com.evbevex.fisheye.web.tarball.TarballAction;
import com.evbevex.fisheye.web.util.ParamUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.imagemap.ImageMapUtilities;

public class ViewRepositoryServlet extends BaseAction {
    private RepositoryEngine engine;

    @Override
    public void setup() {
        engine = getPathInfo().getEngine();
    }

    @Override
    public long computeLastModified() throws DbException {
        // Delegates to the repository-level last-modified time rather than computing one for this
        // particular path.
        return computeRepositoryLastModified();
    }

    @Override
    public BaseAction handleRequest() throws ServletException, IOException, DbException {
        FishEyePathInfo pi = getPathInfo();
        Path lPath = pi.getLocalPath();
        HttpServletRequest req = getRequest();

        // The tree-fragment check comes first, so a fragment request is answered before any
        // wayback or watch handling runs.
        if(req.getParameter("dirtreefragrender") != null) {
            return new DirTreeFragmentAction("browse");
        }
        // When handleWaybackJump returns true, null is returned at once; otherwise
        // parseWaybackSpec runs before the path lookups below.
        if (handleWaybackJump("/browse")) return null;
        parseWaybackSpec();
        RevisionCache rep = engine.getRevisionCache();
        if (handleWatches("/browse")) return null;
        // A tarball command parameter takes precedence over the directory/file test, so the
        // revision cache is not asked about the path in that case.
        if (pi.getCommandParam("tarball") != null) {
            return new TarballAction();
        } else {
            // Directory is tested before file; a path the cache reports as neither gets a 404
            // whose message names the local path.
            if (rep.isDir(lPath)) {
                return handleDirRequest();
            } else if (rep.isFile(lPath)) {
                return new ViewFileAction();
            }
            send404("Don't know how to handle path " + lPath);
            return null;

        }
    }

    /**
     * Handles a directory in one of three ways: linegraph streams a PNG chart, imageMap streams
     * the chart's HTML map, and otherwise dirlist.jsp is rendered; linegraph wins if both are
     * present, and every path returns null.
     */
    @SuppressWarnings({"ConstantConditions"})
    private BaseAction handleDirRequest() throws IOException, ServletException, DbException {
        long t0 = System.currentTimeMillis();
        FishEyePathInfo pi = getPathInfo();
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();
        RepositoryConfig cfg = pi.getRepository();
        Path fpath = pi.getFullPath();
        Path lpath = pi.getLocalPath();

        if (req.getParameter("linegraph") != null) {
            doLineGraph(req, resp, lpath);
        } else if (req.getParameter("imageMap") != null) {
            doImageMap(lpath, req, resp);
        } else {
            req.setAttribute("path", lpath);
            req.setAttribute("fpath", fpath);

            // its possible to have a tarball that is both excluded enabled!
            req.setAttribute("tarballNamePrefix", TarballAction.makeTarballFilename(fpath));

            req.setAttribute("repository", new RepositoryExplorer(engine, lpath, mWB, getUserPreferences()));

            // Tarball download is offered only when tarballs are enabled in the repository config
            // and the local path is not excluded; the filename prefix above is set either way.
            boolean tarballEnabled = cfg.getTarballConfig().isEnabled() && !cfg.getTarballConfig().isExcluded(lpath);
            req.setAttribute("tarballEnabled", tarballEnabled);

            req.setAttribute("requiresAuth", requiresAuth());

            // deal with watches
            if (handleWatches("/browse")) return null;

            setupWaybackDropdowns();
            // t1 - t0 covers setup and t2 - t1 covers the JSP render; with t0=1000, t1=1040 and
            // t2=1250 the log reads "40ms then 210ms for render".
            long t1 = System.currentTimeMillis();
            req.getRequestDispatcher("/WEB-INF/jsp/dirlist.jsp").forward(req, resp);
            long t2 = System.currentTimeMillis();
            if (Logs.PERF_LOG.isDebugEnabled()) {
                Logs.PERF_LOG.debug("handleDirRequest-page for /" + lpath + " in " + (t1 - t0) + "ms then " + (t2 - t1) + "ms for render");
            }
        }

        return null;
    }

    private void doLineGraph(HttpServletRequest req, HttpServletResponse resp, Path lpath) throws DbException, IOException {
        // The content type is set before renderLineGraph writes PNG bytes; 300 and 220 are the
        // same values doImageMap passes, so an image and its map requested with the same
        // parameters match in size.
        resp.setContentType(LineCountChartUtils.getImageContentType());
        Dimension d = ParamUtils.getDimension(req, 300, 220);
        Timer t = new Timer("'" + getRequest().getRequestURI() + "' doLineGraph:");
        renderLineGraph(true, d, lpath);
        t.end();
    }

    private void doImageMap(Path lpath, HttpServletRequest req, HttpServletResponse resp) throws DbException, IOException {

        Logs.APP_LOG.debug(req.getRequestURI() + "?" + req.getQueryString());
        Dimension d = ParamUtils.getDimension(req, 300, 220);
        // The map name comes from the request, so it is escaped before ImageMapUtilities puts it
        // into the markup; a value a"b becomes a&quot;b.
        String name = escapeHtml(req.getParameter("imageMap"));
        // The chart is rendered without writing the PNG only so that its rendering info can supply
        // the map areas.
        CalculatedBucketGraph graphs = renderLineGraph(false, d, lpath);
        // With no graph data nothing is written, but the stream is still flushed, so the body is
        // empty; getBytes uses the platform default charset.
        if (!graphs.noGraphData()) {
            String imageMap = ImageMapUtilities.getImageMap(name, graphs.getChartRenderingInfo());
            resp.getOutputStream().write(imageMap.getBytes());
        }
        resp.getOutputStream().flush();

    }

    /**
     * Replaces the five HTML-special characters with entities, for example a<b becomes a&lt;b. s
     * must not be null.
     */
    private static String escapeHtml(String s) {
        // Each escaped character lengthens the output (an '&' adds four characters), so the
        // starting capacity is only a lower bound.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds the line-count series for lpath under the branch constraint and draws it at d's size
     * in the request's graph time zone; doImageMap reads the returned graphs' rendering info after
     * this call.
     */
    private CalculatedBucketGraph renderLineGraph(Boolean writeImage, Dimension d, Path lpath) throws DbException, IOException {

        String br = getBranchConstraint(lpath);
        // Extension is always the __ALL_EXTENSIONS__ marker; author stays __ALL_AUTHORS__ unless
        // the cache enables author line counts and mWB is non-null with a non-empty author.
        String extn = "__ALL_EXTENSIONS__";
        String author = "__ALL_AUTHORS__";
        if (engine.getRevisionCache().showAuthorLinecount() && mWB != null) {
            String reqAuthor = mWB.getAuthor();
            if (reqAuthor != null && !reqAuthor.equals("")) {
                author = reqAuthor;
            }
        }

        BucketGraph bucketGraph = engine.getBucketGraph();
        CalculatedBucketGraphXY graphs =
                bucketGraph.getXYSeries(new ParameterSetRetrieve(lpath, br, extn, author, bucketGraph.isCaseSensitive()),
                        d.width);
        BufferedImage image = new LineCountChartLine().renderPathHistoryImage(
                graphs, d.width, d.height, null, LineCountChart.getGraphTimeZone(getRequest()), true);
        if (writeImage) {
            ChartUtilities.writeBufferedImageAsPNG(getResponse().getOutputStream(), image);
        }
        return graphs;
    }


}
