/*
 * Verifies that copies and moves recorded in the moves dump are linked in both directions in the
 * cache. A copy reports isCopy and its source key. A move reports an add that is not a copy and
 * points back to its source, and that source revision points forward to its destination.
 * Changesets 4 and 5 are read to show the move destination in the same changeset as its source
 * path, which is marked dead. Copy destinations collect every copy made from a revision, and
 * revisions that were not copied or moved report an empty list or null.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Testing move and copy of files.
 */
public class MoveTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/moves.dump";
    }


    @Test
    public void testFileCopy() throws DbException {
        // A revision key pairs a path with the revision number held as a string.
        RevInfoKey key = new RevInfoKey(new Path("trunk/test1.txt"), "3");
        FileRevision rev = cache.getFileRevision(key);
        Assert.assertTrue("Expected this to be a copy", rev.isCopy());
        RevInfoKey sourceKey = rev.getCopySource();
        Assert.assertEquals("Incorrect copy source path", new Path("trunk/test.txt"), sourceKey.getPath());
        Assert.assertEquals("Incorrect copy source rev", "2", sourceKey.getRev());
    }

    @Test
    public void testFileMove() throws DbException {
        RevInfoKey key = new RevInfoKey(new Path("trunk/test3.txt"), "5");
        FileRevision rev = cache.getFileRevision(key);
        Assert.assertTrue("Expected this to be a move", rev.isMove());
        Assert.assertTrue("Expected this to be an add", rev.isAdded());
        // Subversion records a move as a copy plus a delete, but the cache must report it as an
        // add and a move, and not as a copy.
        Assert.assertTrue("Expected this to be a move not a copy", (!rev.isCopy()));
        RevInfoKey sourceKey = rev.getMoveSource();
        Assert.assertEquals("Incorrect move source path", new Path("trunk/test2.txt"), sourceKey.getPath());
        Assert.assertEquals("Incorrect move source rev", "4", sourceKey.getRev());

        // Following the source key back to revision 4 of test2.txt must give a revision whose move
        // destination points forward to the new path.
        rev = cache.getFileRevision(sourceKey);
        RevInfoKey destKey = rev.getMoveDestination();
        Assert.assertEquals("Incorrect move dest path", new Path("trunk/test3.txt"), destKey.getPath());
        Assert.assertEquals("Incorrect move dest rev", "5", destKey.getRev());

          //the binary file move...
        FileHistory hist = cache.getFileHistory(new Path("trunk/a-copy.zip"));
        Assert.assertTrue("File is not indicated as binary", hist.isBinary());

        SvnChangeSet cs;
        cs = cache.getChangeSet("4");
        Assert.assertNotNull(cs);
        // Changeset 4 holds exactly one revision, so index 0 is test2.txt. It must already know
        // that it is moved in revision 5.
        Assert.assertEquals(1, cs.getRevisionInfosCount());
        rev = (FileRevision) cs.getFileRevisions().get(0);
        Assert.assertEquals("Incorrect revision path", new Path("trunk/test2.txt"), rev.getPath());
        destKey = rev.getMoveDestination();
        Assert.assertEquals("Incorrect move dest path", new Path("trunk/test3.txt"), destKey.getPath());
        Assert.assertEquals("Incorrect move dest rev", "5", destKey.getRev());

        cs = cache.getChangeSet("5");
        Assert.assertNotNull(cs);
        Assert.assertEquals(2, cs.getRevisionInfosCount());
        // Revisions are keyed by path so the checks do not depend on the order of
        // getFileRevisions.
        Map<Path, SvnRevInfo> revInfoMap = new HashMap<Path, SvnRevInfo>();
        for (SvnRevInfo revInfo : cs.getFileRevisions()) {
            revInfoMap.put(revInfo.getPath(), revInfo);
        }
        Assert.assertTrue("Move source not in changeset", revInfoMap.containsKey(new Path("trunk/test2.txt")));
        Assert.assertTrue("Move dest not in changeset", revInfoMap.containsKey(new Path("trunk/test3.txt")));
        rev = revInfoMap.get(new Path("trunk/test3.txt"));
        Assert.assertTrue("Expected this to be a move", rev.isMove());
        Assert.assertTrue("Expected this to be an add", rev.isAdded());
        Assert.assertTrue("Expected this to be a move not a copy", (!rev.isCopy()));
        sourceKey = rev.getMoveSource();
        Assert.assertEquals("Incorrect move source path", new Path("trunk/test2.txt"), sourceKey.getPath());
        Assert.assertEquals("Incorrect move source rev", "4", sourceKey.getRev());
        rev = revInfoMap.get(new Path("trunk/test2.txt"));
        // In the move changeset the old path appears as a deletion.
        Assert.assertTrue("Expected move source to be deleted", rev.isDead());

    }

    @Test
    public void testFileCopyDestinations() throws DbException {
        RevInfoKey key = new RevInfoKey(new Path("trunk/test.txt"), "2");
        FileRevision rev = cache.getFileRevision(key);
        List copiedTo = rev.getCopyDestinations();
        // A set makes the check ignore order and duplicates. test.txt@2 was copied to test1.txt@3
        // and to test2.txt@4, so the set size is exactly 2.
        Set copiedToSet = new HashSet();
        copiedToSet.addAll(copiedTo);
        Assert.assertEquals("Copy destination count incorrect", 2, copiedToSet.size());
        Assert.assertTrue("Missing rev from copy destinations",
                copiedToSet.contains(new RevInfoKey(new Path("trunk/test1.txt"), "3")));
        Assert.assertTrue("Missing rev from copy destinations",
                copiedToSet.contains(new RevInfoKey(new Path("trunk/test2.txt"), "4")));
        key = new RevInfoKey(new Path("trunk/test3.txt"), "5");
        rev = cache.getFileRevision(key);
        copiedTo = rev.getCopyDestinations();
        // test3.txt@5 arrived by a move and nothing was copied from it, so the list is empty
        // rather than null.
        Assert.assertEquals("Uncopied file should not have any destinations", 0, copiedTo.size());
    }

    @Test
    public void testFileMoveDestinations() throws DbException {
        RevInfoKey key = new RevInfoKey(new Path("trunk/test2.txt"), "4");
        FileRevision rev = cache.getFileRevision(key);
        RevInfoKey destination = rev.getMoveDestination();
        Assert.assertEquals("Move destination incorrect",
                new RevInfoKey(new Path("trunk/test3.txt"), "5"), destination);
        key = new RevInfoKey(new Path("trunk/test.txt"), "2");
        rev = cache.getFileRevision(key);
        destination = rev.getMoveDestination();
        // A revision that was never moved returns null here rather than a key.
        Assert.assertTrue("Unmoved file should not have a move destination", destination == null);
    }

    @Test
    public void testFileMovedInsideADirectory() throws Exception {
        RevInfoKey key = new RevInfoKey(new Path("trunk/dir3/testfile.txt"), "10");
        // The cast to SvnRevInfo gives access to getCopySourcePath and getCopySourceRevision,
        // which FileRevision is not used for in these tests.
        SvnRevInfo rev = (SvnRevInfo) cache.getFileRevision(key);
        Assert.assertTrue(rev.isAdded());
        Assert.assertFalse(rev.isCopy());
        Assert.assertTrue(rev.isMove());

        // Even though isCopy is false, the copy-source accessors hold the pre-move location:
        // trunk/dir2 at revision 9, one revision before the move.
        Assert.assertEquals(new Path("trunk/dir2/testfile.txt"), rev.getCopySourcePath());

        // The source revision is compared as a number here, unlike the string revisions held in
        // RevInfoKey.
        Assert.assertEquals(9, rev.getCopySourceRevision());

        // The moved revision must carry exactly one hunk, equal to Hunk(0, 1, 0, 1), compared
        // through list equality with ImmutableList.
        Assert.assertEquals(ImmutableList.of(new Hunk(0, 1, 0, 1)), rev.getHunks());
    }

}
