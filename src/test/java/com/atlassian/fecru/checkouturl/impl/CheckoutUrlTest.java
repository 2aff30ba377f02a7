/*
 * Checks the CheckoutUrl entries for Perforce and Subversion. For Perforce it checks that the path
 * is percent-escaped. For Subversion it checks that a repository URL and path are joined, trimmed
 * and normalised into a checkout URL. Each Subversion case goes through both the repository-data
 * entry point and the VCS-config entry point and expects the same result from each.
 */
package com.atlassian.fecru.checkouturl.impl;

import com.atlassian.fisheye.spi.admin.data.P4RepositoryData;
import com.atlassian.fisheye.spi.admin.data.RepositoryData;
import com.atlassian.fisheye.spi.admin.data.SvnRepositoryData;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.svn.SvnScmConfig;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.runners.MockitoJUnitRunner;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class CheckoutUrlTest {


    @Test
    public void testP4Escaping() {
        // The path holds the reserved characters @ # * and %; each is expected to become its %XX
        // form, including % itself becoming %25. The space is expected to stay as it is.
        RepositoryData data = new P4RepositoryData("testp4", "testp4a", "http://foo/ourrepo","the path@#*%");
        Map<String, String> map  = CheckoutUrl.P4.checkoutUrlFromRepositoryData(data);

        assertEquals("the path%40%23%2A%25", map.get("Path"));
    }

    @Test
    public void testSvn() {
        // A file: URL or a URL with no scheme is expected to give a null "URL" entry, meaning no
        // checkout URL is offered.
        testSvnURL("file://foo", "bar", null);
        testSvnURL("foo", "bar", null);
        testSvnURL("http://foo", "bar", "http://foo/bar");
        // Slashes at the joint are trimmed so there is no doubled separator, and the trailing
        // slash on the path is dropped.
        testSvnURL("http://foo/", "/bar/", "http://foo/bar");
        testSvnURL("http://foo/", "/b a r/", "http://foo/b%20a%20r");
        testSvnURL("http://foo/", "bar/./baz", "http://foo/bar/baz");
        testSvnURL("http://foo/", "bar/../baz", "http://foo/baz");
        testSvnURL("svn://foo/", "bar", "svn://foo/bar");
    }


    /**
     * Runs one case through both entry points. The VCS path uses mocks that return the same URL
     * and path as the repository data, and passes null as its second argument.
     */
    private void testSvnURL(String url, String path, String result) {
        SvnRepositoryData  data = new SvnRepositoryData("test", "test", url);
        data.setPath(path);
        assertEquals(result, CheckoutUrl.SVN.checkoutUrlFromRepositoryData(data).get("URL"));
        RepositoryConfig config = mock(RepositoryConfig.class);
        SvnScmConfig svnConfig = mock(SvnScmConfig.class);
        when(config.getScmConfig()).thenReturn(svnConfig);
        when(svnConfig.getRepoUrl()).thenReturn(url);
        when(svnConfig.getRepoPath()).thenReturn(path);
        assertEquals(result, CheckoutUrl.SVN.checkoutUrlFromVCS(config, null).get("URL"));
    }

}
