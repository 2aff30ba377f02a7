/*
 * Checks the camel-case analyser in two modes, either plain split tokens or only the joins of
 * adjacent parts, for both token text and character offsets. Each test builds one analyser, runs
 * every table row through `tokenStream` on a fixed field name, and hands the stream to shared
 * assertion helpers. The `false`/`true` constructor flag picks which table applies.
 */
package com.evbevex.fisheye.lucene.camelcases;

import com.evbevex.fisheye.lucene.TokenStreamTestUtils;

import java.io.StringReader;

import org.apache.lucene.analysis.TokenStream;
import org.junit.Test;

public class CamelCaseAnalyserTest {

  /**
   * Without combinations the name splits at case changes, at letter/digit boundaries and at
   * hyphens, and each part is lowercased. A trailing extension stays one token with its dot, e.g.
   * "getLDAPConfig.cfg" gives get, ldap, config, .cfg.
   */
  private static final Object[][] EXPECTED = {
      {"AbstractLuceneFactory.java", new String[]{"abstract", "lucene", "factory", ".java"}},
      {"Lucene30", new String[]{"lucene", "30"}},
      {"Lucene30.properties", new String[]{"lucene", "30", ".properties"}},
      {"index-all", new String[]{"index", "all"}},
      {"index-all.xml", new String[]{"index", "all", ".xml"}},
      {"getLDAPConfig.cfg", new String[]{"get", "ldap", "config", ".cfg"}},
      {"getLDAPConfig", new String[]{"get", "ldap", "config"}},
      {".properties", new String[]{".properties"}}
  };

  /**
   * With combinations the rows hold every run of two or more adjacent parts, lowercased and
   * concatenated with hyphens dropped. "index-all.xml" (parts index, all, .xml) gives indexall,
   * indexall.xml and all.xml; a lone ".properties" has no row.
   */
  private static final Object[][] EXPECTED_COMBINATIONS = {
      {"AbstractLuceneFactory.java", new String[]{"abstractlucene", "abstractlucenefactory", "abstractlucenefactory.java", "lucenefactory", "lucenefactory.java", "factory.java"}},
      {"Lucene30", new String[]{"lucene30"}},
      {"Lucene30.properties", new String[]{"lucene30", "lucene30.properties", "30.properties"}},
      {"index-all", new String[]{"indexall"}},
      {"index-all.xml", new String[]{"indexall", "indexall.xml", "all.xml"}},
      {"getLDAPConfig.cfg", new String[]{"getldap", "getldapconfig", "getldapconfig.cfg", "ldapconfig", "ldapconfig.cfg", "config.cfg"}},
      {"getLDAPConfig", new String[]{"getldap", "getldapconfig", "ldapconfig"}},
  };

  /**
   * Flat start/end pairs, one pair per split token in order. For "CamelCaseName-java" the last
   * pair is 14,18 rather than 13,18 because the hyphen at 13 belongs to no token.
   */
  private static final Object[][] OFFSETS = {
      {"CamelCaseName.java", new int[]{0, 5, 5, 9, 9, 13, 13, 18}},
      {"CamelCASEName.java", new int[]{0, 5, 5, 9, 9, 13, 13, 18}},
      {"CAMELCaseName.java", new int[]{0, 5, 5, 9, 9, 13, 13, 18}},
      {"CAMELCaseNAME.java", new int[]{0, 5, 5, 9, 9, 13, 13, 18}},
      {"CamelCaseName-java", new int[]{0, 5, 5, 9, 9, 13, 14, 18}},
      {"CAMELCaseNAME-java", new int[]{0, 5, 5, 9, 9, 13, 14, 18}},
      {"camel", new int[]{0, 5}},
      {"Camel", new int[]{0, 5}},
      {"CAMEL", new int[]{0, 5}},
      {".properties", new int[]{0, 11}}
  };
  
   /**
    * Pairs span from the first part's start to the last part's end. In "CamelCaseName.java", 5,13
    * is "CaseName" and 9,18 is "Name.java"; a word of one part gives no pairs at all.
    */
   private static final Object[][] OFFSETS_WITH_COMBINATIONS = {
      {"CamelCaseName.java", new int[]{0, 9, 0, 13, 0, 18, 5, 13, 5, 18, 9, 18}},
      {"CamelCASEName.java", new int[]{0, 9, 0, 13, 0, 18, 5, 13, 5, 18, 9, 18}},
      {"CAMELCaseName.java", new int[]{0, 9, 0, 13, 0, 18, 5, 13, 5, 18, 9, 18}},
      {"CAMELCaseNAME.java", new int[]{0, 9, 0, 13, 0, 18, 5, 13, 5, 18, 9, 18}},
      {"camel", new int[]{}},
      {"Camel", new int[]{}},
      {"CAMEL", new int[]{}},
      {".properties", new int[]{}}
  };  

  @Test
  public void testTokenStream() throws Exception {    
    CamelCaseAnalyser camelCaseAnalyser = new CamelCaseAnalyser(false);
    for (Object[] testdata : EXPECTED) {
      String word = (String) testdata[0];
      String[] expectedTokens = (String[]) testdata[1];
      TokenStream stream = camelCaseAnalyser.tokenStream("field", new StringReader((String) testdata[0]));
      TokenStreamTestUtils.assertStreamEquals(stream, word, expectedTokens);
    }
  }

  @Test
  public void testTokenStreamWithCombinations() throws Exception {
    CamelCaseAnalyser camelCaseAnalyser = new CamelCaseAnalyser(true);
    for (Object[] testdata : EXPECTED_COMBINATIONS) {
      String word = (String) testdata[0];
      String[] expectedTokens = (String[]) testdata[1];
      TokenStream stream = camelCaseAnalyser.tokenStream("field", new StringReader((String) testdata[0]));
      TokenStreamTestUtils.assertStreamEquals(stream, word, expectedTokens);
    }
  }  

  @Test
  public void testTokenStreamOffsets() throws Exception {    
    CamelCaseAnalyser camelCaseAnalyser = new CamelCaseAnalyser(false);
    for (Object[] testdata : OFFSETS) {
      String word = (String) testdata[0];
      int[] expectedOffsets = (int[]) testdata[1];
      TokenStream stream = camelCaseAnalyser.tokenStream("field", new StringReader(word));
      // The lowercased word is passed because the analyser's token text is lowercase, as the
      // EXPECTED table shows.
      TokenStreamTestUtils.assertOffsetEquals(stream, word.toLowerCase() , expectedOffsets);
    }
  }

  @Test
  public void testTokenStreamOffsetsWithCombinations() throws Exception {
    CamelCaseAnalyser camelCaseAnalyser = new CamelCaseAnalyser(true);
    for (Object[] testdata : OFFSETS_WITH_COMBINATIONS) {
      String word = (String) testdata[0];
      int[] expectedOffsets = (int[]) testdata[1];
      TokenStream stream = camelCaseAnalyser.tokenStream("field", new StringReader(word));
      // The extra `true` mirrors the combination-mode call used for the filter's own offset test.
      TokenStreamTestUtils.assertOffsetEquals(stream, word.toLowerCase(), expectedOffsets, true);
    }
  }

}
