/*
 * Runs PerforceRepositoryServerValidator against a PerforceRepositoryDetails that is valid as set
 * up, then changes one field per test. Details of another type and a null advanced options object
 * pass. An unparseable op timeout or an unknown charset each yield exactly one message, keyed
 * "perforce.optimeout" or "perforce.charset".
 */
package com.atlassian.fecru.gwt.admin.server.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.PerforceRepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryDetails;

public class AddPerforceRepositoryServerValidatorTest extends ValidationTestBase {
    private PerforceRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Baseline values that produce no messages, among them the timeout "1 h", the charset
        // "utf-8" and the start value 0L.
        update = new PerforceRepositoryDetails("repoName", "repoDisplayName", "repoDescription",
                "host", 8080, "path", null, null, false,
                new PerforceRepositoryDetails.AdvancedOptions(
                        true, 1, 1, "1 h",
                        (float) 1, "utf-8", true, true,
                        true, true, 0L, true));
    }

    public void testAllGood() {
        validate();

        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        RepositoryDetails update = new SimpleRepositoryDetails();
        // The validator gets a SimpleRepositoryDetails rather than Perforce details, and it
        // reports nothing for it.
        new PerforceRepositoryServerValidator().validate(update, validationMessages);

        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNoAdvancedOptions() {
        update.setAdvancedOptions(null);

        validate();

        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testInvalidOpTimeout() throws Exception {
        update.getAdvancedOptions().setOpTimeout("foo");

        validate();

        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.optimeout"));
    }

    public void testInvalidCharset() throws Exception {
        // All other fields stay valid, so the one expected message comes from the charset alone.
        update.getAdvancedOptions().setCharset("foo");

        validate();

        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.charset"));
    }

    private void validate() {
        new PerforceRepositoryServerValidator().validate(update, validationMessages);
    }
}
