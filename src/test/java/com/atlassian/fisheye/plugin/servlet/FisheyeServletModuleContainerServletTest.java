/*
 * Tests check that FisheyeServletModuleContainerServlet rejects requests according to where
 * @RequiresXsrfCheck sits on the plugin servlet it dispatches to. Each test builds the container
 * from three mocks: a module manager that hands back a chosen plugin servlet for any lookup, an
 * XSRF validator fixed to return true or false, and a user provider. The test then sends a request
 * with a given method and checks the resulting status and error message. The cases cover an
 * unannotated GET, an annotated doPost reached directly or inherited one and two subclass levels
 * down, and an annotated service method.
 */
package com.atlassian.fisheye.plugin.servlet;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fisheye.plugin.web.RequiresXsrfCheck;
import com.atlassian.sal.api.xsrf.XsrfTokenValidator;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FisheyeServletModuleContainerServletTest {


    /**
     * Status and message the container is expected to set when an annotated handler gets a token
     * the validator rejects.
     */
    public static final int XSRF_STATUS = 403;
    public static final String XSRF_ERROR_MESSAGE = "XSRF Error";
    /**
     * The response is preset to this status and message, so a request that passes the check leaves
     * them unchanged and the OK assertions hold.
     */
    public static final int OK_STATUS = 200;
    public static final String OK_ERROR_MESSAGE = "OK";

    @Test
    public void testXsrfNoAnnotationWithInvalidToken() throws Exception {
        // doGet carries no annotation, so a failing validator must not block the GET and the
        // preset 200 survives.
        checkServletResponse(new XsrfPostServlet(), "GET", false, OK_STATUS, OK_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfNoAnnotationWithValidToken() throws Exception {
        checkServletResponse(new XsrfPostServlet(), "GET", true, OK_STATUS, OK_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfDirectPostAnnotationWithInvalidToken() throws Exception {
        checkServletResponse(new XsrfPostServlet(), "POST", false, XSRF_STATUS, XSRF_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfDirectPostAnnotationWithValidToken() throws Exception {
        checkServletResponse(new XsrfPostServlet(), "POST", true, OK_STATUS, OK_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfSubclass1PostAnnotationWithInvalidToken() throws Exception {
        // XsrfPostSubclass1Servlet does not override doPost, so this passes only if the container
        // finds the annotation on the inherited superclass method.
        checkServletResponse(new XsrfPostSubclass1Servlet(), "POST", false, XSRF_STATUS, XSRF_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfSubclass1PostClassAnnotationWithValidToken() throws Exception {
        checkServletResponse(new XsrfPostSubclass1Servlet(), "POST", true, OK_STATUS, OK_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfSubclass2PostAnnotationWithInvalidToken() throws Exception {
        // Same as the subclass-1 case, but the annotated doPost sits two superclass levels up.
        checkServletResponse(new XsrfPostSubclass2Servlet(), "POST", false, XSRF_STATUS, XSRF_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfSubclass2PostClassAnnotationWithValidToken() throws Exception {
        checkServletResponse(new XsrfPostSubclass2Servlet(), "POST", true, OK_STATUS, OK_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfDirectServiceAnnotationWithInvalidToken() throws Exception {
        // Here the annotation is on service itself, not on doPost, and a POST with a bad token is
        // still expected to be rejected.
        checkServletResponse(new XsrfServiceServlet(), "POST", false, XSRF_STATUS, XSRF_ERROR_MESSAGE);
    }

    @Test
    public void testXsrfDirectServiceAnnotationWithValidToken() throws Exception {
        checkServletResponse(new XsrfServiceServlet(), "POST", true, OK_STATUS, OK_ERROR_MESSAGE);
    }

    /**
     * Shared driver: it wires the container, sends one request with the given method through
     * service, and asserts both the status and the error message.
     */
    private void checkServletResponse(HttpServlet pluginServlet, String requestMethod, boolean validatorResult, int expectedStatus, String expectedErrorMessage) throws Exception {
        FisheyeServletModuleContainerServlet fisheyeServlet = createFisheyeServlet(pluginServlet, validatorResult);

        // The request path is empty because the mocked module manager returns the same plugin
        // servlet for any name.
        MockHttpServletRequest request = new MockHttpServletRequest(requestMethod, "");
        MockHttpServletResponse response = new MockHttpServletResponse();
        //set response status to OK
        response.setStatus(OK_STATUS,OK_ERROR_MESSAGE);

        // Going through the container's service runs the lookup and the XSRF decision before the
        // plugin servlet's own handlers.
        fisheyeServlet.service(request, response);

        // Both status and error message are compared, because a rejection must replace the preset
        // "OK" message as well as the code.
        MatcherAssert.assertThat(response.getStatus(),Matchers.is(expectedStatus));
        MatcherAssert.assertThat(response.getErrorMessage(),Matchers.is(expectedErrorMessage));
    }

    private FisheyeServletModuleContainerServlet createFisheyeServlet(HttpServlet pluginServlet, boolean validatorResult) throws ServletException {
        return new FisheyeServletModuleContainerServlet(createModuleManager(pluginServlet),createTokenValidator(validatorResult),createEffectiveUserProvider());
    }

    private FisheyeServletModuleManager createModuleManager(HttpServlet pluginServlet) throws ServletException {
        FisheyeServletModuleManager moduleManager = Mockito.mock(FisheyeServletModuleManager.class);
        ((FisheyeServletModuleManager) Mockito.doReturn(pluginServlet).when(moduleManager)).getServlet(Mockito.anyString(),Mockito.any(ServletConfig.class));

        return moduleManager;
    }

    private XsrfTokenValidator createTokenValidator(boolean validatorResult) throws ServletException {

        XsrfTokenValidator tokenValidator = Mockito.mock(XsrfTokenValidator.class);
        // Only validateFormEncodedToken is stubbed, so the test assumes the container consults
        // this method to decide on rejection.
        Mockito.when(tokenValidator.validateFormEncodedToken(Mockito.any(HttpServletRequest.class))).thenReturn(validatorResult);

        return tokenValidator;
    }

    private EffectiveUserProvider createEffectiveUserProvider() {
        // The user provider is a bare mock with Mockito's default answers, since these tests make
        // no assertions about users.
        return Mockito.mock(EffectiveUserProvider.class);
    }

    /**
     * Plugin servlet whose POST handler requires the check and whose GET handler does not, so one
     * class covers both outcomes.
     */
    static class XsrfPostServlet extends HttpServlet {
        @Override
        @RequiresXsrfCheck
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        }

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        }
    }

    /**
     * Adds nothing of its own, so it only inherits the annotated doPost.
     */
    static class XsrfPostSubclass1Servlet extends XsrfPostServlet {
    }

    static class XsrfPostSubclass2Servlet extends XsrfPostSubclass1Servlet {
    }

    /**
     * Puts the annotation on service rather than on a doXxx method.
     */
    static class XsrfServiceServlet extends HttpServlet {
        @Override
        @RequiresXsrfCheck
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        }
    }
}
