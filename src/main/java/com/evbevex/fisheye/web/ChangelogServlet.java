/*
 * Serves the changelog views for a repository path. handleRequest picks one handler from the
 * request: a directory changelog page, a single changeset, a file revision, an RSS feed, a
 * line-count PNG or image map, or a timeline image and its click redirect. Each handler reads
 * request parameters and queries the RevisionCache or BucketGraph of the path's RepositoryEngine.
 * It then either stores results as request attributes and forwards to a JSP, or writes bytes
 * straight to the response. parseWaybackSpec runs before any handler because the wayback state in
 * mWB constrains queries and builds URLs in several of them.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphXY;
import com.evbevex.fisheye.bucket.ParameterSetRetrieve;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.util.Interval;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.vis.ImageMapUtils;
import com.evbevex.fisheye.vis.LineCountChart;
import com.evbevex.fisheye.vis.LineCountChartLine;
import com.evbevex.fisheye.vis.LineCountChartUtils;
import com.evbevex.fisheye.vis.TimeframeVisualiser;
import com.evbevex.fisheye.web.util.ParamUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;

/**
 * @noinspection ServletWithoutService
 */
public class ChangelogServlet extends BaseAction {
    /**
     * Uses the repository-wide last-modified time, so every path and parameter combination served
     * here shares one freshness stamp.
     */
    public long computeLastModified() throws DbException {
        return computeRepositoryLastModified();
    }

    public BaseAction handleRequest() throws ServletException, IOException, DbException {
        HttpServletRequest req = getRequest();
        // Tree fragment requests are handed to a separate action, returned for the caller to run,
        // before any wayback handling happens.
        if (req.getParameter("dirtreefragrender") != null) {
            return new DirTreeFragmentAction("changelog");
        }
        // When handleWaybackJump reports true, the request is finished and null is returned.
        // Otherwise parseWaybackSpec sets up the mWB state that the handlers below read.
        if (handleWaybackJump("/changelog")) return null;
        parseWaybackSpec();

        FishEyePathInfo pi = getPathInfo();
        // RSS is chosen by the command word in the path, ahead of every query parameter.
        if ("rss".equals(pi.getCommandWord())) {
            doRssRequest();
            return null;
        }

        String csidStr = req.getParameter("cs");
        String lineGraphParam = getRequest().getParameter("linegraph");     // so we can generate full size image
        String timelineParam = getRequest().getParameter("timeline");       // so we can generate a timeline image
        String timelineClickParam = getRequest().getParameter("timelineclick.x");
        String imageMapParam = getRequest().getParameter("imageMap");
        String revid = getRequest().getParameter("revid");
        // Parameters are tested in a fixed priority: cs, revid, linegraph, timeline,
        // timelineclick.x, then imageMap. The first one present wins and the directory page is the
        // fallback, so ?cs=12&linegraph=1 shows changeset 12 and ignores the graph.
        if (csidStr != null) {
            doViewChangeset(csidStr);
        }
        else if (revid != null) {
            doViewFileRevision(revid);
        }
        else if (lineGraphParam != null) {
            doLineHistory(true);
        }
        else if (timelineParam != null) {
            doTimelineImage();
        }
        else if (timelineClickParam != null) {
            doTimelineClick();
        }
        else if (imageMapParam != null) {
            doImageMap(req, imageMapParam);
        }
        else {
            doViewDir();
        }
        return null;
    }

    /**
     * Recomputes the line-count graphs without writing the PNG, then writes an image map for their
     * subplots, or an empty body when there is no graph data. Every exception is logged and
     * swallowed, so the client gets whatever was written so far rather than an error.
     */
    private void doImageMap(HttpServletRequest req, String mapName) {
        try {
            CalculatedBucketGraphXY graphs = doLineHistory(false);
            req.setAttribute("noData", graphs.noGraphData());
            String imageMap = "";
            if (!graphs.noGraphData()) {
                imageMap = ImageMapUtils.getImageMapForSubplots(mapName, graphs);
            }
            getResponse().getOutputStream().write(imageMap.getBytes());
            getResponse().getOutputStream().flush();
        } catch (IOException e) {
            Logs.APP_LOG.warn("could not create image map for " + req.getRequestURL(), e);
        } catch (DbException e) {
            Logs.APP_LOG.warn("could not create image map for " + req.getRequestURL(), e);
        } catch (Throwable e) {
            Logs.APP_LOG.warn("could not create image map for " + req.getRequestURL(), e);
        }
    }

