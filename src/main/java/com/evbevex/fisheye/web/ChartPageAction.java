/*
 * Serves the line-count and commit-history chart for a repository path, either as a PNG image or
 * as the chart page that embeds it. handleRequest reads filters, dates and the chart type from the
 * wayback spec held in mWB. It passes them to renderAuthorHistoryChart, which sizes the chart from
 * request parameters and delegates to the area, line or pie builder. When the authorHistoryChart
 * parameter is present, the image bytes are streamed to the response; otherwise the same graph
 * supplies the image map and no-data flag, and the request is forwarded to chart.jsp. setup() must
 * run before handleRequest because every path dereferences engine.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphPie;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphXY;
import com.evbevex.fisheye.bucket.ParameterSetRetrieve;
import com.evbevex.fisheye.bucket.RenamingRules;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.vis.LineCountChart;
import com.evbevex.fisheye.vis.LineCountChartArea;
import com.evbevex.fisheye.vis.LineCountChartLine;
import com.evbevex.fisheye.vis.LineCountChartPie;
import com.evbevex.fisheye.vis.LineCountChartUtils;
import com.evbevex.fisheye.web.tags.ExpressionUtil;
import com.evbevex.fisheye.web.util.ParamUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.imagemap.ImageMapUtilities;

/**
 * Provide graphs of line counts and commit histories
 */
public class ChartPageAction extends BaseAction {

    // Parameter names
    private static final String PARAM_AUTHOR_HISTORY_CHART = "authorHistoryChart";
    /**
     * Used twice: as the name given to the generated image map and as the request attribute key
     * the page reads it from.
     */
    private static final String PARAM_AUTHOR_HISTORY_MAP = "authorHistoryMap";

    /**
     * Null until setup() copies it from the path info.
     */
    private RepositoryEngine engine;
    /**
     * Starts as a default spec so chart options have values when the URL carries none;
     * parseWaybackSpec replaces it only when parsing yields a spec.
     */
    protected WaybackSpecChart mWB = new WaybackSpecChart();

    public void setup() {
        engine = getPathInfo().getEngine();
    }

    @Override
    protected void parseWaybackSpec() {
        // A null result leaves the default spec and the request attribute untouched.
        WaybackSpecChart wbSpec = WaybackSpecChart.fromPathInfo(getPathInfo());
        if (wbSpec != null) {
            getRequest().setAttribute("wbSpec", wbSpec);
            mWB = wbSpec;
        }
    }

    @Override
    protected boolean handleWaybackJump(String mmodeUrl) throws IOException {
        FishEyePathInfo pi = getPathInfo();
        HttpServletRequest req = getRequest();
        // Only a form submission carrying wbjump triggers the redirect; the new URL is the context
        // path, the mode prefix, the spec's command segment, a slash and the encoded full path.
        if (req.getParameter("wbjump") != null) {

            WaybackSpecChart wbSpec = WaybackSpecChart.fromRequest(req);

            String url = req.getContextPath() + mmodeUrl + wbSpec.getUrlCommand()
                    + "/" + ExpressionUtil.urlEncode(pi.getFullPath().getPath());

            getResponse().sendRedirect(url);
            // True tells the caller a redirect was sent, so nothing else may be written to the
            // response.
            return true;
        } else {
            return false;
        }
    }

