package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.model.managers.LogAction;
import com.evbevex.fisheye.rep.DbException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static com.evbevex.crucible.model.managers.LogAction.*;

/**
 * Tests the log-text parser of LogTableUpgrader51. Each case feeds one log message and checks the
 * LogAction, review id and user id it resolves to, using the three lookup maps built in setUp.
 */
public final class LogTableUpgrader51Test {

    /**
     * A new upgrader is built in setUp for every test, so the unknown-name sets printed in
     * tearDown only hold what that one test failed to resolve.
     */
    private LogTableUpgrader51 upgrader;

    /**
     * Maps login names to user ids. It is used for messages that name the actor by login, such as
     * the comment messages.
     */
    private Map<String, Integer> userNames = new HashMap<String, Integer>();

    /**
     * Maps display names to user ids. It is used for messages that name the actor by full name,
     * such as the "altering" and revision messages.
     */
    private Map<String, Integer> displayNames = new HashMap<String, Integer>();

    /**
     * Maps review keys to review ids. Messages that carry a key instead of a numeric id are
     * resolved through this map.
     */
    private Map<String, Integer> reviewKeys = new HashMap<String, Integer>();

    /**
     * Fills the maps before the upgrader is constructed, since the upgrader receives these map
     * instances at construction.
     */
    @Before
    public void setUp() throws SQLException, DbException {
        // Set up a map of review keys and review ids
        reviewKeys.put("CR-FE-6", 1);
        reviewKeys.put("CR-FE-2377", 2);
        reviewKeys.put("CR-CLOV-114", 3);
        reviewKeys.put("CR-FE-1401", 4);
        reviewKeys.put("CR-FE-1472", 5);
        reviewKeys.put("CR-FE-2283", 6);
        reviewKeys.put("CR-FE-2355", 7);
        reviewKeys.put("CR-FE-2373", 8);
        reviewKeys.put("CR-FE-2374", 9);
        reviewKeys.put("CR-FE-2378", 10);
        reviewKeys.put("CR-FE-2395", 11);
        reviewKeys.put("CR-FE-2412", 12);
        reviewKeys.put("CR-145", 13);
        reviewKeys.put("CR-FE-1412", 14);
        reviewKeys.put("CR-FE-1579", 15);
        reviewKeys.put("CR-FE-1597", 16);
        reviewKeys.put("CR-FE-2261", 17);
        reviewKeys.put("CR-FE-2357", 18);
        reviewKeys.put("CR-FE-2369", 19);
        // Id 20 is left out on purpose. Ids only need to be distinct, not contiguous.
        reviewKeys.put("CR-FE-2438", 21);
        reviewKeys.put("CR-FE-265", 22);
        reviewKeys.put("CR-FE-661", 23);
        reviewKeys.put("CR-FE-779", 24);
        // A key without the usual prefix, so key recognition cannot depend on the key starting
        // with a fixed project prefix.
        reviewKeys.put("POTATO-12", 25);
        reviewKeys.put("CR-FE-2390", 26);
        reviewKeys.put("CR-FE-2420", 27);
        reviewKeys.put("CR-FE-316", 28);

        // Set up a map of user display names and user ids
        displayNames.put("Alice Brown", 101);
        displayNames.put("Bob Carter", 102);
        displayNames.put("Carol Davis", 103);
        displayNames.put("Dan de Ellis", 104);
        // The trailing apostrophe is part of the key. The "altering" test looks up this exact
        // string, so the parser must take everything before " altering" as the name, apostrophe
        // included.
        displayNames.put("Eve Fisher'", 105);
        displayNames.put("Frank Green", 106);
        // Id 107 is skipped, so display-name ids do not line up one-to-one with the user-name ids
        // below.
        displayNames.put("Grace Hill", 108);
        displayNames.put("Henry Irwin", 109);


        userNames.put("lmorgan", 201);
        userNames.put("mnash", 202);
        userNames.put("cdavis", 203);
        userNames.put("dellis", 204);
        userNames.put("efisher", 205);
        userNames.put("fgreen", 206);
        // This login has no display-name entry, so a message naming that person by full name
        // resolves to a null user id.
        userNames.put("ijones", 207);   // Note that "Ivan Jones" is not in the displayNames map
        userNames.put("ghill", 208);

        // Construct only after all three maps are filled.
        upgrader = new LogTableUpgrader51(userNames, displayNames, reviewKeys);
    }