    private void doRssRequest() throws IOException, ServletException, DbException {
        long t0 = System.currentTimeMillis();
        RepositoryEngine rcfg = getPathInfo().getEngine();
        RevisionCache crep = rcfg.getRevisionCache();

        HttpServletRequest req = getRequest();
        FishEyePathInfo pi = getPathInfo();
        Path fpath = pi.getFullPath();

        // if they've requested rss.xml, drop that from the path
        if ("rss.xml".equals(fpath.getName())) {
            fpath = fpath.trimLast();
        }
        // The path used for queries is the full path minus its first segment.
        Path lpath = fpath.trimFirst();



        // feedspan falls back to ConfigRssAction.DEFAULT_SPAN and feedmax to 1000. Both are then
        // capped, the span at MAX_SPAN and the count at 3000, so feedmax=5000 yields 3000.
        Interval spanVal = ParamUtils.parseSpan(pi.getCommandParam("feedspan"), ConfigRssAction.DEFAULT_SPAN);
        int maxReturn = ParamUtils.parseInt(pi.getCommandParam("feedmax"), 1000);

        // dont allow huge values to be requested (performance)
        long span = Math.min(spanVal.getValueInMillis(), ConfigRssAction.MAX_SPAN.getValueInMillis());
        maxReturn = Math.min(maxReturn, 3000);

        // find changesets touching lpath
        //   . lpath may lead to a dir, a file or nothing
        //   . either way its safe to search for changeset containing either a filename or a path prefix containing lpath
        // restrict to the default span unless a different feedspan is provided
        long now = System.currentTimeMillis();

        RecentChangesParams params = new RecentChangesParams();
        params.setMaxReturn(maxReturn);
        params.setMinDate(now - span);
        // A directory is matched by path prefix. Anything else, whether a file or a path that does
        // not exist, is searched in its parent directory and restricted to that file.
        if (crep.isDir(lpath)) {
            params.setPath(lpath);
        } else {
            params.setPath(lpath.getParent());
            params.setFile(lpath);
        }
        // With an active wayback spec, its constraint query narrows the feed to the same view the
        // user browses.
        if (mWB != null) params.setConstraint(mWB.getConstraintQuery3(false));
        // The presence of norecurse, with any value, turns off recursion into subdirectories.
        if (pi.getCommandParam("norecurse") != null) {
            params.setRecursive(false);
        }

        List revs = crep.findRecentChangeSets(params);

        req.setAttribute("path", lpath);
        req.setAttribute("fpath", fpath);
        req.setAttribute("changes", revs);
        long t1 = System.currentTimeMillis();
        // t1-t0 measures the query and t2-t1 the JSP render. Both are logged only when perf debug
        // logging is on.
        req.getRequestDispatcher("/WEB-INF/jsp/recent-changes-rss-feed.jsp").forward(req, getResponse());
        long t2 = System.currentTimeMillis();
        if (Logs.PERF_LOG.isDebugEnabled()) Logs.PERF_LOG.debug("changelogViewDir-rss for /" + lpath + " in " + (t1 - t0) + "ms then " + (t2 - t1) + "ms for render");
    }

