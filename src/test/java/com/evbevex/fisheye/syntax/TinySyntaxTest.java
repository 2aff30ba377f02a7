package com.evbevex.fisheye.syntax;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * The definition is read from the classpath resource tiny/tiny.def beside this class.
 */
public class TinySyntaxTest {

    @Test
    public void definitionHighlightsASmallFile() throws Exception {
        // as SyntaxDefinitions loads a definition file and runs it over a file's text
        List errors = new ArrayList();
        SyntaxDefinition sd = SyntaxDefinition.parse(new InputStreamReader(
                getClass().getResourceAsStream("tiny/tiny.def"), "UTF-8"), errors);
        // Parse problems are collected in the list, not thrown; an empty list means the definition
        // loaded.
        Assert.assertEquals(List.of(), errors);
        Assert.assertEquals("tiny", sd.getName());
        // Region ends are exclusive. The string runs 14-20 because the escaped quote does not
        // close it, and the line comment stops at 39, before the newline.
        String text = "if (x) return \"a\\\"b\"; /* note */ // end\nelse";

        RegionList regions = new RegionList();
        sd.generateRegions(new InputState(text, "Hello.tiny"), regions);

        List<String> got = new ArrayList<String>();
        for (Region r : regions.asList()) {
            got.add(r.getStart() + "-" + r.getEnd() + ":" + r.getPropertyValue("type"));
        }
        Assert.assertEquals(List.of("0-2:keyword", "7-13:keyword", "14-20:string", "22-32:comment",
                "33-39:comment", "40-44:keyword"), got);
    }

    @Test
    public void badDefinitionIsRefusedWithItsPlace() {
        List errors = new ArrayList();
        SyntaxDefinition sd = SyntaxDefinition.parse(new StringReader(
                "syntaxdef bad {\n  /x/ : { missing; }\n}"), errors);
        // A definition with any error is not returned at all.
        Assert.assertNull(sd);
        Assert.assertEquals(List.of("2:18: unknown context 'missing'"), errors);
    }
}
