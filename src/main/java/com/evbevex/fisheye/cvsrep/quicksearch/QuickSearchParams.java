/*
 * Collects quick-search terms per category, along with the directory to search. Terms are added to
 * one category or, through addAny, to all six lists at once. Comment terms are first split by the
 * analyzer and author terms are lowercased, while the rest are stored as given. QuickSearcher
 * reads the lists directly and takes the scope from getPath().
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.logging.Logs;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class QuickSearchParams {
   /**
    * Each list keeps terms in the order they were added, duplicates included.
    */
   final List<String> commentTerms = new LinkedList<String>();
   final List<String> filenameTerms = new LinkedList<String>();
   final List<String> authorTerms = new LinkedList<String>();
   final List<String> tagTerms = new LinkedList<String>();
   final List<String> branchTerms = new LinkedList<String>();
   final List<String> csidTerms = new LinkedList<String>();

    private boolean searchAllDirs = false;
    final Path path;

    final private Analyzer commentAnalyzer;


    public QuickSearchParams(Analyzer analyzer, Path path) {
        this.commentAnalyzer = analyzer;
        this.path = path;
    }

    public boolean isSearchAllDirs() {
        return searchAllDirs;
    }

    public void setSearchAllDirs(boolean searchAllDirs) {
        this.searchAllDirs = searchAllDirs;
    }

    public Path getPath() {
        // When searchAllDirs is set, a new Path() replaces the stored path, which is kept for when
        // the flag is cleared.
        return searchAllDirs ? new Path() : path;
    }

    public void addAny(String term) {
        addCommentTerm(term);
        addFilenameTerm(term);
        addAuthorTerm(term);
        addTagTerm(term);
        addBranchTerm(term);
        addCsidTerm(term);
    }

    public void addCommentTerm(String term) {
        try {
            // One input can yield several comment terms, or none, depending on the tokens the
            // analyzer produces.
            TokenStream ts = commentAnalyzer.tokenStream("comment", new StringReader(term));
            Token t;
            while(null != (t = ts.next())) {
                commentTerms.add(t.termText());
            }
            // The stream is closed only after a full read; an IOException skips the close and is
            // logged.
            ts.close();
        } catch (IOException e) {
            Logs.APP_LOG.info("unexpected IO from a string reader", e);
        }
    }

    public void addFilenameTerm(String term) {
        filenameTerms.add(term);
    }

    public void addAuthorTerm(String term) {
        // Lowercased in Locale.US; a null term is stored as null.
        if (term != null) term = term.toLowerCase(Locale.US);
        authorTerms.add(term);
    }

    public void addTagTerm(String term) {
        tagTerms.add(term);
    }

    public void addBranchTerm(String term) {
        branchTerms.add(term);
    }

    public void addCsidTerm(String term) {
        csidTerms.add(term);
    }
}
