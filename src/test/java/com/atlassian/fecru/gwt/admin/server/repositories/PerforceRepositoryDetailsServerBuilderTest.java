/*
 * Checks both directions of PerforceRepositoryDetailsServerBuilder. toClientType turns a
 * P4RepositoryData into the PerforceRepositoryDetails used by the admin UI, and toServerType turns
 * those details back into P4RepositoryData. Each direction is run once with nothing optional set
 * and once with every field set, which pins down both the defaults and the field-by-field mapping,
 * including renamed fields such as commandTimeout to opTimeout and connectionsPerSecond to
 * throttle. A new builder is made before every test, so no test depends on another.
 */
package com.atlassian.fecru.gwt.admin.server.repositories;

import com.atlassian.fecru.gwt.admin.shared.repositories.PerforceRepositoryDetails;
import com.atlassian.fisheye.spi.admin.data.P4RepositoryData;

import java.nio.charset.Charset;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PerforceRepositoryDetailsServerBuilderTest {
    /**
     * Recreated by setUp before each test method.
     */
    private PerforceRepositoryDetailsServerBuilder builder;

    @Before
    public void setUp() throws Exception {
        this.builder = new PerforceRepositoryDetailsServerBuilder();
    }

    @Test
    public void testToClientType_defaultValues() throws Exception {
        // Only the four constructor values are set. The second one, "repo_new_name", is not
        // asserted anywhere in this test.
        P4RepositoryData p4RepositoryData = new P4RepositoryData("repo_name", "repo_new_name", "server1.com", "//depot/fecru/");

        PerforceRepositoryDetails actual = this.builder.toClientType(p4RepositoryData);

        Assert.assertEquals(("repo_name"), actual.getName());
        Assert.assertEquals(("server1.com"), actual.getHost());
        Assert.assertEquals(("//depot/fecru/"), actual.getPath());
        // With no username or password in the server data, both come back null, and the flag
        // records that no password was there.
        Assert.assertNull(actual.getUsername());
        Assert.assertNull(actual.getPassword());
        Assert.assertFalse(actual.getWasPasswordInitiallySet());
        Assert.assertNull(actual.getAdvancedOptions().getBlockSize());
        // Case sensitivity is the one advanced option that is true on the client side by default;
        // every other flag is false and every value is null.
        Assert.assertTrue(actual.getAdvancedOptions().isCaseSensitive());
        Assert.assertFalse(actual.getAdvancedOptions().isDisableMultiPrint());
        Assert.assertNull(actual.getAdvancedOptions().getCharset());
        Assert.assertNull(actual.getAdvancedOptions().getOpTimeout());
        Assert.assertNull(actual.getAdvancedOptions().getThrottle());
        Assert.assertNull(actual.getAdvancedOptions().getFilelogLimit());
        Assert.assertFalse(actual.getAdvancedOptions().isInitialImport());
        Assert.assertNull(actual.getPort());
        Assert.assertFalse(actual.getAdvancedOptions().isSkipLabels());
        Assert.assertNull(actual.getAdvancedOptions().getStartRevision());
        Assert.assertFalse(actual.getAdvancedOptions().isUnicode());
    }

    @Test
    public void testToClientType_customValues() throws Exception {
        P4RepositoryData p4RepositoryData = new P4RepositoryData("repo_name", "repo_new_name", "server1.com", "//depot/fecru/");
        // Each setter gets a distinct value, so a swapped mapping would fail an assertion; for
        // example, block size 42 and file log limit 14 cannot be mistaken for each other.
        p4RepositoryData.setUsername("user1");
        p4RepositoryData.setPassword("pass1");
        p4RepositoryData.setBlockSize(42);
        p4RepositoryData.setCaseSensitive(false);
        p4RepositoryData.setDisableMutli(true);
        // A Charset object goes in here, and it is expected back on the client side as its name
        // string, "UTF-16".
        p4RepositoryData.setCharset(Charset.forName("UTF-16"));
        p4RepositoryData.setCommandTimeout("42s");
        p4RepositoryData.setConnectionsPerSecond(3f);
        p4RepositoryData.setFileLogLimit(14);
        p4RepositoryData.setInitialImport(true);
        p4RepositoryData.setPort(1606);
        p4RepositoryData.setSkipLabels(true);
        p4RepositoryData.setStartRevision(2015L);
        p4RepositoryData.setUnicode(true);

        PerforceRepositoryDetails actual = this.builder.toClientType(p4RepositoryData);

        Assert.assertEquals(("repo_name"), actual.getName());
        Assert.assertEquals(("server1.com"), actual.getHost());
        Assert.assertEquals(("//depot/fecru/"), actual.getPath());
        Assert.assertEquals("user1", actual.getUsername());
        // The password is never copied to the client: getPassword stays null, while
        // getWasPasswordInitiallySet turns true because the server data held "pass1".
        Assert.assertNull(actual.getPassword());
        Assert.assertTrue(actual.getWasPasswordInitiallySet());
        // The int cast unboxes the Integer, so the primitive assertEquals overload is chosen
        // instead of an ambiguous call.
        Assert.assertEquals(42, (int) actual.getAdvancedOptions().getBlockSize());
        Assert.assertFalse(actual.getAdvancedOptions().isCaseSensitive());
        Assert.assertTrue(actual.getAdvancedOptions().isDisableMultiPrint());
        Assert.assertEquals("UTF-16", actual.getAdvancedOptions().getCharset());
        Assert.assertEquals("42s", actual.getAdvancedOptions().getOpTimeout());
        // connectionsPerSecond 3f arrives as throttle, and the delta of 0 demands an exact float
        // match.
        Assert.assertEquals(3, actual.getAdvancedOptions().getThrottle(), 0);
        Assert.assertEquals(14, (int) actual.getAdvancedOptions().getFilelogLimit());
        Assert.assertTrue(actual.getAdvancedOptions().isInitialImport());
        Assert.assertEquals(1606, (long) actual.getPort());
        Assert.assertTrue(actual.getAdvancedOptions().isSkipLabels());
        Assert.assertEquals(2015, (long) actual.getAdvancedOptions().getStartRevision());
        Assert.assertTrue(actual.getAdvancedOptions().isUnicode());
    }

    @Test
    public void testToServerType_defaultValues() throws Exception {
        // The ninth constructor argument is false and the advanced options are null. The asserts
        // show that false becomes storeDiff true, and that a null options object leaves every
        // advanced field on the server side null, even the Boolean flags, instead of filling in
        // defaults.
        PerforceRepositoryDetails details = new PerforceRepositoryDetails("repo_name", "repo_new_name", "repo description", "server1.com", null, "//depot/fecru/", null, null, false, null);
        P4RepositoryData actual = this.builder.toServerType(details);

        Assert.assertEquals(("repo_name"), actual.getName());
        Assert.assertEquals(("repo description"), actual.getDescription());
        Assert.assertEquals(("server1.com"), actual.getServer());
        Assert.assertNull(actual.getPort());
        Assert.assertEquals(("//depot/fecru/"), actual.getPath());
        Assert.assertNull(actual.getUsername());
        Assert.assertNull(actual.getPassword());
        Assert.assertTrue(actual.isStoreDiff());
        Assert.assertNull(actual.getBlockSize());
        Assert.assertNull(actual.getFileLogLimit());
        Assert.assertNull(actual.getCommandTimeout());
        Assert.assertNull(actual.getConnectionsPerSecond());
        Assert.assertNull(actual.getCharset());
        // isUnicode returns an object here, so null means unset rather than false.
        Assert.assertNull(actual.isUnicode());
        Assert.assertNull(actual.isSkipLabels());
        Assert.assertNull(actual.isCaseSensitive());
        Assert.assertNull(actual.isDisableMutli());
        Assert.assertNull(actual.getStartRevision());
        Assert.assertNull(actual.isInitialImport());
    }

    @Test
    public void testToServerType_nullAdvancedOptions() throws Exception {
        // An AdvancedOptions object is passed here despite the method name. Only its boolean slots
        // are set, all to true, and its value slots are null.
        PerforceRepositoryDetails details = new PerforceRepositoryDetails("repo_name", "repo_new_name", "repo description",
                "server1.com", null, "//depot/fecru/", null, null, false,
                new PerforceRepositoryDetails.AdvancedOptions(true, null, null, null,
                        null, null, true, true,
                        true, true, null, true));
        P4RepositoryData actual = this.builder.toServerType(details);

        Assert.assertEquals(("repo_name"), actual.getName());
        Assert.assertEquals(("repo description"), actual.getDescription());
        Assert.assertEquals(("server1.com"), actual.getServer());
        Assert.assertNull(actual.getPort());
        Assert.assertEquals(("//depot/fecru/"), actual.getPath());
        Assert.assertNull(actual.getUsername());
        Assert.assertNull(actual.getPassword());
        Assert.assertTrue(actual.isStoreDiff());
        Assert.assertNull(actual.getBlockSize());
        Assert.assertNull(actual.getFileLogLimit());
        Assert.assertNull(actual.getCommandTimeout());
        Assert.assertNull(actual.getConnectionsPerSecond());
        Assert.assertNull(actual.getCharset());
        // The true flags carry over while the null values stay null, so each advanced field is
        // copied on its own rather than all or nothing.
        Assert.assertTrue(actual.isUnicode());
        Assert.assertTrue(actual.isSkipLabels());
        Assert.assertTrue(actual.isCaseSensitive());
        Assert.assertTrue(actual.isDisableMutli());
        Assert.assertNull(actual.getStartRevision());
        Assert.assertTrue(actual.isInitialImport());
    }

    @Test
    public void testToServerType_customValues() throws Exception {
        // Unique values make each mapping traceable: 42 to block size, 14 to file log limit, "42s"
        // to command timeout, 3f to connections per second, "UTF-16" to charset and 2015L to start
        // revision.
        PerforceRepositoryDetails.AdvancedOptions advancedOptions = new PerforceRepositoryDetails.AdvancedOptions(false, 42, 14, "42s",
                3f, "UTF-16", true, true, false, true, 2015L, true);
        // Here the ninth argument is true, which the asserts show turns storeDiff to false; port
        // 1606 and the credentials pass through.
        PerforceRepositoryDetails details = new PerforceRepositoryDetails("repo_name", "repo_new_name", "repo description",
                "server1.com", 1606, "//depot/fecru/", "user1", "pass1", true, advancedOptions);
        P4RepositoryData actual = this.builder.toServerType(details);

        Assert.assertEquals(("repo_name"), actual.getName());
        Assert.assertEquals(("repo description"), actual.getDescription());
        Assert.assertEquals(("server1.com"), actual.getServer());
        Assert.assertEquals(1606, (long) actual.getPort());
        Assert.assertEquals(("//depot/fecru/"), actual.getPath());
        Assert.assertEquals("user1", actual.getUsername());
        // Unlike toClientType, this direction keeps the password, so the server side receives
        // "pass1".
        Assert.assertEquals("pass1", actual.getPassword());
        Assert.assertFalse(actual.isStoreDiff());
        Assert.assertEquals(42, (int) actual.getBlockSize());
        Assert.assertEquals(14, (int) actual.getFileLogLimit());
        Assert.assertEquals("42s", actual.getCommandTimeout());
        Assert.assertEquals(3f, (float) actual.getConnectionsPerSecond(), 0);
        // The charset name is turned back into a Charset and compared by equality with
        // Charset.forName.
        Assert.assertEquals(Charset.forName("UTF-16"), actual.getCharset());
        Assert.assertTrue(actual.isUnicode());
        Assert.assertTrue(actual.isSkipLabels());
        Assert.assertFalse(actual.isCaseSensitive());
        Assert.assertTrue(actual.isDisableMutli());
        Assert.assertEquals(2015, (long) actual.getStartRevision());
        Assert.assertTrue(actual.isInitialImport());
    }
}
