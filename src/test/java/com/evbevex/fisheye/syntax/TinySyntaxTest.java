package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.config.SyntaxDefinitions;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TinySyntaxTest {

    @Test
    public void definitionHighlightsASmallFile() throws Exception {
        File dir = new File(getClass().getResource("tiny/tiny.def").toURI()).getParentFile();
        SyntaxDefinitions sds = new SyntaxDefinitions(Collections.singletonList(dir));
        String text = "if (x) return \"a\\\"b\"; /* note */ // end\nelse";

        SyntaxDefinitions.ParseResult result = sds.getRegionsForFile("Hello.tiny", text);

        Assert.assertEquals("tiny", result.getSyntaxDefinition().getName());
        List<String> got = new ArrayList<String>();
        for (Region r : result.getRegions().asList()) {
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
        Assert.assertNull(sd);
        Assert.assertEquals(List.of("2:18: unknown context 'missing'"), errors);
    }
}