    /**
     * Reports names and keys the parser saw but could not map. It only prints and never fails a
     * test, so an expected null id shows up here as well.
     */
    @After
    public void tearDown() {
        // Check and print any mappings that weren't found




        if (!upgrader.getUnknownDisplayNames().isEmpty()) {
            System.out.println("Unknown display names: " + upgrader.getUnknownDisplayNames());
        }
        if (!upgrader.getUnknownUserNames().isEmpty()) {
            System.out.println("Unknown user names: " + upgrader.getUnknownUserNames());
        }
        if (!upgrader.getUnknownReviewKeys().isEmpty()) {
            System.out.println("Unknown review keys: " + upgrader.getUnknownReviewKeys());
        }
    }

    /**
     * In "Review: N ... created." messages the number right after "Review:" is the review id
     * itself and is not looked up in reviewKeys. 188 and 3070 are not map values. A key inside the
     * title, such as CR-FE-121, must not override that number.
     */
    @Test
    public void testReviewCreatedParser () throws SQLException {
        // Review: 188 CR-FE-121: Rework created.
     verifyParse ("Review: 188 CR-FE-121: Rework created.", 188, null, REVIEW_REWORK_CREATED);
        
    // Review: 3  created.
    verifyParse ("Review: 3  created.", 3, null, REVIEW_CREATED);

    // Review: 3070  created.
    verifyParse ("Review: 3070  created.", 3070, null, REVIEW_CREATED);

    // Review: 317 This is a pre-commit demo review created.
    verifyParse ("Review: 317 This is a pre-commit demo review created.", 317, null, REVIEW_CREATED);

    // Review: 2997 CRUC-2085 - FE PERF - Improve performance of UserListAction by caching committer to user mappings. created.
    verifyParse ("Review: 2997 CRUC-2085 - FE PERF - Improve performance of UserListAction by caching committer to user mappings. created.", 2997, null, REVIEW_CREATED);

    }

    /**
     * Neither the key nor the name is in the maps, so both ids are expected to be null while the
     * action is still recognised.
     */
    @Test
    public void testReviewCompleted () throws SQLException {
        // CR-1: Ivan Jones completed review.
        verifyParse("CR-1: Ivan Jones completed review.", null, null, REVIEW_COMPLETED);
    }

    /**
     * The key is taken from before the first colon, even though the title contains further colons.
     * The actor is the display name between ", user " and the next comma.
     */
    @Test
    public void testStateChangeParser () throws SQLException {

    // CR-FE-6: FE-269: Test path button in edit repository doesn't 
    // save the form, user Alice Brown, did action:approveReview. 
    // Changed to state: Review
    verifyParse("CR-FE-6: FE-269: Test path button in edit repository doesn't save the form, user Alice Brown, did action:approveReview. Changed to state: Review",
            reviewKeys.get("CR-FE-6"), displayNames.get("Alice Brown"), REVIEW_STATE_CHANGE);

    // CR-FE-2377: CRUC-1679: mark files as read when you view 
    // them and align behaviour with comments (back end), 
    // user Bob Carter, did action:closeReview. Changed to state: Closed
    verifyParse("CR-FE-2377: CRUC-1679: mark files as read when you view " +
            "them and align behaviour with comments (back end), " +
            "user Bob Carter, did action:closeReview. Changed to state: Closed",
            reviewKeys.get("CR-FE-2377"), displayNames.get("Bob Carter"), REVIEW_STATE_CHANGE);


    }

