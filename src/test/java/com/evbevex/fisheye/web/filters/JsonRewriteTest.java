/*
 * Checks JsonRewrite, which maps a URI starting with /json/ onto the same path without that
 * prefix, and gives no rewrite for URIs outside /json/ or ones pointing at WEB-INF. testUri runs
 * each case: applyRule first, then rewrite only when it matched, with a mocked request.
 */
package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;
import org.mockito.Mockito;

public class JsonRewriteTest {

    private JsonRewrite rule = new JsonRewrite();

    @Test
    public void testJsonDoesntMatch() throws Exception {
        testUri("/rest/api/1.0/", null);
    }

    @Test
    public void testJsonRewriteCru() throws Exception {
        testUri("/json/cru/action.do", "/cru/action.do");
    }

    @Test
    public void testJsonRewriteFe() throws Exception {
        testUri("/json/fe/action.do", "/fe/action.do");
    }

    @Test
    public void testJsonRewriteAction() throws Exception {
        testUri("/json/action/action.do", "/action/action.do");
    }

    @Test
    public void testJsonRewriteProfile() throws Exception {
        testUri("/json/profile/action.do", "/profile/action.do");
    }

    @Test
    public void testJsonRewriteChangelog() throws Exception {
        testUri("/json/changelog/action.do", "/changelog/action.do");
    }

    @Test
    public void testJsonRewriteBrowse() throws Exception {
        testUri("/json/browse/action.do", "/browse/action.do");
    }

    @Test
    public void testJsonDoesntRewriteWebinf() throws Exception {
        // WEB-INF must give null here, and the next two cases also require null with a doubled
        // slash before it and in lower case.
        testUri("/json/WEB-INF/top-secret.properties", null);
    }

    @Test
    public void testJsonDoesntRewriteWebinfWithDoubleSlash() throws Exception {
        testUri("/json//WEB-INF/top-secret.properties", null);
    }

    @Test
    public void testJsonDoesntRewriteWebinfWindows() throws Exception {
        testUri("/json/web-inf/top-secret.properties", null);
    }

    /**
     * result stays null when applyRule returns null, so an expected null passes whether the rule
     * fails to match or rewrite itself returns null; the helper does not tell these apart.
     */
    protected void testUri(String uri, String expected) {
        String result = null;
        Matcher matcher = rule.applyRule(uri);
        if (matcher != null) {
            WrappedRequest mockedWrappedRequest = Mockito.mock(WrappedRequest.class);

            result = rule.rewrite(matcher, mockedWrappedRequest);
        }

        MatcherAssert.assertThat(result, Matchers.equalTo(expected));
    }

}
