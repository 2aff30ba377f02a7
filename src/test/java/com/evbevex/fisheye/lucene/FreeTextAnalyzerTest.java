/*
 * Checks FreeTextAnalyzer in two ways: at token level and at search level. At token level,
 * assertAnalysis runs the analyzer over a string and compares each term and its start and end
 * offsets with an expected Token array, then requires the stream to end. At search level, the text
 * is indexed through LuceneTestUtils and the query string is parsed as a phrase by the same
 * analyzer, asserting a hit or a miss. The expectations show the analyzer's rules: input is
 * lowercased, commas, quotes and spaces vanish, and runs such as "-" and "++" survive as tokens of
 * their own.
 */
package com.evbevex.fisheye.lucene;

import com.atlassian.fecru.search.common.lucene.LuceneTestUtils;
import com.atlassian.fecru.search.common.lucene.LuceneUtils;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.SimpleAnalyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.search.Query;
import org.junit.Assert;
import org.junit.Test;

public final class FreeTextAnalyzerTest {

// ------------------------------------------------------------------------
// public

    @Test
    public void testSimple() throws IOException {
        // SimpleAnalyzer is the baseline: these inputs are ones where FreeTextAnalyzer must give
        // exactly the same tokens, offsets included.
        Analyzer mine = new FreeTextAnalyzer();
        Analyzer simple = new SimpleAnalyzer();

        Token[] expected = new Token[] {
                new Token("foobar", 0, 6)
        };
        String input = "FooBar";
        assertAnalysis(simple, expected, input);
        assertAnalysis(mine, expected, input);

        // Offsets count the dropped characters: in "Foo, Bar" the comma and space fill positions 3
        // and 4, so "bar" runs from 5 to 8.
        expected = new Token[] {
                new Token("foo", 0, 3),
                new Token("bar", 5, 8)
        };
        input = "Foo, Bar";
        assertAnalysis(simple, expected, input);
        assertAnalysis(mine, expected, input);
    }


    @Test
    public void testAnalyzer() throws IOException {
        Analyzer analyzer = new FreeTextAnalyzer();

        assertAnalysis(analyzer, new Token[] {
            new Token("foobar", 0, 6)
        }, "FooBar");

        // Unlike SimpleAnalyzer, the hyphen is kept as its own one-character token between the
        // words rather than being discarded.
        assertAnalysis(analyzer, new Token[] {
            new Token("foo", 0, 3),
            new Token("-",   3, 4),
            new Token("bar", 4, 7)
        }, "Foo-Bar");

        assertAnalysis(analyzer, new Token[] {
            new Token("cru", 0, 3),
            new Token("-",   3, 4),
            new Token("123", 4, 7)
        }, "CRU-123");

        assertAnalysis(analyzer, new Token[] {
            new Token("the", 0, 3),
            new Token("foo", 4, 7),
            new Token("it", 9, 11),
            new Token("is", 12, 14),
            new Token("a", 15, 16),
            new Token("bar", 17, 20),
            new Token("-",   20, 21),
            new Token("ing", 21, 24),
            new Token("my", 25, 27),
            new Token("whats", 29, 34),
            new Token("-",   34, 35),
            new Token("it", 35, 37)
        }, "The foo, it is a bar-ing my 'whats-it'");


        // A leading "-" followed by a space is still emitted as a token at offsets 0 to 1, so
        // punctuation is kept even when it is not between words.
        assertAnalysis(analyzer, new Token[] {
            new Token("-", 0, 1),
            new Token("this", 2, 6),
            new Token("line", 7, 11),
            new Token("is", 12, 14),
            new Token("funny", 15, 20)
        }, "- this line is funny");

        // "++" is one token whether or not it touches the "i". The comma after the second "i++" is
        // dropped, which is why the third "i" starts at 9.
        assertAnalysis(analyzer, new Token[] {
            new Token("i", 0, 1),
            new Token("++", 1, 3),
            new Token("i", 4, 5),
            new Token("++", 5, 7),
            new Token("i", 9, 10),
            new Token("++", 11, 13),
        }, "i++ i++, i ++");
    }

    @Test
    public void testSearching() throws Exception {
        assertSearchMatch("the quick brown", "the",   true);
        assertSearchMatch("the quick brown", "quick", true);
        // A query of "th" fails against "the", so matching needs whole tokens, not prefixes.
        assertSearchMatch("the quick brown", "th",    false);

        assertSearchMatch("i++", "i",   true);
        assertSearchMatch("i++", "i++", true);
        assertSearchMatch("i++", "i ++",true);

        // The phrase "i ++" needs a "++" token right after "i", and the indexed text has none.
        assertSearchMatch("i", "i++", false);

        String forExpr = "for (int i = 0; i < 10; i++) {";
        assertSearchMatch(forExpr, "i++",          true);
        assertSearchMatch(forExpr, "for (int i =", true);
        assertSearchMatch(forExpr, "for (int j =", false);
        // The query has no spaces but analyzes to the same token sequence as the spaced source
        // text, so the phrase still lines up.
        assertSearchMatch(forExpr, "10;i++){", true);
        assertSearchMatch(forExpr, "< 10;i++){", true);

        assertSearchMatch("http://sample.example/blog/", "blog",                   true);
        assertSearchMatch("http://sample.example/blog/", "http://sample.example/blog/", true);
        assertSearchMatch("http://sample.example/blog/", "sample.example/blog",       true);
        // Spaces around the dot do not matter: the query gives the tokens sample, ".", example in
        // a row, which is what the URL produces.
        assertSearchMatch("http://sample.example/blog/", "sample . example",       true);

        assertSearchMatch("the lazy dog.", "dog.", true);
        assertSearchMatch("the lazy dog.", "dog", true);

        assertSearchMatch("CRU-123", "CRU-123", true);
        assertSearchMatch("CRU-123", "CRU", true);
        assertSearchMatch("CRU-123", "cru", true);
        assertSearchMatch("CRU-123", "123", true);

        assertSearchMatch("10.34", "10.34", true);
        assertSearchMatch("10.34", "10", true);
        assertSearchMatch("10.34", "10.", true);
        assertSearchMatch("10.34", ".34", true);

        assertSearchMatch("@Test(123)", "@Test", true);
        assertSearchMatch("@Test(123)", "Test", true);
        assertSearchMatch("@Test(123)", "@", true);
        assertSearchMatch("@Test(123)", "123", true);
        // The test requires a lone "(" to find nothing, while "for (int i =" above still matches.
        assertSearchMatch("@Test(123)", "(", false);
    }