    public BaseAction handleRequest() throws ServletException, IOException, DbException, RCSParser.ParseException {

        // Default state variables
        final Path localPath = getPathInfo().getLocalPath();

        final HttpServletResponse resp = getResponse();
        final HttpServletRequest req = getRequest();

        // Directory-tree fragment requests are handed to another action before any wayback parsing
        // or chart work.
        if (req.getParameter("dirtreefragrender") != null) {
            return new DirTreeFragmentAction("chart");
        }

        // A redirect has already been sent, so returning null stops all further rendering.
        if (handleWaybackJump("/chart")) return null;

        setupWaybackDropdowns();
        // Must run before setupChartDropdowns so the dropdowns are built from the parsed spec
        // rather than the default.
        parseWaybackSpec();

        mWB.setupChartDropdowns(localPath, engine);

        String branch = mWB == null ? null : mWB.getBranch();
        List<String> author = mWB == null ? null : mWB.getAuthors();
        List<String> extn = mWB == null ? null : mWB.getExtn();
        Integer maxItems = mWB == null ? null : mWB.getMaxItems();
        final RenamingRules renameRules = mWB == null ? null : mWB.getRenameRules();

        // With no branch in the spec, the branch comes from the path's own constraint.
        if(branch == null) {
            branch = getBranchConstraint(localPath);
        }
        // A missing start date stays null, leaving the range open at the start; a missing end date
        // becomes the current time, so charts run up to now.
        final Date date1 = (mWB != null && mWB.getDate1Str() != null) ? new Date(mWB.getDate1()) : null;
        final Date date2 = (mWB != null && mWB.getDate2Str() != null) ? new Date(mWB.getDate2()) : new Date(System.currentTimeMillis());


        // See if we're dealing with an embedded image
        final String authorHistoryChart = req.getParameter(PARAM_AUTHOR_HISTORY_CHART);
        // Image requests set the content type before any bytes are written, then render with
        // writeImage true so the PNG goes straight to the response.
        if (authorHistoryChart != null) {
            resp.setContentType(LineCountChartUtils.getImageContentType());
            renderAuthorHistoryChart(localPath, author, branch, extn, date1, date2, maxItems, renameRules, true);

        } else {
            // Set request variables for use in JSP page
            req.setAttribute("wbSpec", mWB);
            req.setAttribute("fpath", getPathInfo().getFullPath());
            req.setAttribute("lpath", getPathInfo().getLocalPath());
            req.setAttribute("action", this);
            req.setAttribute("repository", new RepositoryExplorer(engine, getPathInfo().getLocalPath(), mWB, getUserPreferences()));
            req.setAttribute("showAuthorLinecount", engine.getRevisionCache().showAuthorLinecount());
            req.setAttribute("availableExtns",engine.getBucketGraph().getAvailableExtensions(localPath));

            // Rendered again with writeImage false: the image is built but not written, and the
            // result supplies the image map and the no-data flag for the page.
            CalculatedBucketGraph graph = renderAuthorHistoryChart(localPath, author, branch, extn, date1, date2, maxItems, renameRules, false);

            // Insert the image map element into the request
            if (!graph.noGraphData()) {
                final String map = ImageMapUtilities.getImageMap(PARAM_AUTHOR_HISTORY_MAP, graph.getChartRenderingInfo());
                req.setAttribute(PARAM_AUTHOR_HISTORY_MAP, map);
            }

            req.setAttribute("noData", graph.noGraphData());

            // Render the chart page
            getRequest().getRequestDispatcher("/WEB-INF/jsp/chart.jsp").forward(getRequest(), getResponse());
        }

        // Both branches have already produced the whole response.
        return null;    // No subsequent rendering necessary
    }

    private CalculatedBucketGraph renderAuthorHistoryChart(Path localPath, List<String> author, String branch, List<String> extn,
            Date date1, Date date2, Integer maxItems, RenamingRules renameRules, boolean writeImage)
            throws DbException, IOException {
        // Width falls back to 700 when missing, non-numeric or not positive, and is capped at
        // MAX_CHART_SIDE; for example "abc" and "-5" both give 700.
        String width = getRequest().getParameter("w");
        int w;
        try {
            w = width != null ? Integer.parseInt(width) : 700;
        } catch (NumberFormatException e) {
            w = 700;
        }
        if (w <= 0) {
            w = 700;
        } else if (w > ParamUtils.MAX_CHART_SIDE) {
            w = ParamUtils.MAX_CHART_SIDE;
        }
        // Height follows the same rules with a fallback of 400.
        String height = getRequest().getParameter("h");
        int h;
        try {
            h = height != null ? Integer.parseInt(height) : 400;
        } catch (NumberFormatException e) {
            h = 400;
        }
        if (h <= 0) {
            h = 400;
        } else if (h > ParamUtils.MAX_CHART_SIDE) {
            h = ParamUtils.MAX_CHART_SIDE;
        }

        BucketGraph bucketGraph = engine.getBucketGraph();
        CalculatedBucketGraph graphs;

        ParameterSetRetrieve.BreakdownOption breakdownOption;
        if(mWB == null)
            breakdownOption = ParameterSetRetrieve.BreakdownOption.NONE;
        else
            breakdownOption = mWB.getBreakdownOption();

        // Bundles the path, branch, extension, author and breakdown filters, with case sensitivity
        // taken from the bucket graph.
        ParameterSetRetrieve params = new ParameterSetRetrieve(localPath, branch, extn, author, breakdownOption, bucketGraph.isCaseSensitive());
        boolean isPie = false;
        String date = "";
        // The area chart is the default; the pie uses only the end date, and its date string goes
        // into the title. An unrecognised type yields an empty XY graph and writes no image.
        if (mWB == null || mWB.isArea() ) {                  // default to the area chart
            graphs = getAreaGraph(bucketGraph, params, w, h, date1, date2, writeImage, maxItems, renameRules);
        } else if( mWB.isLine() ) {          // line chart
            graphs = getLineGraph(bucketGraph, params, w, h, date1, date2, writeImage, maxItems, renameRules);
        } else if( mWB.isPie() ){           // pie chart
            graphs = getPieGraph(bucketGraph, params, w, h, date2, writeImage, maxItems, renameRules); //no date1
            isPie = true;
            date = ((CalculatedBucketGraphPie)graphs).getDate().toString();
        } else {                            // not supported
            graphs = new CalculatedBucketGraphXY();
        }

        // Set on both the image and page paths, since every call ends here.
        getRequest().setAttribute("title", getTitle(localPath, branch, author, extn, breakdownOption, isPie, date));

        return graphs;
    }

