/*
 * Tests that AdminRequestTracker, built from a user manager and an effective-user provider,
 * captures per-request details when a request starts and drops them when it ends. setUp stubs the
 * user manager to validate the exact mocked request and response pair, and stubs the request to
 * report the default locale. Each test builds a tracker, calls onRequestStarted and optionally
 * onRequestEnded, then inspects getCurrentRequestDetails.
 */
package com.atlassian.fecru.gwt.admin.server;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.user.UserTestHelper;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public final class AdminRequestTrackerTest {
    private UserManager userManager;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private UserLogin userLogin;
    private EffectiveUserProvider effectiveUserProvider;

    @Before
    public void setUp() throws Exception {
        userManager = Mockito.mock(UserManager.class);
        effectiveUserProvider = Mockito.mock(EffectiveUserProvider.class);
        request = Mockito.mock(HttpServletRequest.class);
        response = Mockito.mock(HttpServletResponse.class);
        LoginCookie lc = LoginCookie.createRememberMeCookie(new FecruUser("kminoque"), "random");
        lc.setLoginId(666L);
        userLogin = UserTestHelper.createPrincipal("Kylie");
        // This stub matches only these two mock instances; any other arguments would get Mockito's
        // default null.
        Mockito.when(userManager.validateCurrentUser(request, response)).thenReturn(userLogin);
        Mockito.when(request.getLocale()).thenReturn(Locale.getDefault());
    }

    @Test
    public void testRequestTrackedWhenAdminIsTrue() {
        testRequestTrackedWhenAdminIs(true);
    }

    @Test
    public void testRequestTrackedWhenAdminIsFalse() {
        testRequestTrackedWhenAdminIs(false);
    }

    /**
     * Shared body for both admin cases. The admin flag in the details must come from
     * effectiveUserProvider.isAdmin(), while locale, request and response must be the very
     * instances supplied, checked with assertSame.
     */
    private void testRequestTrackedWhenAdminIs(final boolean expectedIsAdmin) {
        Mockito.when(effectiveUserProvider.isAdmin()).thenReturn(expectedIsAdmin);
        AdminRequestTracker tracker = new AdminRequestTracker(userManager, effectiveUserProvider);
        tracker.onRequestStarted(request, response);
        Assert.assertEquals(expectedIsAdmin, tracker.getCurrentRequestDetails().isAdminUser());
        Assert.assertSame(Locale.getDefault(), tracker.getCurrentRequestDetails().getLocale());
        Assert.assertSame(request, tracker.getCurrentRequestDetails().getServletRequest());
        Assert.assertSame(response, tracker.getCurrentRequestDetails().getServletResponse());
    }

    @Test
    public void testRequestCleared() {
        // isAdmin is left unstubbed here, so Mockito returns false; the test only checks that
        // onRequestEnded leaves no details behind.
        AdminRequestTracker tracker = new AdminRequestTracker(userManager, effectiveUserProvider);
        tracker.onRequestStarted(request, response);
        tracker.onRequestEnded(request, response);
        Assert.assertNull(tracker.getCurrentRequestDetails());
    }
}
