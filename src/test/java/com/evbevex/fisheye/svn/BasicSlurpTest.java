/*
 * Checks the revision cache built from a basic dump: the trunk and branch histories of one file,
 * the root and trunk listings, and two consistency checkers. Every test reads the cache field
 * inherited from SvnTestBase, which is built from the dump path that getDumpFile returns. The
 * expected counts and changeset ids are tied to the content of that dump, so changing the dump
 * means changing these numbers.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.rep.RevCountChecker;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.InternalRevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.lucene.BranchIndexingChecker;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test the basics that SVN returns the history we expect
 */
public class BasicSlurpTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/basic.dump";
    }

    @Test
    public void testHistoryAggregation() throws IOException, ClientException, DbException, ConfigException {
        // The assertions below expect the trunk history ordered by changeset, oldest first, so
        // that array index 0 is changeset 2.
        FileHistory trunkHistory = cache.getFileHistory(new Path("/trunk/test.txt"));

        FileRevision[] revs = trunkHistory.getRevisions().toArray(new FileRevision[0]);
        // Seven revisions, changesets 2 through 8 in a row.
        Assert.assertEquals("Incorrect number of revisions", 7, revs.length);

        Assert.assertEquals("Incorrect revision 0 found", revs[0].getChangeSetId(), "2");
        Assert.assertEquals("Incorrect revision 1 found", revs[1].getChangeSetId(), "3");
        Assert.assertEquals("Incorrect revision 2 found", revs[2].getChangeSetId(), "4");
        Assert.assertEquals("Incorrect revision 3 found", revs[3].getChangeSetId(), "5");
        Assert.assertEquals("Incorrect revision 4 found", revs[4].getChangeSetId(), "6");
        // merge to 7
        Assert.assertEquals("Incorrect revision 5 found", revs[5].getChangeSetId(), "7");
        // and final modification in the trunk copy
        Assert.assertEquals("Incorrect revision 6 found", revs[6].getChangeSetId(), "8");

        // Only the author of the first revision is checked.
        Assert.assertEquals("Author incorrect", revs[0].getAuthor(), "devuser");

        // The expected branch list starts with the same 2, 3 and 4 as trunk, then jumps to 7. It
        // skips 5 and 6, which trunk has.
        FileHistory branchHistory = cache.getFullFileHistory(new Path("/branches/br1/test.txt"), true);

        final Collection<FileRevision> revisions = branchHistory.getRevisions();
        // The array is presized here, while the trunk branch above passes a zero-length one;
        // toArray gives the same contents either way.
        revs = revisions.toArray(new FileRevision[revisions.size()]);
        Assert.assertEquals("Incorrect number of branch revisions", 4, revs.length);
        Assert.assertEquals("Incorrect branch revision 0 found", revs[0].getChangeSetId(), "2");
        Assert.assertEquals("Incorrect branch revision 1 found", revs[1].getChangeSetId(), "3");
        Assert.assertEquals("Incorrect branch revision 2 found", revs[2].getChangeSetId(), "4");
        Assert.assertEquals("Incorrect branch revision 2 found", revs[3].getChangeSetId(), "7");
    }

    @Test
    public void testListDirs() throws DbException {
        // Names are compared as strings from getPath, so the set holds bare names such as "trunk"
        // with no leading slash.
        Path[] paths = cache.listDirs(Path.ROOT);
        Set<String> resultSet = Sets.newHashSet();
        for (Path path : paths) {
            resultSet.add(path.getPath());
        }

        // Only presence is checked, so extra directories at the root would not fail the test.
        Assert.assertTrue("trunk dir was missing", resultSet.contains("trunk"));
        Assert.assertTrue("branches dir was missing", resultSet.contains("branches"));
        Assert.assertTrue("tags dir was missing", resultSet.contains("tags"));
    }

    @Test
    public void testListFiles() throws DbException {
        Path[] paths = cache.listFiles(Path.ROOT);
        // No files sit directly at the root; content starts one level down.
        Assert.assertTrue("Found files in root - not expected", paths.length == 0);

        paths = cache.listFiles(new Path("/trunk"));
        // Trunk must hold exactly one file, and it must be test.txt.
        Assert.assertEquals("Incorrect number of files in trunk", 1, paths.length);
        Assert.assertEquals("File was not as expected", new Path("/trunk/test.txt"), paths[0]);
    }

    @Test
    public void testBranchIndexing() {
        // The checker takes an InternalRevisionCache, so the cast fails with ClassCastException if
        // cache is of another type.
        BranchIndexingChecker.verifyIndexedBranchesWithRevCache((InternalRevisionCache) cache);
    }

    @Test
    public void testRevCounts() {
        // Same cast as above; the rev-count check runs over the whole cache built from the dump.
        RevCountChecker.checkRevCounts((InternalRevisionCache) cache);
    }
}
