/*
 * Tests that a ContentIndexingHandle built from a Reader writes a file only on its first get, can
 * be read again with the same content, and deletes that file on close. A handle built over an
 * existing file leaves it in place on close. setUp creates the AppConfig temp directory before
 * each test.
 */
package com.atlassian.fisheye.event;

import com.evbevex.fisheye.AppConfig;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ContentIndexingHandleTest
{
    @Before
    public void setUp()
    {
        // mkdirs returns false without failing when the directory already exists, so repeated runs
        // are fine.
        AppConfig.getTempDir().mkdirs();
    }

    @Test
    public void handleCreatedFromReaderShouldManageItsFile() throws Exception
    {
        String content = "!Hola!";
        ContentIndexingHandle handle = new ContentIndexingHandle(new StringReader(content));

        // This is read before any get, to show that constructing the handle writes no file.
        boolean hasFileBeforeFirstGet = handle.isSaved();

        Reader reader1 = handle.get();
        String content1 = CharStreams.toString(reader1);
        reader1.close();

        boolean hasFileAfterFirstGet = handle.isSaved();
        // getFile returns an optional-style holder, and get() on it throws if no file has been
        // saved yet.
        boolean fileExistsAfterFirstGet = handle.getFile().get().exists();

        // The StringReader is exhausted after the first read, so this full second read must come
        // from the saved file.
        Reader reader2 = handle.get();
        String content2 = CharStreams.toString(reader2);
        reader2.close();

        handle.close();

        // getFile is still usable after close; only the file's existence on disk changes.
        boolean fileExistsAfterClose = handle.getFile().get().exists();

        Assert.assertFalse(hasFileBeforeFirstGet);

        Assert.assertTrue(hasFileAfterFirstGet);
        Assert.assertTrue(fileExistsAfterFirstGet);

        Assert.assertFalse(fileExistsAfterClose);

        Assert.assertEquals(content, content1);
        Assert.assertEquals(content, content2);
    }

    @Test
    public void handleCreatedFromFileShouldNotDeleteIt() throws Exception
    {
        // createTempFile makes a real file the handle did not create, and close must not remove
        // it.
        ContentIndexingHandle handle = new ContentIndexingHandle(File.createTempFile("foo", "bar"), Charsets.UTF_8);
        handle.get().close();
        handle.close();
        boolean fileExistsAfterLastClose = handle.getFile().get().exists();
        Assert.assertTrue(fileExistsAfterLastClose);
    }
}
