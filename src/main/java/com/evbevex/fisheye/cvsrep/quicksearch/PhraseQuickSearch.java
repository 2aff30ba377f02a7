/*
 * Counts, for each comment search term, the Lucene documents under a directory that contain it,
 * then counts the documents that contain all the terms as one phrase. Each term's count becomes
 * its own ItemMatch, while the phrase count and its space-joined text go into the union fields of
 * the same TermResults.
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.lucene.LuceneHelper;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.TermQuery;

public class PhraseQuickSearch implements QuickSearcher.SearchAlgorithm {
    private final IndexReader reader;
    private final RepositoryEngine eng;
    private final String field;

    /**
     * idx selects which of the searcher's index readers this search uses.
     */
    public PhraseQuickSearch(QuickSearcher searcher, String field, int idx) {
        this.reader = searcher.getReaders()[idx];
        this.eng = searcher.getEngine();
        this.field = field;
    }

    public QuickSearchResults.TermResults search(Path path, List<String> params) throws IOException, DbException {
        // An empty term list yields null rather than an empty TermResults.
        if (params.isEmpty()) {
            return null;
        }

        QuickSearchResults.TermResults matches = new QuickSearchResults.TermResults();

        IndexSearcher searcher = new IndexSearcher(reader);

        PhraseQuery phraseQuery = new PhraseQuery();
        StringBuffer phraseQueryString = new StringBuffer();
        String phraseSep = "";

        // find sub-matches
        for (String term : params) {
            // Each term goes to the next phrase position, so the phrase follows the order of
            // params.
            phraseQuery.add(new Term(field, term));
            phraseQueryString.append(phraseSep).append(term);
            phraseSep = " ";

            BooleanQuery bq = CommonQuery3Helper.findRevisionsUnderDirQuery(path);
            bq.add(new TermQuery(new Term(field, term)), BooleanClause.Occur.MUST);
            // Example: terms "null" and "pointer" with 5 and 3 matching documents add two matches
            // and a result count of 8.
            int count = LuceneHelper.countMatchingDocuments(searcher, bq, null);

            matches.addMatch(term, count);
        }

        // if we had at least 1 sub match, search for all together as a phrase
        if (matches.getResultCount() > 0) {
            BooleanQuery bq = CommonQuery3Helper.findRevisionsUnderDirQuery(path);
            bq.add(phraseQuery, BooleanClause.Occur.MUST);
            int count = LuceneHelper.countMatchingDocuments(searcher, bq, null);
            matches.setUnionResultCount(count);
            matches.setUnionQueryString(phraseQueryString.toString());
        }

        return matches;
    }
}
