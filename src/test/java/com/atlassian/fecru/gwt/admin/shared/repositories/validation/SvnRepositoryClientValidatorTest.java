/*
 * Unit tests for SvnRepositoryClientValidator. A Subversion details object with a URL and full
 * advanced options, including empty symbolic rules, must pass with no messages. Each other test
 * clears the URL or makes block size, throttle or start revision negative, and expects one message
 * under the matching svn.* key. Messages collect in the validationMessages list that
 * ValidationTestBase sets up before each test.
 */
package com.atlassian.fecru.gwt.admin.shared.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.SvnRepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.SvnSymbolicRules;

import java.util.Collections;

import static com.atlassian.fecru.gwt.admin.server.ServerFieldValidationConstants.newInstance;

public class SvnRepositoryClientValidatorTest extends ValidationTestBase {

    private SvnRepositoryDetails update;

    protected void setUp() throws Exception {
        super.setUp();

        // These named locals label the positional boolean arguments of the constructor, which
        // would be hard to tell apart as bare true and false values.
        final boolean parseSymbolicNames = true;
        final boolean encodeDiffDetails = true;
        final boolean connectOnStartup = false;
        // Empty strings, a null and three empty rule lists all pass here, so none of them is
        // required.
        update = new SvnRepositoryDetails("",
                "",
                "",
                "http://google.com",
                "",
                "",
                "",
                parseSymbolicNames,
                new SvnRepositoryDetails.AdvancedOptions(true,
                        1,
                        "1 minute",
                        1f,
                        "utf-8",
                        null,
                        0L,
                        encodeDiffDetails,
                        connectOnStartup,
                        false,
                        new SvnSymbolicRules(Collections.emptyList(), Collections.emptyList(), Collections.emptyList())));
    }

    public void testAllGood() {
        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        // Only Subversion details are checked, so a plain SimpleRepositoryDetails is expected to
        // pass untouched.
        new SvnRepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails(), validationMessages);
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNoAdvancedOptions() {
        // Removing advanced options skips the block-size, throttle and start-revision checks.
        update.setAdvancedOptions(null);

        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testEmptyURL() {
       // A null URL gives a single message under svn.url, despite the test's name saying "empty".
       update.setUrl(null);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("svn.url"));
    }

    public void testNegativeBlockSize() {
       // A block size of -1 is expected under svn.blocksize.
       update.getAdvancedOptions().setBlockSize(-1);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("svn.blocksize"));
    }

    public void testNegativeThrottle() {
        // Throttle is a float, and -1f is reported under svn.throttle.
        update.getAdvancedOptions().setThrottle(-1f);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("svn.throttle"));
    }

    public void testNegativeStartRevision() {
        // Start revision is a long, and -1L is reported under svn.startrevision.
        update.getAdvancedOptions().setStartRevision(-1L);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("svn.startrevision"));
    }

    private void validate() {
        new SvnRepositoryClientValidator(newInstance()).validate(update, validationMessages);
    }
}