    /**
     * Comment messages name the actor by login name, so the user id comes from userNames and not
     * from displayNames.
     */
    @Test
    public void testCommentParser () throws SQLException {
       // CR-FE-2374: mnash posted comment 21002
        verifyParse("CR-FE-2374: mnash posted comment 21002",
                reviewKeys.get("CR-FE-2374"), userNames.get("mnash"), COMMENT_ADDED);

        // CR-FE-2412: cdavis posted comment 21145
        verifyParse("CR-FE-2412: cdavis posted comment 21145",
                reviewKeys.get("CR-FE-2412"), userNames.get("cdavis"), COMMENT_ADDED);

        // CR-FE-2283: dellis deleted comment 19968: Yes we could cache it (and purge in {{setReplyToComment()}}), but that really be a win? Once a Hibernate data object is loaded in a session, there'll be no database IO when you request the same property again. So if the average comment is at a depth of 2 (haven't counted, but seems reasonable), then we'd eliminate a single pass of the while loop (which only follows a single reference in memory).
        verifyParse("CR-FE-2283: dellis deleted comment 19968: Yes we could cache " +
                "it (and purge in {{setReplyToComment()}}), but that really be a win? Once " +
                "a Hibernate data object is loaded in a session, there'll be no database IO when " +
                "you request the same property again. So if the average comment is at a depth of " +
                "2 (haven't counted, but seems reasonable), then we'd eliminate a single pass of " +
                "the while loop (which only follows a single reference in memory).",
        reviewKeys.get("CR-FE-2283"), userNames.get("dellis"), COMMENT_DELETED);

        // CR-FE-2355: efisher deleted comment 20991
        verifyParse("CR-FE-2355: efisher deleted comment 20991",
        reviewKeys.get("CR-FE-2355"), userNames.get("efisher"), COMMENT_DELETED);

        // CR-FE-2373: dellis updated comment 21001
        verifyParse("CR-FE-2373: dellis updated comment 21001",
        reviewKeys.get("CR-FE-2373"), userNames.get("dellis"), COMMENT_UPDATED);

        // CR-FE-2395: lmorgan updated comment 21006
        verifyParse("CR-FE-2395: lmorgan updated comment 21006",
        reviewKeys.get("CR-FE-2395"), userNames.get("lmorgan"), COMMENT_UPDATED);

        // CR-CLOV-114: ijones added comment 13862
        verifyParse("CR-CLOV-114: ijones added comment 13862",
        reviewKeys.get("CR-CLOV-114"), userNames.get("ijones"), COMMENT_ADDED);


        // CR-FE-2355: efisher added comment 20996
        verifyParse("CR-FE-2355: efisher added comment 20996",
        reviewKeys.get("CR-FE-2355"), userNames.get("efisher"), COMMENT_ADDED);

        // CR-FE-2355: dellis changed comment 21019: "I presume the path name in the revisionData element represents the path name of the latest revision (in case of files that get moved)?" to "I presume the path name in the revisionData element represents the path name of the latest revision (in case of files that get moved)?\n\nAlso, how do we handle the infamous \"whole file\" issue? Consider the following scenario:\n\n* user A commits a new file and creates a review with that single revision (1)\n* revision 1 renders as full-file\n* user A commits a change to the file and adds revision 2.\n\nHow do we expect crucible (and hence the connector) to render the result? And how does this compare to user B who only wants the review the diff between 1 and 2 by creating a new review from changeset(2)?\nWould the REST response look the same for both scenarios?\nIs revision 1 considered to be reviewed in eyeql?"
        verifyParse("CR-FE-2355: dellis changed comment 21019: \"I presume the path name in the revisionData " +
                "element represents the path name of the latest revision (in case of files that get moved)?\" " +
                "to \"I presume the path name in the revisionData element represents the path name of the latest revision " +
                "(in case of files that get moved)?\n\nAlso, how do we handle the infamous \"whole file\" issue? " +
                "Consider the following scenario:\n\n* user A commits a new file and creates a review with that " +
                "single revision (1)\n* revision 1 renders as full-file\n* user A commits a change to the file and adds " +
                "revision 2.\n\nHow do we expect crucible (and hence the connector) to render the result? And how does " +
                "this compare to user B who only wants the review the diff between 1 and 2 by creating a new review " +
                "from changeset(2)?\nWould the REST response look the same for both scenarios?\nIs revision 1 " +
                "considered to be reviewed in eyeql?\"",
            reviewKeys.get("CR-FE-2355"), userNames.get("dellis"), COMMENT_CHANGED);
        
        // CR-FE-2378: ghill changed comment 20903: "Same here, pull out {{CRU.FRX}} into a local variable" to "Same here, pull out {{CRU.FRX}} into a local variable"
        verifyParse("CR-FE-2378: ghill changed comment 20903: \"Same here, pull out {{CRU.FRX}} into a local variable\"" +
                " to \"Same here, pull out {{CRU.FRX}} into a local variable\"",
            reviewKeys.get("CR-FE-2378"), userNames.get("ghill"), COMMENT_CHANGED);

        // CR-FE-1401: efisher changed comment back to draft.
        verifyParse("CR-FE-1401: efisher changed comment back to draft.",
            reviewKeys.get("CR-FE-1401"), userNames.get("efisher"), COMMENT_REDRAFTED);

        // CR-FE-1472: fgreen changed comment back to draft.
        verifyParse("CR-FE-1472: fgreen changed comment back to draft.",
            reviewKeys.get("CR-FE-1472"), userNames.get("fgreen"), COMMENT_REDRAFTED);
    }

