package com.evbevex.fisheye.svn.util;

import com.evbevex.fisheye.util.OsUtils;

import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class SvnRepositoryPathUtilTest {

    /**
     * MockitoJUnitRunner creates this mock; each test then stubs isWindows for the platform it
     * needs.
     */
    @Mock
    private OsUtils osUtilsMock;

    @Test
    public void testNormalizeUrl() {
        SvnRepositoryPathUtil svnRepositoryPathUtil = new SvnRepositoryPathUtil();

        Assert.assertEquals("trailing slash not stripped",
            "foo", svnRepositoryPathUtil.normalizeURL("foo/"));
        Assert.assertEquals("file:// should be assumed for unix file paths",
            "file:///foo", svnRepositoryPathUtil.normalizeURL("/foo"));
        Assert.assertEquals("file:// should be assumed for unix file paths, trailing slash should be stripped",
            "file:///foo", svnRepositoryPathUtil.normalizeURL("/foo/"));
    }

    @Test
    public void testNormalizeUrl_shouldLowerCaseDriveLetterInLocalUrlsOnWindows() {
        Mockito.when(osUtilsMock.isWindows()).thenReturn(true);
        SvnRepositoryPathUtil svnRepositoryPathUtil = new SvnRepositoryPathUtil(osUtilsMock);

        MatcherAssert.assertThat(svnRepositoryPathUtil.normalizeURL("http://C:"), CoreMatchers.equalTo("http://C:"));
        MatcherAssert.assertThat(svnRepositoryPathUtil.normalizeURL("file://c:/foo/bar"), CoreMatchers.equalTo("file://c:/foo/bar"));
        MatcherAssert.assertThat(svnRepositoryPathUtil.normalizeURL("file://C:/foo/bar"), CoreMatchers.equalTo("file://c:/foo/bar"));
        MatcherAssert.assertThat(svnRepositoryPathUtil.normalizeURL("file://C:/d:/foo/bar"), CoreMatchers.equalTo("file://c:/d:/foo/bar"));
        MatcherAssert.assertThat(svnRepositoryPathUtil.normalizeURL("file://D:/foo/bar"), CoreMatchers.equalTo("file://d:/foo/bar"));
    }

    @Test
    public void testNormalizeUrl_shouldNotLowerCaseDriveLetterInLocalUrlsOnNonWindows() {
        // With isWindows false, the same kind of input keeps its uppercase C.
        Mockito.when(osUtilsMock.isWindows()).thenReturn(false);
        SvnRepositoryPathUtil svnRepositoryPathUtil = new SvnRepositoryPathUtil(osUtilsMock);

        MatcherAssert.assertThat(svnRepositoryPathUtil.normalizeURL("file://C:/foo/bar"), CoreMatchers.equalTo("file://C:/foo/bar"));
    }
}
