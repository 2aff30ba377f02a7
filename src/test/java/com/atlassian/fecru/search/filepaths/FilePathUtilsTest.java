/*
 * Pins down the behaviour of FilePathUtils' static helpers: recognising and normalising Ant globs,
 * detecting and splitting camel case, and stripping characters that are not letters or digits. Two
 * tables pair each input with its expected output. The loops in the tests walk these tables.
 */
package com.atlassian.fecru.search.filepaths;

import org.junit.Assert;
import org.junit.Test;

public class FilePathUtilsTest
{
	/**
	 * breakCamelCases starts a new space-separated token at each uppercase letter and at each
	 * digit, and every digit is a token of its own. For example, "ABC99" becomes "A B C 9 9".
	 * Lowercase letters stay with the capital before them, so "AaBC" becomes "Aa B C".
	 */
	public final static String[][] EXPECTED_FROM_BREAK_CC = new String[][]
	{
			{"AB", "A B"},
			{"ABC", "A B C"},
			{"AaBb", "Aa Bb"},
			{"AaBC", "Aa B C"},
			{"ABbC", "A Bb C"},
			{"AaBbCc", "Aa Bb Cc"},
			{"ABC9", "A B C 9"},
			{"ABC99", "A B C 9 9"},
			{"9ABC", "9 A B C"},
			{"99ABC", "9 9 A B C"},
			{"A9BC", "A 9 B C"},
			{"A99BC", "A 9 9 B C"},
			{"AaBbCc9", "Aa Bb Cc 9"},
			{"AaBbCc99", "Aa Bb Cc 9 9"},
	};

	/**
	 * These rows are checked with flags (true, false). Spaces, hyphens, quotes and punctuation are
	 * removed. Dots, '?' and '*' are kept, so file extensions and wildcards survive.
	 */
	public final static String[][] EXPECTED_FROM_REMOVE = new String[][]
	{
	// First, the characters that should be removed
			{"a-b-c", "abc"},
			{"a%%%bc", "abc"},
			{"a%%%b^$#c", "abc"},
			{"a%b$&!@#$%^&()c", "abc"},
			// then file names with dots and wildcards
			{"test.txt", "test.txt"},
			{"index-all.html", "indexall.html"},
			{"index-all.html", "indexall.html"},
			{"\"index.all.html\"", "index.all.html"},
			{"index3.html", "index3.html"},
			{"index?.html", "index?.html"},
			{"in?ex?.html", "in?ex?.html"},
			{"*.html", "*.html"},
			// lastly, some regular tests
			{"meaning42", "meaning42"},
			{"meaning 42", "meaning42"},
			{"meaning.42", "meaning.42"},
			{"mea$$^ning#%#%42", "meaning42"},
	};

	@Test
	public void testIsAntGlobs() throws Exception
	{
		// Either a leading slash or a leading "**" is enough to count as a glob; a bare name is
		// not one.
		Assert.assertTrue(FilePathUtils.isAntGlob("**/path.xml"));
		Assert.assertTrue(FilePathUtils.isAntGlob("/path.xml"));
		Assert.assertFalse(FilePathUtils.isAntGlob("path.xml"));
	}


	@Test
	public void testFormatAntGlobs() throws Exception
	{
		// A slash is added only when it is missing, so a string that already has one comes back
		// unchanged.
		Assert.assertEquals("/path.xml", FilePathUtils.formatAntGlob("path.xml"));
		Assert.assertEquals("/path.xml", FilePathUtils.formatAntGlob("/path.xml"));
	}

	@Test
	public void testIsCamelCase() throws Exception
	{
		// A string counts as camel case when it has an uppercase letter. All-lowercase or
		// digit-only input does not count.
		Assert.assertTrue(FilePathUtils.isCamelCase("ABC"));
		Assert.assertFalse(FilePathUtils.isCamelCase("abc"));
		Assert.assertTrue(FilePathUtils.isCamelCase("A3"));
		Assert.assertFalse(FilePathUtils.isCamelCase("3"));
	}


	@Test
	public void testBreakCamelCases() throws Exception
	{
		for (String[] data : EXPECTED_FROM_BREAK_CC)
		{
			Assert.assertEquals("Invalid result for " + data[0], data[1], FilePathUtils.breakCamelCases(data[0]));
		}
	}
	

	@Test
	public void testRemoveNonAlphaNumeric() throws Exception
	{
		for (String[] data : EXPECTED_FROM_REMOVE)
		{
			// The three calls below show what the flags do. The first flag keeps '?' and '*', and
			// the second keeps spaces. The dot survives every combination.
			Assert.assertEquals("Invalid result for " + data[0], data[1], FilePathUtils.removeNonAlphaNumeric(data[0], true, false));
		}

		// Make sure specified characters and spaces remain
 		Assert.assertEquals("name with space? and *.xml", FilePathUtils.removeNonAlphaNumeric(
				"name with space? and %%^&%^&!%^@()^*.xml", true, true));

 		// Make sure spaces are preserved
 		Assert.assertEquals("name with space and .xml", FilePathUtils.removeNonAlphaNumeric(
				"name with space? and %%^&%^&!%^@()^*.xml", false, true));

		// Spaces and special characters should be removed
 		Assert.assertEquals("namewithspaceand.xml", FilePathUtils.removeNonAlphaNumeric(
				"name with space? and %%^&%^&!%^@()^*.xml", false, false));
	}
}
