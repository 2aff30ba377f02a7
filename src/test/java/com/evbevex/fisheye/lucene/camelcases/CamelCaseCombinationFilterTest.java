/*
 * Exercises `CamelCaseCombinationFilter` directly, first through its `getSubWords` helper and then
 * as a `TokenStream` over a single whole-input token. Case is preserved here, unlike the analyser,
 * so the tables show the raw joined text and its offsets into the original word.
 */
package com.evbevex.fisheye.lucene.camelcases;

import com.evbevex.fisheye.lucene.TokenStreamTestUtils;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.lucene.analysis.KeywordTokenizer;
import org.apache.lucene.analysis.TokenStream;
import org.junit.Assert;
import org.junit.Test;

public class CamelCaseCombinationFilterTest {


  /**
   * Runs of an uppercase block count as one part ending before the capital that starts the next
   * part, so "setTOKENStream" splits as set, TOKEN, Stream. Underscores are dropped from joined
   * text ("m_analyser" becomes "manalyser"), and a single-part word yields nothing.
   */
  private static final Object[][] EXPECTED = {
      {"CamelCase.java", new String[]{"CamelCase", "CamelCase.java", "Case.java"}},
      {"AbstractLuceneFactory.java", new String[]{"AbstractLucene", "AbstractLuceneFactory", "AbstractLuceneFactory.java", "LuceneFactory",
            "LuceneFactory.java", "Factory.java"}},
      {"getTOKEN", new String[]{"getTOKEN"}},
      {"TOKENAnalyser", new String[]{"TOKENAnalyser"}},
      {"setTOKENStream", new String[]{"setTOKEN", "setTOKENStream", "TOKENStream"}},
      {"m_analyser", new String[]{"manalyser"}},
      {"analyser", new String[]{}}
  };


  /**
   * "TokenStreamFACTORY.java" splits at 0, 5, 11 and 18, so 0,11 is "TokenStream" and 11,23 is
   * "FACTORY.java". "Abstractlucene" gives none, since a lowercase letter starts no part.
   */
  private static final Object[][] EXPECTED_WITH_OFFSETS = {
      {"TokenStreamFACTORY.java", new int[]{0, 11, 0, 18, 0, 23, 5, 18, 5, 23, 11, 23}},
      {"AbstractLuceneFactory.java", new int[]{0, 14, 0, 21, 0, 26, 8, 21, 8, 26, 14, 26}},
      {"AbstractLucene.java", new int[]{0, 14, 0, 19, 8, 19}},
      {"AbstractLucene", new int[]{0, 14}},
      {"Abstractlucene", new int[]{}},
      {"Abstract", new int[]{}}

  };


  @Test
  public void testTokenStream() throws Exception {
    // One filter over an empty stream is reused for every word; only `getSubWords` is called on
    // it, so the wrapped stream is never read.
    CamelCaseCombinationFilter filter = new CamelCaseCombinationFilter(new EmptyTokenStream());
    for (Object[] testObjs : EXPECTED) {
      String word = (String) testObjs[0];
      String[] expectedTokens = (String[]) testObjs[1];
      // Exercise the filter
      Iterator<Subword> camelCaseTokenIter = filter.getSubWords(word).iterator();

      // Checks the expected subwords in order as a prefix of the iterator; subwords after the last
      // expected one are not examined.
      for (String expectedToken : expectedTokens) {
        Assert.assertTrue("Expected token " + expectedToken + " was not found (expected stream: "
            + Arrays.toString(expectedTokens)
            + ')',
            camelCaseTokenIter.hasNext());
        Assert.assertEquals(expectedToken, camelCaseTokenIter.next().getText());
      }
    }
  }

  @Test
  public void testTokenStreamOffsets() throws Exception {

    for (Object[] testdata : EXPECTED_WITH_OFFSETS) {
      String word = (String) testdata[0];
      int[] expectedOffsets = (int[]) testdata[1];
      // `KeywordTokenizer` emits the whole word as one token, so offsets are measured against the
      // unchanged input.
      TokenStream stream = new CamelCaseCombinationFilter(new KeywordTokenizer(new StringReader(word)));
      TokenStreamTestUtils.assertOffsetEquals(stream, word, expectedOffsets, true);
    }
  }  
}
