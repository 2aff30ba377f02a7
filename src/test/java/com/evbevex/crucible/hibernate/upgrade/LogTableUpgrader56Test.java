/*
 * Unit tests for the log-table upgrader's text parser. Each test feeds a recorded log message and
 * its action key to parseItem, then checks the entity id, old value and new value that come back.
 * setUp builds a fresh upgrader before every test, with one known username and no display names.
 * Every case goes through verifyParse, which also accepts a null result when nothing is expected.
 * Cases are grouped by message family and cover several text layouts for the same action, so a
 * parser change that breaks an older layout fails here.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.model.managers.LogAction;
import com.evbevex.fisheye.rep.DbException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs under JUnit 4; the class holds one fixture field, and setUp rebuilds it, so tests share
 * nothing between runs.
 */
public final class LogTableUpgrader56Test {
    /**
     * Replaced by setUp before each test method, so a parse in one test cannot leave state that
     * another test sees.
     */
    private LogTableUpgrader56 upgrader;

    /**
     * JUnit calls this before every test method; the declared SQLException and DbException can
     * only come from constructing the upgrader, and either one fails the test before it starts.
     */
    @Before
    public void setUp() throws SQLException, DbException {
        // Username-to-id map handed to the upgrader; the reviewer added and removed cases below
        // expect entity id 1, the value stored here, so changing this entry changes those
        // expectations.
        Map<String, Integer> usernames = new HashMap<String, Integer>();
        // The only username the upgrader is given; it is the name that appears in the reviewer
        // cases.
        usernames.put("wdrake", 1);
        // Left empty, so the expectations below are those of an upgrader that has no display names
        // registered.
        Map<String, Integer> displaynames = new HashMap<String, Integer>();
        // The first constructor argument is passed as null; only the two maps above are populated
        // for these tests.
        upgrader = new LogTableUpgrader56(null, usernames, displaynames);
    }

    /**
     * Review-creation messages put a numeric id and a free-text title between the "Review:" prefix
     * and the trailing "created."; no id or value is expected from any of them, so verifyParse
     * passes for a null result or for one whose three fields are all null.
     */
    @Test
    public void testReviewCreatedParser() throws SQLException {
        // Same layout as the plain creation lines, but sent with the REVIEW_REWORK_CREATED key;
        // the title here starts with a review key followed by a colon.
        verifyParse("Review: 188 CR-FE-121: Rework created.", LogAction.REVIEW_REWORK_CREATED, null, null, null);
        // Two spaces and no title between them, so the empty-title form is covered.
        verifyParse("Review: 3  created.", LogAction.REVIEW_CREATED, null, null, null);
        // A four-digit id with an empty title, checking that the id width does not matter.
        verifyParse("Review: 3070  created.", LogAction.REVIEW_CREATED, null, null, null);
        // A title of several ordinary words before "created.".
        verifyParse("Review: 317 This is a pre-commit demo review created.", LogAction.REVIEW_CREATED, null, null, null);
        // The title contains an issue key, dashes and a full stop before the trailing "created.",
        // so a title with internal punctuation is covered.
        verifyParse("Review: 2997 CRUC-2085 - FE PERF - Improve performance of UserListAction by caching committer to " +
                "user mappings. created.", LogAction.REVIEW_CREATED, null, null, null);
    }

    /**
     * Completion messages carry a review key and a person's full name.
     */
    @Test
    public void testReviewCompleted() throws SQLException {
        // No id or value is expected, even though the name contains a space.
        verifyParse("CR-1: Nora Vale completed review.", LogAction.REVIEW_COMPLETED, null, null, null);
    }

    /**
     * State changes come in two layouts: an older sentence ending "Changed to state: X" that names
     * only the new state, and a shorter "changed state X to Y" form that names both states.
     */
    @Test
    public void testStateChangeParser() throws SQLException {
        // Older layout: the review title contains colons, commas and an apostrophe before ", user
        // ..., did action:...", yet the new value is only the word after "Changed to state: ", and
        // the old value stays null because the text never states it.
        verifyParse("CR-FE-6: FE-269: Test path button in edit repository doesn't save the form, user Ivo " +
                "Brandt, did action:approveReview. Changed to state: Review", LogAction.REVIEW_STATE_CHANGE,
            null, null, "Review");
        // Same older layout, with parentheses in the title and a different action; the new value
        // is Closed.
        verifyParse("CR-FE-2377: CRUC-1679: mark files as read when you view them and align behaviour with comments " +
                "(back end), user Leo Marsh, did action:closeReview. Changed to state: Closed",
            LogAction.REVIEW_STATE_CHANGE, null, null, "Closed");
        // Newer layout: "changed state Draft to Review" gives old value Draft and new value
        // Review; the action name before " --- " is part of neither value.
        verifyParse("action:approveReview --- changed state Draft to Review", LogAction.REVIEW_STATE_CHANGE, null,
            "Draft", "Review");
        // Same layout with a different pair, so both values are taken by position rather than
        // matched against fixed words: Summarize becomes the old value and Closed the new.
        verifyParse("action:closeReview --- changed state Summarize to Closed", LogAction.REVIEW_STATE_CHANGE, null,
            "Summarize", "Closed");
    }

