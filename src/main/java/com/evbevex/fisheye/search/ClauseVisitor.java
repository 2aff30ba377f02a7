/*
 * Declares one visit method per search clause type, so a class that walks a query tree can handle
 * each clause kind through a single interface. The methods differ only in the checked exceptions
 * they allow: the bool and not visits may throw both DbException and IOException, the comment
 * exact and regex visits throw DbException, several others throw IOException, and the rest declare
 * none. An implementation cannot throw checked exceptions beyond those declared for each method,
 * so work done in the undeclared visits must handle its own failures.
 */
package com.evbevex.fisheye.search;

import com.evbevex.fisheye.cvsrep.search.query.AbstractTermClause;
import com.evbevex.fisheye.cvsrep.search.query.AuthorsClause;
import com.evbevex.fisheye.cvsrep.search.query.BoolClause;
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
import com.evbevex.fisheye.rep.DbException;

import java.io.IOException;

public interface ClauseVisitor {

    void visitHeadClause(HeadClause head) throws IOException;

    /**
     * Takes the abstract term clause type, so this one method serves every subclass of it.
     */
    void visitTermClause(AbstractTermClause term);

    void visitAuthorsClause(AuthorsClause clause);

    void visitBoolClause(BoolClause clause) throws DbException, IOException;

    void visitCommentClause(CommentClause cc) throws IOException;

    void visitContentClause(ContentClause clause) throws IOException;

    void visitDateClause(DateRangeClause clause);

    /**
     * No checked exception is declared, so an implementation has to handle DbException or
     * IOException from query work itself.
     */
    void visitQuery3Clause(Query3Clause q3);

    void visitNotClause(NotClause clause) throws IOException, DbException;

    void visitOnBranchClause(OnBranchClause clause);

    void visitPathClause(PathClause clause);

    void visitTaggedRangeClause(TaggedRangeClause clause) throws IOException;

    void visitCommentExactMatchClause(CommentExactMatchClause commentExact) throws DbException;

    void visitCommentRegexClause(CommentRegexClause commentExact) throws DbException;

    void visitTaggedClause(TaggedExactClause clause) throws IOException;

    void visitCsidExactMatchClause(CsidExactMatchClause clause) throws IOException;

    /**
     * Like the date, path and branch visits, this one declares no checked exception.
     */
    void visitReviewClause(ReviewClause crucibleClause);

    void visitP4FixesClause(P4FixesClause p4FixesClause) throws IOException;

    void visitP4FixesRegexClause(P4FixesRegexClause clause);

}