    /**
     * "altering" messages are "<display name> altering <key> <change>". The phrase after the key
     * picks the action.
     */
    @Test
    public void testAlteringReview () throws SQLException {
        // Eve Fisher' altering CR-FE-2369 changing title to "CRUC-1778: better api for review manipulation"
        verifyParse("Eve Fisher' altering CR-FE-2369 changing title to \"CRUC-1778: better api for review manipulation\"",
            reviewKeys.get("CR-FE-2369"), displayNames.get("Eve Fisher'"), REVIEW_TITLE_CHANGED);

        // Carol Davis altering CR-FE-2425 changing description to "When you upgrade to crowd 2.0 you get the following error in Fisheye:\n\n{noformat}\njava.lang.NoSuchMethodError: com.atlassian.crowd.integration.http.HttpAuthenticator.getPrincipalAuthenticationContext(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;Ljava/lang/String;Ljava/lang/String;)Lcom/atlassian/crowd/integration/authentication/PrincipalAuthenticationContext;\nat com.evbevex.fisheye.user.crowd.CrowdAuth.checkPassword(CrowdAuth.java:90)\nat com.evbevex.fisheye.user.UserManager.login(UserManager.java:350)\nat com.atlassian.crucible.spi.rpc.RestAuthService.loginImpl(RestAuthService.java:65)\nat com.atlassian.crucible.spi.rpc.RestAuthService.login(RestAuthService.java:55)\nat sun.reflect.GeneratedMethodAccessor55.invoke(Unknown Source)\nat sun.reflect.DelegatingMethodAccessorImpl.invoke(Unknown Source)\nat java.lang.reflect.Method.invoke(Unknown Source)\nat com.sun.jersey.server.impl.model.method.dispatch.AbstractResourceMethodDispatchProvider$TypeOutInvoker._dispatch(AbstractResourceMethodDispatchProvider.java:156)\nat com.sun.jersey.server.impl.model.method.dispatch.ResourceJavaMethodDispatcher.dispatch(ResourceJavaMethodDispatcher.java:67)\nat com.sun.jersey.server.impl.uri.rules.HttpMethodRule.accept(HttpMethodRule.java:163)\nat com.sun.jersey.server.impl.uri.rules.RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun.jersey.server.impl.uri.rules.ResourceClassRule.accept(ResourceClassRule.java:71)\nat com.sun.jersey.server.impl.uri.rules.RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun.jersey.server.impl.uri.rules.RootResourceClassesRule.accept(RootResourceClassesRule.java:63)\nat com.sun.jersey.server.impl.application.WebApplicationImpl._handleRequest(WebApplicationImpl.java:654)\nat com.sun.jersey.server.impl.application.WebApplicationImpl.handleRequest(WebApplicationImpl.java:612)\nat com.sun.jersey.server.impl.application.WebApplicationImpl.handleRequest(WebApplicationImpl.java:603)\nat com.sun.jersey.spi.container.servlet.WebComponent.service(WebComponent.java:309)\nat com.sun.jersey.spi.container.servlet.ServletContainer.service(ServletContainer.java:425)\nat com.sun.jersey.spi.container.servlet.ServletContainer.service(ServletContainer.java:590)\nat javax.servlet.http.HttpServlet.service(HttpServlet.java:820)\nat org.eclipse.jetty.servlet.ServletHolder.handle(ServletHolder.java:502)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1208)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat org.springframework.web.filter.RequestContextFilter.doFilterInternal(RequestContextFilter.java:83)\nat org.springframework.web.filter.OncePerRequestFilter.doFilter(OncePerRequestFilter.java:76)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.crucible.filters.CrucibleFilter.doFilter(CrucibleFilter.java:118)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.evbevex.fisheye.web.filters.TotalityFilter.doFilter(TotalityFilter.java:224)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.security.auth.trustedapps.filter.TrustedApplicationsFilter.doFilter(TrustedApplicationsFilter.java:98)\nat org.springframework.web.filter.DelegatingFilterProxy.invokeDelegate(DelegatingFilterProxy.java:236)\nat org.springframework.web.filter.DelegatingFilterProxy.doFilter(DelegatingFilterProxy.java:167)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat org.eclipse.servlet.UserAgentFilter.doFilter(UserAgentFilter.java:81)\nat org.eclipse.servlet.GzipFilter.doFilter(GzipFilter.java:145)\nat com.evbevex.fisheye.web.filters.CustomIncludableGzipFilter.doFilter(CustomIncludableGzipFilter.java:21)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.evbevex.fisheye.web.filters.ProductInfoFilter.doFilter(ProductInfoFilter.java:36)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.evbevex.fisheye.web.filters.UpfrontFilter.doFilter(UpfrontFilter.java:59)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat org.eclipse.jetty.servlet.ServletHandler.handle(ServletHandler.java:387)\nat org.eclipse.jetty.security.SecurityHandler.handle(SecurityHandler.java:216)\nat org.eclipse.jetty.servlet.SessionHandler.handle(SessionHandler.java:181)\nat org.eclipse.jetty.server.handler.ContextHandler.handle(ContextHandler.java:765)\nat org.eclipse.jetty.webapp.WebAppContext.handle(WebAppContext.java:417)\nat org.eclipse.jetty.server.handler.ContextHandlerCollection.handle(ContextHandlerCollection.java:230)\nat org.eclipse.jetty.server.handler.HandlerCollection.handle(HandlerCollection.java:114)\nat org.eclipse.jetty.server.handler.HandlerWrapper.handle(HandlerWrapper.java:152)\nat org.eclipse.jetty.Server.handle(Server.java:324)\nat org.eclipse.jetty.HttpConnection.handleRequest(HttpConnection.java:535)\nat org.eclipse.jetty.server.HttpConnection$RequestHandler.headerComplete(HttpConnection.java:865)\nat org.eclipse.jetty.HttpParser.parseNext(HttpParser.java:539)\nat org.eclipse.jetty.HttpParser.parseAvailable(HttpParser.java:212)\nat org.eclipse.jetty.HttpConnection.handle(HttpConnection.java:404)\nat org.eclipse.jetty.io.nio.SelectChannelEndPoint.run(SelectChannelEndPoint.java:409)\nat org.eclipse.jetty.util.thread.BoundedThreadPool$PoolThread.run(BoundedThreadPool.java:451)\n{noformat} \n\n\""
        verifyParse("Carol Davis altering CR-FE-2425 changing description to \"When you upgrade to crowd 2.0 " +
                "you get the following error in Fisheye:\n\n{noformat}\njava.lang.NoSuchMethodError: com.atlassian.crowd.integration.http.HttpAuthenticator" +
                ".getPrincipalAuthenticationContext(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;Ljava/lang/String;" +
                "Ljava/lang/String;)Lcom/atlassian/crowd/integration/authentication/PrincipalAuthenticationContext;\nat com.evbevex.fisheye.user." +
                "crowd.CrowdAuth.checkPassword(CrowdAuth.java:90)\nat com.evbevex.fisheye.user.UserManager.login(UserManager.java:350)\nat com.atlassian." +
                "crucible.spi.rpc.RestAuthService.loginImpl(RestAuthService.java:65)\nat com.atlassian.crucible.spi.rpc.RestAuthService.login(RestAuthService" +
                ".java:55)\nat sun.reflect.GeneratedMethodAccessor55.invoke(Unknown Source)\nat sun.reflect.DelegatingMethodAccessorImpl.invoke(Unknown " +
                "Source)\nat java.lang.reflect.Method.invoke(Unknown Source)\nat com.sun.jersey.server.impl.model.method.dispatch.AbstractResourceMethodDispatchProvider" +
                "$TypeOutInvoker._dispatch(AbstractResourceMethodDispatchProvider.java:156)\nat com.sun.jersey.server.impl.model.method.dispatch.ResourceJavaMethodDispatcher" +
                ".dispatch(ResourceJavaMethodDispatcher.java:67)\nat com.sun.jersey.server.impl.uri.rules.HttpMethodRule.accept(HttpMethodRule.java:163)\nat com.sun.jersey" +
                ".server.impl.uri.rules.RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun.jersey.server.impl.uri.rules.ResourceClassRule.accept(ResourceClassRule.java" +
                ":71)\nat com.sun.jersey.server.impl.uri.rules.RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun.jersey.server.impl.uri.rules.RootResourceClassesRule" +
                ".accept(RootResourceClassesRule.java:63)\nat com.sun.jersey.server.impl.application.WebApplicationImpl._handleRequest(WebApplicationImpl.java:654)\nat com.sun.jersey" +
                ".server.impl.application.WebApplicationImpl.handleRequest(WebApplicationImpl.java:612)\nat com.sun.jersey.server.impl.application.WebApplicationImpl.handleRequest" +
                "(WebApplicationImpl.java:603)\nat com.sun.jersey.spi.container.servlet.WebComponent.service(WebComponent.java:309)\nat com.sun.jersey.spi.container.servlet" +
                ".ServletContainer.service(ServletContainer.java:425)\nat com.sun.jersey.spi.container.servlet.ServletContainer.service(ServletContainer.java:590)\nat " +
                "javax.servlet.http.HttpServlet.service(HttpServlet.java:820)\nat org.eclipse.jetty.servlet.ServletHolder.handle(ServletHolder.java:502)\nat org.eclipse.jetty" +
                ".servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1208)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java" +
                ":46)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet" +
                ".filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter" +
                "(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian.plugin.servlet.filter" +
                ".ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter" +
                ".doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat org.springframework." +
                "web.filter.RequestContextFilter.doFilterInternal(RequestContextFilter.java:83)\nat org.springframework.web.filter.OncePerRequestFilter.doFilter(OncePerRequestFilter" +
                ".java:76)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.crucible.filters.CrucibleFilter.doFilter" +
                "(CrucibleFilter.java:118)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.evbevex.fisheye.web.filters.TotalityFilter" +
                ".doFilter(TotalityFilter.java:224)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.security.auth.trustedapps" +
                ".filter.TrustedApplicationsFilter.doFilter(TrustedApplicationsFilter.java:98)\nat org.springframework.web.filter.DelegatingFilterProxy.invokeDelegate" +
                "(DelegatingFilterProxy.java:236)\nat org.springframework.web.filter.DelegatingFilterProxy.doFilter(DelegatingFilterProxy.java:167)\nat org.eclipse.jetty.servlet" +
                ".ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com" +
                ".atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter" +
                ".ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler" +
                ".java:1200)\nat org.eclipse.servlet.UserAgentFilter.doFilter(UserAgentFilter.java:81)\nat org.eclipse.servlet.GzipFilter.doFilter(GzipFilter.java:145)\nat com" +
                ".evbevex.fisheye.web.filters.CustomIncludableGzipFilter.doFilter(CustomIncludableGzipFilter.java:21)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter" +
                "(ServletHandler.java:1200)\nat com.evbevex.fisheye.web.filters.ProductInfoFilter.doFilter(ProductInfoFilter.java:36)\nat org.eclipse.jetty.servlet.ServletHandler" +
                "$Chain.doFilter(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian" +
                ".plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter" +
                ".ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler" +
                ".java:1200)\nat com.evbevex.fisheye.web.filters.UpfrontFilter.doFilter(UpfrontFilter.java:59)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter" +
                "(ServletHandler.java:1200)\nat org.eclipse.jetty.servlet.ServletHandler.handle(ServletHandler.java:387)\nat org.eclipse.jetty.security.SecurityHandler.handle" +
                "(SecurityHandler.java:216)\nat org.eclipse.jetty.servlet.SessionHandler.handle(SessionHandler.java:181)\nat org.eclipse.jetty.server.handler.ContextHandler.handle" +
                "(ContextHandler.java:765)\nat org.eclipse.jetty.webapp.WebAppContext.handle(WebAppContext.java:417)\nat org.eclipse.jetty.server.handler.ContextHandlerCollection" +
                ".handle(ContextHandlerCollection.java:230)\nat org.eclipse.jetty.server.handler.HandlerCollection.handle(HandlerCollection.java:114)\nat org.eclipse.jetty.server" +
                ".handler.HandlerWrapper.handle(HandlerWrapper.java:152)\nat org.eclipse.jetty.Server.handle(Server.java:324)\nat org.eclipse.jetty.HttpConnection.handleRequest" +
                "(HttpConnection.java:535)\nat org.eclipse.jetty.server.HttpConnection$RequestHandler.headerComplete(HttpConnection.java:865)\nat org.eclipse.jetty.HttpParser" +
                ".parseNext(HttpParser.java:539)\nat org.eclipse.jetty.HttpParser.parseAvailable(HttpParser.java:212)\nat org.eclipse.jetty.HttpConnection.handle" +
                "(HttpConnection.java:404)\nat org.eclipse.jetty.io.nio.SelectChannelEndPoint.run(SelectChannelEndPoint.java:409)\nat org.eclipse.jetty.util.thread.BoundedThreadPool" +
                "$PoolThread.run(BoundedThreadPool.java:451)\n{noformat} \n\n\"", reviewKeys.get("CR-FE-2425"), displayNames.get("Carol Davis"), REVIEW_DESCRIPTION_CHANGED);

        // Bob Carter altering CR-FE-1597 changing allow reviewers to join to "true"
        verifyParse("Bob Carter altering CR-FE-1597 changing allow reviewers to join to \"true\"",
            reviewKeys.get("CR-FE-1597"), displayNames.get("Bob Carter"), REVIEW_ALLOW_JOIN_CHANGED);

        // Dan de Ellis altering CR-FE-1412 changing due date to "2009-03-19T00:00:00"
        verifyParse("Dan de Ellis altering CR-FE-1412 changing due date to \"2009-03-19T00:00:00\"",
            reviewKeys.get("CR-FE-1412"), displayNames.get("Dan de Ellis"), REVIEW_DUE_DATE_CHANGED);

        // Grace Hill altering CR-FE-2357 unlinked jira issue key
        verifyParse("Grace Hill altering CR-FE-2357 unlinked jira issue key",
            reviewKeys.get("CR-FE-2357"), displayNames.get("Grace Hill"), REVIEW_JIRA_KEY_DELETED);

        // Dan de Ellis altering CR-FE-1579 changing jira issue key to "CRUC-1293"
        verifyParse("Dan de Ellis altering CR-FE-1579 changing jira issue key to \"CRUC-1293\"",
            reviewKeys.get("CR-FE-1579"), displayNames.get("Dan de Ellis"), REVIEW_JIRA_KEY_CHANGED);

        // Dan de Ellis altering CR-FE-2261 changing author to dellis
        verifyParse("Dan de Ellis altering CR-FE-2261 changing author to dellis",
            reviewKeys.get("CR-FE-2261"), displayNames.get("Dan de Ellis"), REVIEW_AUTHOR_CHANGED);

        // Jack King altering POTATO-12 changing moderator to jking
        verifyParse("Jack King altering POTATO-12 changing moderator to jking",
            reviewKeys.get("POTATO-12"), displayNames.get("Jack King"), REVIEW_MODERATOR_CHANGED);

        // Bob Carter altering CR-FE-779 removing reviewer fgreen
        verifyParse("Bob Carter altering CR-FE-779 removing reviewer fgreen",
            reviewKeys.get("CR-FE-779"), displayNames.get("Bob Carter"), REVIEW_REVIEWER_REMOVED);

        // Grace Hill altering CR-FE-2438 adding reviewer fgreen
        verifyParse("Grace Hill altering CR-FE-2438 adding reviewer fgreen",
            reviewKeys.get("CR-FE-2438"), displayNames.get("Grace Hill"), REVIEW_REVIEWER_ADDED);

        // Dan de Ellis altering CR-145 changing repository to "FE"
        verifyParse("Dan de Ellis altering CR-145 changing repository to \"FE\"",
            reviewKeys.get("CR-145"), displayNames.get("Dan de Ellis"), REVIEW_REPOSITORY_CHANGED);



        // Bob Carter altering CR-FE-265 adding search select revisions from dir / where comment matches "highlighting" group by changeset
        verifyParse("Bob Carter altering CR-FE-265 adding search select revisions from dir / where comment matches \"highlighting\" group by changeset",
            reviewKeys.get("CR-FE-265"), displayNames.get("Bob Carter"), REVIEW_SEARCH_ADDED);

        // Frank Green altering CR-FE-661 changing parent review to "CR-FE-659"
        verifyParse("Frank Green altering CR-FE-661 changing parent review to \"CR-FE-659\"",
            reviewKeys.get("CR-FE-661"), displayNames.get("Frank Green"), REVIEW_PARENT_REVIEW_CHANGED);
    }

