/*
 * Serves requests to view one repository file. handleRequest checks that the local path is a file.
 * It streams raw revision bytes for the "raw" command and otherwise passes the query parameters to
 * handleFileRequest, which picks a diff, an annotation chart, a single-revision page, history or
 * line-count images, or an image map, and falls back to the history page. Page modes load the file
 * history, resolve revision strings against it and forward request attributes to a JSP, while
 * image modes write straight to the response. Temporary files and line readers go to the thread's
 * Disposer, and the engine field filled by setup is read by every mode.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphXY;
import com.evbevex.fisheye.bucket.ParameterSetRetrieve;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cache.RevisionContentsUtil;
import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.cvsrep.KeywordExpansion;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.cvsrep.cache.CvsFileHistory;
import com.evbevex.fisheye.diff.Diff;
import com.evbevex.fisheye.diff.HunkList;
import com.evbevex.fisheye.diff.LineComparator;
import com.evbevex.fisheye.diff.TextFileDiffSequences;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.syntax.SyntaxDefinition;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.vis.AnnotationChart;
import com.evbevex.fisheye.vis.AnnotationColourer;
import com.evbevex.fisheye.vis.AnnotationColourerFactory;
import com.evbevex.fisheye.vis.LineCountChart;
import com.evbevex.fisheye.vis.LineCountChartLine;
import com.evbevex.fisheye.vis.LineCountChartUtils;
import com.evbevex.fisheye.vis.LineCountDatasetProducer;
import com.evbevex.fisheye.vis.RevisionHistVisualiser;
import com.evbevex.fisheye.web.util.ParamUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;

/**
 * This action is used for the "view file" request. It has several modes, depending on parameters:<ul>
 * <li>bare : show file history and no annotation</li>
 * <li>with rev and blame : show file with specific revision and blame annotations</li>
 * <li>with rev and no blame : show file with specific revision with no blame</li>
 * <li>with diff revisions : show set of diffs between two given revisions</li>
 * <li>histimage : show revision history diagram in different mode</li>
 * <li>linegraph : show only linegraph</li>
 * <li>imageMap : show image map for the linegraph</li>
 * </ul>
 */
public class ViewFileAction extends BaseAction {
    /**
     * Set only in setup, so setup has to run before handleRequest; supplies the revision cache,
     * the line-count dataset producer and the bucket graph used by the modes.
     */
    private RepositoryEngine engine;
    /**
     * Keyword-expansion choices published to the JSP by setupKeywordOpts, for CVS repositories
     * only.
     */
    private final static String[] CVS_KEYWORD_OPTS = {"kv", "k", "v", "o"};

    public void setup() {
        engine = getPathInfo().getEngine();
    }

    /**
     * The wayback spec is parsed first so mWB is set for the later history lookups, and the
     * existence check comes before the raw branch, so a path that is not a file gets a 404 in
     * every mode. Each path through the method returns null because the response is already
     * written or forwarded.
     */
    public BaseAction handleRequest() throws ServletException, IOException, DbException, RCSParser.ParseException {
        parseWaybackSpec();
        FishEyePathInfo pi = getPathInfo();
        Path lPath = pi.getLocalPath();
        RevisionCache rep = engine.getRevisionCache();
        if (!rep.isFile(lPath)) {
            send404("No such file " + lPath);
            return null;
        }
        if ("raw".equals(pi.getCommandWord())) {
            doRawRequest();
            return null;
        }
        // Raw requests return before this line, so only the page and image modes see the wbSpec
        // attribute, and only when a spec was parsed.
        if (mWB != null)
            getRequest().setAttribute("wbSpec", mWB);

        /// else, we have to do more stuff.
        handleFileRequest();
        return null;
    }

    /**
     * The branch order sets precedence: r1 and r2 together beat chart, chart beats r, and r beats
     * the flag parameters. For example, ?r=1.4&chart=age draws the age chart for 1.4 instead of
     * the file page, and a lone r1 without r2 falls through to the later checks.
     */
    private void handleFileRequest() throws IOException, ServletException, DbException {
        HttpServletRequest req = getRequest();

        String revstr = req.getParameter("r");
        String r1str = req.getParameter("r1");
        String r2str = req.getParameter("r2");
        String chartStr = req.getParameter("chart");

        // These attributes are set before dispatch so every sub-view has them, including the CVS
        // keyword option list.
        req.setAttribute("utils", new JspUtils());
        setupKeywordOpts();

        if (r1str != null && r2str != null)
            doDiff(r1str, r2str);
        else if (chartStr != null)
            doChart(revstr, chartStr);
        else if (revstr != null)
            doFile(revstr);
        else if (req.getParameterMap().containsKey("histimage"))
            doHistImage();
        else if (req.getParameterMap().containsKey("linegraph"))
            doLineImage();
        else if (req.getParameterMap().containsKey("imageMap"))
            doLineImageMap();
        else
            doFileHistory();
    }


