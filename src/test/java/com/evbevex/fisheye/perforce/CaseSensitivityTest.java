/*
 * Checks case-insensitive handling of the "case" dump, where one file appears under differently
 * cased paths across three revisions. Lookups by history, revision key, EyeQL and recent changes
 * all use mixed casing and must reach the same three revisions, while each revision keeps the
 * casing it was stored with. The test ends by comparing the engine's bucket graph against a fixed
 * text listing.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class CaseSensitivityTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "case";
    }

    @Test
    public void testSlurp() throws Exception
    {
        // getCaseSensitive is not overridden here, so the base class decides; nothing below runs
        // in case-sensitive mode, since every check relies on mixed-case lookups resolving to one
        // file.
        if(getCaseSensitive())
        {
            // we won't bother testing here
            return;
        }
        Path path = new Path("/dir1/dir2/test.txt");
        FileHistory history = cache.getFileHistory(path);
        Assert.assertEquals("history size incorrect", 3, history.getRevisions().size());

        path = new Path("/dir1/Dir2/test.txt");
        history = cache.getFileHistory(path);
        Assert.assertEquals("history size incorrect", 3, history.getRevisions().size());

        // The key is cased differently again, yet revision 2 reports its own stored path
        // dir1/Dir2/Test.txt, not the casing of the query.
        RevInfoKey key = new RevInfoKey(new Path("/DIR1/dir2/test.TXT"), "2");
        FileRevision revision = cache.getFileRevision(key);
        Assert.assertNotNull("Revision not found", revision);
        Assert.assertEquals("Path incorrect", "dir1/Dir2/Test.txt", revision.getPath().getPath());

        // Revision 3 was stored all lower-case, so the same key yields a different path string
        // than revision 2.
        key = new RevInfoKey(new Path("/DIR1/dir2/test.TXT"), "3");
        revision = cache.getFileRevision(key);
        Assert.assertNotNull("Revision not found", revision);
        Assert.assertEquals("Path incorrect", "dir1/dir2/test.txt", revision.getPath().getPath());

        // Upper-case LIKE pattern; the expected count is 3 and the expected revisions are 1, 2 and
        // 3.
        assertContainsRevs("select revisions from dir / where path like \"DIR1/DIR2/TEST.TXT\"", 3, new int[]{1, 2, 3});


        // Test API recent changes
        RecentChangesParams2 params = new RecentChangesParams2();
        // This casing matches neither stored form, yet all three change sets must come back; the
        // limit of 10 is above 3, so it does not cut the result.
        params.setBasePath(new Path("DiR1/dIR2"));
        params.setMaxReturn(10);

        // getChangeSetMap keys the results by change set id, which the containsKey checks rely on.
        Map<String, ChangeSet> changeSets = getChangeSetMap(cache.findRecentChangeSets(params));
        Assert.assertEquals("Unexpected results in recent test", 3, changeSets.size());
        Assert.assertTrue("Changeset is missing from list", changeSets.containsKey("1"));
        Assert.assertTrue("Changeset is missing from list", changeSets.containsKey("2"));
        Assert.assertTrue("Changeset is missing from list", changeSets.containsKey("3"));


        // The expected listing has 32 lines: for each path level (root, dir1, dir1/dir2 and the
        // file) there is one line per combination of three dimensions, trunk-like or head, one
        // extension or all, one author or all. All paths appear lower-case even though revision 2
        // was stored with mixed case, so every casing is grouped under one bucket path. The
        // directory levels are listed as cache and the file as data.
        Assert.assertEquals(getEngine().getBucketGraph().toStringFull(), "\n" +
                " cache [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                " cache [__TRUNKLIKE__, .txt, jdoe] 13442=[0,3] \n" +
                " cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                " cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] \n" +
                " cache [head, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                " cache [head, .txt, jdoe] 13442=[0,3] \n" +
                " cache [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                " cache [head, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] \n" +
                "dir1 cache [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1 cache [__TRUNKLIKE__, .txt, jdoe] 13442=[0,3] \n" +
                "dir1 cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1 cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] \n" +
                "dir1 cache [head, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1 cache [head, .txt, jdoe] 13442=[0,3] \n" +
                "dir1 cache [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1 cache [head, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] \n" +
                "dir1/dir2 cache [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2 cache [__TRUNKLIKE__, .txt, jdoe] 13442=[0,3] \n" +
                "dir1/dir2 cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2 cache [__TRUNKLIKE__, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] \n" +
                "dir1/dir2 cache [head, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2 cache [head, .txt, jdoe] 13442=[0,3] \n" +
                "dir1/dir2 cache [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2 cache [head, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [__TRUNKLIKE__, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [__TRUNKLIKE__, .txt, jdoe] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [__TRUNKLIKE__, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [__TRUNKLIKE__, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [head, .txt, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [head, .txt, jdoe] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [head, __ALL_EXTENSIONS__, __ALL_AUTHORS__] 13442=[0,3] \n" +
                "dir1/dir2/test.txt data [head, __ALL_EXTENSIONS__, jdoe] 13442=[0,3] ");
    }
}
