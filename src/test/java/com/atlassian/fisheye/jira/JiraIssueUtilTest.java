/*
 * Unit tests for JiraIssueUtil's extraction of issue keys of the form PROJECT-number from free
 * text. They pin down which project keys the strict getJiraKeysFromString accepts (length bounds,
 * a leading letter, digits and underscores after it, rejection of CR-FE-style keys), how
 * getProjectKey splits a key, and how getJiraKeysFromStringLiberally instead picks keys out of
 * hyphenated or slash-separated text. Results are compared as ordered lists, so the order of keys
 * in the text is checked as well.
 */
package com.atlassian.fisheye.jira;

import com.atlassian.fugue.Option;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import static com.atlassian.fisheye.jira.JiraIssueUtil.getJiraKeysFromString;
import static com.atlassian.fisheye.jira.JiraIssueUtil.getJiraKeysFromStringLiberally;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

public class JiraIssueUtilTest {
    /**
     * Shared by both extraction tests: the expected results drop exactly A-1, whose project key
     * has one letter, and the all-M key ending in -51, which is longer than the one ending in -50,
     * so the accepted project-key length runs from two letters up to the length of the -50 key.
     */
    private static final String MANY_KEYS_MSG = "string containing edge project keys : one A-1 two BB-2 three CCC-3 four DDDD-4 five EEEEE-5  six FFFFFF-6 seven GGGGGGG-7 eight HHHHHHHH-8 nine IIIIIIIII-9 ten JJJJJJJJJJ-10 eleven KKKKK_KKKKK-11 twelve LLL_LLL_LLLL-12 MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM-50 MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM-51";

    @Test
    public void testGetProjectKey() {
        Assert.assertEquals("CR", JiraIssueUtil.getProjectKey("CR-435").get());
        // The project key is everything before the trailing number, so JRA-CR-435 gives JRA-CR;
        // input with no such number gives Option.none rather than an exception.
        Assert.assertEquals("JRA-CR", JiraIssueUtil.getProjectKey("JRA-CR-435").get());
        Assert.assertEquals(Option.none(), JiraIssueUtil.getProjectKey("ZZZZ"));
        Assert.assertEquals(Option.none(), JiraIssueUtil.getProjectKey("She sell sea shells"));
    }

    @Test
    public void testGetJiraKeysFromString() throws Exception
    {
        // CR-FE-1234 must be skipped while the keys around it are still returned, in the order
        // they appear in the text.
        String testMessage = "JIRA-1330: This is a test message containing some Jira keys CONF-2345 ABC-123 TJP-4 It also contains a code review key that shouldn't be picked up CR-FE-1234 also FECRU-44";

        List<String> jirakeys = JiraIssueUtil.getJiraKeysFromString(testMessage);

        assertEquals("JIRA-1330", jirakeys.get(0));
        assertEquals("CONF-2345", jirakeys.get(1));
        assertEquals("ABC-123", jirakeys.get(2));
        assertEquals("TJP-4", jirakeys.get(3));
        assertEquals("FECRU-44", jirakeys.get(4));
        assertEquals("Correct number of Jira keys found in string", 5, jirakeys.size());

        // null, empty and all-space input each give an empty list instead of throwing.
        assertEquals("Empty list returned when null string passed in", 0, JiraIssueUtil.getJiraKeysFromString(null).size());
        assertEquals("Empty list returned when empty string passed in", 0, JiraIssueUtil.getJiraKeysFromString("").size());
        assertEquals("Empty list returned when string that is spaces passed in", 0, JiraIssueUtil.getJiraKeysFromString("     ").size());

        assertEquals("Empty list returned from String containing just a crucible key", 0, JiraIssueUtil.getJiraKeysFromString("CR-FE-123").size());

        // Just one valid key
        testMessage = "JIRA-1330";

        jirakeys = JiraIssueUtil.getJiraKeysFromString(testMessage);

        assertEquals("Correct number of Jira keys found in string", 1, jirakeys.size());
        assertEquals("JIRA-1330", jirakeys.get(0));

        // Include a lowercase edge case.
        testMessage = "string containing lowercase nick-33 issue key";

        // Lower-case keys are matched and returned upper-cased, so nick-33 comes back as NICK-33.
        jirakeys = JiraIssueUtil.getJiraKeysFromString(testMessage);

        assertEquals("Correct number of Jira keys found in string", 1, jirakeys.size());
        assertEquals("NICK-33", jirakeys.get(0));


        // Many keys with edge-case project key lengths
        testMessage = MANY_KEYS_MSG;

        jirakeys = JiraIssueUtil.getJiraKeysFromString(testMessage);

        // 12 of the 14 candidate keys remain: A-1 and the -51 key are dropped, and the rest keep
        // their text order.
        assertEquals("Correct number of Jira keys found in string", 12, jirakeys.size());

        assertEquals("BB-2", jirakeys.get(0));
        assertEquals("CCC-3", jirakeys.get(1));
        assertEquals("DDDD-4", jirakeys.get(2));
        assertEquals("EEEEE-5", jirakeys.get(3));
        assertEquals("FFFFFF-6", jirakeys.get(4));
        assertEquals("GGGGGGG-7", jirakeys.get(5));
        assertEquals("HHHHHHHH-8", jirakeys.get(6));
        assertEquals("IIIIIIIII-9", jirakeys.get(7));
        assertEquals("JJJJJJJJJJ-10", jirakeys.get(8));
        assertEquals("KKKKK_KKKKK-11", jirakeys.get(9));
        assertEquals("LLL_LLL_LLLL-12", jirakeys.get(10));
        assertEquals("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM-50", jirakeys.get(11));
    }