    /**
     * Publishes the full path as fpath; doFile also uses it to choose the syntax definition.
     */
    private Path setupFullPath(HttpServletRequest req) {
        Path fpath = getPathInfo().getFullPath();
        req.setAttribute("fpath", fpath);
        return fpath;
    }

    /**
     * Publishes the repository-local path as path; it is the key used for the history, blame and
     * line-graph lookups.
     */
    private Path setupPath(HttpServletRequest req) {
        Path lpath = getPathInfo().getLocalPath();
        req.setAttribute("path", lpath);
        return lpath;
    }

    /**
     * Loads the full history with the flag set when the user's viewMode preference is "p". It
     * publishes both the history and an explorer that ties it to the current wayback spec.
     */
    private FileHistory loadHistory(Path lpath, HttpServletRequest req) throws DbException {
        RevisionCache crep = engine.getRevisionCache();
        String viewMode = getUserPreferences().getPreference("viewMode");
        FileHistory hist = crep.getFullFileHistory(lpath, viewMode.equals("p"));
        req.setAttribute("hist", hist);
        req.setAttribute("histExplorer", new FileHistoryExplorer(hist, mWB));
        return hist;
    }

    /**
     * Shows one revision. It resolves and checks the revision, then writes the text to a temp
     * file, scans it, adds syntax regions and links, and builds the annotation chart's image map
     * before forwarding to fileview.jsp.
     */
    private void doFile(String revstr)
            throws IOException, ServletException, DbException {
        Disposer disposer = Disposer.threadInstance();
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();

        Path lpath = setupPath(req);
        Path fpath = setupFullPath(req);

        FishEyePathInfo pi = getPathInfo();

        FileHistory hist = loadHistory(lpath, req);

        RevisionCache crep = engine.getRevisionCache();

        // A null result means the string names no revision in this history, which is answered with
        // a 404.
        String rev = hist.resolveRevisionFromString(lpath, revstr);
        if (rev == null) {
            sendNoSuchRevision(revstr);
            return;
        }

        /// now we know we have a valid rev.
        FileRevision info = hist.getRevision(rev);
        // The lookup result is checked separately, and a null here gets the same 404 as an
        // unresolvable string.
        if (info == null) {
            sendNoSuchRevision(revstr);
            return;
        }

        // A dead revision is answered through sendFileDeleted instead of showing content.
        if (info.isDead()) {
            sendFileDeleted(info);
            return;
        }

        if (Logs.APP_LOG.isDebugEnabled()) {
            Logs.APP_LOG.debug("doFile: " + lpath + " " + revstr + " " + info.getRevInfoKey());
        }

        req.setAttribute("rev", rev);
        // revname keeps the string as the request gave it, which can differ from the resolved rev.
        req.setAttribute("revname", revstr);

        Blame annotator = crep.getBlame(info.getRevInfoKey());
        req.setAttribute("annotator", annotator);

        req.setAttribute("info", info);

        // Outside diff mode the file's own CVS default expansion is used unchanged unless k is
        // given; this is null for other repository types.
        String kopt = parseKeywordOpts(hist, false);

        // The temp file is deleted by the Disposer when it is disposed, so nothing in this method
        // removes it.
        File tmpFile = File.createTempFile("fisheye", null);
        disposer.deleteFileOnDispose(tmpFile);

        IndexedLineReader lines = RevisionContentsUtil.getUnicodeTextRevision(getRepositoryCache(), info, tmpFile, kopt, revstr);
        disposer.add(lines);  // just to be sure.

        // The whole file is read before isEolTerminated and getCharSequence are queried, so both
        // reflect the complete text.
        lines.scanRestOfFile();

        req.setAttribute("isEolTerminated", lines.isEolTerminated());

        // now we can syntax regionize (?) the lines.
        SyntaxDefinitions.ParseResult synhi = AppConfig.getsConfig().getSyntaxDefinitions().getRegionsForFile(fpath.getPath(), lines.getCharSequence());
        // The syntax definition is chosen from the full path and the regions span the whole text;
        // configured links are then inserted into this same region list.
        RegionList regions = synhi.getRegions();

        // insert any links into the regions, if they're configured.
        pi.getRepository().getLinker().insertLinks(lines.getCharSequence(), regions);

        // compute the annotation chart (without writing it) to build its image map.
        CookiePreferences userPreferences = getUserPreferences();
        // The annotateMode preference picks both the colourer and the chart type that
        // renderAnnotateChart builds.
        String mode = userPreferences.getPreference("annotateMode");

        AnnotationColourer colourer = AnnotationColourerFactory.create(annotator, mode);
        // A null stream is passed because only the rendering info is needed here, to build the
        // map. The map is named after the mode, HTML-escaped: mode age gives map name age.
        ChartRenderingInfo chartInfo = renderAnnotateChart(null, new AnnotationChart(), colourer, mode);
        String map = ImageMapUtilities.getImageMap(escapeMapName(mode), chartInfo);
        req.setAttribute("chartmap", map);
        req.setAttribute("regions", regions);
        req.setAttribute("syntaxname", synhi.getSyntaxDefinition().getName().toLowerCase());
        req.setAttribute("lines", lines);
        req.setAttribute("colourer", colourer);

        req.getRequestDispatcher("/WEB-INF/jsp/fileview.jsp").forward(req, resp);
    }