    /**
     * "Updated" messages carry no review key, so the review id is always null. The actor is the
     * display name before " Updated".
     */
    @Test
    public void testUpdatedRevisionParser () throws SQLException {
        verifyParse ("Dan de Ellis Updated trunk/src/java/com/evbevex/crucible/model/discussion/DiscussionBrowser.java, now contains 41414", 
            null, displayNames.get("Dan de Ellis"), REVIEW_REVISION_UPDATED);
        // An empty value after "now contains " must still parse.
        verifyParse ("Dan de Ellis Updated trunk/src/content/WEB-INF/tags/review/jiraDisplay.tag, now contains ", 
            null, displayNames.get("Dan de Ellis"), REVIEW_REVISION_UPDATED);
        // The "was (a to b), now (c)" form must be recognised as well as the "now contains" form.
        verifyParse ("Dan de Ellis Updated trunk/src/java/com/atlassian/crucible/spi/rpc/ContentAwareFileData.java, was (23300 to 23355), now (23355)", 
            null, displayNames.get("Dan de Ellis"), REVIEW_REVISION_UPDATED);
        verifyParse ("Henry Irwin Updated trunk/src/java/com/evbevex/fisheye/web/CrossRepositoryChangelogServlet.java, was (25926 to 26014), now (25926 to 26175)", 
            null, displayNames.get("Henry Irwin"), REVIEW_REVISION_UPDATED);

    }