    /**
     * @noinspection unchecked
     */
    private void doViewDir() throws IOException, ServletException, DbException {
        // perf timing
        long t0 = System.currentTimeMillis();

        // Deal with any pending watched events
        if (handleWatches("/changelog")) return;

        // These defaults apply to anonymous users and also when the profile lookup throws
        // DbException, which is deliberately ignored.
        int changesetsPerPage = 30;
        int filesPerChangeset = 5;

        RevisionCache crep = getRepositoryCache();
        RepositoryEngine engine = getPathInfo().getEngine();
        Path lpath = getPathInfo().getLocalPath();
        UserLogin user = AppConfig.getsConfig().getUserManager().getCurrentUser(getRequest());
        if (user != null) {
            try {
                UserProfile profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                changesetsPerPage = profile.getChangesetsPerPage();
                filesPerChangeset = profile.getMaxFilesPerChangeset();
            } catch (DbException e) {
            }
        }

        ChangelogExplorer clogExplorer = new ChangelogExplorer(lpath, crep, mWB);
        // setup the from/to changeset ids
         String fromId = parseChangeSetFromRequest("fromid");
        String toId = parseChangeSetFromRequest("toid");
        boolean idBoundInclusive = parseBooleanFromRequest("inc", false);
        String showId = parseChangeSetFromRequest("showid");
        // Only one bound is applied, with fromid taking priority over toid and toid over showid.
        // The inc flag, default false, applies only to whichever of fromid or toid is used.
        if (fromId != null) {
            clogExplorer.setFromChangeSetId(fromId);
            clogExplorer.setFromChangeSetIdInc(idBoundInclusive);
        } else
        if (toId != null) {
            clogExplorer.setToChangeSetId(toId);
            clogExplorer.setToChangeSetIdInc(idBoundInclusive);
        } else
        if (showId != null) {
            clogExplorer.setShowChangeSetId(showId);
        }

        // Setup the date restriction
        Long toDate = parseLongFromRequest("todate");
        // tofromdate has the form "a-b"; only its second part is used, and it overrides todate
        // only when it parses. For example, "100-200" gives toDate 200, while "100-" keeps todate.
        String toFromDate = getRequest().getParameter("tofromdate");        
        if (toFromDate != null) {
            Long[] d = parseTwoLongs(toFromDate);
            if (d[1] != null) {
               toDate = d[1];
            }
        }
        if (toDate != null) {
            clogExplorer.setToDate(toDate);
        }

        // Runs after every bound and date is set, using changesetsPerPage as the page size.
        clogExplorer.computeData(changesetsPerPage);

        HttpServletRequest req = getRequest();
        req.setAttribute("repository", new RepositoryExplorer(engine, lpath, mWB, getUserPreferences()));
        req.setAttribute("changelog", clogExplorer);
        req.setAttribute("path", lpath);
        req.setAttribute("fpath", getPathInfo().getFullPath());        
        req.setAttribute("maxFilesPerChangeset", filesPerChangeset);

        // Runs before the forward so the JSP can read the wayback dropdown data.
        setupWaybackDropdowns();
        long t1 = System.currentTimeMillis();
        req.getRequestDispatcher("/WEB-INF/jsp/changelogdir.jsp").forward(req, getResponse());
        long t2 = System.currentTimeMillis();
        if (Logs.PERF_LOG.isDebugEnabled()) Logs.PERF_LOG.debug("changelogViewDir-page for /" + lpath + " in " + (t1 - t0) + "ms then " + (t2 - t1) + "ms for render");
    }

    /**
     * Parses "a-b" into two longs; a part that isn't a number is null.
     */
    private Long[] parseTwoLongs(String s) {
        Long a = null, b = null;
        // Splits at the first '-'. "5-6-7" gives a=5 and b=null because "6-7" does not parse. "-5"
        // gives a=null and b=5. Input with no '-' gives both null.
        int idx = s.indexOf('-');
        if (idx != -1) {
            try {
                a = Long.valueOf(s.substring(0, idx));
            } catch (NumberFormatException e) { }

            try {
                b = Long.valueOf(s.substring(idx+1));
            } catch (NumberFormatException e) { }
        }
        return new Long[] {a, b};
    }

    /**
     * params:
     * - sstart = subset start
     * - send = subset end
     */
    private CalculatedBucketGraphXY doLineHistory(boolean render) throws IOException, DbException {
        // Builds the line-count graph for the local path under its branch constraint. The image is
        // always built; render only decides whether it is written as PNG, so the image-map path
        // reuses the same computation.
        Path lpath = getPathInfo().getLocalPath();
        String br = getBranchConstraint(lpath);
        // Translucent green with alpha 0x60 (96 of 255) shades the sstart..send window over the
        // graph.
        Color thisPageColour = new Color(4, 255, 4, 0x60);
        long start = parseLongFromRequest("sstart", System.currentTimeMillis());
        long end = parseLongFromRequest("send", System.currentTimeMillis());
        Dimension d = ParamUtils.getDimension(getRequest(), 300, 220);
        LineCountChartLine chart = new LineCountChartLine();
        getResponse().setContentType(LineCountChartUtils.getImageContentType());
        // work out which dataset to use
        String extn = "__ALL_EXTENSIONS__";
        String author = "__ALL_AUTHORS__";

        // Restricts to one author only when the repository shows per-author line counts and the
        // wayback spec names a non-empty author; otherwise all authors are used.
        if (getPathInfo().getEngine().getRevisionCache().showAuthorLinecount() && mWB != null) {
            String reqAuthor = mWB.getAuthor();
            if (reqAuthor != null && !reqAuthor.equals("")) {
                author = reqAuthor;
            }
        }
        BucketGraph bucketGraph = getPathInfo().getEngine().getBucketGraph();
        CalculatedBucketGraphXY graphs = bucketGraph.getXYSeries(new ParameterSetRetrieve(lpath, br, extn, author, bucketGraph.isCaseSensitive()), d.width);

        XYSeries dataset = graphs.getSeriesLinecount();
        // Moves the marker start up to the first data point so the shaded window never begins
        // before the data. An empty series keeps sstart.
        if (dataset.getItemCount() > 0) {
            start = Math.max(dataset.getDataItem(0).getX().longValue(), start);
        }
        chart.addDateRangeMarker(start, end, thisPageColour);
        // Each point links to the changelog ending at that point's x value through todate. The
        // last point links to "?", the unrestricted view.
        XYURLGenerator urlGenerator = new XYURLGenerator() {
            public String  generateURL(XYDataset dataset, int series, int item) {
                boolean islast = (dataset.getItemCount(series)-1 == item);
                return islast ? "?" : "?todate=" + dataset.getX(series, item).longValue();
            }
        };
        BufferedImage image = chart.renderPathHistoryImage(graphs, d.width, d.height, urlGenerator, LineCountChart.getGraphTimeZone(getRequest()), true);
        if (render) {
            ChartUtilities.writeBufferedImageAsPNG(getResponse().getOutputStream(), image);
        }
        return graphs;
    }

