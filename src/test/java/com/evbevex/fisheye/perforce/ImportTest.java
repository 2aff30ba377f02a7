/*
 * Checks that /test/index.html from the "import" dump has a single revision, running only when the
 * filesystem is not case-sensitive.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ImportTest extends P4TestBase {
  private boolean caseSensitive;

  protected String getDumpName() {
    return "import";
  }

  @Before
  public void setUp() throws Exception {
    caseSensitive = isFilesystemCaseSensitive();
    // On a case-sensitive filesystem the base setup is skipped and cache is left unset, so
    // tearDown and the test must test the same flag.
    if (!caseSensitive)
      super.setUp();
  }

  @After
  public void tearDown() throws Exception {
    if (!caseSensitive)
      super.tearDown();
  }

  @Test
  public void testImport() throws DbException {
    if (!caseSensitive) {
      Path path = new Path("/test/index.html");
      FileHistory history = cache.getFileHistory(path);

      Assert.assertEquals("history size incorrect", 1, history.getRevisions().size());
    }
  }
}
