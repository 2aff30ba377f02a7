/*
 * Integration tests that open a repository explorer on directories of the sanity1 test repository
 * and check, for listed files, the latest revision number, its commit comment and whether that
 * revision is dead. Each test builds a FisheyeRepositoryExplorer from the inherited engine, a
 * directory path, an optional WaybackSpec holding a branch, author or date constraint, and default
 * cookie preferences, then reads getFiles(). Several tests first sort the list with a
 * case-insensitive name comparator so index-based assertions do not depend on the order the
 * explorer returns. Tests that vary a constraint reuse one WaybackSpec but build a new explorer
 * after each change.
 */
package com.atlassian.fisheye.it.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.ISO8601DateHelper;
import com.evbevex.fisheye.web.CookiePreferences;
import com.evbevex.fisheye.web.FisheyeRepositoryExplorer;
import com.evbevex.fisheye.web.WaybackSpec;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * a suite of unit tests for testing sanity1 repo
 *
 */
public final class RepositoryExplorerSanity1Test extends RepSanityTestBase
{
    /**
     * Chooses the sanity1 repository as the one every test in this class runs against.
     */
    @Override
    protected RepositoryHandle whichHandle() throws Exception
    {
        return TestFishEyeInstances.getSanity1Repos();
    }


    /**
     * comparator sorts dir entries by ignore case file name.
     */
    private static final Comparator<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo> EXP_INFO_COMPARATOR = new Comparator<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo>()
    {
        @Override
        public int compare(FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f1, FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f2)
        {
            // Compares the names of each entry's latest-revision path with compareToIgnoreCase, so
            // readme sorts before SourceViewServlet.java because r precedes s once case is
            // ignored, while a plain compareTo would put the upper-case S first.
            return f1.getLatestRevision().getPath().getName().compareToIgnoreCase(f2.getLatestRevision().getPath().getName());
        }
    };

    @Test
    public void testDeletedFile() throws DbException
    {
        // With a null wayback spec the directory still lists its single file, and the latest
        // revision reported is 1.6, which is dead, rather than an earlier live one.
        FisheyeRepositoryExplorer re = new FisheyeRepositoryExplorer(engine, new Path("/emptytests/deletedfiles"), null, new CookiePreferences());
        List<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo> files = re.getFiles();
        assertEquals(1, files.size());
        FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f = files.get(0);
        assertEquals("1.6", f.getLatestRevision().getRevision());
        assertTrue(f.getLatestRevision().isDead());
    }