    /**
     * Streams the annotation chart for revision r in the mode named by the chart parameter. The
     * content type is set before any bytes reach the output stream.
     */
    private void doChart(String revstr, String chartStr) throws DbException, IOException {
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();

        Path lpath = setupPath(req);
        setupFullPath(req);


        FileHistory hist = loadHistory(lpath, req);

        RevisionCache crep = engine.getRevisionCache();

        AnnotationChart vis = new AnnotationChart();
        resp.setContentType(vis.getImageContentType());

        String rev = hist.resolveRevisionFromString(lpath, revstr);
        FileRevision info = hist.getRevision(rev);

        Blame annotator = crep.getBlame(info.getRevInfoKey());

        AnnotationColourer colourer = AnnotationColourerFactory.create(annotator, chartStr);

        renderAnnotateChart(resp.getOutputStream(), vis, colourer, chartStr);
    }

    /**
     * Resolves and checks r1 fully before r2, so the 404 names the first bad revision. It then
     * orders the pair, builds the comparator and keyword option, and forwards the diff explorer to
     * filediff.jsp.
     */
    private void doDiff(String r1str, String r2str)
            throws IOException, DbException, ServletException {
        Disposer disposer = Disposer.threadInstance();
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();

        Path lpath = setupPath(req);
        setupFullPath(req);


        FileHistory hist = loadHistory(lpath, req);


        String newR1str = hist.resolveRevisionFromString(lpath, r1str);
        if (newR1str == null) {
            sendNoSuchRevision(r1str);
            return;
        }
        r1str = newR1str;

        String newR2str = hist.resolveRevisionFromString(lpath, r2str);
        if (newR2str == null) {
            sendNoSuchRevision(r2str);
            return;
        }
        r2str = newR2str;

        FileRevision r1info = hist.getRevision(r1str);
        if (r1info == null) {
            sendNoSuchRevision(r1str);
            return;
        }

        FileRevision r2info = hist.getRevision(r2str);
        if (r2info == null) {
            sendNoSuchRevision(r2str);
            return;
        }

        // Ordering is by revision date only, and equal dates keep the request order. For example,
        // r1=1.5 dated after r2=1.3 swaps the pair so the diff runs from 1.3 to 1.5.
        if (r1info.getDate() > r2info.getDate()) {
            // make s.t. r1 is always an earlier rev than r2
            String tmp1 = r1str;
            r1str = r2str;
            r2str = tmp1;
            FileRevision tmp2 = r1info;
            r1info = r2info;
            r2info = tmp2;
        }

        req.setAttribute("r1", r1str);
        req.setAttribute("r1info", r1info);
        req.setAttribute("r2", r2str);
        req.setAttribute("r2info", r2info);

        // process the ignore string now.
        String diffOptions = null;
        // Values are joined in the order ignore, ignore1, ignore2 with no separator. For example,
        // ignore=w with ignore2=b gives "wb", and no values at all leave null.
        diffOptions = appendStrings(req.getParameterValues("ignore"), diffOptions);
        diffOptions = appendStrings(req.getParameterValues("ignore1"), diffOptions);
        diffOptions = appendStrings(req.getParameterValues("ignore2"), diffOptions);
        LineComparator lc = LineComparator.fromDiffOption(diffOptions);


        // Diff mode applies the kk override for CVS files unless the request or command names k.
        String kopt = parseKeywordOpts(hist, true);

        FileDiffExplorer fe =
                diffRevisions(disposer, getRepositoryCache(), r1info, r2info, lc, kopt, false, false);

        // A u value that is not an integer is ignored and the explorer keeps its own context
        // setting; no range check is made here.
        String contextLines = req.getParameter("u");
        if (contextLines != null)
            try {
                fe.setContextLines(Integer.parseInt(contextLines));
            } catch (NumberFormatException e) {
            }


        req.setAttribute("ignoreStr", diffOptions);
        req.setAttribute("diffs", fe);
        req.getRequestDispatcher("/WEB-INF/jsp/filediff.jsp").forward(req, resp);
    }