    @Test
    public void testGetJiraKeysFromStringLiberally() throws Exception
    {
        // The liberal extractor gives the same 12 keys for MANY_KEYS_MSG, so its project-key
        // length limits agree with the strict method.
        assertThat(ImmutableList.<String>of("BB-2", "CCC-3", "DDDD-4", "EEEEE-5", "FFFFFF-6", "GGGGGGG-7", "HHHHHHHH-8", "IIIIIIIII-9",
                "JJJJJJJJJJ-10", "KKKKK_KKKKK-11", "LLL_LLL_LLLL-12", "MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM-50"),
                equalTo(JiraIssueUtil.getJiraKeysFromStringLiberally(MANY_KEYS_MSG)));

        // Unlike the strict method, the liberal one takes FE-123 out of CR-FE-123, ends DEV-1 at
        // the hyphen before foo, and upper-cases things-32 to THINGS-32 while leaving out the word
        // before it.
        assertThat(ImmutableList.of("FE-123", "DEV-1", "THINGS-2", "THINGS-32"),
                equalTo(
                        getJiraKeysFromStringLiberally("CR-FE-123, issue/DEV-1-foo-bar, FIX THINGS-2 break-things-32")));

        // Every key in a hyphen-chained run is returned, and trailing hyphenated words with no
        // number, such as issue-things-here, add nothing.
        assertThat(ImmutableList.of("FOO-1", "FOO-2", "BAR-3"),
                equalTo(
                        getJiraKeysFromStringLiberally("FOO-1-FOO-2-BAR-3-issue-things-here")));
    }

    @Test
    public void testOldCustomSupportedJiraKeys() throws Exception {
        // Each message wraps one candidate in the same surrounding text, so only the candidate's
        // shape decides the result; contains passes only when the list holds exactly that one key.
        assertThat(getJiraKeysFromString("Ahoj! To je issue: F-1. Ping pong!"), is(empty())); //too short project key
        assertThat(getJiraKeysFromString("Ahoj! To je issue: FF-1. Ping pong!"), contains("FF-1")); //valid old scheme
        assertThat(getJiraKeysFromString("Ahoj! To je issue: F0-1. Ping pong!"), contains("F0-1")); //valid
        assertThat(getJiraKeysFromString("Ahoj! To je issue: F_-1. Ping pong!"), contains("F_-1")); //valid old scheme
        assertThat(getJiraKeysFromString("Ahoj! To je issue: 0F-1. Ping pong!"), is(empty())); //invalid - project key starts with digit
        assertThat(getJiraKeysFromString("Ahoj! To je issue: _F-1. Ping pong!"), is(empty())); //invalid - project key starts with _
        assertThat(getJiraKeysFromString("Ahoj! To je issue: FOO-1. Ping pong!"), contains("FOO-1")); //valid new scheme
        assertThat(getJiraKeysFromString("Ahoj! To je issue: PRODUCT_AWESOME-1. Ping pong!"), contains("PRODUCT_AWESOME-1")); //valid new scheme
        assertThat(getJiraKeysFromString("Ahoj! To je issue: PRODUCT2013-1. Ping pong!"), contains("PRODUCT2013-1")); //valid
        assertThat(getJiraKeysFromString("Ahoj! To je issue: PRODUCT_2013-1. Ping pong!"), contains("PRODUCT_2013-1")); //valid old scheme
        assertThat(getJiraKeysFromString("Ahoj! To je issue: R2D2-1. Ping pong!"), contains("R2D2-1")); //valid
        assertThat(getJiraKeysFromString("Ahoj! To je issue: MY_EXAMPLE_PROJECT-1. Ping pong!"), contains("MY_EXAMPLE_PROJECT-1")); //valid, length is OK for old scheme
        assertThat(getJiraKeysFromString("Ahoj! To je issue: 2013PROJECT-1. Ping pong!"), is(empty())); //invalid - project key starts with digit
        // The match ends at PRODUCT-2012, with PRODUCT as project key and 2012 as number, so the
        // trailing -1 is not part of the returned key.
        assertThat(getJiraKeysFromString("Ahoj! To je issue: PRODUCT-2012-1. Ping pong!"), contains("PRODUCT-2012")); //valid
        assertThat(getJiraKeysFromString("Ahoj! To je issue: ABC_DE-1. Ping pong!"), contains("ABC_DE-1")); //valid
        assertThat(getJiraKeysFromString("Ahoj! To je issue: ABCD100_EF-1. Ping pong!"), contains("ABCD100_EF-1")); //valid
        assertThat(getJiraKeysFromString("Ahoj! To je issue: CR-FE-100. Ping pong!"), is(empty())); //invalid - one of the cases that we want to exclude
    }
}
