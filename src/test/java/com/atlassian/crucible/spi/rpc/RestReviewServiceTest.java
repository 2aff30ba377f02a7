package com.atlassian.crucible.spi.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.services.ReviewService;
import com.evbevex.fisheye.config.SpringContext;
import com.sun.ws.rest.api.core.ResourceConfig;
import com.sun.ws.rest.spi.container.WebApplication;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class RestReviewServiceTest {

    @After
    public void tearDown() {
        // Clears the context this test set, so later tests do not see the mock service.
        SpringContext.setApplicationContext(null);
    }

    @Test
    public void requestsReachTheResourceMethodTheirPathAndHttpMethodName() throws Exception {
        ReviewService reviewService = mock(ReviewService.class);
        // Mockito matches arguments with equals, so the call that reaches the service must use a
        // PermId equal to this new instance.
        when(reviewService.getReviewers(new PermId("CR-7"))).thenReturn(Collections.singleton("matt"));
        StaticApplicationContext spring = new StaticApplicationContext();
        spring.getBeanFactory().registerSingleton("reviewService", reviewService);
        // Registered under the name reviewService before the application is initiated and before
        // any request is handled.
        SpringContext.setApplicationContext(spring);
        ResourceConfig rc = new ResourceConfig();
        rc.getResourceClasses().add(RestReviewService.class);
        WebApplication wa = new WebApplication();
        wa.initiate(rc);

        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpServletResponse response = mock(HttpServletResponse.class);
        // Only the single-byte write is overridden. OutputStream routes array writes through it
        // one byte at a time.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }
        });
        wa.handle(request("GET", "/reviews-v1/CR-7/reviewers"), response);
        // The body is the assertion message, so a failure shows what was returned.
        assertTrue(body.toString("UTF-8"), body.toString("UTF-8").contains("<reviewer>matt</reviewer>"));

        HttpServletResponse deleted = mock(HttpServletResponse.class);
        wa.handle(request("DELETE", "/reviews-v1/CR-7/reviewitems/CRF-3"), deleted);
        verify(reviewService).removeReviewItem(new PermId("CR-7"), new PermId("CRF-3"));
        // The DELETE must answer 204 (no content).
        verify(deleted).setStatus(HttpServletResponse.SC_NO_CONTENT);

        HttpServletResponse wrongMethod = mock(HttpServletResponse.class);
        wa.handle(request("PUT", "/reviews-v1/CR-7"), wrongMethod);
        // PUT on the review path itself must be refused with 405.
        verify(wrongMethod).sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    private static HttpServletRequest request(String method, String path) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn(method);
        // Only the method and path info are stubbed. Every other request getter returns Mockito's
        // default.
        when(request.getPathInfo()).thenReturn(path);
        return request;
    }
}
