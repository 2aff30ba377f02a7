/*
 * Runs MercurialRepositoryServerValidator, built with a MockSshKeyManager, against a
 * MercurialRepositoryDetails that is valid as set up, then changes one field per test. Details of
 * another repository type, a null advanced options object, and a null or empty operation timeout
 * all pass. An unparseable timeout gives one message under "mercurial.optimeout".
 */
package com.atlassian.fecru.gwt.admin.server.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.MercurialRepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryDetails;
import com.atlassian.fecru.security.MockSshKeyManager;

public class AddMercurialRepositoryServerValidatorTest extends ValidationTestBase {

    public MercurialRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The advanced options hold an op timeout of "1 minute", a form the validator accepts.
        update = new MercurialRepositoryDetails("repoName", "repoDisplayName", "repoDescription",
                "repoLocation", null, new MercurialRepositoryDetails.AdvancedOptions(true, 1, "1 minute"));
    }

    public void testAllGood() {
        validate();

        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        // This local shadows the field, so the validator sees a plain SimpleRepositoryDetails and
        // adds nothing.
        RepositoryDetails update = new SimpleRepositoryDetails();
        new MercurialRepositoryServerValidator(new MockSshKeyManager()).validate(update, validationMessages);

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
        assertNotNull(validationMessages.getFor("mercurial.optimeout"));
    }

    /**
     * Null and empty timeouts are both treated as not set rather than as invalid.
     */
    public void testNullOpTimeout() throws Exception {
        update.getAdvancedOptions().setOpTimeout(null);

        validate();

        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testEmptyOpTimeout() throws Exception {
        update.getAdvancedOptions().setOpTimeout("");

        validate();

        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    private void validate() {
        new MercurialRepositoryServerValidator(new MockSshKeyManager()).validate(update, validationMessages);
    }
}