    /**
     * Picks the dataset and chart by mode: age and blame match ignoring case, mixed matches only
     * in lower case, and anything else, including null, falls back to the author pie chart. Every
     * chart is 600 by 180. out is null when only the rendering info is wanted, as in doFile.
     */
    private ChartRenderingInfo renderAnnotateChart(OutputStream out,
                                                   AnnotationChart vis,
                                                   AnnotationColourer colourer,
                                                   String annotMode) throws IOException {
        LineCountDatasetProducer lcProducer = engine.getDatasetProducer();
        ChartRenderingInfo chartInfo;
        if ("age".equalsIgnoreCase(annotMode)) {
            XYDataset dataset = lcProducer.produceAgeLineCountDataset(colourer);
            JFreeChart chart = vis.createAgeHistogram(dataset, colourer);
            chartInfo = vis.renderAgeHistogram(chart, 600, 180, out);
        } else if ("blame".equalsIgnoreCase(annotMode)) {
            PieDataset dataset = lcProducer.produceAuthorLineCountDataset(colourer);
            chartInfo = vis.renderAuthorPieChart(dataset, 600, 180, out);
        } else if ("mixed".equals(annotMode)) {
            CategoryDataset dataset = lcProducer.produceAgeBlameLineCountDataset(colourer);
            JFreeChart chart = vis.createAgeBlameHistogram(dataset, colourer);
            chartInfo = vis.renderAgeHistogram(chart, 600, 180, out);
        } else {
            PieDataset dataset = lcProducer.produceAuthorLineCountDataset(colourer);
            chartInfo = vis.renderAuthorPieChart(dataset, 600, 180, out);
        }
        return chartInfo;
    }

    /**
     * Default mode: the history page plus the image map of the revision diagram; doHistImage draws
     * the diagram from the same history.
     */
    private void doFileHistory()
            throws ServletException, IOException, DbException {
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();

        Path lpath = setupPath(req);
        setupFullPath(req);


        FileHistory hist = loadHistory(lpath, req);

        RevisionHistVisualiser vis = new RevisionHistVisualiser(hist);

        req.setAttribute("histimagemap", vis.getImageMap());
        req.getRequestDispatcher("/WEB-INF/jsp/filehist.jsp").forward(req, resp);
    }


    /**
     * For non-CVS repositories the keywordOpts attribute stays unset.
     */
    private void setupKeywordOpts() {
        if (!getRepositoryCache().getRepositoryType().equals("cvs")) {
            return;
        }

        HttpServletRequest req = getRequest();
        req.setAttribute("keywordOpts", CVS_KEYWORD_OPTS);
    }

    private void sendNoSuchRevision(String revstr) throws IOException {
        send404("No such revision " + revstr);
    }

