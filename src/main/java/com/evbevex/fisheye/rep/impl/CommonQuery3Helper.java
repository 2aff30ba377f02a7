/*
 * Builds revision queries scoped by directory, exact path or flag, in both a Lucene form and a
 * Query3 form. It also scans an entity's distinct string terms and keeps only those that co-occur
 * with a given query. Each directory or path builder wraps its single clause in an AndQuery3, so
 * callers can add more clauses to the same object.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.infinitydb.query3.TermLookupQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.obfuscate.idbk4ui8v._AndSpace;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;

public class CommonQuery3Helper {
    /**
     * Matches the parentpaths terms written by CommonIndexer, so a revision whose file sits
     * anywhere below dir qualifies. A null dir becomes the empty-string term.
     */
    public static BooleanQuery findRevisionsUnderDirQuery(Path dir) {
        BooleanQuery query = new BooleanQuery();
        String dirpath = dir == null ? "" : dir.getPath();
        query.add(new TermQuery(new Term("parentpaths", dirpath)), BooleanClause.Occur.MUST);
        return query;
    }

    /**
     * Looks dirpath up through E_PATHS into E_PARENTPATHS_TO_REVID; caseSensitive chooses which
     * form of the path string becomes the key.
     */
    public static AndQuery3 findRevisionsUnderDirQuery3(Path dir, boolean caseSensitive) {
        AndQuery3 query = new AndQuery3();
        String dirpath = dir == null ? "" : dir.getPath(caseSensitive);
        query.addClause(new TermLookupQuery3(CommonSchema.E_PATHS, CommonSchema.E_PARENTPATHS_TO_REVID, dirpath, null));
        return query;
    }
    /**
     * Same shape as findRevisionsUnderDirQuery3, but keyed on E_FULLDIR_TO_REVID instead of the
     * parent-paths index.
     */
    public static AndQuery3 findRevisionsInDirQuery3(Path dir, boolean caseSensitive) {
        AndQuery3 query = new AndQuery3();
        String dirpath = dir == null ? "" : dir.getPath(caseSensitive);
        query.addClause(new TermLookupQuery3(CommonSchema.E_PATHS, CommonSchema.E_FULLDIR_TO_REVID, dirpath, null));
        return query;
    }

    public static AndQuery3 findRevisionsAtPathQuery3(Path path, boolean caseSensitive) {
        AndQuery3 query = new AndQuery3();
        String p = path == null ? "" : path.getPath(caseSensitive);
        query.addClause(new TermLookupQuery3(CommonSchema.E_PATHS, CommonSchema.E_PATH_ID_TO_REVID, p, null));
        return query;
    }

    /**
     * Unlike the path queries, the term here is a fresh _Cu.alloc() rather than a string, and the
     * result is a bare TermQuery3 with no AndQuery3 around it.
     */
    public static Query3 findDeletedRevisionsQuery3() {
        return new TermQuery3(CommonSchema.E_ISDELETED_TO_REVID, _Cu.alloc(), null);
    }

    public static Query3 findTrunkLikeRevisionQuery() {
        return new TermQuery3(CommonSchema.E_ISTRUNKLIKE_TO_REVID, _Cu.alloc(), null);
    }

    // Scans the entire term list of the entity; use only for low cardinality cases.
    public static void visitMatchingStringTerms(_ItemSpace db, Query3 q, _EntityClass entity, StringVisitor v) throws DbException {
        try {
            LuceneConnection conn = null;
            // The constraint space is built once, with no Lucene connection, and reused for every
            // term in the loop.
            _ItemSpace constraint = q.asItemSpace(db, conn);
            _Cu matchCursor = _Cu.alloc();

            {
                _Cu cursor = _Cu.alloc();
                cursor.append(entity);
                final int prefixLength = cursor.length();
                // Each round moves cursor to the next stored item that still starts with the
                // entity prefix. prefixLength stays fixed, so the loop ends when the entity's
                // items run out.
                while (db.next(cursor, prefixLength)) {
                    final String term = cursor.stringAt(prefixLength);
                    int end = cursor.skipString(prefixLength);
                    // Cutting the cursor back to entity plus term and appending infinity makes the
                    // next db.next skip every remaining item for this term, so each distinct term
                    // is visited once.
                    cursor.setLength(end);
                    cursor.appendInfinity();

                    TermQuery3 termq = new TermQuery3(entity, term, null);
                    _AndSpace termspace = new _AndSpace();
                    termspace.add(constraint);
                    termspace.add(termq.asItemSpace(db, conn));
                    // matchCursor is cleared so each term's AND search starts from the beginning;
                    // only whether one match exists matters, not which match it is.
                    matchCursor.clear();
                    if (termspace.next(matchCursor)) {
                        boolean cont = v.visit(term);
                        if (!cont) break;
                    }
                }
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * visit returns true to keep scanning; false stops the loop after the current term.
     */
    public static interface StringVisitor {
        // return if we should continue.
        boolean visit(String term);
    }
}
