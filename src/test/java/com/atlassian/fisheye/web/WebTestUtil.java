/*
 * Shared test helpers for web code: one builds a Mockito request whose scheme, server, port,
 * context path and URI come from a parsed URL, and the other runs a task through a TotalityFilter
 * with setup and licence checks off. The second asserts that the task actually ran, so a filter
 * that stops the chain fails the test.
 */
package com.atlassian.fisheye.web;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.evbevex.fisheye.web.filters.TotalityFilter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * To ventilate common test code.
 */
public abstract class WebTestUtil {

    public static HttpServletRequest mockRequestUrl(String stringUrl, String path) throws MalformedURLException {
        HttpServletRequest requestMock = mock(HttpServletRequest.class);
        URL url = new URL(stringUrl);

        when(requestMock.getScheme()).thenReturn(url.getProtocol());
        when(requestMock.getServerName()).thenReturn(url.getHost());
        when(requestMock.getServerPort()).thenReturn(url.getPort());
        when(requestMock.getContextPath()).thenReturn(url.getPath());
        when(requestMock.getRequestURI()).thenReturn(url.getPath() + path);

        return requestMock;
    }

    public static void runInRequestScope(HttpServletRequest request, Runnable r)
            throws IOException, ServletException {
        // The lambda below sets this only after the task returns, so it stays false if the filter
        // never calls the chain or the task throws.
        final AtomicBoolean called = new AtomicBoolean(false);

        // Fire the request through the filter that establishes the request scope.
        // Setup and license checks are switched off so the request reaches the chain.
        new TotalityFilter(mock(EffectiveUserProvider.class), null, null, null, null) {
            @Override
            protected boolean requiresSetup() {
                return false;
            }

            @Override
            protected boolean missingLicenseOrGracePeriodExpired() {
                return false;
            }
        }.doFilter(request, mock(HttpServletResponse.class), (subject, response) -> {
            r.run();

            called.set(true);
        });

        // Fails when the filter handled the request without passing it on.
        assertThat("test run inside request scope", called.get(), equalTo(Boolean.TRUE));
    }

}
