/*
 * Parses one JSP line through the shipped syntax definitions and checks that the first region
 * covers just the opening c:set tag. The .jsp file name selects the definition.
 */
package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class HtmlSyntaxTest extends TestCase {

    public void testJspTagPairJsp() throws Exception {
        File dirs = new File(FisheyeTestEnv.WORKSPACE_DIR, "fecru-zip/src/main/resources/syntax");
        SyntaxDefinitions sd = new SyntaxDefinitions(Collections.singletonList(dirs));
        CharSequence str ="<c:set var=\"urlParams\">revid=${p.rev}&revpath=${p.path.path}&repo=${p.repname}&task=new</c:set>";
        SyntaxDefinitions.ParseResult pr =  sd.getRegionsForFile("test.jsp",str);
        RegionList rl = pr.getRegions();
        assertNotNull(rl);

        List<Region> list = rl.asList();
        System.out.println(list);
        
        Region r1 = list.get(0);
        assertEquals(0, r1.getStart());
        // The opening tag `<c:set var="urlParams">` has 23 characters, so an exclusive end of 23
        // stops right before the tag body begins.
        assertEquals(23, r1.getEnd());
    }
}
