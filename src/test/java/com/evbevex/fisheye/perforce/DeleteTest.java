/*
 * Checks that a delete in the "delete" dump shows in the history of /test/test2.txt: revision 4 is
 * still live and revision 5 is marked dead.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

public class DeleteTest extends P4TestBase {
  protected String getDumpName() {
    return "delete";
  }

  @Test
  public void testDelete() throws DbException {
    Path path = new Path("/test/test2.txt");
    FileHistory history = cache.getFileHistory(path);

    FileRevision rev = history.getRevision("4");
    Assert.assertTrue("Expect file to be alive", !rev.isDead());

    rev = history.getRevision("5");
    Assert.assertTrue("Expect file to be deleted", rev.isDead());
  }
}
