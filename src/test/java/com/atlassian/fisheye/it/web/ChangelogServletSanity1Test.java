/*
 * Runs ChangelogServlet's showid handling without a servlet container. A servlet subclass returns
 * the test's own dummy request, dummy response, user manager, branch preference handler, and a
 * path info that yields the test's engine. The dummy request serves parameters from a map, stores
 * attributes in a map, and records whether a dispatcher was requested for the expected JSP. The
 * dummy response records sendError calls. Each scenario builds fresh objects, calls setupInternal
 * and then processRequest, and then inspects the error flag, the dispatch flag and the
 * "activityItems" attribute.
 */
package com.atlassian.fisheye.it.web;

import com.atlassian.fisheye.activity.ActivityItem;
import com.atlassian.fisheye.branch.BranchPreferenceHandler;
import com.atlassian.fisheye.spi.services.CommitterDataService;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.ChangeSetHolder;
import com.evbevex.fisheye.web.ChangelogServlet;
import com.evbevex.fisheye.web.FishEyePathInfo;
import com.evbevex.fisheye.web.filters.DummyHttpServletRequest;
import com.evbevex.fisheye.web.filters.DummyHttpServletResponse;
import com.evbevex.fisheye.web.parameterbeans.BaseActionParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Tests to test request processing in {@link ChangelogServlet}.
 */
public final class ChangelogServletSanity1Test extends RepSanityTestBase
{
    private BaseActionParams mockedActionParams;
    /**
     * The inner servlet reads these fields from the outer instance when it is called, so they must
     * be assigned before setupInternal and processRequest run.
     */
    private ChangelogServletDummyRequest mockedRequest;
    private ChangelogServletDummyResponse mockedResponse;
    private MockedOutChangelogServlet changelogServlet;
    private UserManager userManager;
    private BranchPreferenceHandler branchPreferenceHandler;

    @Override
    @Before
    public void setUp() throws Exception
    {
        // super.setUp runs first; the engine field used throughout the test comes from the base
        // class.
        super.setUp();
        userManager = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        branchPreferenceHandler = (BranchPreferenceHandler) SpringContext.getComponentByClass(BranchPreferenceHandler.class);
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        // The Hibernate session is closed before the base class tears down the instance.
        HibernateUtil.closeSession();
        super.tearDown();
    }

    @Override
    protected RepositoryHandle whichHandle() throws Exception
    {
        // Supplies the sanity1 repository handle that RepSanityTestBase asks for.
        return TestFishEyeInstances.getSanity1Repos();
    }

