package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.google.common.collect.ImmutableList;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests for validation of individual revisions, specifically related to copied files.
 */
public class CopyProcessingTest extends SvnTestBase {

    //<editor-fold desc="Base test setup">
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/copyprocessing.dump";
    }


    /** A test case in which content is excluded by file paths **/
    @Override
    protected AllowType getAllowRules() {
        AllowType allow = AllowType.Factory.newInstance();
        // Anything under /excluded is left out of the cache. Revision #24 later adds trunk/fromex
        // as a file that was not in the dump's excluded tree.
        allow.addNewExclude().setPattern("/excluded/**");
        return allow;
    }
    //</editor-fold>


    /**
     * A more complex test as it covers all sorts of operations.
     */
    @Test
    public void testCopyProcessing() throws DbException {

        assertLineCount("trunk/dir1/dir2/test1.txt", 2, 1);
        assertLineCount("trunk/dir1/dir2/test3.txt", 3, 1);
        assertLineCount("trunk/dir1/dir2/test4.txt", 4, 2);

        assertLineCount("trunk/dir1/dir3/test3.txt", 5, 1);

        // revision 6/7 testing the copy behaviours
        assertLineCount("trunk/dir1/dir4/test1.txt", 6, 2);
        // The file at #7 must report the line count it had in trunk at #6. A copy carries its
        // source content over.
        assertLineCount("branches/b1/dir1/dir4/test1.txt", 7, 2);

        assertLineCount("branches/b1/dir1/dir2/test1.txt", 7, 1);

        // revision 9: test5 introduction
        assertLineCount("/trunk/dir1/dir2/test5.txt", 9, 2);

        assertLineCount("trunk/dir1/dir5/test1.txt", 10, 2);

        // #11 'plain file 2' add dir6 and dir6/test1 and test2. test2 with one line, test1 2 lines
        assertLineCount("trunk/dir1/dir6/test2.txt", 11, 1);
        assertLineCount("trunk/dir1/dir6/test1.txt", 11, 2);

        assertDeleted("trunk/dir1/dir6/test1.txt", 12);
        assertDeleted("trunk/dir1/dir6", 12);
        // This assertion repeats the one just above it for the dir6 directory.
        assertDeleted("trunk/dir1/dir6", 12);

        // #13 delete trunk/dir1/dir5/test4
        assertDeleted("/trunk/dir1/dir5/test4.txt", 13);

        // These paths sit under dir1a at #15, yet none of them may have a revision record there.
        // Only dir5/test1.txt is expected to exist.
        assertNoRevision("trunk/dir1a/dir2", 15);
        assertNoRevision("trunk/dir1a/dir5/test4.txt", 15);
        assertNoRevision("trunk/dir1a/dir2/test1.txt", 15);
        assertLineCount("trunk/dir1a/dir5/test1.txt", 15, 2);

        assertLineCount("trunk/dir1a/dir5/test1.txt", 15, 2);

        assertLineCount("/trunk/dir1/dir8/test3.txt", 16, 1);

        // #19 file e1 introduction
        assertLineCount("/trunk/dir1/etest1.txt", 19, 1);

        assertLineCount("/tags/t1/dir1/dir2/test1.txt", 20, 2);

        assertLineCount("/tags/t1/dir1/dir2/test5.txt", 21, 1);

        assertDeleted("/trunk/dir1/dir8/test1.txt", 22);

        assertLineCount("/trunk/dir1/dir8/test1.txt", 23, 2);

        // #24 introduction of new file trunk/fromex/dire1/etest1.txt
        assertLineCount("trunk/fromex/dire1/etest1.txt", 24, 2);

        // #25 property set trunk/fromex/dire1/etest1.txt
        assertProperty("trunk/fromex/dire1/etest1.txt", 25, "svn:mime-type", "application/octet-stream");
        // After the mime type is set to octet-stream at #25 the file counts as 0 lines. The edit
        // at #26 removes the property, and the count goes back to 2.
        assertLineCount("trunk/fromex/dire1/etest1.txt", 25, 0);

        // #26 edit the binary file
        assertNoProperty("trunk/fromex/dire1/etest1.txt", 26, "svn:mime-type");
        assertLineCount("trunk/fromex/dire1/etest1.txt", 26, 2);

        // #27 trunk/test.txt
        assertLineCount("trunk/test.txt", 27, 1);

        assertLineCount("/trunk/dir1b/dir2/test4.txt", 28, 2);

        assertDeleted("/trunk/dir1b/dir2/test4.txt", 29);
        assertLineCount("/trunk/dir1b/dir2/test1.txt", 30, 2);
        assertLineCount("/trunk/dir1b/dir2/test2.txt", 30, 1);
        assertLineCount("/trunk/dir1b/dir2/test3.txt", 30, 3);
        // Lines added and removed come from the hunks of this one revision, not from the file's
        // total size. test2.txt is 1 line long, all of it added, none removed.
        assertLineChange("/trunk/dir1b/dir2/test2.txt", 30, 1, 0);

        assertLineCount("/branches/b2/dir1/dir2/test1.txt", 31, 2);
        assertLineCount("/branches/b2/dir1/dir2/test2.txt", 31, 1);
        assertLineCount("/branches/b2/dir1/dir2/test3.txt", 31, 1);
        assertLineCount("/branches/b2/dir1b/dir2/test1.txt", 31, 2);

        assertDeleted("branches/b1", 32);
        assertDeleted("branches/b1/dir1/dir2/test1.txt", 32);
        // The b1 deletion at #32 records removals only. test1.txt and test2.txt each lose one line
        // here, which matches the 1-line count test2.txt has at #33.
        assertLineChange("/branches/b1/dir1/dir2/test1.txt", 32, 0, 1);
        assertLineChange("/branches/b1/dir1/dir2/test2.txt", 32, 0, 1);

        // #33 revert #32.
        assertLineCount("/branches/b1/dir1/dir2/test1.txt", 33, 2);
        assertLineCount("/branches/b1/dir1/dir2/test2.txt", 33, 1);
        // A path revision that #32 deleted and #33 brought back by revert has no entry for
        // test3.txt here, so this lookup must return null.
        assertNoRevision("/branches/b1/dir1/dir2/test3.txt", 33);   // reverted
        assertLineCount("/branches/b1/dir1b/dir2/test1.txt", 33, 2);

        assertDeleted("branches/b1", 34);
        assertDeleted("/branches/b1/dir1/dir2/test1.txt", 34);

        // #35 copy trunk to b1
        assertLineCount("/branches/b1/dir1/dir2/test1.txt", 35, 2);
        assertLineCount("/branches/b1/dir1/dir2/test2.txt", 35, 2);
        assertLineCount("/branches/b1/dir1/dir2/test3.txt", 35, 1);

        assertLineCount("/trunk/dir1/dir2/test1.txt", 36, 1);
        assertLineCount("/trunk/dir1/dir2/test2.txt", 36, 3);

        // #37 kill off branch b1
        assertDeleted("branches/b1", 37);
        assertDeleted("/branches/b1/dir1/dir2/test1.txt", 37);
        // Once branch b1 is killed at #37, test1.txt and test2.txt, each 2 lines at #35, record
        // those 2 lines as removed and none as added.
        assertLineChange("/branches/b1/dir1/dir2/test1.txt", 37, 0, 2);
        assertLineChange("/branches/b1/dir1/dir2/test2.txt", 37, 0, 2);

        // #38 redo trunk mods onto branch b1
        assertLineCount("/branches/b1/dir1/dir2/test1.txt", 38, 1);
        assertLineCount("/branches/b1/dir1/dir2/test2.txt", 38, 3);
        assertLineCount("/branches/b1/dir1/dir2/test3.txt", 38, 2);


        assertLineChange("/branches/b1/dir1/dir2/test1.txt", 38, 1, 0);
        assertLineChange("/branches/b1/dir1/dir2/test2.txt", 38, 3, 0);
        assertLineChange("/branches/b1/dir1/dir2/test3.txt", 38, 2, 0);

        assertLineCount("trunk/dir1/dir2/test1.txt", 39, 5);

        assertDeleted("tags/t2", 40);

        assertLineCount("tags/t2/dir1/dir2/test1.txt", 41, 5);

        // #42 delete trunk/dir1/dir5
        assertDeleted("trunk/dir1/dir5", 42);

        assertLineCount("/trunk/dir1/dir2/test1.txt", 43, 8);
        assertLineCount("/trunk/dir1/dir2/test2.txt", 43, 2);

        assertLineCount("/trunk/dir1c/dir2/test1.txt", 44, 8);
        assertLineCount("/trunk/dir1c/dir2/test2.txt", 44, 2);

        assertLineCount("/trunk/dir1/dir2/test1.txt", 45, 8);
        assertLineCount("/trunk/dir1/dir2/test1.txt", 46, 8);
        assertLineCount("/trunk/dir1/dir2/test4.txt", 46, 8);

        // #47 delete dir1c (and subordinates)
        assertDeleted("trunk/dir1c", 47);

        // #51 delete /tags/t1 (and subordinates)
        assertDeleted("tags/t1", 51);
    }

    /**
     * Rev #5 copies trunk/dir1/dir2/test3.txt to trunk/dir1/dir3/test3.txt; checks the
     * copy information recorded for the new file.
     */
    @Test
    public void testFileCopiedInsideADirectory() throws Exception {
        RevInfoKey key = new RevInfoKey(new Path("trunk/dir1/dir3/test3.txt"), "5");
        // This cast holds only while the cache hands back SvnRevInfo for SVN repositories.
        SvnRevInfo rev = (SvnRevInfo) cache.getFileRevision(key);
        Assert.assertTrue(rev.isAdded());
        Assert.assertTrue(rev.isCopy());
        Assert.assertFalse(rev.isMove());
        Assert.assertEquals(new Path("trunk/dir1/dir2/test3.txt"), rev.getCopySourcePath());
        // The copy source revision is 3, the revision where test3.txt last took the contents being
        // copied.
        Assert.assertEquals(3, rev.getCopySourceRevision());
        // A copy adds a one-line hunk against an empty file. Hunk(0, 1, 0, 1) puts all of the
        // 1-line file in the new revision.
        Assert.assertEquals(ImmutableList.of(new Hunk(0, 1, 0, 1)), rev.getHunks());
    }

    /**
     * Asserts that the named file revision for the given path has the expected line additions
     * and removals as per that listed in the dump file.
     *
     * @param path         path to the file
     * @param revision     the revision of interest
     * @param expectedAdded the no of lines added to the named file in the named revision
     * @param expectedRemoved the no of lines removed from the named file in the named revision
     * @throws DbException only authorised to throw errors (from db)
     */
    private void assertLineChange(String path, long revision, int expectedAdded, int expectedRemoved) throws DbException {
        FileRevision rev = getRevision(path, revision);
        // Called before reading counts so that a missing revision fails with the path-and-revision
        // message, not a NullPointerException.
        assertRevisionMatch(path, revision, rev);

        String revDescriptor = getDescriptor(path, revision);

        Assert.assertEquals(revDescriptor + " line added count incorrect", expectedAdded, rev.getLinesAdded());
        Assert.assertEquals(revDescriptor + " line removed count incorrect", expectedRemoved, rev.getLinesRemoved());
    }

    /**
     * Asserts that the named file revision for the given path and revision is not marked as
     * dead and has the named property, to be specific the property name and property value
     * can be compared against that retrieved from the database;
     *
     * @param path     path to the file
     * @param revision the revision of interest
     * @param propName the name of the property in question
     * @throws DbException any problems with the database and we have a test failure
     */
    private void assertProperty(String path, long revision, String propName, String propValue) throws DbException {
        FileRevision rev = getRevision(path, revision);
        assertRevisionMatch(path, revision, rev);

        String revDescriptor = getDescriptor(path, revision);

        Assert.assertFalse(revDescriptor + " expected to exist but is deleted", rev.isDead());

        // The cast is needed because properties are exposed only on SvnRevInfo.
        SvnRevInfo svnRev = (SvnRevInfo) rev;
        Map props = svnRev.getProperties();
        Assert.assertTrue(revDescriptor + " does not contain the " + propName + " property", props.containsKey(propName));

        Assert.assertEquals(revDescriptor + " " + propName + " property incorrect value", propValue, props.get(propName));
    }

    /**
     * Asserts that the named file revision for the given path and revision is not marked as
     * dead and does not have the named property.
     *
     * @param path     path to the file
     * @param revision the revision of interest
     * @param propName the name of the property in question
     * @throws DbException any problems with the database and we have a test failure
     */
    private void assertNoProperty(String path, long revision, String propName) throws DbException {
        FileRevision rev = getRevision(path, revision);
        assertRevisionMatch(path, revision, rev);

        String revDescriptor = getDescriptor(path, revision);

        Assert.assertFalse(revDescriptor + " expected to exist but is deleted", rev.isDead());

        SvnRevInfo svnRev = (SvnRevInfo) rev;
        Map props = svnRev.getProperties();
        Assert.assertFalse(revDescriptor + " contain the " + propName + " property when it should not", props.containsKey(propName));
    }

    /**
     * Asserts that the named file revision for the given path and revision not exist
     *
     * @param path     path to the file
     * @param revision the revision of interest
     * @throws DbException any problems with the database and we have a test failure
     */
    private void assertNoRevision(String path, long revision) throws DbException {
        FileRevision rev = getRevision(path, revision);
        String revDescriptor = getDescriptor(path, revision);
        // A null from the cache means no record exists for the path at that exact revision.
        Assert.assertNull(revDescriptor + " expected to not exist but does", rev);
    }

    /**
     * Asserts that the named file revision for the given path and revision is marked as
     * being dead/deleted and the line count is zero
     *
     * @param path     path to the file
     * @param revision the revision of interest
     * @throws DbException any problems with the database and we have a test failure
     */
    private void assertDeleted(String path, long revision) throws DbException {
        FileRevision rev = getRevision(path, revision);
        assertRevisionMatch(path, revision, rev);
        String revDescriptor = getDescriptor(path, revision);

        // note line count of deleted is zero currently.
        Assert.assertEquals(revDescriptor + " line count of deleted incorrect", 0, rev.getLineCount());
        Assert.assertTrue(revDescriptor + " expected to be deleted but is not", rev.isDead());
    }

    /**
     * Asserts that the named file revision for the given path and revision exists and has the expected
     * number of lines and is not marked as dead/deleted.
     *
     * @param path     path to the file
     * @param revision the revision of interest
     * @param expectedCount     the no of lines we expect the file revision to have
     * @throws DbException any problems with the database and we have a test failure
     */
    private void assertLineCount(String path, long revision, int expectedCount) throws DbException {
        FileRevision rev = getRevision(path, revision);
        assertRevisionMatch(path, revision, rev);
        String revDescriptor = getDescriptor(path, revision);

        // This check has no path in its message, so a failure here does not say which path it was.
        Assert.assertTrue("File should be a file", rev.isFile());
        Assert.assertEquals(revDescriptor + " line count incorrect", expectedCount, rev.getLineCount());
        Assert.assertFalse(revDescriptor + " expected to exist but is deleted", rev.isDead());
    }


    private void assertRevisionMatch(String path, long revision, FileRevision rev) {
        String revDescriptor = getDescriptor(path, revision);
        Assert.assertNotNull(revDescriptor + " not found when expected", rev);
        // The cache keys revisions as strings, while the tests use long. The revision must parse
        // as a base-10 long, or this throws NumberFormatException.
        Assert.assertEquals(revDescriptor + " not expected revision", revision, Long.parseLong(rev.getRevision()));
    }

    private String getDescriptor(String path, long revision) {
        // For example, ("trunk/a.txt", 5) gives "Path trunk/a.txt@5".
        return "Path " + path + "@" + revision;
    }

    /**
     * Retrieves a {@link FileRevision} from the cache for the given path and revision
     * @param path the path
     * @param revision the revision of interest
     * @return the matching revision information
     * @throws DbException any problems
     */
    private FileRevision getRevision(String path, long revision) throws DbException {
        // The revision number is turned into the string form that RevInfoKey takes.
        RevInfoKey key = new RevInfoKey(new Path(path), Long.toString(revision));
        return cache.getFileRevision(key);
    }

}
