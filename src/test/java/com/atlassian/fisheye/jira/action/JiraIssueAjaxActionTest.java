/*
 * Checks that the action builds its redirect from the single configured server's display URL plus
 * "/browse/" and the path-encoded issue key, so a key holding newlines and HTML never appears raw.
 * Mockito injects the mocked server service, setUp stubs it before each test, and each test sets a
 * key, calls redirectToJira, then reads getSuccessURL.
 */
package com.atlassian.fisheye.jira.action;

import com.atlassian.fisheye.jira.JiraServer;
import com.atlassian.fisheye.jira.JiraServerService;
import com.evbevex.fisheye.web.util.FishEyeURLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.google.common.collect.Lists.newArrayList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith (MockitoJUnitRunner.class)
public class JiraIssueAjaxActionTest {

    // The embedded newlines and header-like text make any unencoded copy easy to detect with
    // contains.
    private static final String EVIL_CONTENT_KEY =
            "Set-Cookie:SOME_EVIL_COOKIE\nContent-Length:999\n<html>These aren't the droids you're looking for<html>";

    @Mock
    private JiraServerService jiraServerService;

    @InjectMocks
    private JiraIssueAjaxAction jiraIssueAjaxAction;

    @Before
    public void setUp() throws Exception
    {
        // mock a single JiraServer to redirect to
        JiraServer jiraServer = mock(JiraServer.class);
        // Only one server is returned, so the redirect has exactly one display URL to build from.
        when(jiraServerService.getJiraServers()).thenReturn(newArrayList(jiraServer));
        when(jiraServer.getDisplayUrl()).thenReturn("http://issues.example");
    }

    @Test
    public void testMaliciousKey() throws Exception {

        jiraIssueAjaxAction.setKey(EVIL_CONTENT_KEY);

        String result = jiraIssueAjaxAction.redirectToJira();
        String redirectURL = jiraIssueAjaxAction.getSuccessURL();

        assertEquals(result, "success");

        assertFalse("Redirect URL shouldn't contain evil content", redirectURL.contains(EVIL_CONTENT_KEY));

        // Matching the encoder's own output shows the key is encoded, not stripped.
        assertEquals("http://issues.example/browse/" + FishEyeURLEncoder.pathEncode(EVIL_CONTENT_KEY), redirectURL);

    }

    @Test
    public void testValidKey() throws Exception {

        jiraIssueAjaxAction.setKey("FECRU-634");

        String result = jiraIssueAjaxAction.redirectToJira();
        String redirectURL = jiraIssueAjaxAction.getSuccessURL();

        assertEquals(result, "success");

        assertFalse("Redirect URL shouldn't contain evil content", redirectURL.contains(EVIL_CONTENT_KEY));

        // A plain key is expected to come through the encoding unchanged.
        assertEquals("http://issues.example/browse/FECRU-634", redirectURL);
    }
}