    /**
     * Comment messages name the comment by number, and that number is expected as the entity id.
     * Some layouts also carry the comment text, which lands in the old value for deletions, the
     * new value for plain additions, and both for edits.
     */
    @Test
    public void testCommentParser() throws SQLException {
        // "posted comment 21002" gives entity id 21002 and no text values; the id is compared as
        // an Integer, so a wrong or missing number fails here.
        verifyParse("CR-FE-2374: tbell posted comment 21002", LogAction.COMMENT_ADDED, 21002, null, null);
        // A second posted comment with a different user and id, so the id is read from the text
        // rather than fixed.
        verifyParse("CR-FE-2412: rfinch posted comment 21145", LogAction.COMMENT_ADDED, 21145, null, null);
        // Deletion with text: everything after "19968: " to the end, including parentheses,
        // braces, question marks and commas, becomes the old value, and the new value stays null.
        verifyParse("CR-FE-2283: hdewit deleted comment 19968: Yes we could cache it (and purge in " +
            "{{setReplyToComment()}}), but that really be a win? Once a Hibernate data object is loaded in a " +
            "session, there'll be no database IO when you request the same property again. So if the average " +
            "comment is at a depth of 2 (haven't counted, but seems reasonable), then we'd eliminate a single " +
            "pass of the while loop (which only follows a single reference in memory).", LogAction.COMMENT_DELETED,
            19968, "Yes we could cache it (and purge in {{setReplyToComment()}}), but that really be a win? Once a " +
            "Hibernate data object is loaded in a session, there'll be no database IO when you request the same " +
            "property again. So if the average comment is at a depth of 2 (haven't counted, but seems reasonable), " +
            "then we'd eliminate a single pass of the while loop (which only follows a single reference in memory).",
            null);
        // Deletion with no text after the number: the id is still expected and both values are
        // null, so the text part of this layout is optional.
        verifyParse("CR-FE-2355: pkoh deleted comment 20991", LogAction.COMMENT_DELETED, 20991, null, null);
        // "updated comment" yields only the id, unlike "changed comment" further down, which also
        // yields both texts.
        verifyParse("CR-FE-2373: hdewit updated comment 21001", LogAction.COMMENT_UPDATED, 21001, null, null);
        // A second updated-comment line, so the id is read from the text rather than fixed.
        verifyParse("CR-FE-2395: gsand updated comment 21006", LogAction.COMMENT_UPDATED, 21006, null, null);
        // An addition under a review key with a different middle part; the key's shape does not
        // affect the expected id.
        verifyParse("CR-CLOV-114: nvale added comment 13862", LogAction.COMMENT_ADDED, 13862, null, null);
        // A second addition line with a different user and id.
        verifyParse("CR-FE-2355: pkoh added comment 20996", LogAction.COMMENT_ADDED, 20996, null, null);
        // Edit layout: id, a quoted old text, " to ", then a quoted new text. The new text
        // contains escaped quotes, blank lines and list lines, so the old/new split cannot be made
        // at the first inner quote. Both values come back without their outer quotes, with inner
        // newlines and quotes kept.
        verifyParse("CR-FE-2355: hdewit changed comment 21019: \"I presume the path name in the revisionData " +
            "element represents the path name of the latest revision (in case of files that get moved)?\" to " +
            "\"I presume the path name in the revisionData element represents the path name of the latest " +
            "revision (in case of files that get moved)?\n\n" +
            "Also, how do we handle the infamous \"whole file\" issue? Consider the following scenario:\n\n" +
            "* user A commits a new file and creates a review with that single revision (1)\n" +
            "* revision 1 renders as full-file\n" +
            "* user A commits a change to the file and adds revision 2.\n\n" +
            "How do we expect crucible (and hence the connector) to render the result? " +
            "And how does this compare to user B who only wants the review the diff between 1 and 2 by creating a" +
            " new review from changeset(2)?\n" +
            "Would the REST response look the same for both scenarios?\n" +
            "Is revision 1 considered to be reviewed in eyeql?\"",
            LogAction.COMMENT_CHANGED, 21019, "I presume the path name in the revisionData element " +
            "represents the path name of the latest revision (in case of files that get moved)?",
            "I presume the path name in the revisionData element represents the path name of the latest revision " +
            "(in case of files that get moved)?\n\n" +
            "Also, how do we handle the infamous \"whole file\" issue? " +
            "Consider the following scenario:\n\n" +
            "* user A commits a new file and creates a review with that single revision (1)\n" +
            "* revision 1 renders as full-file\n" +
            "* user A commits a change to the file and adds revision 2.\n\n" +
            "How do we expect crucible (and hence the connector) to render the result? And how does this compare" +
            " to user B who only wants the review the diff between 1 and 2 by creating a new review from changeset" +
            "(2)?\n" +
            "Would the REST response look the same for both scenarios?\n" +
            "Is revision 1 considered to be reviewed in eyeql?");
        // Old and new texts are identical here and both are still reported, so a value is not
        // dropped just because it did not change; the braces are kept as written.
        verifyParse("CR-FE-2378: omoss changed comment 20903: \"Same here, pull out {{CRU.FRX}} into a local variable\" to " +
            "\"Same here, pull out {{CRU.FRX}} into a local variable\"", LogAction.COMMENT_CHANGED, 20903, "Same here, pull " +
            "out {{CRU.FRX}} into a local variable", "Same here, pull out {{CRU.FRX}} into a local variable");
        // Also starts with "changed comment", but "back to draft." has no number, so the redraft
        // case expects a null id and no values.
        verifyParse("CR-FE-1401: pkoh changed comment back to draft.", LogAction.COMMENT_REDRAFTED, null, null, null);
        // The same redraft sentence from another user, so the result does not depend on who acted.
        verifyParse("CR-FE-1472: wdrake changed comment back to draft.", LogAction.COMMENT_REDRAFTED, null, null, null);
        // Bare layout with no review key or user: "21669: \"old\" -> \"new\"". The arrow separates
        // the two texts. The old text ends without a full stop and the new one adds a sentence, so
        // each value is exactly what sits between its own pair of quotes.
        verifyParse("21669: \"StringUtil.nullOrEmpty(felicense.trim()) generates an NPE if felicense is null. " +
            "http://jira.atlassian.com/browse/FE-2095\n" +
            "\n" +
            "maybe this needs a unit test\" -> \"StringUtil.nullOrEmpty(felicense.trim()) generates an NPE if " +
            "felicense is null. http://jira.atlassian.com/browse/FE-2095\n" +
            "\n" +
            "maybe this needs a unit test.\n" +
            "\n" +
            "Edit: on closer inspection there is the potential for getCrucibleLicense().expires() " +
            "to generate an NPE as well.\"",
            LogAction.COMMENT_CHANGED, 21669, "StringUtil.nullOrEmpty(felicense.trim()) generates an NPE if " +
            "felicense is null. http://jira.atlassian.com/browse/FE-2095\n" +
            "\n" +
            "maybe this needs a unit test",
            "StringUtil.nullOrEmpty(felicense.trim()) generates an NPE if felicense is null. " +
            "http://jira.atlassian.com/browse/FE-2095\n" +
            "\n" +
            "maybe this needs a unit test.\n" +
            "\n" +
            "Edit: on closer inspection there is the potential for getCrucibleLicense().expires() to " +
            "generate an NPE as well.");
        // Bare layout sent as an addition: "21679: text" with no quotes. The text goes into the
        // new value and the old value is null, the opposite slot from the deletion case above;
        // blank lines and full stops are kept.
        verifyParse("21679: userid could be null\n" +
            "\n" +
            "\n" +
            "date and action and desc should never be null.\n" +
            "\n" +
            "review_id could be null if we use this table for non-review events (like when a project " +
            "name changes?). I don't mind making review_id nullable at this point.",
            LogAction.COMMENT_ADDED, 21679, null, "userid could be null\n" +
            "\n" +
            "\n" +
            "date and action and desc should never be null.\n" +
            "\n" +
            "review_id could be null if we use this table for non-review events (like when a project " +
            "name changes?). I don't mind making review_id nullable at this point.");
    }