    /**
     * All four times default to now. Width and height default to 300 and 15 and are clamped to the
     * big-chart limits of 700 and 400.
     */
    private void doTimelineImage() throws IOException {
        long start = parseLongFromRequest("start", System.currentTimeMillis());
        long end = parseLongFromRequest("end", System.currentTimeMillis());
        long sstart = parseLongFromRequest("sstart", System.currentTimeMillis());
        long send = parseLongFromRequest("send", System.currentTimeMillis());
        ChartDimensions maxDims = new ChartDimensions();
        maxDims.setIsBigChart(true);
        int width = boundDimension(parseLongFromRequest("w", 300), maxDims.getWidth());
        int height = boundDimension(parseLongFromRequest("h", 15), maxDims.getHeight());

        TimeframeVisualiser vis = new TimeframeVisualiser(start, end, sstart, send);
        getResponse().setContentType(vis.getImageContentType());
        vis.renderTimeline(width, height, getResponse().getOutputStream());
    }

    /**
     * Clamps in long arithmetic before the cast, so huge or negative input cannot overflow int.
     * For example, w=99999 gives 700 and w=-3 gives 1.
     */
    private static int boundDimension(long value, int max) {
        return (int) Math.max(1L, Math.min(value, (long) max));
    }

    /**
     * Maps the clicked x pixel linearly onto start..end and redirects to the directory changelog
     * ending there. For example, x=150, width=300, start=0 and end=1000 give todate=500.
     */
    private void doTimelineClick() throws IOException {
        long start = parseLongFromRequest("start", System.currentTimeMillis());
        long end = parseLongFromRequest("end", System.currentTimeMillis());
        int width = (int) parseLongFromRequest("w", 300);

        String url = getUrlToDir();
        Long l = parseLongFromRequest("timelineclick.x");
        // A missing x or a non-positive width would leave no date (or divide by zero), so the
        // plain directory URL is used instead.
        if (l == null || width <= 0) {
            getResponse().sendRedirect(url);
        } else {
            int x = l.intValue();
            long date = (x * (end - start) / width) + start;
            getResponse().sendRedirect(url + "?todate=" + date);
        }
    }

    /**
     * Rebuilds the directory URL from the context path, "/changelog", the wayback URL command
     * (empty when there is none) and the full path.
     */
    private String getUrlToDir() {
        String wb = mWB == null ? "" : mWB.getUrlCommand();
        return getRequest().getContextPath() + "/changelog" + wb + "/" + getPathInfo().getFullPath();
    }

    /**
     * An absent or non-numeric parameter yields defaultVal.
     */
    private long parseLongFromRequest(String paramName, long defaultVal) {
        Long l = parseLongFromRequest(paramName);
        if (l == null) return defaultVal;
        return l.longValue();
    }

    private boolean parseBooleanFromRequest(String name, boolean defaultValue) {
           String val = getRequest().getParameter(name);
           return StringUtil.nullOrEmpty(name) ?
                   defaultValue : "true".equalsIgnoreCase(val);

    }

    private String parseChangeSetFromRequest(String paramName) {
      return getRequest().getParameter(paramName);
    }

    /**
     * Returns null both when the parameter is absent and when it is not a valid long.
     */
    private Long parseLongFromRequest(String paramName) {
        String str = getRequest().getParameter(paramName);
        if (str != null) {
            try {
                return Long.valueOf(str);
            } catch (NumberFormatException e) {
                // fall through
            }
        }
        return null;
    }