    private CalculatedBucketGraph getAreaGraph(BucketGraph bucketGraph, ParameterSetRetrieve params, int w, int
            h, Date date1, Date date2, Boolean writeImage, Integer maxItems, RenamingRules renameRules) throws IOException, DbException {
        // The width is passed to the series query as well as to the renderer.
        CalculatedBucketGraphXY graphsXY = bucketGraph.getXYSeries(params, w, date1, date2, false, renameRules, maxItems);
        BufferedImage image = new LineCountChartArea().renderPathHistoryImage(graphsXY, w, h, null,
                LineCountChart.getGraphTimeZone(getRequest()), false);
        // Only the image request writes bytes; on the page path the image is discarded after
        // rendering.
        if (writeImage)
            ChartUtilities.writeBufferedImageAsPNG(getResponse().getOutputStream(), image);
        return graphsXY;
    }

    private CalculatedBucketGraph getLineGraph(BucketGraph bucketGraph, ParameterSetRetrieve params, int w, int
            h, Date date1, Date date2, Boolean writeImage, Integer maxItems, RenamingRules renameRules) throws IOException, DbException {
        CalculatedBucketGraphXY graphsXY = bucketGraph.getXYSeries(params, w, date1, date2, false, renameRules, maxItems);
        BufferedImage image = new LineCountChartLine().renderPathHistoryImage(graphsXY, w, h, null,
                LineCountChart.getGraphTimeZone(getRequest()), false);
        if (writeImage)
            ChartUtilities.writeBufferedImageAsPNG(getResponse().getOutputStream(), image);
        return graphsXY;
    }

    private CalculatedBucketGraph getPieGraph(BucketGraph bucketGraph, ParameterSetRetrieve params, int w, int
            h, Date date2, Boolean writeImage, Integer maxItems, RenamingRules renameRules) throws IOException, DbException {
        // A pie is a snapshot, so only the end date is passed.
        CalculatedBucketGraphPie graphsPie = bucketGraph.getPieData(params, date2, renameRules, maxItems);
        BufferedImage image = new LineCountChartPie().renderPathHistoryImage(graphsPie, w, h);
        if (writeImage)
            ChartUtilities.writeBufferedImageAsPNG(getResponse().getOutputStream(), image);
        return graphsPie;
    }

    /**
     * Example: path src, branch main, authors [a, b], AUTHOR breakdown, not pie gives "LOC and
     * Commit History for Path /src, Branch main, Shown by author". The author list is left out
     * because the breakdown already shows authors. A null path gives "Path /", and an empty branch
     * is skipped.
     */
    private String getTitle(Path localPath, String branch, List<String> author, List<String> extn, ParameterSetRetrieve.BreakdownOption breakdownOption, boolean isPie, String date) {
        StringBuilder title = new StringBuilder();
        String sep = ", ";
        if(isPie) {
            title.append("LOC breakdown at ").append(date).append(" for ");
        } else {
            title.append("LOC and Commit History for ");
        }
        title.append("Path /");
        if(localPath != null) {
            title.append(localPath);
        }
        if(branch != null && !branch.equals("")) {
            title.append(sep).append("Branch ").append(branch);
            sep = ", ";
        }
        if(author != null && !(author.size() == 0) && breakdownOption != ParameterSetRetrieve.BreakdownOption.AUTHOR) {
            title.append(sep).append("Author ").append(author);
            sep = ", ";
        }
        if(extn != null && !(extn.size() == 0) && breakdownOption != ParameterSetRetrieve.BreakdownOption.EXTN) {
            title.append(sep).append("File Extension ").append(extn);
            sep = ", ";
        }
        // NONE adds no suffix.
        switch(breakdownOption) {
            case AUTHOR:
                title.append(sep).append("Shown by author");
                break;
            case EXTN:
                title.append(sep).append("Shown by file extension");
                break;
            case SUBDIR:
                title.append(sep).append("Shown by subdirectory");
                break;
        }

        return title.toString();
    }



}