    /**
     * Review edit messages read "<name> altering <review key> <change>". Most changes give only a
     * new value, the reviewer changes give an entity id, and unlinking gives nothing.
     */
    @Test
    public void testAlteringReview() throws SQLException {
        // The actor's name ends with a stray apostrophe; the new value is the quoted title with
        // its quotes removed and its colon kept.
        verifyParse("Pia Koh' altering CR-FE-2369 changing title to \"CRUC-1778: better api for review manipulation\"",
            LogAction.REVIEW_TITLE_CHANGED, null, null, "CRUC-1778: better api for review manipulation");
        // The description is a long multi-line stack trace quoted after "changing description to".
        // The expected new value keeps every newline and the trailing "{noformat} \n\n" before the
        // closing quote, so only the enclosing quotes are removed and nothing is trimmed.
        verifyParse("Ray Finch altering CR-FE-2425 changing description to \"When you upgrade to crowd 2.0 " +
            "you get the following error in Fisheye:\n\n" +
            "{noformat}\njava.lang.NoSuchMethodError: com.atlassian.crowd.integration.http.HttpAuthenticator" +
            ".getPrincipalAuthenticationContext(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/" +
            "HttpServletResponse;Ljava/lang/String;Ljava/lang/String;)Lcom/atlassian/crowd/integration/" +
            "authentication/PrincipalAuthenticationContext;\nat com.evbevex.fisheye.user.crowd.CrowdAuth" +
            ".checkPassword(CrowdAuth.java:90)\nat com.evbevex.fisheye.user.UserManager.login(UserManager" +
            ".java:350)\nat com.atlassian.crucible.spi.rpc.RestAuthService.loginImpl(RestAuthService" +
            ".java:65)\nat com.atlassian.crucible.spi.rpc.RestAuthService.login(RestAuthService.java:55)\n" +
            "at sun.reflect.GeneratedMethodAccessor55.invoke(Unknown Source)\nat sun.reflect" +
            ".DelegatingMethodAccessorImpl.invoke(Unknown Source)\nat java.lang.reflect.Method" +
            ".invoke(Unknown Source)\nat com.sun.jersey.server.impl.model.method.dispatch" +
            ".AbstractResourceMethodDispatchProvider$TypeOutInvoker._dispatch" +
            "(AbstractResourceMethodDispatchProvider.java:156)\nat com.sun.jersey.server.impl" +
            ".model.method.dispatch.ResourceJavaMethodDispatcher.dispatch" +
            "(ResourceJavaMethodDispatcher.java:67)\nat com.sun.jersey.server.impl.uri.rules" +
            ".HttpMethodRule.accept(HttpMethodRule.java:163)\nat com.sun.jersey.server.impl.uri.rules" +
            ".RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun.jersey.server.impl.uri" +
            ".rules.ResourceClassRule.accept(ResourceClassRule.java:71)\nat com.sun.jersey.server" +
            ".impl.uri.rules.RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun" +
            ".jersey.server.impl.uri.rules.RootResourceClassesRule.accept(RootResourceClassesRule" +
            ".java:63)\nat com.sun.jersey.server.impl.application.WebApplicationImpl._handleRequest" +
            "(WebApplicationImpl.java:654)\nat com.sun.jersey.server.impl.application" +
            ".WebApplicationImpl.handleRequest(WebApplicationImpl.java:612)\nat com.sun.jersey.server" +
            ".impl.application.WebApplicationImpl.handleRequest(WebApplicationImpl.java:603)\n" +
            "at com.sun.jersey.spi.container.servlet.WebComponent.service(WebComponent.java:309)\n" +
            "at com.sun.jersey.spi.container.servlet.ServletContainer.service(ServletContainer.java:425)\n" +
            "at com.sun.jersey.spi.container.servlet.ServletContainer.service(ServletContainer.java:590)\n" +
            "at javax.servlet.http.HttpServlet.service(HttpServlet.java:820)\nat org.eclipse.jetty.servlet" +
            ".ServletHolder.handle(ServletHolder.java:502)\nat org.eclipse.jetty.servlet.ServletHandler" +
            "$Chain.doFilter(ServletHandler.java:1208)\nat com.atlassian.plugin.servlet.filter" +
            ".IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian.plugin" +
            ".servlet.filter.ServletFilterModuleContainerFilter.doFilter" +
            "(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter" +
            ".ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter" +
            "(IteratingFilterChain.java:46)\nat com.atlassian.plugin.servlet.filter" +
            ".ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\n" +
            "at com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter" +
            ".doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse" +
            ".jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat org.springframework" +
            ".web.filter.RequestContextFilter.doFilterInternal(RequestContextFilter.java:83)\nat org" +
            ".springframework.web.filter.OncePerRequestFilter.doFilter(OncePerRequestFilter.java:76)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.crucible.filters.CrucibleFilter.doFilter(CrucibleFilter.java:118)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.evbevex.fisheye.web.filters.TotalityFilter.doFilter(TotalityFilter.java:224)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.security.auth.trustedapps.filter.TrustedApplicationsFilter" +
            ".doFilter(TrustedApplicationsFilter.java:98)\nat org.springframework.web.filter" +
            ".DelegatingFilterProxy.invokeDelegate(DelegatingFilterProxy.java:236)\nat org" +
            ".springframework.web.filter.DelegatingFilterProxy.doFilter(DelegatingFilterProxy" +
            ".java:167)\nat org.eclipse.jetty.servlet.ServletHandler$Chain" +
            ".doFilter(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter" +
            ".IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian" +
            ".plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter" +
            "(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet." +
            "filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)" +
            "\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at org.eclipse.servlet.UserAgentFilter.doFilter(UserAgentFilter.java:81)\nat org.eclipse" +
            ".servlet.GzipFilter.doFilter(GzipFilter.java:145)\nat com.evbevex.fisheye.web.filters" +
            ".CustomIncludableGzipFilter.doFilter(CustomIncludableGzipFilter.java:21)\nat org.eclipse" +
            ".jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.evbevex" +
            ".fisheye.web.filters.ProductInfoFilter.doFilter(ProductInfoFilter.java:36)\nat org" +
            ".eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain" +
            ".java:46)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter" +
            ".doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet" +
            ".filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter" +
            ".java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler" +
            ".java:1200)\nat com.evbevex.fisheye.web.filters.UpfrontFilter.doFilter(UpfrontFilter" +
            ".java:59)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler" +
            ".java:1200)\nat org.eclipse.jetty.servlet.ServletHandler.handle(ServletHandler.java:387)\nat " +
            "org.eclipse.jetty.security.SecurityHandler.handle(SecurityHandler.java:216)\nat org.eclipse" +
            ".jetty.servlet.SessionHandler.handle(SessionHandler.java:181)\nat org.eclipse.jetty.server.handler.ContextHandler.handle(ContextHandler.java:765)\nat org.eclipse.jetty.webapp.WebAppContext.handle(WebAppContext.java:417)\nat org.eclipse.jetty.server.handler.ContextHandlerCollection.handle(ContextHandlerCollection.java:230)\nat org.eclipse.jetty.server.handler.HandlerCollection" +
            ".handle(HandlerCollection.java:114)\nat org.eclipse.jetty.server.handler.HandlerWrapper.handle" +
            "(HandlerWrapper.java:152)\nat org.eclipse.jetty.Server.handle(Server.java:324)\nat org.eclipse" +
            ".jetty.HttpConnection.handleRequest(HttpConnection.java:535)\nat org.eclipse.jetty.server" +
            ".HttpConnection$RequestHandler.headerComplete(HttpConnection.java:865)\nat org.eclipse.jetty" +
            ".HttpParser.parseNext(HttpParser.java:539)\nat org.eclipse.jetty.HttpParser.parseAvailable" +
            "(HttpParser.java:212)\nat org.eclipse.jetty.HttpConnection.handle(HttpConnection.java:404)\n" +
            "at org.eclipse.jetty.io.nio.SelectChannelEndPoint.run(SelectChannelEndPoint.java:409)\nat org" +
            ".eclipse.jetty.util.thread.BoundedThreadPool$PoolThread.run(BoundedThreadPool.java:451)\n" +
            "{noformat} \n" +
            "\n" +
            "\"", LogAction.REVIEW_DESCRIPTION_CHANGED, null, null, "When you upgrade to crowd 2.0 " +
            "you get the following error in Fisheye:\n\n" +
            "{noformat}\njava.lang.NoSuchMethodError: com.atlassian.crowd.integration.http.HttpAuthenticator" +
            ".getPrincipalAuthenticationContext(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/" +
            "HttpServletResponse;Ljava/lang/String;Ljava/lang/String;)Lcom/atlassian/crowd/integration/" +
            "authentication/PrincipalAuthenticationContext;\nat com.evbevex.fisheye.user.crowd.CrowdAuth" +
            ".checkPassword(CrowdAuth.java:90)\nat com.evbevex.fisheye.user.UserManager.login(UserManager" +
            ".java:350)\nat com.atlassian.crucible.spi.rpc.RestAuthService.loginImpl(RestAuthService" +
            ".java:65)\nat com.atlassian.crucible.spi.rpc.RestAuthService.login(RestAuthService.java:55)\n" +
            "at sun.reflect.GeneratedMethodAccessor55.invoke(Unknown Source)\nat sun.reflect" +
            ".DelegatingMethodAccessorImpl.invoke(Unknown Source)\nat java.lang.reflect.Method" +
            ".invoke(Unknown Source)\nat com.sun.jersey.server.impl.model.method.dispatch" +
            ".AbstractResourceMethodDispatchProvider$TypeOutInvoker._dispatch" +
            "(AbstractResourceMethodDispatchProvider.java:156)\nat com.sun.jersey.server.impl" +
            ".model.method.dispatch.ResourceJavaMethodDispatcher.dispatch" +
            "(ResourceJavaMethodDispatcher.java:67)\nat com.sun.jersey.server.impl.uri.rules" +
            ".HttpMethodRule.accept(HttpMethodRule.java:163)\nat com.sun.jersey.server.impl.uri.rules" +
            ".RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun.jersey.server.impl.uri" +
            ".rules.ResourceClassRule.accept(ResourceClassRule.java:71)\nat com.sun.jersey.server" +
            ".impl.uri.rules.RightHandPathRule.accept(RightHandPathRule.java:111)\nat com.sun" +
            ".jersey.server.impl.uri.rules.RootResourceClassesRule.accept(RootResourceClassesRule" +
            ".java:63)\nat com.sun.jersey.server.impl.application.WebApplicationImpl._handleRequest" +
            "(WebApplicationImpl.java:654)\nat com.sun.jersey.server.impl.application" +
            ".WebApplicationImpl.handleRequest(WebApplicationImpl.java:612)\nat com.sun.jersey.server" +
            ".impl.application.WebApplicationImpl.handleRequest(WebApplicationImpl.java:603)\n" +
            "at com.sun.jersey.spi.container.servlet.WebComponent.service(WebComponent.java:309)\n" +
            "at com.sun.jersey.spi.container.servlet.ServletContainer.service(ServletContainer.java:425)\n" +
            "at com.sun.jersey.spi.container.servlet.ServletContainer.service(ServletContainer.java:590)\n" +
            "at javax.servlet.http.HttpServlet.service(HttpServlet.java:820)\nat org.eclipse.jetty.servlet" +
            ".ServletHolder.handle(ServletHolder.java:502)\nat org.eclipse.jetty.servlet.ServletHandler" +
            "$Chain.doFilter(ServletHandler.java:1208)\nat com.atlassian.plugin.servlet.filter" +
            ".IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian.plugin" +
            ".servlet.filter.ServletFilterModuleContainerFilter.doFilter" +
            "(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet.filter" +
            ".ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter" +
            "(IteratingFilterChain.java:46)\nat com.atlassian.plugin.servlet.filter" +
            ".ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:55)\n" +
            "at com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter" +
            ".doFilter(ServletFilterModuleContainerFilter.java:41)\nat org.eclipse" +
            ".jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat org.springframework" +
            ".web.filter.RequestContextFilter.doFilterInternal(RequestContextFilter.java:83)\nat org" +
            ".springframework.web.filter.OncePerRequestFilter.doFilter(OncePerRequestFilter.java:76)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.crucible.filters.CrucibleFilter.doFilter(CrucibleFilter.java:118)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.evbevex.fisheye.web.filters.TotalityFilter.doFilter(TotalityFilter.java:224)\n" +
            "at org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.security.auth.trustedapps.filter.TrustedApplicationsFilter" +
            ".doFilter(TrustedApplicationsFilter.java:98)\nat org.springframework.web.filter" +
            ".DelegatingFilterProxy.invokeDelegate(DelegatingFilterProxy.java:236)\nat org" +
            ".springframework.web.filter.DelegatingFilterProxy.doFilter(DelegatingFilterProxy" +
            ".java:167)\nat org.eclipse.jetty.servlet.ServletHandler$Chain" +
            ".doFilter(ServletHandler.java:1200)\nat com.atlassian.plugin.servlet.filter" +
            ".IteratingFilterChain.doFilter(IteratingFilterChain.java:46)\nat com.atlassian" +
            ".plugin.servlet.filter.ServletFilterModuleContainerFilter.doFilter" +
            "(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet." +
            "filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter.java:41)" +
            "\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at org.eclipse.servlet.UserAgentFilter.doFilter(UserAgentFilter.java:81)\nat org.eclipse" +
            ".servlet.GzipFilter.doFilter(GzipFilter.java:145)\nat com.evbevex.fisheye.web.filters" +
            ".CustomIncludableGzipFilter.doFilter(CustomIncludableGzipFilter.java:21)\nat org.eclipse" +
            ".jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\nat com.evbevex" +
            ".fisheye.web.filters.ProductInfoFilter.doFilter(ProductInfoFilter.java:36)\nat org" +
            ".eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler.java:1200)\n" +
            "at com.atlassian.plugin.servlet.filter.IteratingFilterChain.doFilter(IteratingFilterChain" +
            ".java:46)\nat com.atlassian.plugin.servlet.filter.ServletFilterModuleContainerFilter" +
            ".doFilter(ServletFilterModuleContainerFilter.java:55)\nat com.atlassian.plugin.servlet" +
            ".filter.ServletFilterModuleContainerFilter.doFilter(ServletFilterModuleContainerFilter" +
            ".java:41)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler" +
            ".java:1200)\nat com.evbevex.fisheye.web.filters.UpfrontFilter.doFilter(UpfrontFilter" +
            ".java:59)\nat org.eclipse.jetty.servlet.ServletHandler$Chain.doFilter(ServletHandler" +
            ".java:1200)\nat org.eclipse.jetty.servlet.ServletHandler.handle(ServletHandler.java:387)\nat " +
            "org.eclipse.jetty.security.SecurityHandler.handle(SecurityHandler.java:216)\nat org.eclipse" +
            ".jetty.servlet.SessionHandler.handle(SessionHandler.java:181)\nat org.eclipse.jetty.server.handler.ContextHandler.handle(ContextHandler.java:765)\nat org.eclipse.jetty.webapp.WebAppContext.handle(WebAppContext.java:417)\nat org.eclipse.jetty.server.handler.ContextHandlerCollection.handle(ContextHandlerCollection.java:230)\nat org.eclipse.jetty.server.handler.HandlerCollection" +
            ".handle(HandlerCollection.java:114)\nat org.eclipse.jetty.server.handler.HandlerWrapper.handle" +
            "(HandlerWrapper.java:152)\nat org.eclipse.jetty.Server.handle(Server.java:324)\nat org.eclipse" +
            ".jetty.HttpConnection.handleRequest(HttpConnection.java:535)\nat org.eclipse.jetty.server" +
            ".HttpConnection$RequestHandler.headerComplete(HttpConnection.java:865)\nat org.eclipse.jetty" +
            ".HttpParser.parseNext(HttpParser.java:539)\nat org.eclipse.jetty.HttpParser.parseAvailable" +
            "(HttpParser.java:212)\nat org.eclipse.jetty.HttpConnection.handle(HttpConnection.java:404)\n" +
            "at org.eclipse.jetty.io.nio.SelectChannelEndPoint.run(SelectChannelEndPoint.java:409)\nat org" +
            ".eclipse.jetty.util.thread.BoundedThreadPool$PoolThread.run(BoundedThreadPool.java:451)\n" +
            "{noformat} \n" +
            "\n");
        // Boolean setting: the new value is the quoted text "true", kept as a string.
        verifyParse("Leo Marsh altering CR-FE-1597 changing allow reviewers to join to \"true\"",
            LogAction.REVIEW_ALLOW_JOIN_CHANGED, null, null, "true");
        // Due date: the quoted timestamp is expected back unchanged as text, not reformatted.
        verifyParse("Hugo de Wit altering CR-FE-1412 changing due date to \"2009-03-19T00:00:00\"",
            LogAction.REVIEW_DUE_DATE_CHANGED, null, null, "2009-03-19T00:00:00");
        // Unlinking has no quoted value, so nothing is expected.
        verifyParse("Olli Moss altering CR-FE-2357 unlinked jira issue key", LogAction.REVIEW_JIRA_KEY_DELETED,
            null, null, null);
        // Issue key change: the quoted key becomes the new value.
        verifyParse("Hugo de Wit altering CR-FE-1579 changing jira issue key to \"CRUC-1293\"",
            LogAction.REVIEW_JIRA_KEY_CHANGED, null, null, "CRUC-1293");
        // Author change: the username follows "to" without quotes and still becomes the new value.
        verifyParse("Hugo de Wit altering CR-FE-2261 changing author to hdewit", LogAction.REVIEW_AUTHOR_CHANGED,
            null, null, "hdewit");
        // Moderator change on a review key without the "CR-" prefix, so a review key is not
        // assumed to start with it; the unquoted username is the new value.
        verifyParse("Sam Hollis altering POTATO-12 changing moderator to shollis", LogAction.REVIEW_MODERATOR_CHANGED,
            null, null, "shollis");
        // Reviewer removal: the username is expected as entity id 1, the id stored for that name
        // in setUp, and neither text value is set.
        verifyParse("Leo Marsh altering CR-FE-779 removing reviewer wdrake", LogAction.REVIEW_REVIEWER_REMOVED,
            1, null, null);
        // Reviewer addition resolves the same way to entity id 1; both cases depend on the
        // username map built in setUp.
        verifyParse("Olli Moss altering CR-FE-2438 adding reviewer wdrake", LogAction.REVIEW_REVIEWER_ADDED,
            1, null, null);
        // Repository change: the quoted repository name becomes the new value.
        verifyParse("Hugo de Wit altering CR-145 changing repository to \"FE\"", LogAction.REVIEW_REPOSITORY_CHANGED,
            null, null, "FE");
        // Search addition: everything after "adding search " becomes the new value without
        // surrounding quotes, and the quotes inside the query text are kept.
        verifyParse("Leo Marsh altering CR-FE-265 adding search select revisions from dir / where comment " +
            "matches \"highlighting\" group by changeset", LogAction.REVIEW_SEARCH_ADDED,
            null, null, "select revisions from dir / where comment matches \"highlighting\" group by changeset");
        // Parent review change: the quoted review key becomes the new value.
        verifyParse("Will Drake altering CR-FE-661 changing parent review to \"CR-FE-659\"",
            LogAction.REVIEW_PARENT_REVIEW_CHANGED, null, null, "CR-FE-659");
    }

