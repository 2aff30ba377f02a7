/*
 * Runs each category of a quick search in turn over shared Lucene readers and a repository engine,
 * storing each category's TermResults in one QuickSearchResults. Each algorithm is built with this
 * searcher and pulls the readers and engine back through getReaders() and getEngine(). Every
 * category uses the same scope, taken from params.getPath().
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.IndexReader;

public class QuickSearcher {
    /**
     * Indexed by position; the comment phrase search uses index 0.
     */
    private final IndexReader[] mReaders;
    private final RepositoryEngine eng;

    public QuickSearcher(IndexReader[] readers, RepositoryEngine eng) {
        mReaders = readers;
        this.eng = eng;
    }

    IndexReader[] getReaders() {
        return mReaders;
    }

    public RepositoryEngine getEngine() {
        return eng;
    }


    /**
     * Do a quick search of the given expression.
     */
    public QuickSearchResults search(QuickSearchParams params) throws IOException, DbException {
        // A category whose search returns null leaves its slot null, as PhraseQuickSearch does for
        // an empty term list.
        QuickSearchResults results = new QuickSearchResults();


        PhraseQuickSearch cqs = new PhraseQuickSearch(this, "comment", 0);
        results.setCommentResults(cqs.search(params.getPath(), params.commentTerms));

        FilenameQuickSearch fqs = new FilenameQuickSearch(this);
        results.setFileResults(fqs.search(params.getPath(), params.filenameTerms));

        TermQuickSearch aqs = new TermQuickSearch(this, CommonSchema.E_AUTHOR_TO_REVID, false);
        results.setAuthorResults(aqs.search(params.getPath(), params.authorTerms));

        // Branch terms are searched across all three listed branch tables together.
        _EntityClass[] branchInversions = { CommonSchema.E_MOD_ON_BRANCH_TO_REVID, CommonSchema.E_UNMOD_ON_BRANCH_TO_REVID, CommonSchema.E_BP_ON_BRANCH_TO_REVID};
        TermQuickSearch bqs = new TermQuickSearch(this, branchInversions, false);
        results.setBranchResults(bqs.search(params.getPath(), params.branchTerms));

        TermLookupQuickSearch tqs = new TermLookupQuickSearch(this, CommonSchema.E_TAGS, CommonSchema.E_TAG_TO_REVID);
        results.setTagResults(tqs.search(params.getPath(), params.tagTerms));

        CsidQuickSearch csidqs = new CsidQuickSearch(this);
        results.setCsidResults(csidqs.search(params.getPath(), params.csidTerms));

        return results;
    }

    public interface SearchAlgorithm {
        /**
         * Cap used by FilenameSearch's collectors: a collector stops growing once its size exceeds
         * this, so it keeps at most 101 entries.
         */
        int MAX_SUB_RESULTS = 100;

        QuickSearchResults.TermResults search(Path top, List<String> params) throws IOException, DbException;
    }
}
