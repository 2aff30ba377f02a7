/*
 * Checks that the shipped syntax definitions mark a whole string literal as one region of type
 * "string". This must hold even when the literal contains a backslash-escaped or doubled quote, in
 * Java, C#, VB.NET and JavaScript. The file name passed with each input selects the language. Each
 * test gives the exclusive end offset, which equals the input length because the input is just the
 * literal.
 */
package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class StringLiteralsSyntaxDefinitionTest {
    /**
     * These are the property value and key that a string-literal region must carry.
     */
    private static final String STRING = "string";
    private static final String TYPE = "type";
    private SyntaxDefinitions syntaxDefinitions;

    @Before
    public void setUp() throws Exception {
        List<File> dirs = Lists.newArrayList();
        dirs.add(new File(FisheyeTestEnv.WORKSPACE_DIR, "fecru-zip/src/main/resources/syntax"));
        syntaxDefinitions = new SyntaxDefinitions(dirs);
    }

    @Test
    public void testJavaWithEscaping() throws Exception {
        String input = "\"some \\\"string in java\"";
        String filename = "test.java";

        // The backslash-escaped quote at offset 7 must not end the literal, so the region runs
        // through all 23 characters.
        List<Region> resultWithEscaping = syntaxDefinitions.getRegionsForFile("test.java", "\"some \\\"string in java\"").getRegions().asList();
        assertStringLiteralRegion(resultWithEscaping, 0, 23);
    }

    @Test
    public void testJavaWithoutEscaping() throws Exception {
        String input = "\"some string in java\"";
        String filename = "test.java";

        List<Region> result = syntaxDefinitions.getRegionsForFile("test.java", "\"some string in java\"").getRegions().asList();
        assertStringLiteralRegion(result, 0, 21);
    }

    @Test
    public void testCSharpWithEscaping() throws Exception {
        String input = "\"some string\\\" in csharp\"";
        String filename = "test.cs";

        List<Region> result = syntaxDefinitions.getRegionsForFile("test.cs", "\"some string\\\" in csharp\"").getRegions().asList();
        // As in Java, the C# escaped quote is kept inside the literal, giving 25 characters.
        assertStringLiteralRegion(result, 0, 25);
    }

    @Test
    public void testCSharpVerbatimWithDoubleQuotesInline() throws Exception {
        String input = "@\"some verbatim string\"\"in csharp\"";
        String filename = "test.cs";

        List<Region> result = syntaxDefinitions.getRegionsForFile("test.cs", "@\"some verbatim string\"\"in csharp\"").getRegions().asList();
        // The @ prefix is part of the region and the doubled quote does not end the verbatim
        // literal, so the region covers all 34 characters from 0.
        assertStringLiteralRegion(result, 0, 34);
    }

    @Test
    public void testVbNetWithDoubleQuotesInline() throws Exception {
        String input = "\"some string\"\" in visual basic\"";
        String filename = "test.vb";

        List<Region> result = syntaxDefinitions.getRegionsForFile("test.vb", "\"some string\"\" in visual basic\"").getRegions().asList();
        // In VB.NET a doubled quote, not a backslash, keeps the literal open across all 31
        // characters.
        assertStringLiteralRegion(result, 0, 31);
    }

    @Test
    public void testJavaScriptWithEscaping() throws Exception {
        String input = "\"some string\\\" in javascript\"";
        String filename = "test.js";

        List<Region> result = syntaxDefinitions.getRegionsForFile("test.js", "\"some string\\\" in javascript\"").getRegions().asList();
        // The JavaScript escaped quote stays inside the literal, so the region covers all 29
        // characters.
        assertStringLiteralRegion(result, 0, 29);
    }

    /**
     * Exactly one region is required, with type "string" and the given start and exclusive end
     * offsets.
     */
    private void assertStringLiteralRegion(List<Region> result, int regionStart, int regionEnd) {
        Region resultRegion = result.get(0);
        Assert.assertEquals("For given string there should be only one region", 1, result.size());
        Assert.assertEquals("Region should be type string", STRING, resultRegion.getPropertyValue(TYPE));
        Assert.assertEquals("Region start should match 0", regionStart, resultRegion.getStart());
        Assert.assertEquals("Region end should match input length", regionEnd, resultRegion.getEnd());
    }


}