    /**
     * Tests the showid mode of {@link ChangelogServlet} with a valid and an invalid changeset id.
     */
    @Test
    public void testChangelogShowIdMode() throws IOException, DbException, ServletException
    {
        // Mock the changelog servlet
        String validChangeSetId = "MAIN:casey:20041014145930";
        // A new servlet per scenario, so no state from an earlier run is carried over.
        changelogServlet = new MockedOutChangelogServlet();

        // Mock the action params
        mockedActionParams = new MockedBaseActionParams(engine);

        // Mock the request with valid changesetId, with no servlet mapping path, and a hashmap of parameters
        mockedRequest = new ChangelogServletDummyRequest(
                new LinkedHashMap<String, String>()
                {{
                        // The double-brace initialiser makes an anonymous LinkedHashMap holding
                        // only "showid"; getParameter for any other key logs errors and returns
                        // null.
                        put("showid", validChangeSetId);
                }},
                "/WEB-INF/jsp/changelogdir.jsp"
        );
        // Mock the response to record errors
        mockedResponse = new ChangelogServletDummyResponse();

        // Setup and mimic the servlet processing the request
        changelogServlet.setupInternal(changelogServlet.getPathInfo(), mockedRequest, mockedResponse, null, mockedActionParams);
        // setupInternal must come first: it receives the path info, request, response, a null
        // servlet context and the params, and processRequest then works with that state.
        changelogServlet.processRequest(mockedActionParams);

        // There shouldn't be any errors during request processing
        Assert.assertFalse(mockedResponse.hasError());

        // Test changelog servlet dispatched to the correct jsp file
        Assert.assertTrue(mockedRequest.hasPerformedJspDispatch());

        // Test that the first changeset is the requested one
        List<ActivityItem> activityItems = (List<ActivityItem>) mockedRequest.getAttributeMap().get("activityItems");
        // The first activity item is cast to ChangeSetHolder, and the test expects its changeset
        // id to equal the requested id.
        Assert.assertEquals(validChangeSetId, ((ChangeSetHolder)activityItems.get(0)).getChangeset().getId());

        // Lets try an invalid changesetId
        String invalidChangeSetId = "INVALID_CHANGESET_ID";

        // Setup and mimic the servlet processing the request
        changelogServlet = new MockedOutChangelogServlet();
        // Params, request and response are all rebuilt, so hasError, the dispatch flag and the
        // attribute map from the first run cannot leak into this one.
        mockedActionParams = new MockedBaseActionParams(engine);
        // A null jspFile means any dispatcher request counts as a dispatch, whatever its path.
        mockedRequest = new ChangelogServletDummyRequest(
                new LinkedHashMap<String, String>() {{
                        put("showid", invalidChangeSetId);
                    }},
                null);
        mockedResponse = new ChangelogServletDummyResponse();
        changelogServlet.setupInternal(changelogServlet.getPathInfo(), mockedRequest, mockedResponse, null, mockedActionParams);
        changelogServlet.processRequest(mockedActionParams);

        // There shouldn't be any errors during request processing
        Assert.assertFalse(mockedResponse.hasError());

        // Test changelog servlet dispatched to some jsp file
        Assert.assertTrue(mockedRequest.hasPerformedJspDispatch());

        // An unknown id is not treated as an error. The servlet still returns changesets, and the
        // test requires at least one, none of them carrying the invalid id.
        activityItems = (List<ActivityItem>) mockedRequest.getAttributeMap().get("activityItems");

        // At least one changeset is returned
        Assert.assertTrue(activityItems.size() > 0);

        // None of the returned changesets has the invalid id
        for (ActivityItem activityItem : activityItems) {
            // Every item is assumed to be a ChangeSetHolder; any other item type would fail the
            // test with a ClassCastException.
            ChangeSet changeSet = ((ChangeSetHolder) activityItem).getChangeset();
            Assert.assertFalse(changeSet.getId().equals(invalidChangeSetId));
        }
    }

    /**
     * Mock {@link ChangelogServlet}.
     */
    private class MockedOutChangelogServlet extends ChangelogServlet
    {
        /**
         * committerDataService is replaced with a Mockito mock, which returns default values such
         * as null, 0 or empty collections for every call, because nothing is stubbed.
         */
        private MockedOutChangelogServlet() {
            committerDataService = Mockito.mock(CommitterDataService.class);
        }

        public HttpServletRequest getRequest()
        {
            // Returns the outer field as it is at call time, not a value captured when the servlet
            // was built.
            return ChangelogServletSanity1Test.this.mockedRequest;
        }

        public HttpServletResponse getResponse()
        {
            return ChangelogServletSanity1Test.this.mockedResponse;
        }

        public boolean requiresAuth()
        {
            // Returning false means processRequest runs without any logged-in user.
            return false;
        }

        protected UserManager getUserManager()
        {
            return ChangelogServletSanity1Test.this.userManager;
        }

        public FishEyePathInfo getPathInfo()
        {
            // A new path info is built on each call, and its getEngine always returns the test
            // engine, whatever path the request carries.
            return new FishEyePathInfo(ChangelogServletSanity1Test.this.mockedRequest) {
                public RepositoryEngine getEngine()
                {
                    return ChangelogServletSanity1Test.this.engine;
                }
            };
        }

        @Override
        public void setupInternal(FishEyePathInfo pi, HttpServletRequest req, HttpServletResponse res, ServletContext sctx, BaseActionParams params)
        {
            // make public
            super.setupInternal(pi, req, res, sctx, params);
        }

        /**
         * Hands the servlet the branch preference handler fetched from Spring in setUp.
         */
        protected BranchPreferenceHandler getBranchPreferenceHandler()
        {
            return ChangelogServletSanity1Test.this.branchPreferenceHandler;
        }
    }