    /**
     * @param history FileHistory instance used to look up revision
     * @return the keyword expansion option to use (also set as a request attribute), or null for non-CVS repositories
     */
    private String parseKeywordOpts(FileHistory history, boolean forDiff) {
        // Precedence is the request parameter k, then the command parameter k, then the file's
        // default expansion. For CVS, kopt is set on every return, while koptGiven is set only for
        // an explicit choice or the diff override.
        if (!getRepositoryCache().getRepositoryType().equals("cvs")) {
            return null;
        }

        HttpServletRequest req = getRequest();
        // The cast is reached only after the repository type check has confirmed cvs.
        CvsFileHistory hist = (CvsFileHistory) history;

        String kr = req.getParameter("k");
        if (kr != null) {
            req.setAttribute("koptGiven", kr);
            req.setAttribute("kopt", kr);
            return kr;
        }

        String kp = getPathInfo().getCommandParam("k");
        if (kp != null) {
            req.setAttribute("koptGiven", kp);
            req.setAttribute("kopt", kp);
            return kp;
        }

        // else they haven't bothered to specify anything
        KeywordExpansion defaultKw = hist.getExpand();

        // if diffing, override the default expansion with -kk unless it is -ko or -kb
        if (forDiff) {
            // For example, a file whose default is kv diffs with kk, while a file marked o or b
            // keeps its own flag and koptGiven stays unset.
            if ((defaultKw != KeywordExpansion.KFLAG_O) &&
                    (defaultKw != KeywordExpansion.KFLAG_B)) {
                defaultKw = KeywordExpansion.KFLAG_K;
                req.setAttribute("koptGiven", defaultKw.getName());
                req.setAttribute("kopt", defaultKw.getName());
                return defaultKw.getName();
            }

            req.setAttribute("kopt", defaultKw.getName());
            return defaultKw.getName();
        }

        req.setAttribute("kopt", defaultKw.getName());
        return defaultKw.getName();
    }

    /**
     * Streams one revision with no JSP. The revision comes from the command parameter r instead of
     * a query parameter, and the history comes from getFileHistory instead of the full history.
     */
    private void doRawRequest() throws IOException, DbException, ServletException {
        FishEyePathInfo pi = getPathInfo();
        HttpServletResponse resp = getResponse();
        HttpServletRequest req = getRequest();
        req.setAttribute("fpath", pi.getFullPath());

        String r = pi.getCommandParam("r");
        if (r == null) {
            send404("No revision (r) given for raw request");
            return;
        }

        RevisionCache crep = engine.getRevisionCache();

        Path lpath = pi.getLocalPath();

        FileHistory hist = crep.getFileHistory(lpath);
        String rev = hist.resolveRevisionFromString(lpath, r);
        if (rev == null) {
            // the file didn't exist at the time of r
            send404("No revision found " + r);
            return;
        }

        FileRevision info = hist.getRevision(rev);
        if (info == null) {
            send404("No revision found " + r);
            return;
        }

        if (info.isDead()) {
            sendFileDeleted(info);
            return;
        }

        // The MIME type is looked up in the configured raw map, then in the servlet container,
        // then by the binary flag. For example, an unknown extension on a binary revision is sent
        // as application/octet-stream, and on text as text/plain.
        String filename = lpath.getName();
        FileNameMap fnm = AppConfig.getsConfig().getRawMimeMap();
        String mime = fnm.getContentTypeFor(filename);
        if (mime == null)
            mime = getServletContext().getMimeType(filename);

        if (mime == null) {
            if (info.isBinary()) {
                // known to be binary.
                mime = "application/octet-stream";
            } else {
                mime = "text/plain";
            }
        }

        ServletOutputStream out;
        // Binary revisions are copied as bytes. Text revisions add the stored encoding to the
        // content type and are written with the keyword option chosen for non-diff viewing.
        if (info.isBinary()) {
            resp.setContentType(mime);
            out = resp.getOutputStream();
            crep.getBinaryRevision(info.getRevInfoKey(), out);
        } else {
            Charset cs = crep.getTextEncoding(info.getRevInfoKey());
            resp.setContentType(mime + ";charset=" + cs.name());
            out = resp.getOutputStream();
            String kopt = parseKeywordOpts(hist, false);
            crep.getTextRevision(info.getRevInfoKey(), out, kopt, r);
        }

        // The stream is closed once the revision has been written.
        out.close();
    }

