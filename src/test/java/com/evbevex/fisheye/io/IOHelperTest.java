/*
 * Tests the IOHelper file utilities on a temp tree baseDir/d1/d2/d3, with file1 in d3 and file2 in
 * d2; setUp builds the tree and tearDown deletes it. The tests cover recursive deletion with and
 * without the root, reading a file into a UTF-8 string, mkdirs return values and errors, and
 * closing several Closeables in one call. They also cover creating directories and deleting files
 * chosen by a filter. CloseMe is a Closeable that either records that it was closed or throws, so
 * the tests can see how close handles nulls and failures.
 */
package com.evbevex.fisheye.io;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.google.common.base.Charsets;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.atlassian.fecru.matcher.FileMatchers.exists;
import static com.atlassian.fecru.matcher.FileMatchers.isDirectory;
import static com.evbevex.fisheye.io.IOHelper.touch;
import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public final class IOHelperTest
{
    private static final String TEST_STRING1 = "This is a test string.";
    /**
     * Multi-line text written to file2 so the tree also holds a longer file with newlines; the
     * tests here only check that file2 exists or is gone, not its contents.
     */
    private static final String TEST_STRING2 = "CREATE SCHEMA PUBLIC AUTHORIZATION DBA\n" + "CREATE MEMORY TABLE COMMENT(COMMENT_ID INTEGER NOT NULL PRIMARY KEY,CREATE_DATE TIMESTAMP,MESSAGE LONGVARCHAR NOT NULL,DRAFT BOOLEAN NOT NULL,DELETED BOOLEAN NOT NULL,DEFECTRAISED BOOLEAN NOT NULL,DEFECTAPPROVED BOOLEAN NOT NULL,USER_ID INTEGER,REVIEW_ID INTEGER NOT NULL,REPLY_TO_COMMENT_ID INTEGER,CONSTRAINT FK63717A3F252D1475 FOREIGN KEY(REPLY_TO_COMMENT_ID) REFERENCES COMMENT(COMMENT_ID))\n" + "CREATE INDEX IDX_COMMENT_DELETED ON COMMENT(DELETED)\n" + "CREATE INDEX IDX_COMMENT_DRAFT ON COMMENT(DRAFT)\n" + "CREATE INDEX IDX_COMMENT_USER ON COMMENT(USER_ID)\n" + "CREATE INDEX IDX_COMMENT_DEFECTAPPROVED ON COMMENT(DEFECTAPPROVED)\n" + "CREATE INDEX IDX_COMMENT_DEFECTRAISED ON COMMENT(DEFECTRAISED)\n" + "CREATE MEMORY TABLE COMMENT_FIELD(COMMENT_ID INTEGER NOT NULL,FIELD_ID INTEGER NOT NULL,FIELD_ORDER INTEGER NOT NULL,PRIMARY KEY(COMMENT_ID,FIELD_ORDER),CONSTRAINT FKADAF9ADA999D94C6 FOREIGN KEY(COMMENT_ID) REFERENCES COMMENT(COMMENT_ID))\n" + "CREATE MEMORY TABLE COMPLETED_FRX(PARTICIPANT_ID INTEGER NOT NULL,FRX_ID INTEGER NOT NULL,PRIMARY KEY(PARTICIPANT_ID,FRX_ID))\n" + "CREATE MEMORY TABLE CRUPROJECT(PROJECT_ID INTEGER NOT NULL PRIMARY KEY,NAME VARCHAR(255),KEY VARCHAR(255),DEFAULTREPOSITORYNAME VARCHAR(255),ALLOWREVIEWERSTOJOIN BOOLEAN,PERMISSIONSCHEME INTEGER,DEFAULTMODERATOR INTEGER,STOREREVISIONS BOOLEAN)\n" + "CREATE INDEX PROJ_NAME_IDX ON CRUPROJECT(NAME)";
    private File d1;
    private File d2;
    private File d3;
    private File baseDir;
    private File file1;
    private File file2;


    @Before
    public void setUp() throws Exception
    {
        this.baseDir = FisheyeTestUtil.createTempDir("IOHelperTest");
        d1 = new File(baseDir, "d1");
        d2 = new File(d1, "d2");
        d3 = new File(d2, "d3");

        assertThat(baseDir, exists());

        // mkdir creates one level only, so parents are made first. Each assertTrue also fails
        // setup if a directory is already there.
        assertTrue(d1.mkdir());
        assertTrue(d2.mkdir());
        assertTrue(d3.mkdir());

        file1 = new File(d3, "file1");
        file2 = new File(d2, "file2");

        // createNewFile returns false when the file already exists, so this also confirms the tree
        // started empty.
        assertTrue(file1.createNewFile());
        assertTrue(file2.createNewFile());

        // file1 gets the ASCII TEST_STRING1, which testCopyFileToString later reads back.
        FileWriter writer = new FileWriter(file1);
        writer.write(TEST_STRING1);
        writer.close();

        writer = new FileWriter(file2);
        writer.write(TEST_STRING2);
        writer.close();
    }

    @After
    public void tearDown() throws Exception
    {
        FisheyeTestUtil.deleteDir(baseDir);
    }

    @Test
    public void testRecursiveDeleteDir() throws Exception
    {
        // The tree below baseDir is four levels deep (d1, d2, d3, file1). With false, everything
        // under baseDir is removed but baseDir itself stays.
        IOHelper.recursiveDelete(baseDir, 4, false);
        assertThat(baseDir, exists());

        assertThat(file1, not(exists()));
        assertThat(file2, not(exists()));
        assertThat(d3, not(exists()));
        assertThat(d2, not(exists()));
        assertThat(d1, not(exists()));
    }

    @Test
    public void testRecursiveDeleteDirDeleteThis() throws Exception
    {
        // With true the root directory is deleted as well.
        IOHelper.recursiveDelete(baseDir, 4, true);
        assertThat(baseDir, not(exists()));

        assertThat(file1, not(exists()));
        assertThat(file2, not(exists()));
        assertThat(d3, not(exists()));
        assertThat(d2, not(exists()));
        assertThat(d1, not(exists()));
    }

    @Test
    public void testCopyFileToString() throws Exception
    {
        // TEST_STRING1 is plain ASCII, so decoding as UTF-8 must reproduce it exactly.
        String str = IOHelper.copyFileToString(Charsets.UTF_8, file1);
        assertTrue(str.equals(TEST_STRING1));
    }

    @Test
    public void testMkdirs() throws Exception
    {
        // mkdirs returns false both when the directory already exists and when given null. A
        // regular file already at the path must raise IOException.
        assertFalse(IOHelper.mkdirs(d1));
        assertFalse(IOHelper.mkdirs(null));
        try
        {
            IOHelper.mkdirs(file1);
            fail("created a directory where a file was");
        }
        catch (IOException e)
        {
        }

        // Removing the whole tree, root included, means mkdirs(d3) must create four directories
        // (baseDir, d1, d2, d3) and so returns true.
        IOHelper.recursiveDelete(baseDir, 4, true);

        assertTrue(IOHelper.mkdirs(d3));

        assertThat(baseDir, exists());
        assertThat(d3, exists());
        assertThat(d2, exists());
        assertThat(d1, exists());

    }

    /**
     * Test double whose close either sets closed or, when die is set, throws an unchecked
     * exception without setting it.
     */
    private class CloseMe implements Closeable
    {
        boolean closed = false;
        boolean die = false;

        private CloseMe(boolean die)
        {
            this.die = die;
        }

        @Override
        public void close() throws IOException
        {
            if (die)
            {
                throw new RuntimeException("Die you bastard");
            }
            closed = true;
        }
    }

    @Test
    public void testClose() throws Exception
    {
        CloseMe c1 = new CloseMe(false);
        CloseMe c2 = new CloseMe(false);
        // A null among the arguments must be skipped without an exception while the others are
        // still closed.
        IOHelper.close(c1, null, c2);
        assertTrue(c1.closed);
        assertTrue(c2.closed);

        CloseMe c3 = new CloseMe(false);
        IOHelper.close(c3);
        assertTrue(c3.closed);

        CloseMe c4 = new CloseMe(true);
        CloseMe c5 = new CloseMe(false);

        // c4 throws a RuntimeException from close; the test continues, so IOHelper.close must
        // catch it and still close c5 afterwards.
        IOHelper.close(c4, c5);
        assertFalse(c4.closed);
        assertTrue(c5.closed);
    }

    @Test
    public void testEnsureDirectoryExists() throws Exception
    {
        File file = new File(baseDir, "mySubfolder");

        assertThat("subfolder should not exist prior to the test", file, not(exists()));

        // The returned File must equal the argument, and the directory must now exist.
        File subdir = IOHelper.ensureDirectoryExists(file);

        assertThat("subfolder should exist after the test", file, allOf(exists(), isDirectory()));
        assertThat(subdir, equalTo(file));
    }

    @Test
    public void testEnsureDirectoryExistsSubfolder() throws Exception
    {
        File expectedFile = new File(baseDir, "mySubfolder");

        assertThat("subfolder should not exist prior to the test", expectedFile, not(exists()));

        // The two-argument form resolves the name under the given parent and returns that child.
        File subdir = IOHelper.ensureDirectoryExists(baseDir, "mySubfolder");

        assertThat("subfolder should exist after the test", expectedFile, allOf(exists(), isDirectory()));
        assertThat(subdir, equalTo(expectedFile));
    }

    @Test
    public void testDeleteFiles() throws Exception
    {
        File toBeRemovedFile = new File(baseDir, "toBeRemovedFile");
        File toBeKeptFile = new File(baseDir, "toBeKeptFile");
        // touch creates both empty files, so only the filter decides which one goes.
        touch(toBeRemovedFile);
        touch(toBeKeptFile);

        // The commons-io wildcard filter matches only names starting with toBeRemoved, so
        // toBeKeptFile must survive.
        IOHelper.deleteFiles(baseDir, new WildcardFileFilter("toBeRemoved*"));

        assertThat(toBeRemovedFile, not(exists()));
        assertThat(toBeKeptFile, exists());
    }



}
