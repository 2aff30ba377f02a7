/*
 * Converts a tree of search clauses into a Query3 tree by visiting each clause. Each visit method
 * builds the query for one clause and stores it in the shared query field through setQuery. The
 * NOT visit and multi-clause boolean visits call accept on a child and then read that field
 * straight back, to wrap the child's result or add it to a combined query. A caller runs accept
 * with this builder on the root clause and then reads getQuery. The analyzer given at construction
 * tokenizes the comment and content phrases.
 */
package com.evbevex.fisheye.search;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.cvsrep.search.query.AbstractTermClause;
import com.evbevex.fisheye.cvsrep.search.query.AuthorsClause;
import com.evbevex.fisheye.cvsrep.search.query.BoolClause;
import com.evbevex.fisheye.cvsrep.search.query.Clause;
import com.evbevex.fisheye.cvsrep.search.query.CommentClause;
import com.evbevex.fisheye.cvsrep.search.query.CommentExactMatchClause;
import com.evbevex.fisheye.cvsrep.search.query.CommentRegexClause;
import com.evbevex.fisheye.cvsrep.search.query.ContentClause;
import com.evbevex.fisheye.cvsrep.search.query.CsidExactMatchClause;
import com.evbevex.fisheye.cvsrep.search.query.DateRangeClause;
import com.evbevex.fisheye.cvsrep.search.query.HeadClause;
import com.evbevex.fisheye.cvsrep.search.query.NotClause;
import com.evbevex.fisheye.cvsrep.search.query.OnBranchClause;
import com.evbevex.fisheye.cvsrep.search.query.P4FixesClause;
import com.evbevex.fisheye.cvsrep.search.query.P4FixesRegexClause;
import com.evbevex.fisheye.cvsrep.search.query.PathClause;
import com.evbevex.fisheye.cvsrep.search.query.Query3Clause;
import com.evbevex.fisheye.cvsrep.search.query.ReviewClause;
import com.evbevex.fisheye.cvsrep.search.query.TaggedExactClause;
import com.evbevex.fisheye.cvsrep.search.query.TaggedRangeClause;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.AntGlobQuery3;
import com.evbevex.fisheye.infinitydb.query3.AnyLongRangeQuery3;
import com.evbevex.fisheye.infinitydb.query3.BooleanQuery3;
import com.evbevex.fisheye.infinitydb.query3.LuceneJoinQuery3;
import com.evbevex.fisheye.infinitydb.query3.NotQuery3;
import com.evbevex.fisheye.infinitydb.query3.OrQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.infinitydb.query3.RegexQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermLookupQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.lucene.SmartPhraseQuery;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.obfuscate.idbk4ui8v._Cu;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.PhraseQuery;

public abstract class QueryBuilder implements ClauseVisitor {


    /**
     * Result of the most recent visit. Every visit overwrites it, so one builder holds one result
     * at a time, and nested visits depend on reading it right after the child's accept returns.
     */
    private Query3 query;
    /**
     * Used by the comment and content visits to turn free text into Lucene phrase queries.
     */
    private Analyzer analyzer;
    private boolean caseSensitive;

