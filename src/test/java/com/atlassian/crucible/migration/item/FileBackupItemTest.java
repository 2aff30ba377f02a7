/*
 * Tests how FileBackupItem extracts and lists archive entries stored under the item's name, and
 * that a file written by its FileSaver keeps its modification time after extraction. setUp writes
 * a small archive whose entries all sit under "base/", the name the anonymous item returns, and
 * tearDown deletes the temporary directory. Each test opens the archive and calls extractPath or
 * list with a path relative to the item. It then checks which files appear directly under baseDir,
 * where the "base/" prefix has been removed.
 */
package com.atlassian.crucible.migration.item;

import com.atlassian.crucible.migration.ProgressMonitor;
import com.atlassian.crucible.migration.Restorer;
import com.atlassian.crucible.migration.Saver;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.io.IOHelper;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import junit.framework.AssertionFailedError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

import static com.atlassian.fecru.matcher.FileMatchers.exists;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

public final class FileBackupItemTest
{
    private File       baseDir = null;
    private File         zipFile  = null;
    private File expectedFile1;
    private File expectedFile2;
    private File expectedFile3;

    /**
     * A no-op monitor, since no test checks progress reports.
     */
    private final ProgressMonitor monitor = resource -> {};

    /**
     * A minimal item in which only getName and getSaver matter to these tests; the other methods
     * return fixed values.
     */
    private FileBackupItem fbi = new FileBackupItem() {
        @Override
        public String getName()
        {
            return "base";
        }

        public String getDescription()
        {
            return null;
        }

        public boolean isMandatory()
        {
            return false;
        }

        public boolean isDefault()
        {
            return false;
        }

        @Override
        public Saver getSaver(final AutowireCapableBeanFactory beanFactory)
        {
            return new FileSaver() {
                public void backup(ZipOutputStream zos, ProgressMonitor monitor, Map<String, String> properties) throws IOException
                {
                    // Throwing here fails any test that would trigger a full backup, because the
                    // tests only use addPath.
                    throw new AssertionFailedError("backup not expected to be called");
                }
            };
        }

        public boolean isCrucible()
        {
            return true;
        }

        public boolean isFishEye()
        {
            return true;
        }

        public Restorer getRestorer(ZipFile zipFile, ProgressMonitor monitor, Map<String, String> properties)

        {
            // No restorer is needed because the tests call extractPath directly.
            return null;
        }
    };

    @Before
    public void setUp() throws Exception
    {
        baseDir = FisheyeTestUtil.createTempDir("FileBackupItemTest");
        zipFile = new File(baseDir,"test.zip");

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        zos.putNextEntry(new ZipEntry(fbi.getName() + "/" + "file1"));
        IOHelper.copyStream(new ByteArrayInputStream("foo".getBytes()), zos);
        // Only dir1 gets an explicit directory entry and subdir1 has none, so extracting file3
        // needs its parent directories created from the file entry alone.
        zos.putNextEntry(new ZipEntry(fbi.getName() + "/" + "dir1/"));
        zos.putNextEntry(new ZipEntry(fbi.getName() + "/" + "dir1/" + "file2"));
        IOHelper.copyStream(new ByteArrayInputStream("bar".getBytes()), zos);
        zos.putNextEntry(new ZipEntry(fbi.getName() + "/" + "dir1/" + "subdir1/" + "file3"));
        IOHelper.copyStream(new ByteArrayInputStream("baz".getBytes()), zos);
        zos.close();

        // Expected locations omit the "base/" prefix, so extraction maps base/dir1/file2 to
        // baseDir/dir1/file2.
        expectedFile1 = new File(baseDir, "file1");
        expectedFile2 = new File(baseDir, "dir1/file2");
        expectedFile3 = new File(baseDir, "dir1/subdir1/file3");

        // These guards make the later exists() checks prove that extraction created the files, not
        // leftovers from earlier runs.
        assertThat("file should not exist prior to the test", expectedFile1, not(exists()));
        assertThat("file should not exist prior to the test", expectedFile2, not(exists()));
        assertThat("file should not exist prior to the test", expectedFile3, not(exists()));
    }

    @After
    public void tearDown() throws Exception
    {
        FisheyeTestUtil.deleteDir(baseDir);
    }

