/*
 * Turns the parameters of a simple search HTTP request into a FishQuery rooted at a given path.
 * Each accepted value is also written into a UrlHelper so the same search can be linked to again.
 * parseUserData reads the author, head, branch, tag, contents, comment, filename and date
 * parameters, adding one clause per supplied criterion to a single AndClause that becomes the
 * where clause. It then sets grouping and return columns, passing each column through
 * parseReturnField, which runs it through the query-language lexer and parser. The request is
 * fixed at construction and read on each call.
 */
package com.evbevex.fisheye.cvsrep.search;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.search.query.AndClause;
import com.evbevex.fisheye.cvsrep.search.query.AuthorsClause;
import com.evbevex.fisheye.cvsrep.search.query.CommentClause;
import com.evbevex.fisheye.cvsrep.search.query.ContentClause;
import com.evbevex.fisheye.cvsrep.search.query.DateRangeClause;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.cvsrep.search.query.HeadClause;
import com.evbevex.fisheye.cvsrep.search.query.OnBranchClause;
import com.evbevex.fisheye.cvsrep.search.query.PathClause;
import com.evbevex.fisheye.cvsrep.search.query.QueryLangLexer;
import com.evbevex.fisheye.cvsrep.search.query.QueryLangParser;
import com.evbevex.fisheye.cvsrep.search.query.ReturnClause;
import com.evbevex.fisheye.cvsrep.search.query.TaggedClause;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.web.UrlHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.lucene.analysis.Analyzer;

/**
 * A bridge to support converting simple search request parameters into a FishQuery object.
 */
public class SimpleSearchParameters {
    private final HttpServletRequest req;
    private final Analyzer mAnalyzer;

    public SimpleSearchParameters(HttpServletRequest req, Analyzer analyzer) {
        this.req = req;
        mAnalyzer = analyzer;
    }