    /**
     * revid must parse as an int; otherwise a warning is logged and nothing is forwarded or
     * written.
     */
    private void doViewFileRevision(String revidParam) throws DbException, ServletException, IOException {
        RevisionCache crep = getRepositoryCache();

        try {
            FileRevision info = crep.getFileRevision(Integer.parseInt(revidParam));

            HttpServletRequest req = getRequest();
            req.setAttribute("info", info);
            req.getRequestDispatcher("/WEB-INF/jsp/changeset_showfile.jsp").forward(req, getResponse());

        } catch (NumberFormatException e) {
            Logs.APP_LOG.warn("Could not parse revid param to int. " + e.getMessage());
        }
    }

    private void doViewChangeset(String csidStr) throws DbException, ServletException, IOException {
        // perf timing
        long t0 = System.currentTimeMillis();

        HttpServletRequest req = getRequest();
        RevisionCache crep = getRepositoryCache();

        // A changeset with zero revision infos is treated as not found, so the partial-id search
        // below gets a chance.
        ChangeSet cs = crep.getChangeSet(csidStr);
        if (cs != null && cs.getRevisionInfosCount() == 0) cs = null;

        boolean isPartial = false;
        // Falls back to ids similar to the requested one. Exactly one match is shown as the
        // changeset itself, while several are listed through partialChangeSetMatches;
        // isPartialMatch is true in both cases.
        if (cs == null) {
            List partialIds = crep.findSimilarPartialChangeSetIds(csidStr);
            if (!partialIds.isEmpty()) {
                isPartial = true;
                List<ChangeSet> partialChangesets = new ArrayList<ChangeSet>(partialIds.size());
                for (Object partialId : partialIds) {
                    String id = (String) partialId;
                    partialChangesets.add(crep.getChangeSet(id));
                }
                if (partialChangesets.size() == 1) {
                    cs = partialChangesets.get(0);
                } else {
                    req.setAttribute("partialChangeSetMatches", partialChangesets);
                }
            }
        }

        req.setAttribute("isPartialMatch", isPartial);
        req.setAttribute("path", getPathInfo().getLocalPath());
        req.setAttribute("fpath", getPathInfo().getFullPath());

        if (cs != null) {
            req.setAttribute("changeset", cs);
            List similarIds = crep.getSimilarChangeSetIds(cs.getId());
            // The similar id list is exposed only when it holds more than one id.
            if (similarIds.size() > 1) {
                req.setAttribute("similarChangeSetIds", similarIds);
            }

            Path lpath = getPathInfo().getLocalPath();
            // The neighbour changesets are searched within the local path, so the navigation stays
            // inside the directory being viewed.
            ChangeSet laterCs = selectLaterCs(cs, crep, lpath);
            ChangeSet earlierCs = selectEarlierCs(cs, crep, lpath);
            req.setAttribute("laterCs", laterCs);
            req.setAttribute("earlierCs", earlierCs);
        }
        long t1 = System.currentTimeMillis();
        req.getRequestDispatcher("/WEB-INF/jsp/changeset.jsp").forward(req, getResponse());
        long t2 = System.currentTimeMillis();
        if (Logs.PERF_LOG.isDebugEnabled()) Logs.PERF_LOG.debug("changelogViewDir-changeset for " + csidStr + " in " + (t1 - t0) + "ms then " + (t2 - t1) + "ms for render");
    }

    private ChangeSet selectLaterCs(ChangeSet cs, RevisionCache crep, Path path) throws DbException {
        RecentChangesParams params = createSimpleParams(path);
        // The later neighbour uses cs as the minimum bound with search direction 1.
        // selectEarlierCs mirrors this with the maximum bound and direction 0.
        params.setSearchDirection(1);
        params.setMinChangeset(cs, false);
        return findFirstChangeSet(params, crep);
    }

    private ChangeSet selectEarlierCs(ChangeSet cs, RevisionCache crep, Path path) throws DbException {
        RecentChangesParams params = createSimpleParams(path);
        params.setSearchDirection(0);
        params.setMaxChangeset(cs, false);
        return findFirstChangeSet(params, crep);
    }

    private RecentChangesParams createSimpleParams(Path path) {
        RecentChangesParams params = new RecentChangesParams();
        params.setPath(path);
        // Only the nearest changeset is needed, so a single result is requested.
        params.setMaxReturn(1);
        return params;
    }

    /** @noinspection unchecked*/
    private ChangeSet findFirstChangeSet(RecentChangesParams params, RevisionCache crep) throws DbException {
        // Returns null when no changeset lies beyond the bound.
        List<ChangeSet> changeSets = crep.findRecentChangeSets(params);
        return (changeSets.size() > 0) ? changeSets.get(0) : null;
    }
}