    @Test
    public void testUseTrunkRevisionWhereAvailable() throws DbException
    {
        FisheyeRepositoryExplorer re = new FisheyeRepositoryExplorer(engine, new Path("/test/support/thread1308"), null, new CookiePreferences());
        List<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo> files = re.getFiles();
        // After sorting, readme is at index 0 and SourceViewServlet.java at index 1 whatever order
        // getFiles produced.
        Collections.sort(files, EXP_INFO_COMPARATOR);

        assertEquals(2, files.size());
        FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f = files.get(0);
        assertEquals("readme", f.getPath().getName());
        assertEquals("1.3", f.getLatestRevision().getRevision());
        assertEquals("second change", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        f = files.get(1);
        assertEquals("SourceViewServlet.java", f.getPath().getName());
        // The two files sit on different revision lines, 1.3 and 2.2, and both latest revisions
        // are live with no constraint set.
        assertEquals("2.2", f.getLatestRevision().getRevision());
        assertEquals("removed unused imports", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());
    }

    @Test
    public void testDeletedOnBranchButNotOnTrunk() throws DbException
    {
        FisheyeRepositoryExplorer re = new FisheyeRepositoryExplorer(engine, new Path("/emptytests/empty_on_branch"), null, new CookiePreferences());
        List<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo> files = re.getFiles();
        assertEquals(1, files.size());

        FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f = files.get(0);
        assertEquals("c.txt", f.getPath().getName());
        // With no branch constraint the reported revision is the live 1.2, not a dead one.
        assertEquals("1.2", f.getLatestRevision().getRevision());
        assertEquals("second revisions", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());
    }

    @Test
    public void testBranchConstraints() throws DbException
    {
        final WaybackSpec wb = new WaybackSpec();
        // Only the branch is set; the expected 1.2.4.1.2.1 is a CVS revision two branch levels
        // below 1.2, that is a branch taken from the branch that holds 1.2.4.1.
        wb.setBranch("BRANCH_2_2");
        FisheyeRepositoryExplorer re = new FisheyeRepositoryExplorer(engine, new Path("/test/branching"), wb, new CookiePreferences());
        List<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo> files = re.getFiles();
        assertEquals(1, files.size());

        FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f = files.get(0);
        assertEquals("c.txt", f.getPath().getName());
        assertEquals("1.2.4.1.2.1", f.getLatestRevision().getRevision());
        assertEquals("branch on branch", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        wb.setBranch("BRANCH_2");
        re = new FisheyeRepositoryExplorer(engine, new Path("/test/branching"), wb, new CookiePreferences());
        files = re.getFiles();
        assertEquals(1, files.size());

        f = files.get(0);
        assertEquals("c.txt", f.getPath().getName());
        assertEquals("1.2.4.1", f.getLatestRevision().getRevision());
        assertEquals("change on branch2", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());


        wb.setBranch("BRANCH_1");
        re = new FisheyeRepositoryExplorer(engine, new Path("/test/branching"), wb, new CookiePreferences());
        files = re.getFiles();
        assertEquals(4, files.size());
        // BRANCH_1 lists four files, so the list is sorted before checking by index.
        Collections.sort(files, EXP_INFO_COMPARATOR);

        f = files.get(0);
        assertEquals("a.txt", f.getPath().getName());
        assertEquals("1.2.2.1", f.getLatestRevision().getRevision());
        assertEquals("another change", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        f = files.get(1);
        assertEquals("b.txt", f.getPath().getName());
        assertEquals("1.2.2.1", f.getLatestRevision().getRevision());
        assertEquals("this is for fix1", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        f = files.get(2);
        assertEquals("c.txt", f.getPath().getName());
        assertEquals("1.2.2.1", f.getLatestRevision().getRevision());
        assertEquals("removed c.txt on branch", f.getLatestRevision().getComment().trim());
        // The file is still listed on this branch even though its latest revision there is dead.
        assertTrue(f.getLatestRevision().isDead());

        f = files.get(3);
        assertEquals("d.txt", f.getPath().getName());
        assertEquals("1.1.2.2", f.getLatestRevision().getRevision());
        assertEquals("new file on branch", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        wb.setBranch("NOT_A_BRANCH");
        re = new FisheyeRepositoryExplorer(engine, new Path("/test/branching"), wb, new CookiePreferences());
        files = re.getFiles();
        // A branch name that matches nothing gives an empty list rather than an exception.
        assertEquals(0, files.size());
    }

    @Test
    public void testAuthorConstraints() throws DbException
    {
        final WaybackSpec wb = new WaybackSpec();
        wb.setAuthor("alex");
        FisheyeRepositoryExplorer re = new FisheyeRepositoryExplorer(engine, new Path("/test/funny#dir"), wb, new CookiePreferences());
        List<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo> files = re.getFiles();
        assertEquals(4, files.size());

        // The list is not sorted here, so index 0 is the first entry in the explorer's own order.
        FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f = files.get(0);
        assertEquals("dm_main.dfm", f.getPath().getName());
        assertEquals("1.12", f.getLatestRevision().getRevision());
        assertEquals("no message", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        wb.setAuthor("sam");
        re = new FisheyeRepositoryExplorer(engine, new Path("/test/funny#dir"), wb, new CookiePreferences());
        files = re.getFiles();
        // Changing the author leaves the file count and the first entry unchanged, so the same
        // assertions hold for both authors.
        assertEquals(4, files.size());

        f = files.get(0);
        assertEquals("dm_main.dfm", f.getPath().getName());
        assertEquals("1.12", f.getLatestRevision().getRevision());
        assertEquals("no message", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

    }

    @Test
    public void testDateConstraint() throws Exception
    {
        final String aug24 = "2004-08-25T00:00:00Z";
        final WaybackSpec wb = new WaybackSpec();
        // The helper below fills both the text and parsed forms of the date constraint.
        setWbSpecDate(wb, aug24);
        FisheyeRepositoryExplorer re = new FisheyeRepositoryExplorer(engine, new Path("/test/funny#dir"), wb, new CookiePreferences());
        List<FisheyeRepositoryExplorer.FisheyeFileExplorerInfo> files = re.getFiles();
        assertEquals(4, files.size());

        // re-sort files
        Collections.sort(files, EXP_INFO_COMPARATOR);

        FisheyeRepositoryExplorer.FisheyeFileExplorerInfo f = files.get(0);
        assertEquals("dm_main.dfm", f.getPath().getName());
        assertEquals("1.12", f.getLatestRevision().getRevision());
        assertEquals("no message", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        // Index 1 is not checked; the sorted positions of the three checked files follow from the
        // case-insensitive order of dm_main.dfm, file.txt and ss.png.
        f = files.get(2);
        assertEquals("file.txt", f.getPath().getName());
        assertEquals("1.6", f.getLatestRevision().getRevision());
        assertEquals("remove training NL", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

        f = files.get(3);
        assertEquals("ss.png", f.getPath().getName());
        assertEquals("1.2", f.getLatestRevision().getRevision());
        assertEquals("nochange", f.getLatestRevision().getComment().trim());
        assertFalse(f.getLatestRevision().isDead());

    }

    private void setWbSpecDate(WaybackSpec wb, String aug24) throws Exception
    {
        // The spec is given the instant twice, as the original text and as the time value parsed
        // in UTC, so both forms describe the same moment; a parse failure propagates through
        // throws Exception.
        wb.setDateStr(aug24);
        wb.setDate(ISO8601DateHelper.parseAsUTC(aug24).getTime());
    }
}