    /**
     * "Updated <path>, ..." messages end in several tails: "now contains N", an empty "now
     * contains ", or "was (a to b), now (...)" ranges; none of them is expected to yield an id or
     * value.
     */
    @Test
    public void testUpdatedRevisionParser() throws SQLException {
        // A plain revision number after "now contains".
        verifyParse("Hugo de Wit Updated trunk/src/java/com/evbevex/crucible/model/discussion/DiscussionBrowser.java," +
            " now contains 41414", LogAction.REVIEW_REVISION_UPDATED, null, null, null);
        // Nothing follows "now contains ", so a line that stops right after the keyword is
        // covered.
        verifyParse("Hugo de Wit Updated trunk/src/content/WEB-INF/tags/review/jiraDisplay.tag, now contains " +
            "", LogAction.REVIEW_REVISION_UPDATED, null, null, null);
        // Range form whose "now" part holds a single revision.
        verifyParse("Hugo de Wit Updated trunk/src/java/com/atlassian/crucible/spi/rpc/ContentAwareFileData.java" +
            ", was (23300 to 23355), now (23355)", LogAction.REVIEW_REVISION_UPDATED, null, null, null);
        // Range form with a range on both the "was" and the "now" side.
        verifyParse("Ada Quinn Updated trunk/src/java/com/evbevex/fisheye/web/CrossRepositoryChangelogServlet" +
            ".java, was (25926 to 26014), now (25926 to 26175)", LogAction.REVIEW_REVISION_UPDATED, null, null, null);
    }