    /**
     * The review key comes after " to " or " from " at the end of the revision phrase.
     */
    @Test
    public void testAddRemoveRevisionParser () throws SQLException {
        // Dan de Ellis adding revision trunk/src/java/com/atlassian/crucible/spi/impl/DefaultReviewService.java r42457-42722 to CR-FE-2420
        verifyParse("Dan de Ellis adding revision trunk/src/java/com/atlassian/crucible/spi/impl/DefaultReviewService.java r42457-42722 to CR-FE-2420",
            reviewKeys.get("CR-FE-2420"), displayNames.get("Dan de Ellis"), REVIEW_REVISION_ADDED);

        // Bob Carter removing revision trunk/src/java/com/evbevex/crucible/actions/create/CreateReviewFromChangesetAjaxAction.java r42401 from CR-FE-2390
        verifyParse("Bob Carter removing revision trunk/src/java/com/evbevex/crucible/actions/create/CreateReviewFromChangesetAjaxAction.java r42401 from CR-FE-2390",
            reviewKeys.get("CR-FE-2390"), displayNames.get("Bob Carter"), REVIEW_REVISION_REMOVED);

        // Bob Carter removing frx 26876 r42206 from CR-FE-2377
        verifyParse("Bob Carter removing frx 26876 r42206 from CR-FE-2377",
            reviewKeys.get("CR-FE-2377"), displayNames.get("Bob Carter"), REVIEW_FRX_REMOVED);

        // Jack King adding revision trunk/src/java/com/evbevex/crucible/model/Review.java r17154-17672 to CR-FE-316 replacing trunk/src/java/com/evbevex/crucible/model/Review.java r17154-17666
        verifyParse("Jack King adding revision trunk/src/java/com/evbevex/crucible/model/Review.java r17154-17672 to CR-FE-316 replacing trunk/src/java/com/evbevex/crucible/model/Review.java r17154-17666", 
            reviewKeys.get("CR-FE-316"), displayNames.get("Jack King"), REVIEW_REVISION_ADDED);

    }

