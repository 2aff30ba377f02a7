/*
 * Checks how syntax definitions are found when two definition directories are combined. setUp
 * builds a temporary directory holding a filename.map and an x1.def, then passes it to
 * SyntaxDefinitions after the resources syntax directory. The test reads both the temporary
 * definition and the Java mapping that the temporary map also claims.
 */
package com.evbevex.fisheye.config;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.syntax.SyntaxDefinition;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.TestUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

public class SyntaxDefinitionsTest extends TestCase {
    private SyntaxDefinitions sds;

    protected void setUp() throws Exception {
        // The resources directory goes into the list first, so its entries come before the
        // temporary directory's entries.
        File src = new File(FisheyeTestEnv.WORKSPACE_DIR, "fecru-zip/src/main/resources/syntax");
        File dir2 = FisheyeTestUtil.createTempDir("syntax");
        File fmap = new File(dir2,"filename.map");

        // Maps *.java to x1.def on purpose, so that the Java lookup below shows which directory's
        // mapping is used.
        TestUtil.writeToFile(fmap, "**/*.url url.def\n**/*.x1 x1.def\n**/*.java x1.def\n");
        TestUtil.writeToFile(new File(dir2,"x1.def"), "syntaxdef x1 {/.*/m : { region {findlinks=true;}}}");

        List<File> thelist = new LinkedList<File>();
        thelist.add(src);
        thelist.add(dir2);

        sds = new SyntaxDefinitions(thelist);
    }

    /**
     * Foo.java must still resolve to "java" even though the temporary map sends *.java to x1.def,
     * so the earlier directory's mapping wins.
     */
    public void testResolutionOrder() {
        SyntaxDefinition sdx1 = sds.getByFileName("x1.def");
        assertNotNull(sdx1);
        assertEquals("x1", sdx1.getName());

        SyntaxDefinition sdfj = sds.getSyntaxDefinitionForFile("Foo.java");
        assertNotNull(sdfj);
        assertEquals("java", sdfj.getName());
    }

}