    protected QueryBuilder(Analyzer analyzer, boolean caseSensitive) {
        this.analyzer = analyzer;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Returns null until a visit has set a query.
     */
    public Query3 getQuery() {
        return query;
    }

    protected Analyzer getAnalyzer() {
        return analyzer;
    }

    protected void setQuery(Query3 query) {
        this.query = query;
    }

    /**
     * Term clauses build their own Query3, so no translation is done here.
     */
    public void visitTermClause(AbstractTermClause termClause) {
        setQuery(termClause.asQuery3());
    }

    /**
     * A clause with no sub-clauses gives an OrQuery3 with nothing added. A clause with one
     * sub-clause is visited directly, so its query becomes the result with no wrapper. Otherwise
     * the children are combined with AND when the clause is required and with OR when it is not.
     */
    public void visitBoolClause(BoolClause boolClause) throws DbException, IOException {
        int numClauses = boolClause.getNumSubClases();
        if (numClauses == 0) {
            this.query = new OrQuery3();
        } else if (numClauses == 1) {
            // optimise to a single
            Clause c = (Clause) boolClause.getSubClauses().next();
            c.accept(this);
        } else {
            BooleanQuery3 bq = boolClause.isRequired() ? new AndQuery3() : new OrQuery3();
            Iterator i = boolClause.getSubClauses();
            while (i.hasNext()) {
                Clause c = (Clause) i.next();
                // Reset so that the query added below comes from this child's visit and not from a
                // previous sibling.
                this.query = null;
                c.accept(this);
                // Must be read before the next iteration resets the field, because the child's
                // result lives only there.
                bq.addClause(query);
            }
            // Replaces the last child's query with the combined query.
            this.query = bq;
        }
    }

    public void visitAuthorsClause(AuthorsClause authorsClause) {
        // A revision matches if any listed author matches. An author iterator with no entries
        // leaves the OrQuery3 with no clauses.
        OrQuery3 aq = new OrQuery3();
        Iterator i = authorsClause.getAuthors();
        while (i.hasNext()) {
            String author = (String) i.next();
            // Lowercased with a fixed locale, so the lookup term does not change with the JVM
            // default locale.
            String au = author.toLowerCase(Locale.US);
            TermQuery3 t = new TermQuery3(CommonSchema.E_AUTHOR_TO_REVID, au, null);
            aq.addClause(t);
        }
        setQuery(aq);
    }

    public void visitCommentClause(CommentClause commentClause) throws IOException {
        PhraseQuery pq = SmartPhraseQuery.parsePhrase(analyzer, "comment", commentClause.getMatch());
        // The second argument is 0 here and 1 in the content visit, which separates comment
        // searches from content searches.
        setQuery(new LuceneJoinQuery3(pq, 0));
    }

    public void visitDateClause(DateRangeClause dateClause) {
        Long minDate = dateClause.getMinDate();
        Long maxDate = dateClause.getMaxDate();

        // A missing bound becomes the extreme long value. For example, min 1000 with no max gives
        // the range 1000 to Long.MAX_VALUE. The inclusive flags are passed through unchanged.
        long from = minDate == null ? Long.MIN_VALUE : minDate.longValue();
        long to = maxDate == null ? Long.MAX_VALUE : maxDate.longValue();

        setQuery(new AnyLongRangeQuery3(CommonSchema.E_DATE_TO_REVID, from, dateClause.isMinInclusive(), to, dateClause.isMaxInclusive()));
    }

    public void visitQuery3Clause(Query3Clause clause) {
        setQuery(clause.getQuery());
    }

    public void visitHeadClause(HeadClause headClause) throws IOException {
        String branch = headClause.getBranch();
        // With a branch, only head revisions on that branch match. Without one, the
        // head-in-any-branch index is used.
        if (branch != null) {
            setQuery(new TermQuery3(CommonSchema.E_HEAD_IN_BRANCH_TO_REVID, branch, null));
        } else {
            setQuery(new TermQuery3(CommonSchema.E_HEAD_IN_ANY_BRANCH_REVIDS, _Cu.alloc(), null));
        }
    }

    public void visitNotClause(NotClause notClause) throws IOException, DbException {
        // The delegate is visited first so the field holds its query, and that query is then
        // negated. Swapping these two steps would wrap the wrong query.
        notClause.getDelegate().accept(this);
        setQuery(new NotQuery3(getQuery()));
    }

    public void visitCommentExactMatchClause(CommentExactMatchClause commentExactMatchClause) throws DbException {
        String match = commentExactMatchClause.getMatch();
        // Exact comment text is looked up in the comments space together with the
        // comment-id-to-revision mapping.
        setQuery(new TermLookupQuery3(CommonSchema.E_COMMENTS, CommonSchema.E_COMMENT_ID_TO_REVID, match, null));
    }

    public void visitCommentRegexClause(CommentRegexClause commentRegexClause) throws DbException {
        Pattern match = commentRegexClause.getMatch();
        setQuery(new RegexQuery3(CommonSchema.E_COMMENTS, CommonSchema.E_COMMENT_ID_TO_REVID, match));
    }

    public void visitPathClause(PathClause pathClause) {
        // en-globulate the pattern
        AntGlobQuery3 q = new AntGlobQuery3(CommonSchema.E_PATHS, CommonSchema.E_PATH_ID_TO_REVID, new AntGlob(pathClause.getPattern()));
        // Inverting negates the whole glob match, so every path that does not match the pattern is
        // selected.
        if (pathClause.isInvert()) {
            setQuery(new NotQuery3(q));
        } else {
            setQuery(q);
        }
    }

    /**
     * Builds an AND of branch membership with optional extra conditions. For example, isModified
     * false and isAdded true gives And(Or(mod, unmod, bp), adds).
     */
    public void visitOnBranchClause(OnBranchClause onBranchClause) {
        AndQuery3 q = new AndQuery3();
        String branch = onBranchClause.getBranch();
        // Modified-only accepts the modified term alone. Otherwise a revision can match through
        // the modified, unmodified or bp term.
        if (onBranchClause.isModified()) {
            q.addClause(new TermQuery3(CommonSchema.E_MOD_ON_BRANCH_TO_REVID, branch, null));
        } else {
            OrQuery3 bq = new OrQuery3();
            bq.addClause(new TermQuery3(CommonSchema.E_MOD_ON_BRANCH_TO_REVID, branch, null));
            bq.addClause(new TermQuery3(CommonSchema.E_UNMOD_ON_BRANCH_TO_REVID, branch, null));
            bq.addClause(new TermQuery3(CommonSchema.E_BP_ON_BRANCH_TO_REVID, branch, null));
            q.addClause(bq);
        }

        if (onBranchClause.isAdded()) {
            q.addClause(new TermQuery3(CommonSchema.E_BRANCH_WITH_ADDS_TO_REVID, branch, null));
        }

        if (onBranchClause.isDeleted()) {
            q.addClause(new TermQuery3(CommonSchema.E_BRANCH_WITH_DELETES_TO_REVID, branch, null));
        }

        setQuery(q);
    }

    public void visitTaggedClause(TaggedExactClause taggedExactClause) throws IOException {
        TermLookupQuery3 q = new TermLookupQuery3(CommonSchema.E_TAGS, CommonSchema.E_TAG_TO_REVID, taggedExactClause.getTag(), null);
        setQuery(q);
    }

    /**
     * Each tag bound that is present adds an open-ended range, and the AND keeps their
     * intersection. With neither tag set, the AndQuery3 has no clauses.
     */
    public void visitTaggedRangeClause(TaggedRangeClause trc) throws IOException {
        AndQuery3 q = new AndQuery3();
        if (trc.getStartTag() != null) {
            // The last two flags are true,false for the start tag and false,true for the end tag,
            // which marks the side of the range each tag bounds.
            q.addClause(new OpenTagRangeQuery3(trc.getStartTag(), trc.isStartInclusive(), true, false));
        }

        if (trc.getEndTag() != null) {
            q.addClause(new OpenTagRangeQuery3(trc.getEndTag(), trc.isEndInclusive(), false, true));
        }

        setQuery(q);
    }

    public void visitContentClause(ContentClause contentClause) throws IOException {
        PhraseQuery pq = SmartPhraseQuery.parsePhrase(getAnalyzer(), "contents", contentClause.getMatch());
        setQuery(new LuceneJoinQuery3(pq, 1));
    }

    public void visitCsidExactMatchClause(CsidExactMatchClause csidExactMatchClause) throws IOException {
        Query3 q = new TermQuery3(CommonSchema.E_CSID_TO_REVID, csidExactMatchClause.getMatch(), null);
        setQuery(q);
    }

    public void visitReviewClause(ReviewClause reviewClause) {
        // A review query is built only when AppConfig.isCrucible() is true. Otherwise the clause
        // maps to EmptyQuery3.
        if (AppConfig.isCrucible()) {
            // isIn is passed as the inclusive flag, and the after flag is fixed to false.
            setQuery(new ReviewQuery3(
                    reviewClause.getPermaid(),
                    reviewClause.getMetaStates(),
                    reviewClause.isIn(),
                    false,
                    reviewClause.isBefore()
            ));
        } else {
            setQuery(new EmptyQuery3());
        }
    }

    public void visitP4FixesClause(P4FixesClause p4FixesClause) throws IOException {
        // P4 fixes clauses map to EmptyQuery3 whatever the clause holds.
        setQuery(new EmptyQuery3());
    }

    public void visitP4FixesRegexClause(P4FixesRegexClause p4FixesRegexClause) {
        // Like the non-regex variant, the pattern is not used and EmptyQuery3 is set.
        setQuery(new EmptyQuery3());
    }

}