    /**
     * Mock {@link javax.servlet.http.HttpServletRequest}.
     */
    private static class ChangelogServletDummyRequest extends DummyHttpServletRequest
    {
        /**
         * Overwritten on every getRequestDispatcher call, so the last call wins. For example, with
         * jspFile "/WEB-INF/jsp/changelogdir.jsp", a matching request followed by a request for
         * another path leaves it false.
         */
        private boolean hasDispatchedJsp;
        private Map<String, String> possibleParams;
        private String jspFile;
        private Map<String, Object> attr = new HashMap<String, Object>();

        /**
         * The map arrives raw and is assigned to a typed field unchecked, so its values are
         * assumed to be strings.
         */
        public ChangelogServletDummyRequest(Map requestMap, String jspFile)
        {
            possibleParams = requestMap;
            this.jspFile = jspFile;
        }

        /**
         * Empty URI, context path and servlet path, so nothing is derived from the request
         * location.
         */
        public String getRequestURI()
        {
            return "";
        }

        public String getContextPath()
        {
            return "";
        }

        public String getServletPath()
        {
            return "";
        }

        /**
         * A missing key logs two errors, one for the absent key and one for the null value, and
         * returns null. For example, getParameter("foo") logs both and returns null.
         */
        public String getParameter(String key)
        {
            if (!possibleParams.containsKey(key)) {
                Logs.APP_LOG.error("key=" + key);
            }

            if (possibleParams.get(key) == null) {
                Logs.APP_LOG.error("null value for key " + key);
            }
            return possibleParams.get(key);
        }

        public void setAttribute(String k, Object val)
        {
            // Attributes the servlet sets are kept here so the test can read them after
            // processing.
            attr.put(k, val);
        }

        public RequestDispatcher getRequestDispatcher(String string)
        {
            if (jspFile == null) {
                // If jspFile is null, then don't care about file being dispatched to, but make sure something is dispatched to
                hasDispatchedJsp = true;
            } else {
                // Exact string comparison: a path that differs in any character sets the flag to
                // false.
                hasDispatchedJsp = jspFile.equals(string);
            }
            return new DummyRequestDispatcher();
        }

        public boolean hasPerformedJspDispatch()
        {
            return hasDispatchedJsp;
        }

        public Map getAttributeMap()
        {
            // Returns the live attribute map itself, not a copy.
            return attr;
        }
    }

    /**
     * Mock {@link javax.servlet.http.HttpServletResponse}.
     */
    private static class ChangelogServletDummyResponse extends DummyHttpServletResponse
    {
        private int error;
        private String errorMsg;
        private boolean hasError;

        /**
         * Only this two-argument sendError is recorded. A later call overwrites the code and
         * message, and hasError never resets once it is set.
         */
        public void sendError(int i, String s) throws IOException
        {
            this.error = i;
            this.errorMsg = s;
            this.hasError = true;
        }

        public int getError()
        {
            return error;
        }

        public String getErrorMsg()
        {
            return errorMsg;
        }

        public boolean hasError()
        {
            return hasError;
        }
    }

    /**
     * Dummy {@link javax.servlet.RequestDispatcher}.
     */
    private static class DummyRequestDispatcher implements RequestDispatcher
    {
        /**
         * Doing nothing means no JSP is rendered, so the attributes stay in the request map for
         * the assertions.
         */
        public void forward(ServletRequest servletRequest, ServletResponse servletResponse) throws ServletException, IOException
        {
            // do nothing
        }

        public void include(ServletRequest servletRequest, ServletResponse servletResponse) throws ServletException, IOException
        {
            // do nothing
        }
    }

    /**
     * Mock {@link BaseActionParams}.
     */
    private static class MockedBaseActionParams extends BaseActionParams  {

        /**
         * Exists only to build BaseActionParams around the given engine; the private constructor
         * is still reachable from the enclosing test class.
         */
        private MockedBaseActionParams(RepositoryEngine engine) {
            super(engine);
        }
    }
}