    /**
     * Markup-heavy text: tag names, attribute values with quotes and entities such as "&lt;" must
     * still be found as phrases.
     */
    @Test
    public void testCRU421() throws Exception {
        String input;
        input = "<project name=\"apache-ant\" default=\"main\" basedir=\".\">\n" +
            "foo content\n&lt;\n" +
        "</project>\n";

        assertSearchMatch(input, "<project", true);
        assertSearchMatch(input, "name=\"apache-ant\"", true);
        assertSearchMatch(input, "apache-ant", true);
        assertSearchMatch(input, "</project>", true);
        assertSearchMatch(input, "<project name=\"apache-ant\"", true);
        assertSearchMatch(input, "<project name=", true);
        assertSearchMatch(input, "<project name= apache-ant", true);
        assertSearchMatch(input, "<project name=\"", true);
        assertSearchMatch(input, "<project name", true);
        assertSearchMatch(input, "foo", true);
        assertSearchMatch(input, "content", true);
        assertSearchMatch(input, "foo content", true);
        assertSearchMatch(input, "foo bar content", false);

        assertSearchMatch(input, "&lt;", true);

        assertSearchMatch(openCRU421TestFile(), "<project", true);
        assertSearchMatch(openCRU421TestFile(), "</target>", true);
        assertSearchMatch(openCRU421TestFile(), "</junit>", true);
        assertSearchMatch(openCRU421TestFile(), "</project>", true);
    }

    /**
     * Opens a fresh reader for each assertion, because indexing reads a Reader through once. The
     * path is resolved under FisheyeTestEnv.WORKSPACE_DIR, and a missing file fails with
     * FileNotFoundException.
     */
    private Reader openCRU421TestFile() throws FileNotFoundException {
        File f = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/CRU421/build.xml");
        return new BufferedReader(new FileReader(f));
    }

    @Test
    public void testCRU449() throws Exception {
        assertSearchMatch(openCRU449TestFile(), "<database-map", true);
        assertSearchMatch(openCRU449TestFile(), "CREDIT_MEMO_LINE", true);
        assertSearchMatch(openCRU449TestFile(), "STATE_TAX_RATE", true);
        assertSearchMatch(openCRU449TestFile(), "CPR_PRC_ADJ_DOLL", true);
        assertSearchMatch(openCRU449TestFile(), "PURCH_CROSSDOCK_IND", true);
    }

    private Reader openCRU449TestFile() throws FileNotFoundException {
        File f = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/CRU449/database-map.xml");
        return new BufferedReader(new FileReader(f));
    }

// ------------------------------------------------------------------------
// private

    private static class OurQueryProvider implements LuceneTestUtils.QueryProvider {
        /**
         * Parsing with parsePhrase means a query of several tokens matches only where those tokens
         * appear consecutively in the indexed text.
         */
        @Override
        public Query get(Analyzer analyzer, String field, String query) {
            return LuceneUtils.parsePhrase(query, field, analyzer);
        }
    }

    private void assertSearchMatch(Reader input, String queryString,
                                   boolean expectedFound) throws IOException {
        // Builds a new FreeTextAnalyzer each call, so no token stream state is shared between
        // assertions.
        LuceneTestUtils.assertSearchMatch(new FreeTextAnalyzer(),
                                          new OurQueryProvider(),
                                          input, queryString,
                                          expectedFound);
    }

    private void assertSearchMatch(String input, String queryString,
                                   boolean expectedFound) throws IOException {
        LuceneTestUtils.assertSearchMatch(new FreeTextAnalyzer(),
                                          new OurQueryProvider(),
                                          input, queryString,
                                          expectedFound);
    }


    private void assertAnalysis(Analyzer analyzer, Token[] expectedTokens,
                                String input) throws IOException {

        // The field name "any" is arbitrary, since only the analyzer's output is inspected.
        TokenStream ts = analyzer.tokenStream("any", new StringReader(input));
        // The attributes are registered once, and incrementToken overwrites their contents in
        // place. Reading found and offset after each call therefore gives the current token.
        TermAttribute found = (TermAttribute)
            ts.addAttribute(TermAttribute.class);
        OffsetAttribute offset = (OffsetAttribute)
            ts.addAttribute(OffsetAttribute.class);

        for (int i = 0; i < expectedTokens.length; i++) {
            final Token expected = expectedTokens[i];
            ts.incrementToken();
            Assert.assertNotNull("reached end-of-stream at token " + i, found.term());

            String msg = "at " + i + "th token";
            Assert.assertEquals(msg, expected.term(), found.term());
            Assert.assertEquals(msg, expected.startOffset(), offset.startOffset());
            Assert.assertEquals(msg, expected.endOffset(), offset.endOffset());
        }

        // After the expected tokens are consumed, one more incrementToken must return false. An
        // analyzer that emits extra trailing tokens fails here.
        Assert.assertFalse("expected end-of-stream but found " + found,
                           ts.incrementToken());
    }
}