    @Test
    public void testModificationTime() throws IOException
    {
        // Create a temp file with a known modification time, one day ago.
        File tempDir = FisheyeTestUtil.createTempDir("modTimeSrc");
        File sourceFile = new File(tempDir, "fu.bar");
        sourceFile.createNewFile();
        sourceFile.deleteOnExit();
        // The product 86,400,000 is computed in int and fits well below Integer.MAX_VALUE.
        sourceFile.setLastModified(System.currentTimeMillis() - (1000 * 60 * 60 * 24));

        // Back it up into an archive.
        long modificationTime = sourceFile.lastModified();
        File archive = FisheyeTestUtil.createTempFile("modTimeTest");
        archive.deleteOnExit();
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
        // The cast is needed because getSaver returns a Saver. The anonymous override ignores the
        // bean factory argument, so null is passed.
        FileSaver saver = (FileSaver) fbi.getSaver(null);
        saver.setBackupItem(fbi);
        // The first argument is the relative name later given to extractPath, and the second is
        // the file on disk being archived.
        saver.addPath(new File("fu.bar"), sourceFile, zos, monitor);
        zos.finish();
        zos.close();

        // Extract it.
        File tempDir2 = FisheyeTestUtil.createTempDir("modTimeDest");
        // Extraction uses the same item the saver was bound to, so the entry is looked up under
        // the name it was saved with.
        fbi.extractPath("fu.bar", tempDir2, new ZipFile(archive), monitor);
        try
        {
            // Check that the file is restored with the correct modification time.
            File destFile = new File(tempDir2, "fu.bar");
            assertThat(destFile, exists());
            assertMSDOSModificationTime(modificationTime, destFile.lastModified());
        }
        finally
        {
            // Clean up our mess.
            FisheyeTestUtil.deleteDir(tempDir);
            FisheyeTestUtil.deleteDir(tempDir2);
        }
    }

    /**
     * ZIP entries keep DOS timestamps with two-second resolution, so up to 2000 ms of difference
     * is accepted. For example, expected 10,000 and actual 11,500 give a diff of 1500 and pass,
     * while an actual of 12,500 would fail.
     */
    private void assertMSDOSModificationTime(final long expected, final long actual)
    {
        final long diff = Math.abs(expected - actual);
        assertTrue("expected = " + expected + ", but actual = " + actual + " (diff > 2s: " + diff + "ms)", (diff <= 2000));
    }

    @Test
    public void testExtractAll() throws IOException
    {
        ZipFile z = new ZipFile(zipFile);
        // A null path extracts every entry of the item.
        fbi.extractPath(null, baseDir, z, monitor);
        assertThat("file should be extracted", expectedFile1, exists());
        assertThat("file should be extracted", expectedFile2, exists());
        assertThat("file should be extracted", expectedFile3, exists());
        z.close();
    }

    @Test
    public void testNestedFile() throws IOException
    {
        ZipFile z = new ZipFile(zipFile);
        // A path naming one file extracts only that file.
        fbi.extractPath("dir1/file2", baseDir, z, monitor);
        assertThat("file outside defined extraction path should not be extracted", expectedFile1, not(exists()));
        assertThat("file within defined extraction path should be extracted", expectedFile2, exists());
        assertThat("file outside defined extraction path should not be extracted", expectedFile3, not(exists()));
        z.close();
    }

    @Test
    public void testExtractDirectory() throws IOException
    {
        ZipFile z = new ZipFile(zipFile);
        // A directory path extracts everything below it, including dir1/subdir1/file3, whose
        // directory has no entry of its own.
        fbi.extractPath("dir1", baseDir, z, monitor);
        assertThat("file outside defined extraction path should not be extracted", expectedFile1, not(exists()));
        assertThat("file within defined extraction path should be extracted", expectedFile2, exists());
        assertThat("file within defined extraction path should be extracted", expectedFile3, exists());
        z.close();
    }

    @Test
    public void testList() throws Exception
    {
        ZipFile z = new ZipFile(zipFile);
        // Names come back relative to the listed directory, so base/dir1/file2 appears as "file2".
        Collection<String> contents = fbi.list("dir1",z);
        assertThat(contents, hasItem("file2"));
    }
}