    /**
     * Returns null unless at least one filtering criterion was supplied: author, head, branch,
     * tag, contents, comment, filename or a parsable date. The groupby and col parameters alone
     * never make a query. Values go into clauses untrimmed, because isEmpty trims only for its
     * test.
     */
    public FishQuery parseUserData(Path underPath, UrlHelper searchUrl) {
        FishQuery qb = new FishQuery();
        qb.setFromPath(underPath);
        // its illogical to provide only things like return, groupy, orderBy etc
        boolean sufficientCriteria = false;
        AndClause clauses = new AndClause();
        // The AndClause is installed before it is filled; the clauses added below reach the query
        // because it holds this same object.
        qb.setWhereClause(clauses);
        // author query
        String[] authors = req.getParameterValues("author");
        if (authors != null && authors.length > 0) {
            List<String> l = new ArrayList<String>();
            for (String author : authors) {
                // Blank author values are skipped, so they are neither searched for nor written
                // back into the URL.
                if (!isEmpty(author)) {
                    l.add(author);
                    searchUrl.putMulti("author", author);
                }
            }
            clauses.addClause(new AuthorsClause(l));
            sufficientCriteria = true;
        }
        //
        // head query
        String head = req.getParameter("head");
        boolean isHead = false;
        // Any non-blank head value counts as a criterion, but only the exact string "true" turns
        // on head matching; for example, head=yes adds no HeadClause.
        if (!isEmpty(head)) {
            isHead = "true".equals(head);
            searchUrl.getParams().put("head", "true");
            sufficientCriteria = true;
        }
        //
        // branch query
        String branch = req.getParameter("branch");
        if (!isEmpty(branch)) {
            // With head on, the branch is wrapped in a HeadClause instead of an OnBranchClause.
            if (isHead) {
                clauses.addClause(new HeadClause(branch));
            } else {
                clauses.addClause(new OnBranchClause(branch, false, false, false));
            }
            searchUrl.getParams().put("branch", branch);
            sufficientCriteria = true;
        } else {
            if (isHead) {
                // Head with no branch still adds a HeadClause, passing a null branch.
                clauses.addClause(new HeadClause(null));
            }
        }
        //
        // tag query
        String tag = req.getParameter("tag");
        if (!isEmpty(tag)) {
            clauses.addClause(new TaggedClause(tag, 1));
            searchUrl.getParams().put("tag", tag);
            sufficientCriteria = true;
        }
        //
        // content query
        String contents = req.getParameter("contents");
        if (!isEmpty(contents)) {
            clauses.addClause(new ContentClause(contents));
            searchUrl.getParams().put("contents", contents);
            sufficientCriteria = true;
        }
        //
        // comment query
        String comment = req.getParameter("comment");
        if (!isEmpty(comment)) {
            clauses.addClause(new CommentClause(comment));
            searchUrl.getParams().put("comment", comment);
            sufficientCriteria = true;
        }
        //
        // file name query
        String filename = req.getParameter("filename");
        if (!isEmpty(filename)) {
            clauses.addClause(new PathClause(filename, false));
            searchUrl.getParams().put("filename", filename);
            sufficientCriteria = true;
        }
        // date from / to query
        String fromStr = req.getParameter("fromdate");
        String toStr = req.getParameter("todate");
        final long now = System.currentTimeMillis();
        TimeZone tz = AppConfig.getsConfig().getTimezone();
        // A null result leaves that side of the range open. Both bounds are parsed against the
        // same instant and the configured time zone. For example, a parsable fromdate with an
        // unparsable todate gives a range with only an inclusive minimum.
        Long fromDate = DateHelper.parseDate(fromStr, now, tz);
        Long toDate = DateHelper.parseDate(toStr, now, tz);
        if (fromDate != null || toDate != null) {
            //
            // Date range.
            DateRangeClause dc = new DateRangeClause();
            if (fromDate != null) {
                dc.setMin(fromDate);
                dc.setMinInclusive(true);

                // Only bounds that parsed are echoed into the URL, using the raw text as typed.
                searchUrl.getParams().put("fromdate", fromStr);
            }
            if (toDate != null) {
                dc.setMax(toDate);
                dc.setMaxInclusive(true);

                searchUrl.getParams().put("todate", toStr);
            }
            clauses.addClause(dc);
            sufficientCriteria = true;
        }
        //
        // GROUPBY - defaults to grouping by changeset
        qb.setGroupBy(4);
        String gb = req.getParameter("groupby");
        if (gb != null) {
            searchUrl.getParams().put("groupby", gb);
            if ("file".equals(gb)) {
                qb.setGroupBy(2);
            } else if ("dir".equals(gb)) {
                qb.setGroupBy(3);
            } else if ("changeset".equals(gb)) {
                qb.setGroupBy(4);
            } else if ("revision".equals(gb)) {
                qb.setGroupBy(1);
            }
        }
        //
        // RETURN CLAUSE
        String[] cols = req.getParameterValues("col");
        if (cols != null && cols.length > 0) {
            ReturnClause rc = new ReturnClause();
            for (String col : cols) {
                // Columns that fail to parse come back null and are dropped from both the return
                // clause and the URL; the clause is set even if every column failed.
                ReturnClause.Field f = parseReturnField(col);
                if (f != null) {
                    rc.addField(f);
                    searchUrl.putMulti("col", col);
                }
            }
            qb.setReturnClause(rc);
        }
        //
        if (sufficientCriteria) {
            return qb;
        }
        return null;
    }

    private ReturnClause.Field parseReturnField(String col) {
        // Each column string is parsed on its own, with a fresh lexer and parser over just that
        // text, using the returnField rule.
        try {
            QueryLangLexer lex = new QueryLangLexer(new StringReader(col));
            QueryLangParser parser = new QueryLangParser(lex);
            ReturnClause.Field f = parser.returnField();
            return f;
        }
        catch (Exception e) {
            Logs.APP_LOG.debug("Problem parsing field: " + col, e);
            return null;
        }
    }

    /**
     * Null and whitespace-only strings both count as empty.
     */
    private static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
