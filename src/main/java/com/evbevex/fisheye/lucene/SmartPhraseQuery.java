package com.evbevex.fisheye.lucene;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.PhraseQuery;

/**
 * Phrase queries made by running the text through the analyzer the field was indexed with, so the
 * terms and their positions are the ones in the index.
 */
public class SmartPhraseQuery {

    public static PhraseQuery parsePhrase(Analyzer analyzer, String field, String text) {
        PhraseQuery query = new PhraseQuery();
        TokenStream tokens = analyzer.tokenStream(field, new StringReader(text));
        TermAttribute term = (TermAttribute) tokens.addAttribute(TermAttribute.class);
        PositionIncrementAttribute increment = (PositionIncrementAttribute) tokens.addAttribute(PositionIncrementAttribute.class);
        // Starts at -1 so the first token, with increment 1, is at 0. Larger increments leave gaps
        // the phrase keeps; 0 puts terms at the same position.
        int position = -1;
        try {
            tokens.reset();
            while (tokens.incrementToken()) {
                position += increment.getPositionIncrement();
                query.add(new Term(field, term.term()), position);
            }
            // Empty text or text of only removed tokens gives a phrase with no terms.
            tokens.end();
            tokens.close();
        } catch (IOException e) {
            // a StringReader does not fail
            throw new RuntimeException(e);
        }
        return query;
    }
}