    /**
     * Adding and removing revisions name a path, a revision or range, and a review key; none of
     * these lines is expected to yield extracted data.
     */
    @Test
    public void testAddRemoveRevisionParser() throws SQLException {
        // Addition with a revision range, joined to the review key by "to".
        verifyParse("Hugo de Wit adding revision trunk/src/java/com/atlassian/crucible/spi/impl/" +
            "DefaultReviewService.java r42457-42722 to CR-FE-2420", LogAction.REVIEW_REVISION_ADDED,
            null, null, null);
        // Removal with a single revision, joined to the review key by "from".
        verifyParse("Leo Marsh removing revision trunk/src/java/com/evbevex/crucible/actions/create/" +
            "CreateReviewFromChangesetAjaxAction.java r42401 from CR-FE-2390", LogAction.REVIEW_REVISION_REMOVED,
            null, null, null);
        // "removing frx 26876 r42206" is sent with REVIEW_FRX_REMOVED, and neither number is
        // expected as an entity id.
        verifyParse("Leo Marsh removing frx 26876 r42206 from CR-FE-2377", LogAction.REVIEW_FRX_REMOVED,
            null, null, null);
        // An addition that also names the revision it replaces still expects nothing, so the
        // trailing "replacing ..." clause does not change the outcome.
        verifyParse("Sam Hollis adding revision trunk/src/java/com/evbevex/crucible/model/Review.java r17154-17672" +
            " to CR-FE-316 replacing trunk/src/java/com/evbevex/crucible/model/Review.java r17154-17666",
            LogAction.REVIEW_REVISION_ADDED, null, null, null);
    }

