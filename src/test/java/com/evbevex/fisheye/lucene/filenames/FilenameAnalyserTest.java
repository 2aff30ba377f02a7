/*
 * Checks that the filename analyser yields the base name with its extension removed and, depending
 * on the constructor flag, either only that base name or the full name followed by it. Each row is
 * fed through `tokenStream` and compared token by token with a private helper that also demands
 * the stream end exactly there.
 */
package com.evbevex.fisheye.lucene.filenames;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.junit.Assert;
import org.junit.Test;

public class FilenameAnalyserTest {
  /**
   * With replacement the stream holds just one token, the name with everything from the last dot
   * stripped; a name without a dot passes through unchanged.
   */
  private static final String[][] EXPECTED_WITH_REPLACE = {
      {"myfile.txt", "myfile"},
      {"myfile", "myfile"},
      {"myfile.properties", "myfile"},
  };

  /**
   * Without replacement the full name comes first and the stripped base name second, even for a
   * bare trailing dot ("myfile." then "myfile"); a name without a dot yields one token.
   */
  private static final Object[][] EXPECTED_WITHOUT_REPLACE = {
      {"myfile.txt", new String[]{"myfile.txt", "myfile"}},
      {"myfile.", new String[]{"myfile.", "myfile"}},
      {"myfile", new String[]{"myfile"}},
      {"myfile.properties", new String[]{"myfile.properties", "myfile",}},
  };

  @Test
  public void testTokenStreamWithReplace() throws Exception {
    final FilenameAnalyser filenameAnalyser = new FilenameAnalyser(true);
    for (String[] testdata : EXPECTED_WITH_REPLACE) {
      TokenStream stream = filenameAnalyser.tokenStream("field", new StringReader(testdata[0]));
      assertStreamEquals(stream, testdata[1]);
    }
  }

  @Test
  public void testTokenStreamWithoutReplace() throws Exception {
    final FilenameAnalyser filenameAnalyser = new FilenameAnalyser(false);
    for (Object[] testdata : EXPECTED_WITHOUT_REPLACE) {
      TokenStream stream = filenameAnalyser.tokenStream("field", new StringReader((String) testdata[0]));
      assertStreamEquals(stream, (String[]) testdata[1]);
    }
  }

  /**
   * The term attribute is fetched once and read after each `incrementToken`, which refills that
   * same attribute with the next token's text.
   */
  private void assertStreamEquals(TokenStream stream, String... expectedTokens) throws IOException {
    final TermAttribute termAtt = (TermAttribute) stream.getAttribute(TermAttribute.class);
    for (String token : expectedTokens) {
      Assert.assertTrue("expected token: " + token, stream.incrementToken());
      Assert.assertEquals(token, termAtt.term());
    }
    // If an extra token exists, this call has just loaded it into the attribute, so the message
    // shows the unexpected term.
    Assert.assertFalse("Unexpected token: " + termAtt.term(), stream.incrementToken());
  }

}
