/*
 * Tests that CrucbileActionRewrite maps a one-segment path under /cru to the matching .do action
 * and rejects longer paths. applyRule returns a Matcher or null, and rewrite is called only on a
 * non-null matcher.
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
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;

public class CrucibleActionRewriteTest {

    private RewriteRule rule;

    @Mock
    private WrappedRequest req;

    @Rule
    public MockitoRule mockitoRule = MockitoJUnit.rule();

    @Before
    public void setUp() throws Exception {
        rule = new CrucbileActionRewrite();
    }

    @Test
    public void testSafeMethod() throws Exception {
        Matcher matcher = rule.applyRule("/cru/home");
        Assert.assertThat(matcher, Matchers.notNullValue());

        Assert.assertThat(rule.rewrite(matcher, req), Matchers.equalTo("/cru/home.do"));
    }

    @Test
    public void testUnsafeMethodWithSlash() throws Exception {
        // The extra segment after "home" means applyRule returns null, so rewrite is never
        // reached.
        Matcher matcher = rule.applyRule("/cru/home/something");
        Assert.assertThat(matcher, Matchers.nullValue());
    }
}