    /**
     * A lowercase "updated revision" layout, a second text form for the revision-update action.
     */
    @Test
    public void testUpdatedRevision2Parser() throws SQLException {
        // The "(fromRevision was '...')" note after the range is expected to yield no old value.
        verifyParse("Leo Marsh updated revision trunk/src/java/com/evbevex/crucible/util/" +
            "ReviewCreationHelper.java r17206-17485 (fromRevision was '17206')", LogAction.REVIEW_REVISION_UPDATED,
            null, null, null);
    }

    /**
     * Deletion messages without a review key: unlinking an issue yields nothing, and deleting a
     * comment yields its id and former text.
     */
    @Test
    public void testDeleteParser() throws SQLException {
        // Removing an issue link carries no comment number or text, so nothing is expected.
        verifyParse("Deleted linked Jira issue FE-1969", LogAction.JIRA_ISSUE_DELETED, null, null, null);
        // The comment id follows "CMT:". The old value is the quoted body with only its outer
        // quotes removed, so inner escaped quotes, markup tags and newlines stay; the new value is
        // null, as for other deletions.
        verifyParse("Deleted comment CMT:21348: \"{quote}" +
            "    <link rel=\"history\" href=\"http://localhost:6060/crucible/rest-service/repositories-v1/" +
            "history/CSLite/2353/trunk/checkstyle/AllCheckstyleTests.launch\"/>\n" +
            "    <link rel=\"content\" href=\"http://localhost:6060/crucible/rest-service/repositories-v1/" +
            "content/CSLite/2353/trunk/checkstyle/AllCheckstyleTests.launch\"/>\n" +
            "{quote}\n\nwhy do both these links point to the same href?\"", LogAction.COMMENT_DELETED, 21348,
            "{quote}    <link rel=\"history\" href=\"http://localhost:6060/crucible/" +
            "rest-service/repositories-v1/history/CSLite/2353/trunk/checkstyle/AllCheckstyleTests.launch\"/>\n" +
            "    <link rel=\"content\" href=\"http://localhost:6060/crucible/rest-service/" +
            "repositories-v1/content/CSLite/2353/trunk/checkstyle/AllCheckstyleTests.launch\"/>\n" +
            "{quote}\n" +
            "\n" +
            "why do both these links point to the same href?", null);
    }

