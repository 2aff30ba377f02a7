/*
 * Checks which repository names RepositoryData.NAME_REGEX accepts and which it rejects. Each test
 * passes literal names to one of two helpers, and the helpers forward all of those names to
 * TestUtil's match or fail assertion against that one pattern. The cases require that empty,
 * whitespace-only, padded and double-spaced names are rejected. They also set a 100-character
 * limit, accept dots, underscores, hyphens and digits, and reject '@'.
 */
package com.atlassian.fisheye.spi.admin;

import com.atlassian.fisheye.spi.admin.data.RepositoryData;
import com.evbevex.fisheye.util.TestUtil;
import com.google.common.base.Strings;

import junit.framework.TestCase;

public class RepositoryNameRegexTest extends TestCase
{
    private static void assertValidNames(String... names) {
        TestUtil.assertRegexMatches(RepositoryData.NAME_REGEX, names);
    }

    private static void assertInvalidNames(String... names) {
        TestUtil.assertRegexFails(RepositoryData.NAME_REGEX, names);
    }

    public void testInvalidWhitespace() {
        assertInvalidNames("",
                           " ",
                           "\t \n",
                           "sanity  1",
                           " sanity-1",
                           "sanity-1 ",
                           " sanity-1 ");
    }

    public void testTooLong()
    {
        // 101 is one past the 100-character name that testLongValid accepts, and the 100 * 1024
        // case (102400 characters) checks that a far longer input is refused as well.
        assertInvalidNames(Strings.repeat("a", 101));
        assertInvalidNames(Strings.repeat("a", 100 * 1024));
    }

    public void testLongValid()
    {
        assertValidNames(Strings.repeat("a", 100));
    }

    public void testSimpleNames() {
        assertValidNames("a",
                         "foo",
                         "sanity-1",
                         "sanity_1",
                         "sanity.1");
    }

    public void testValidNonAlpha() {
        assertValidNames(".",
                         "_",
                         "-",
                         "._-",
                         "123");
    }

    public void testInvalidNonAlpha() {
        // an @ symbol is not allowed in repository names
        assertInvalidNames("sanity@repo.org");
    }
}
