/*
 * Ingests the "basic" dump without stored diffs and checks history, blame, content and revision
 * counts for the two-revision file /test/test.txt. Revision 1 holds one line and revision 2
 * appends a second, so blame of revision 2 splits into one chunk per revision.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fisheye.rep.RevCountChecker;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.InternalRevisionCache;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.BlameChunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class BasicSlurpTest extends P4TestBase {
  protected String getDumpName() {
    return "basic";
  }

  protected boolean getStoreDiffs() {
    return false;
  }

  @Test
  public void testSlurp() throws DbException, IOException {
    Path path = new Path("/test/test.txt");
    FileHistory history = cache.getFileHistory(path);
    Assert.assertEquals("history size incorrect", 2, history.getRevisions().size());

    // RevInfoKey takes the revision as a string; "2" is the later of the file's two revisions.
    RevInfoKey key = new RevInfoKey(path, "2");
    Blame blame = cache.getBlame(key);
    List chunks = blame.getChunks();
    Assert.assertEquals("Blame size incorrect", 2, chunks.size());

    // Chunks come back in file order: the first line dates from revision 1 and the second line was
    // added in revision 2.
    BlameChunk chunk1 = (BlameChunk) chunks.get(0);
    Assert.assertEquals("incorrect revision", "1", chunk1.getRevision());

    BlameChunk chunk2 = (BlameChunk) chunks.get(1);
    Assert.assertEquals("incorrect revision", "2", chunk2.getRevision());
  }

  @Test
  public void testContent() throws IOException, DbException {
    Path path = new Path("/test/test.txt");
    assertContent(path, 1, "Test file");
    assertContent(path, 2, "Test file\nSecond line");
  }

  @Test
  public void testBlame() throws IOException, DbException {
    Path path = new Path("/test/test.txt");
    Blame blame = cache.getBlame(new RevInfoKey(path, "2"));
    List<BlameChunk> chunks = blame.getChunks();
    Assert.assertEquals("1", chunks.get(0).getRevision());
    Assert.assertEquals("2", chunks.get(1).getRevision());
  }

  @Test
  public void testRevCounts() {
    // getCache() is cast to InternalRevisionCache, which RevCountChecker needs; the cast throws
    // ClassCastException if the base class supplies another cache type.
    RevCountChecker.checkRevCounts((InternalRevisionCache) getCache());
  }
}