    /**
     * Shared assertion helper: parses the text under the given action, then compares entity id,
     * old value and new value against the expectations, treating a null result as nothing
     * extracted.
     */
    private void verifyParse(String text, LogAction action, Integer commentOid, String oldVal,
                             String newVal) throws SQLException {
        // Fails early and clearly if a case passes no action, instead of failing on the getKey
        // call below.
        Assert.assertNotNull(action);
        // The parser receives the action's key rather than the enum, together with the raw text;
        // every case passes the same third argument, 1.
        final LogTableUpgrader56.ExtractedData result = upgrader.parseItem(text, action.getKey(), 1);
        // A null result passes only when all three expectations are null, so a case that expects
        // nothing passes whether the parser returns null or an object with empty fields.
        if (result == null) {
            // A null result paired with any expected id or value fails here, with no detail about
            // which field was missing.
            Assert.assertTrue(commentOid == null && oldVal == null && newVal == null);
        } else {
            // Compared with equals on boxed Integers, so an id such as 21002 matches by value even
            // though it lies outside the small-integer cache; a null expectation requires a null
            // id.
            Assert.assertEquals(result.getEntityId(), commentOid);
            // Strings are compared exactly, with no trimming, which is why the long-text cases
            // spell out every newline and trailing space.
            Assert.assertEquals(result.getOldValue(), oldVal);
            // A null expected new value requires the parser to leave the field null, not set it to
            // an empty string.
            Assert.assertEquals(result.getNewValue(), newVal);
        }
    }
}
