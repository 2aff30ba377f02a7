/*
 * Tests ReviewPermaIdRewrite, which parses /cru/<project>-<number>[/<action>] URLs, stores the
 * upper-cased project key and the number on the request as permaKeyProject and permaKeyNumber, and
 * returns the target action path. The command parameter and the X-Requested-With header decide
 * whether the command is added to the action name. testValidRedirect runs applyRule then rewrite,
 * verifies both setParameter calls and resets the mock so stubbings and recorded calls do not
 * carry into later checks.
 */
package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;

public class ReviewPermaIdRewriteTest {

    private RewriteRule rule;

    @Mock
    private WrappedRequest reqMock;

    @Rule
    public MockitoRule mockitoRule = MockitoJUnit.rule();


    @Before
    public void setUp() throws Exception {
        rule = new ReviewPermaIdRewrite();
    }

    /**
     * With no action segment the target defaults to review.do, and "fred" is upper-cased to FRED.
     */
    @Test
    public void testBaseReviewURL() {
        testValidRedirect("/cru/fred-23", "/cru/review.do", "23", "FRED");
    }

    @Test
    public void testReviewURLWithAction() {
        testValidRedirect("/cru/fred-23/preview", "/cru/preview.do", "23", "FRED");
    }

    /**
     * The number comes from the last dash-separated part, so "fr-ed-1" gives project FR-ED and
     * number 1.
     */
    @Test
    public void testReviewURLProjectKeyWithDash() {
        testValidRedirect("/cru/fr-ed-1", "/cru/review.do", "1", "FR-ED");
    }

    /**
     * A digit segment inside the key stays part of the project, so "fr-22-1" gives FR-22 and 1.
     */
    @Test
    public void testReviewURLProjectKeyWithDashAndNumber() {
        testValidRedirect("/cru/fr-22-1", "/cru/review.do", "1", "FR-22");
    }

    /**
     * A '#' in the key prevents a match.
     */
    @Test
    public void testInvalidProjectKey() {
        Assert.assertThat(rule.applyRule("/cru/fr-#-1"), Matchers.nullValue());
    }

    @Test
    public void testWrongPrefix() {
        Assert.assertThat(rule.applyRule("/preview/fred-1"), Matchers.nullValue());
    }

    @Test
    public void testInvalidProjectFormat() {
        // Without a dash and number after the key there is no match.
        Assert.assertThat(rule.applyRule("/cru/fred"), Matchers.nullValue());
    }

    /**
     * For a request without the Ajax header, the command is appended to the action, so
     * /cru/fred-23/action/ with "upload" becomes /cru/action-upload.do.
     */
    @Test
    public void testRewriteWithCommandForNonAjax() {
        Mockito.when(reqMock.getParameter("command")).thenReturn("upload");

        testValidRedirect("/cru/fred-23/action/", "/cru/action-upload.do", "23", "FRED");
    }

    /**
     * With X-Requested-With set to XMLHttpRequest the command is ignored and plain action.do is
     * returned.
     */
    @Test
    public void testRewriteWithCommandForAjax() {
        Mockito.when(reqMock.getParameter("command")).thenReturn("upload");
        Mockito.when(reqMock.getHeader("X-Requested-With")).thenReturn("XMLHttpRequest");

        testValidRedirect("/cru/fred-23/action/", "/cru/action.do", "23", "FRED");
    }

    /**
     * A command containing "../" and ";" still lets the path match, but rewrite returns null for a
     * request without the Ajax header instead of building a target from it.
     */
    @Test
    public void testRewriteWithLFIInCommand() {
        Mockito.when(reqMock.getParameter("command")).thenReturn("../../../WEB-INF/web.xml;x=3");

        Matcher m = rule.applyRule("/cru/fred-23");
        Assert.assertThat(m, Matchers.notNullValue());

        Assert.assertThat("insecure command parameter causes redirect to give up", rule.rewrite(m, reqMock), Matchers.nullValue());
    }

    /**
     * For an Ajax request the same command is ignored, so the rewrite to review.do and both
     * parameters still happen.
     */
    @Test
    public void testRewriteWithLFIInCommandForAjax() {
        Mockito.when(reqMock.getParameter("command")).thenReturn("../../../WEB-INF/web.xml;x=3");
        Mockito.when(reqMock.getHeader("X-Requested-With")).thenReturn("XMLHttpRequest");

        testValidRedirect("/cru/fred-23", "/cru/review.do", "23", "FRED");
    }

    private void testValidRedirect(String url, String expTargetUrl, String expNumber, String expProject) {
        Matcher m = rule.applyRule(url);
        Assert.assertThat(m, Matchers.notNullValue());

        String redirectTo = rule.rewrite(m, reqMock);

        Assert.assertThat(redirectTo, Matchers.equalTo(expTargetUrl));

        Mockito.verify(reqMock).setParameter(org.mockito.Matchers.eq("permaKeyNumber"), org.mockito.Matchers.eq(expNumber));
        Mockito.verify(reqMock).setParameter(org.mockito.Matchers.eq("permaKeyProject"), org.mockito.Matchers.eq(expProject));

        Mockito.reset(reqMock);
    }
}