    /**
     * A lowercase "updated revision" form maps to the same action as "Updated", also with no
     * review id.
     */
    @Test 
    public void testUpdatedRevision2Parser () throws SQLException {

        // Bob Carter updated revision trunk/src/java/com/evbevex/crucible/util/ReviewCreationHelper.java r17206-17485 (fromRevision was '17206')
        verifyParse("Bob Carter updated revision trunk/src/java/com/evbevex/crucible/util/ReviewCreationHelper.java r17206-17485 (fromRevision was '17206')", 
            null, displayNames.get("Bob Carter"), REVIEW_REVISION_UPDATED);
    }

    /**
     * "Deleted ..." messages name neither review nor actor, so both ids are null.
     */
    @Test
    public void testDeleteParser () throws SQLException  {
        // Deleted linked Jira issue FE-1969
        verifyParse("Deleted linked Jira issue FE-1969", null, null, JIRA_ISSUE_DELETED);


        // Deleted comment CMT:21348: "{quote}    <link rel="history" href="http://localhost:6060/crucible/rest-service/repositories-v1/history/CSLite/2353/trunk/checkstyle/AllCheckstyleTests.launch"/>\n    <link rel="content" href="http://localhost:6060/crucible/rest-service/repositories-v1/content/CSLite/2353/trunk/checkstyle/AllCheckstyleTests.launch"/>\n{quote}\n\nwhy do both these links point to the same href?"
        verifyParse("Deleted comment CMT:21348: \"{quote}    <link rel=\"history\" " +
                "href=\"http://localhost:6060/crucible/rest-service/repositories-v1/history" +
                "/CSLite/2353/trunk/checkstyle/AllCheckstyleTests.launch\"/>\n    <link rel=\"content\" " +
                "href=\"http://localhost:6060/crucible/rest-service/repositories-v1/content/CSLite/2353/trunk/checkstyle" +
                "/AllCheckstyleTests.launch\"/>\n{quote}\n\nwhy do both these links point to the same href?\"",
            null, null, COMMENT_DELETED);
    }



    /**
     * Passing null for reviewId or userId asserts that the parser left that id unresolved.
     */
    private void verifyParse(String text, Integer reviewId, Integer userId, LogAction logAction) throws SQLException {
        LogTableUpgrader51.ParseResult result = upgrader.parseItem(text, 1);
        Assert.assertEquals(result.logAction, logAction);
        Assert.assertEquals(result.reviewId, reviewId);
        Assert.assertEquals(result.userId, userId);
    }

}
