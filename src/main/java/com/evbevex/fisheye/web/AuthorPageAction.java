/*
 * Serves an author's page, where the local path is taken as the author name and an empty path
 * means no author. When the request carries authorHistoryChart, handleRequest writes a PNG
 * line-count history chart for that author over the repository root. Otherwise it puts the author,
 * the paths and the action itself on the request and forwards to the author JSP. That page can
 * then call getRecentChangeSets, which returns at most numRecentChangeSets change sets, filtered
 * to the author when there is one.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphXY;
import com.evbevex.fisheye.bucket.ParameterSetRetrieve;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.vis.LineCountChart;
import com.evbevex.fisheye.vis.LineCountChartLine;
import com.evbevex.fisheye.vis.LineCountChartUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;

public class AuthorPageAction extends BaseAction {
    private RepositoryEngine engine;
    /**
     * Default upper bound on the change sets getRecentChangeSets asks the cache for; the setter
     * can change it.
     */
    int numRecentChangeSets = 10;

    public int getNumRecentChangeSets() {
        return numRecentChangeSets;
    }

    public void setNumRecentChangeSets(int numRecentChangeSets) {
        this.numRecentChangeSets = numRecentChangeSets;
    }


    public void setup() {
        engine = getPathInfo().getEngine();
    }

    public BaseAction handleRequest() throws ServletException, IOException, DbException, RCSParser.ParseException {
        Path localPath = getPathInfo().getLocalPath();

        HttpServletResponse resp = getResponse();
        HttpServletRequest req = getRequest();

        String author = extractAuthorName(localPath);

        LineCountChartLine charter = new LineCountChartLine();
        // When the authorHistoryChart parameter is present, the response is a PNG chart instead of
        // the JSP page: the author's history of the root path, on the branch the chart page takes.
        if (req.getParameterMap().containsKey("authorHistoryChart")) {
            resp.setContentType(LineCountChartUtils.getImageContentType());
            // Uses the wayback branch if one is set, otherwise the branch the cache implies for
            // the root path.
            String br = getBranchConstraint(new Path(""));
            BucketGraph bucketGraph = getPathInfo().getEngine().getBucketGraph();
            // Queries the bucket graph for the root path, limited to the branch and this author,
            // with the graph's own case-sensitivity setting.
            CalculatedBucketGraphXY graphs = bucketGraph.getXYSeries(new ParameterSetRetrieve(new Path(""), br, (String) null, author, bucketGraph.isCaseSensitive()), 300);
            // Renders a 300 by 220 image, using the time zone taken from the request.
            BufferedImage image = charter.renderPathHistoryImage(graphs, 300, 220, null, LineCountChart.getGraphTimeZone(getRequest()), true);
            ChartUtilities.writeBufferedImageAsPNG(resp.getOutputStream(), image);
        } else {
            req.setAttribute("author", author);
            req.setAttribute("fpath", getPathInfo().getFullPath());
            req.setAttribute("lpath", getPathInfo().getLocalPath());
            // Exposes this action so the page can reach its public getters.
            req.setAttribute("action", this);
            getRequest().getRequestDispatcher("/WEB-INF/jsp/author.jsp").forward(getRequest(), getResponse());

        }
        // Both branches answer the request themselves, so no follow-on action is returned.
        return null;
    }

    private String extractAuthorName(Path localPath) {
        String author;
        // Path "" gives null (no author); path "dev1" gives "dev1", with the whole path used
        // unchanged.
        if ("".equals(localPath.toString())) {
            author = null;
        } else {
            author = localPath.toString();
        }
        return author;
    }

    public List getRecentChangeSets() {
    	try {
    		RecentChangesParams params = new RecentChangesParams();
    		params.setMaxReturn(numRecentChangeSets);
    		String author = extractAuthorName(getPathInfo().getLocalPath());
    		// With no author, no constraint is set, so the query is not limited to any author.
    		if(author!=null) {
    			AndQuery3 and = new AndQuery3();
    			// Lowercases with a fixed locale so the term does not depend on the server's
    			// default locale, for example Turkish dotless i.
    			and.addClause(new TermQuery3(CommonSchema.E_AUTHOR_TO_REVID, author.toLowerCase(Locale.US), null));
    			params.setConstraint(and);
    		}
    		return getRepositoryCache().findRecentChangeSets(params);
    	} catch (DbException e) {
    		Logs.APP_LOG.warn("could not compute recent changed", e);
    		// Callers must cope with null when the database fails; the error is only logged.
    		return null;
    	}
    }
}
