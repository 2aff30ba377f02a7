/*
 * Tests SnippetRewrite, which maps /snippet/ paths onto /cru/ paths. It uses a real WrappedRequest
 * built around DummyHttpServletRequest instead of a mock.
 */
package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SnippetRewriteTest {
    private RewriteRule rule;
    private HttpServletRequest sreq;
    private WrappedRequest req;

    @Before
    public void setUp() throws Exception {
        rule = new SnippetRewrite();
        sreq = new DummyHttpServletRequest();
        req = new WrappedRequest(sreq);
    }


    @Test
    public void testURLs() {
        // The remainder after /snippet/ is copied to /cru/ unchanged, so "CR-123" becomes
        // "/cru/CR-123".
        Matcher m = rule.applyRule("/snippet/CR-123");
        Assert.assertThat(m, Matchers.notNullValue());
        Assert.assertThat(rule.rewrite(m, req), Matchers.equalTo("/cru/CR-123"));

        m = rule.applyRule("/snippet/CR-1-123");
        Assert.assertThat(m, Matchers.notNullValue());
        Assert.assertThat(rule.rewrite(m, req), Matchers.equalTo("/cru/CR-1-123"));

        // Deeper segments are kept as they are: "/snippet/CR-1-123/foo/bar/print" becomes
        // "/cru/CR-1-123/foo/bar/print".
        m = rule.applyRule("/snippet/CR-1-123/foo/bar/print");
        Assert.assertThat(m, Matchers.notNullValue());
        Assert.assertThat(rule.rewrite(m, req), Matchers.equalTo("/cru/CR-1-123/foo/bar/print"));

        m = rule.applyRule("/snippet/BLAH");
        Assert.assertThat(m, Matchers.notNullValue());
        Assert.assertThat(rule.rewrite(m, req), Matchers.equalTo("/cru/BLAH"));

        // An empty remainder still matches and gives "/cru/".
        m = rule.applyRule("/snippet/");
        Assert.assertThat(m, Matchers.notNullValue());
        Assert.assertThat(rule.rewrite(m, req), Matchers.equalTo("/cru/"));

        // The single segment "create" maps to /cru/createSnippet instead of /cru/create.
        m = rule.applyRule("/snippet/create");
        Assert.assertThat(m, Matchers.notNullValue());
        Assert.assertThat(rule.rewrite(m, req), Matchers.equalTo("/cru/createSnippet"));
    }

    @Test
    public void testInsecurePath() throws Exception {

        // Paths that do not start with /snippet/ do not match, even when they look like review
        // paths.
        Matcher m = rule.applyRule("/cru/cr-123");
        Assert.assertThat("not a snippet path", m, Matchers.nullValue());

        m = rule.applyRule("/preview/fred-1");
        Assert.assertThat("not a snippet path", m, Matchers.nullValue());

        m = rule.applyRule("/cru/fred");
        Assert.assertThat("not a snippet path", m, Matchers.nullValue());

        // A remainder with ".." segments is rejected when matching, so rewrite is never attempted.
        m = rule.applyRule("/snippet/CR-1-123/../../../WEB-INF/web.xml");
        Assert.assertThat("escaping directory", m, Matchers.nullValue());

    }

}
