/*
 * Tests FishEyeCacheBackup in both directions against one archive built in setUp. Its entries
 * under "cache/" mix cache data that must be kept with stray files and obsolete indexes that must
 * be dropped, and an "ao/" tree sits outside the item. The restore test points the instance
 * directory at baseDir and checks which files land there. The backup test unpacks the "cache/"
 * tree into a fake instance directory, backs it up with SaverImpl and compares the resulting entry
 * names. Both tests override the global instance directory through AppConfig, so setUp records the
 * original and tearDown puts it back.
 */
package com.atlassian.crucible.migration.item;

import com.atlassian.crucible.migration.ProgressMonitor;
import com.atlassian.crucible.migration.Restorer;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.atlassian.fecru.matcher.FileMatchers.exists;
import static com.google.common.collect.Iterators.forEnumeration;
import static com.google.common.collect.Iterators.transform;
import static com.google.common.collect.Lists.newArrayList;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class FishEyeCacheBackupTest {
    private FishEyeCacheBackup fecb;
    private File baseDir;
    private ZipFile zipFile;
    private ProgressMonitor monitorMock;
    private RepositoryManager repoManagerMock;
    private CrossRepLuceneIndex crossRepLuceneIndexMock;

    /**
     * These are the paths under baseDir where a restore would put each entry of interest; each
     * name mirrors the archive entry it comes from.
     */
    private File expFileCacheAlienFile;
    private File expFileCacheCachePluginsSOPFile2;
    private File expFileCacheCachePluginsOsgiCacheFile3;
    private File expFileCacheVarCacheDirRepoXFile4;
    private File expFileAoFile5;
    private File expCrossRepoMetadataIndexFile;
    private File expQuickNavIndexDir;
    private File expPerRepoMetadataIndexDir;
    private File expPerRepoContentIndexFile;
    private File expPerRepoDiffIndexFile;
    private File expReviewIndexDir;
    private File expReviewIndexMetadataIndexFile;
    /**
     * Holds the instance directory in effect before the test, which tearDown puts back.
     */
    private File appConfigInstanceHomeOrig;

    @Before
    public void setUp() throws Exception {
        fecb = new FishEyeCacheBackup();
        baseDir = FisheyeTestUtil.createTempDir("FishEyeCacheBackupTest");
        appConfigInstanceHomeOrig = AppConfig.getInstanceDir();

        final File f = new File(baseDir, "test.zip");
        // Folder entries are written explicitly before their files, and each file's content is its
        // own path.
        this.zipFile = new ZipFileBuilder(f)
                .addFolder("cache/")
                .addFile("cache/alienFile")

                // should be restored
                .addFolder("cache/cache/")

                .addFolder("cache/cache/cruidx/")
                .addFile("cache/cache/cruidx/index.properties")
                .addFolder("cache/cache/cruidx/idx1/")
                .addFile("cache/cache/cruidx/idx1/segments.gen")

                .addFolder("cache/cache/globalfe/")
                .addFolder("cache/cache/globalfe/idx0/")
                .addFile("cache/cache/globalfe/idx0/crossRepoMetadataIndex.txt")
                .addFolder("cache/cache/globalfe/idx1/")
                .addFile("cache/cache/globalfe/idx1/quickNavIndex.txt")

                .addFolder("cache/cache/plugins/")
                .addFolder("cache/cache/plugins/someOtherPlugin/")
                .addFile("cache/cache/plugins/someOtherPlugin/file2")
                .addFolder("cache/cache/plugins/osgi-cache/")
                .addFile("cache/cache/plugins/osgi-cache/file3")

                .addFolder("cache/var/")
                .addFolder("cache/var/cache/")
                .addFolder("cache/var/cache/repoX/")
                .addFile("cache/var/cache/repoX/file4")
                .addFolder("cache/var/cache/repoX/idx0/")
                .addFile("cache/var/cache/repoX/idx0/perRepoMetadataIndex.txt")
                .addFolder("cache/var/cache/repoX/idx1/")
                .addFile("cache/var/cache/repoX/idx1/perRepoContentIndex.txt")
                .addFolder("cache/var/cache/repoX/idx2/")
                .addFile("cache/var/cache/repoX/idx2/perRepoDiffIndex.txt")

                .addFolder("ao/")
                .addFile("ao/file5")

                .build();

        // Restored locations drop the leading "cache/" of the entry name, so
        // cache/cache/plugins/... maps to baseDir/cache/plugins/..., while ao/file5 is checked at
        // baseDir/ao/file5.
        expFileCacheAlienFile = new File(baseDir, "alienFile");
        expFileCacheCachePluginsSOPFile2 = new File(baseDir, "cache/plugins/someOtherPlugin/file2");
        expFileCacheCachePluginsOsgiCacheFile3 = new File(baseDir, "cache/plugins/osgi-cache/file3");
        expFileCacheVarCacheDirRepoXFile4 = new File(baseDir, "var/cache/repoX/file4");
        expFileAoFile5 = new File(baseDir, "ao/file5");

        // old global quick nav index was located in cache/globalfe 
        expCrossRepoMetadataIndexFile = new File(baseDir, "cache/globalfe/idx0/crossRepoMetadataIndex.txt");
        expQuickNavIndexDir = new File(baseDir, "cache/globalfe/idx1");

        // old per repo indexes were located in var/cache/{repo key} 
        expPerRepoMetadataIndexDir = new File(baseDir, "var/cache/repoX/idx0");
        expPerRepoContentIndexFile = new File(baseDir, "var/cache/repoX/idx1/perRepoContentIndex.txt");
        expPerRepoDiffIndexFile = new File(baseDir, "var/cache/repoX/idx2/perRepoDiffIndex.txt");

        // review index was located in cache/cruidx
        expReviewIndexDir = new File(baseDir, "cache/cruidx");
        expReviewIndexMetadataIndexFile = new File(baseDir, "cache/cruidx/index.properties");

        // Checking absence first ensures that the restore test's exists() results come from the
        // restore itself.
        assertThat("file should not exist prior to test", expFileCacheAlienFile, not(exists()));
        assertThat("file should not exist prior to test", expFileCacheCachePluginsSOPFile2, not(exists()));
        assertThat("file should not exist prior to test", expFileCacheCachePluginsOsgiCacheFile3, not(exists()));
        assertThat("file should not exist prior to test", expFileCacheVarCacheDirRepoXFile4, not(exists()));
        assertThat("file should not exist prior to test", expFileAoFile5, not(exists()));
        assertThat("file should not exist prior to test", expCrossRepoMetadataIndexFile, not(exists()));
        assertThat("dir should not exist prior to test", expQuickNavIndexDir, not(exists()));
        assertThat("dir should not exist prior to test", expPerRepoMetadataIndexDir, not(exists()));
        assertThat("file should not exist prior to test", expPerRepoContentIndexFile, not(exists()));
        assertThat("file should not exist prior to test", expPerRepoDiffIndexFile, not(exists()));
        assertThat("dir should not exist prior to test", expReviewIndexDir, not(exists()));
        assertThat("file should not exist prior to test", expReviewIndexMetadataIndexFile, not(exists()));

        // Mocks are fresh for each test, and only the backup test stubs repoManagerMock.
        monitorMock = mock(ProgressMonitor.class);
        repoManagerMock = mock(RepositoryManager.class);
        crossRepLuceneIndexMock = mock(CrossRepLuceneIndex.class);
    }

    @After
    public void tearDown() throws Exception
    {
        // restore important global values we have overridden
        AppConfig.overrideAppHome(AppConfig.getAppHome(), appConfigInstanceHomeOrig);

        // baseDir is deleted only after AppConfig is reset, so no global setting is left pointing
        // into the removed directory.
        FisheyeTestUtil.deleteDir(baseDir);
    }

    @Test
    public void testGetName() throws Exception {
        // The item name "cache" is also the prefix of every entry the backup test expects.
        assertThat(fecb.getName(), is("cache"));
    }

    @Test
    public void testGetRestorerRestore() throws Exception {
        // set instance home to check we restore to correct place
        // this doesn't really test we extract to old cache dir instead of instance home cache dir nor
        // to var/cache instead of instance home var/cache but as those are based on instance home then
        // as long as tests for dir -> instance home mapping pass then we can be reasonably sure they
        // will go down correct branch to go into correct folders
        AppConfig.overrideAppHome(AppConfig.getAppHome(), baseDir);

        // The properties are null here, and the restorer is expected to work without them.
        Map<String,String> properties = null;
        Restorer restorer = fecb.getRestorer(zipFile, monitorMock, properties);
        assertThat(restorer, not(nullValue()));

        // All files are written by this call, after which the checks below read the disk.
        restorer.restore();

        assertThat("alien cache file should not be restored", expFileCacheAlienFile, not(exists()));
        assertThat("cache of non osgi-cache plugins should be restored", expFileCacheCachePluginsSOPFile2, exists());
        assertThat("osgi-cache files should be ignored", expFileCacheCachePluginsOsgiCacheFile3, not(exists()));
        assertThat("cache/var/cache files should be restored", expFileCacheVarCacheDirRepoXFile4, exists());
        assertThat("non cache files should be ignored", expFileAoFile5, not(exists()));

        // Within globalfe only idx0 survives and idx1 is dropped. Within repoX, idx0 is dropped
        // while idx1, idx2 and plain files survive, and the whole cruidx tree is dropped.
        assertThat("cross repo metadata index should be restored", expCrossRepoMetadataIndexFile, exists());
        assertThat("obsolete quick nav index should be ignored", expQuickNavIndexDir, not(exists()));

        assertThat("obsolete per repo metadata index should be ignored", expPerRepoMetadataIndexDir, not(exists()));
        assertThat("per repo content index should be restored", expPerRepoContentIndexFile, exists());
        assertThat("per repo diff index should be restored", expPerRepoDiffIndexFile, exists());

        assertThat("review index should be ignored", expReviewIndexDir, not(exists()));
        assertThat("review index should be ignored", expReviewIndexMetadataIndexFile, not(exists()));
    }

    @Test
    public void testSaverImplBackup() throws Exception {
        // setup repo folder for restore so we can backup it
        final File fishEyeInst = new File(baseDir, "extract");
        // Unpacking with the prefix "cache/" makes fishEyeInst look like an instance directory
        // holding alienFile, cache/... and var/..., while ao/ is skipped.
        unpack(zipFile, new Path("cache/"), fishEyeInst);

        final File outArchiveFile = new File(baseDir, "backup.zip");
        IOHelper.mkdirs(outArchiveFile.getParentFile());
        // The parent directory and an empty file are created first, and FileOutputStream then
        // truncates and writes it.
        IOHelper.createNewFile(outArchiveFile);

        final BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(outArchiveFile));
        final ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(outStream));
        // No repository handles are returned, yet the expected entries below still include files
        // under var/cache/repoX.
        when(repoManagerMock.getHandles()).thenReturn(Collections.emptyList());

        // The instance directory is pointed at the unpacked tree so that the saver reads from it.
        AppConfig.overrideAppHome(AppConfig.getAppHome(), fishEyeInst);
        // SaverImpl is built directly with the two mocks rather than through getSaver and a bean
        // factory.
        FishEyeCacheBackup.SaverImpl saver = new FishEyeCacheBackup.SaverImpl(repoManagerMock, crossRepLuceneIndexMock);
        saver.setBackupItem(fecb);
        saver.backup(zipOutputStream, monitorMock, null);

        // Closing the zip stream writes its central directory, which ZipFile needs to read the
        // archive back.
        zipOutputStream.close();
        outStream.close();

        final ZipFile outZipFile = new ZipFile(outArchiveFile);
        // Entry names are collected through Guava's enumeration and transform helpers, and
        // checkNotNull fails fast on a null entry.
        final Collection<String> allZipEntries = newArrayList(transform(forEnumeration(outZipFile.entries()), new Function<ZipEntry, String>() {
            @Override
            public String apply(ZipEntry zipEntry) {
                Preconditions.checkNotNull(zipEntry);
                return zipEntry.getName();
            }
        }));
        // The list must match exactly. The backup therefore writes no directory entries and leaves
        // out alienFile, globalfe/idx1, repoX/idx0 and cruidx, yet keeps the osgi-cache file that
        // restore later ignores.
        assertThat("only expected files included in the backup, obstacle indexes and alien files excluded", allZipEntries, containsInAnyOrder(
                "cache/cache/globalfe/idx0/crossRepoMetadataIndex.txt",
                "cache/cache/plugins/osgi-cache/file3",
                "cache/cache/plugins/someOtherPlugin/file2",
                "cache/var/cache/repoX/file4",
                "cache/var/cache/repoX/idx1/perRepoContentIndex.txt",
                "cache/var/cache/repoX/idx2/perRepoDiffIndex.txt"
        ));
    }

    /**
     * Copies every file entry whose name starts with zipPath into destPath with that prefix
     * removed. For example, cache/var/cache/repoX/file4 with the prefix cache/ becomes
     * destPath/var/cache/repoX/file4.
     */
    private void unpack(ZipFile zip, Path zipPath, File destPath) throws IOException
    {
        if (!destPath.exists())
            destPath.mkdirs();

        for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();)
        {
            ZipEntry entry = en.nextElement();
            Path entryPath = new Path(entry.getName(), true);
            // Entries outside the prefix, such as ao/file5, are skipped.
            if (!entryPath.hasPrefix(zipPath))
                continue;
            // Directory entries are skipped, and folders are created from each file's parent path
            // instead.
            if (!entry.isDirectory())
            {
                File file = new File(destPath, entryPath.getRelativePath(zipPath).getPath());
                file.getParentFile().mkdirs();
                // Both streams are closed before the finally block runs, so writing cannot change
                // the timestamp set afterwards. The time is set even if copying fails.
                try (InputStream in = new BufferedInputStream(zip.getInputStream(entry));
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
                {
                    IOHelper.copyStream(in, out);
                } finally {
                    file.setLastModified(entry.getTime());
                }
            }
        }
    }

    /**
     * Writes an archive entry by entry to a file and reopens it for reading. build must be the
     * last call, since it closes the output stream.
     */
    class ZipFileBuilder
    {
        private final ZipOutputStream zos;
        private final File zipFile;

        ZipFileBuilder(final File zipFile) throws FileNotFoundException
        {
            this.zipFile = zipFile;
            this.zos = new ZipOutputStream(new FileOutputStream(zipFile));
        }

        ZipFileBuilder addFolder(final String folderPath) throws IOException
        {
            // A folder entry is given no data, and callers pass names ending in a slash, which
            // marks a directory in ZIP.
            zos.putNextEntry(new ZipEntry(folderPath));
            return this;
        }

        ZipFileBuilder addFile(final String filePath) throws IOException
        {
            zos.putNextEntry(new ZipEntry(filePath));
            // The entry's content is its own path in the platform default charset, so every file
            // is non-empty and distinct.
            IOHelper.copyStream(new ByteArrayInputStream(filePath.getBytes()), zos);
            return this;
        }

        ZipFile build() throws IOException
        {
            // Closing finishes the archive before it is reopened as a ZipFile.
            zos.close();
            return new ZipFile(zipFile);
        }
    }
}
