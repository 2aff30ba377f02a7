/*
 * Checks, on Windows only, that a repository reached through a file URL is still indexed when the
 * case of the URL's path changes. Each test hands runTest a string transform. runTest builds an
 * anonymous SvnTestBase whose harness applies that transform to the repository path, runs setUp to
 * load the dump, and asserts that trunk/1.txt at revision 2 is marked binary. It then calls
 * tearDown.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.google.common.base.Function;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.SystemUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

public class AddedFilePropsRepoUrlCaseInsensitivityWindowsTest
{

    /**
     * Finds a drive letter followed by a colon, such as C: in C:/work/repo.
     */
    private static final Pattern DRIVE_LETTER_PATTERN = Pattern.compile("[a-zA-Z]:");

    /**
     * These tests only run on Windows.
     */
    @BeforeClass
    public static void beforeClass()
    {
        // Because assumeTrue runs in a BeforeClass method, every test in the class is reported as
        // skipped, not failed, on other systems.
        assumeTrue(SystemUtils.IS_OS_WINDOWS);
    }

    @Test
    public void shouldGetAddedFilePropsWhenRepoUrlHasUppercaseDriveLetterOnWindows() throws Exception
    {
        runTest(path -> {
            final Matcher m = DRIVE_LETTER_PATTERN.matcher(path);
            // find has to succeed before group(0) can be read, so the path must contain a drive
            // letter. replaceFirst then swaps in the letter with its case changed, for example c:
            // becomes C:.
            m.find();
            return m.replaceFirst(m.group(0).toUpperCase());
        });
    }

    @Test
    public void shouldGetAddedFilePropsWhenRepoUrlHasLowercaseDriveLetterOnWindows() throws Exception
    {
        runTest(path -> {
            final Matcher m = DRIVE_LETTER_PATTERN.matcher(path);
            m.find();
            return m.replaceFirst(m.group(0).toLowerCase());
        });
    }

    @Test
    public void shouldGetAddedFilePropsWhenRepoUrlIsEntirelyInUppercaseOnWindows() throws Exception
    {
        runTest(String::toUpperCase);
    }

    @Test
    public void shouldGetAddedFilePropsWhenRepoUrlIsEntirelyInLowercaseOnWindows() throws Exception
    {
        runTest(String::toLowerCase);
    }

    @Test
    public void shouldGetAddedFilePropsWhenAdditionalSlashPrependsThePathOnWindows() throws Exception
    {
        runTest(path -> path.replace("file://", "file:///"));
    }

    private void runTest(final Function<String, String> urlTransformer) throws Exception
    {
        final SvnTestBase testBase = createTestBase(urlTransformer);
        testBase.setUp();
        assertAddedFileIsBinary(testBase);
        testBase.tearDown();
    }

    private void assertAddedFileIsBinary(SvnTestBase testBase)
    {
        final FileHistory history = testBase.getCache().getFileHistory(new Path("trunk/1.txt"));

        // The cast to SvnRevInfo is needed to read the binary flag of the revision where the file
        // was added.
        final SvnRevInfo rev = (SvnRevInfo) (history.getRevision("2"));
        assertTrue(rev.isBinary());
    }

    private SvnTestBase createTestBase(final Function<String, String> urlTransformer)
    {
        return new SvnTestBase() {
            @Override
            protected String getDumpFile() {
                return "test/testfiles/svn/dumps/addedfileprops-windows.dump";
            }

            @Override
            protected SvnTestHarness createHarness()
            {
                return new SvnTestHarness() {
                    @Override
                    protected String getRepoURL()
                    {
                        return "file://" + urlTransformer.apply(super.getRepoDir().getAbsolutePath().replace('\\', '/'));
                    }
                };
            }
        };
    }
}