    /**
     * Replaces the five HTML-special characters with entities before a name goes into map markup,
     * and passes null through. For example, a<b becomes a&lt;b.
     */
    private static String escapeMapName(String name) {
        if (name == null)
            return null;
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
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
     * Folds each value into the running string in array order; a null array returns diffOptions
     * unchanged.
     */
    private String appendStrings(String[] ignores, String diffOptions) {
        if (ignores != null)
            for (String ignore : ignores) diffOptions = appendString(diffOptions, ignore);
        return diffOptions;
    }


    /**
     * Concatenation that treats null as absent: either side null returns the other, so two nulls
     * give null.
     */
    private String appendString(String s1, String s2) {
        if (s1 == null)
            return s2;
        if (s2 == null)
            return s1;
        return s1 + s2;
    }


    /**
     * Either revision may be null and then stands for an empty side: its temp file stays empty and
     * its label is "0". Both temp files and readers go to the caller's disposer. The result pairs
     * the readers with the hunks, the labels and a syntax definition.
     */
    public static FileDiffExplorer diffRevisions(Disposer disposer,
                                                 RevisionCache contentsSource,
                                                 FileRevision ri1,
                                                 FileRevision ri2,
                                                 LineComparator lc,
                                                 String kopt,
                                                 boolean sideBySide,
                                                 boolean softWrap)
            throws IOException, DbException {
        // With no option given, a CVS repository uses kk, the same default parseKeywordOpts
        // applies in diff mode.
        if (kopt == null && contentsSource.getRepositoryType().equals("cvs"))
            kopt = KeywordExpansion.KFLAG_K.getName();

        File file1 = File.createTempFile("fisheye", null);
        disposer.deleteFileOnDispose(file1);

        File file2 = File.createTempFile("fisheye", null);
        disposer.deleteFileOnDispose(file2);

        String r1 = "0";
        IndexedLineReader lineReader1;
        if (ri1 != null) {
            r1 = ri1.getRevision();
            lineReader1 = RevisionContentsUtil.getUnicodeTextRevision(contentsSource, ri1, file1, kopt, null);
        } else {
            lineReader1 = new IndexedLineReader(file1);
        }

        String r2 = "0";
        IndexedLineReader lineReader2;
        if (ri2 != null) {
            r2 = ri2.getRevision();
            lineReader2 = RevisionContentsUtil.getUnicodeTextRevision(contentsSource, ri2, file2, kopt, null);
        } else {
            lineReader2 = new IndexedLineReader(file2);
        }


        disposer.add(lineReader1);
        disposer.add(lineReader2);

        // Lines are compared through the given comparator, so the ignore options decide which
        // lines count as equal.
        HunkList hunks = Diff.diff(new TextFileDiffSequences(lineReader1, lineReader2, lc));

        lineReader1.seekLine(0);
        lineReader2.seekLine(0);

        String name = null;

        // Syntax follows the first revision's file name, falling back to the second; with no name
        // or no definitions the text passes through unhighlighted.
        if (ri1 != null)
            name = ri1.getPath().getName();
        else if (ri2 != null)
            name = ri2.getPath().getName();

        SyntaxDefinitions defs = AppConfig.getsConfig().getSyntaxDefinitions();
        SyntaxDefinition def;
        if (defs != null && name != null)
            def = defs.getSyntaxDefinitionForFile(name);
        else
            def = SyntaxDefinition.PASS_THRU;

        return new FileDiffExplorer(lineReader1, lineReader2, hunks, r1, r2, def, sideBySide, softWrap);
    }

    /**
     * Returns true when two binary revisions differ. Both are copied to temp files, and unequal
     * lengths answer at once without reading them. Otherwise bytes are compared one at a time
     * until a mismatch or a shared end of file.
     */
    public static boolean diffBinaryRevisions(Disposer disposer,
                                              RevisionCache rep,
                                              RevInfoKey ri1,
                                              RevInfoKey ri2)
            throws IOException, DbException {
        File file1 = File.createTempFile("fisheye", null);
        disposer.deleteFileOnDispose(file1);

        File file2 = File.createTempFile("fisheye", null);
        disposer.deleteFileOnDispose(file2);

        RevisionContentsUtil.getBinaryRevision(rep, ri1, file1);
        RevisionContentsUtil.getBinaryRevision(rep, ri2, file2);

        if (file1.length() != file2.length())
            return true;

        InputStream in1 = new BufferedInputStream(new FileInputStream(file1));
        disposer.closeOnDispose(in1);
        InputStream in2 = new BufferedInputStream(new FileInputStream(file2));
        disposer.closeOnDispose(in2);

        int c1;
        int c2;
        // For example, two equal 3-byte files both return -1 on the fourth read and give false,
        // while a difference in the second byte returns true on the second read.
        do {
            c1 = in1.read();
            c2 = in2.read();

            boolean eof1 = c1 == -1;
            boolean eof2 = c2 == -1;
            if (eof1 && eof2)
                return false;
            if (eof1 || eof2)
                return true;
            if (c1 != c2)
                return true;
        } while (true);
    }


    /**
     * render the image for the line history graphs.
     *
     * @param path                   the path to graph
     * @param saveImage              if true, image output; else nothing output
     * @return the calculated graph, including the rendering info for the image map
     * @throws IOException if output problems arise
     * @throws DbException if db issues arise
     */
    private CalculatedBucketGraph renderLineImage(Path path, boolean saveImage) throws IOException, DbException {
        // The extension is fixed to the all-extensions marker, and the author stays the
        // all-authors marker unless author line counts are shown and the wayback spec names a
        // non-empty author.
        String br = getBranchConstraint(path);
        Logs.APP_LOG.debug("ViewFileAction renderLineImage: " + path.toString() + ", " + br);
        BucketGraph bucketGraph = engine.getBucketGraph();

        String extn = "__ALL_EXTENSIONS__";

        // the author value
        String author = "__ALL_AUTHORS__";
        // only check for this if we have authors active
        if (engine.getRevisionCache().showAuthorLinecount() && mWB != null) {
            String reqAuthor = mWB.getAuthor();
            if (reqAuthor != null && !reqAuthor.equals("")) {
                author = reqAuthor;
            }
        }
        // Defaults to 300 by 220 when the request gives no size; the width is also passed to
        // getXYSeries.
        Dimension d = ParamUtils.getDimension(getRequest(), 300, 220);
        CalculatedBucketGraphXY graphs = bucketGraph.getXYSeries(
                new ParameterSetRetrieve(path, br, extn, author, bucketGraph.isCaseSensitive()), (int) d.getWidth());
        // The image is rendered even when it is not written, because the returned graphs carry the
        // rendering info used for the image map.
        BufferedImage image = new LineCountChartLine().renderPathHistoryImage(
                graphs, (int) d.getWidth(), (int) d.getHeight(), null,
                LineCountChart.getGraphTimeZone(getRequest()), true);
        if (saveImage) { // We should write the image if this is the "real thing".
            ChartUtilities.writeBufferedImageAsPNG(getResponse().getOutputStream(), image);
        }
        return graphs;
    }

    /**
     * Writes only the image map markup for the line graph, with an empty body when there is no
     * data. The map is named after the escaped imageMap parameter.
     */
    private void doLineImageMap() throws IOException, DbException {
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();
        Path lpath = setupPath(req);

        String mapName = req.getParameter("imageMap");
        Logs.APP_LOG.debug(getRequest().getRequestURI() + "?" + getRequest().getQueryString());

        CalculatedBucketGraph graphs = renderLineImage(lpath, false);

        // have the value so that we can display "no data" messages.
        req.setAttribute("noData", (graphs.noGraphData()));
        String imageMap = "";
        if (!graphs.noGraphData()) {
            imageMap = ImageMapUtilities.getImageMap(escapeMapName(mapName), graphs.getChartRenderingInfo());
        }

        // getBytes uses the platform default charset.
        resp.getOutputStream().write(imageMap.getBytes());
        resp.getOutputStream().flush();
    }

    /**
     * The content type is set before renderLineImage writes the PNG to the response.
     */
    private void doLineImage() throws IOException, DbException {
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();
        Path lpath = setupPath(req);

        resp.setContentType(LineCountChartUtils.getImageContentType());
        renderLineImage(lpath, true);
    }

    /**
     * Draws the revision diagram straight to the response. If the visualiser reports that nothing
     * was rendered, the client is redirected to a static spacer image instead.
     */
    private void doHistImage() throws IOException, DbException {
        HttpServletRequest req = getRequest();
        HttpServletResponse resp = getResponse();
        Path lpath = setupPath(req);
        FileHistory hist = loadHistory(lpath, req);
        RevisionHistVisualiser vis = new RevisionHistVisualiser(hist);
        resp.setContentType(vis.getImageContentType());
        boolean imageRendered = vis.renderImage(resp.getOutputStream());

        if (!imageRendered) {
            resp.sendRedirect(getRequest().getContextPath() + "/" + "static/k4ui8v" + "/images/spacerArrow.gif");
        }
    }

}
