/*
 * Runs SvnRepositoryServerValidator against an SvnRepositoryDetails that is valid as set up, then
 * changes one field per test. Details of another type and a null advanced options object pass. An
 * unparseable op timeout or an unknown charset each give exactly one message, keyed
 * "svn.optimeout" or "svn.charset".
 */
package com.atlassian.fecru.gwt.admin.server.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.SvnRepositoryDetails;

public class AddSvnRepositoryServerValidatorTest extends ValidationTestBase {

    public SvnRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // A baseline that passes, with op timeout "1 minute" and charset "utf-8"; each test
        // changes one field from here.
        update = new SvnRepositoryDetails("repoName", "repoDisplayName", "repoDescription",
                "url", null, null, null, true,
                new SvnRepositoryDetails.AdvancedOptions(true, 1,
                        "1 minute", (float) 1, "utf-8", null,
                        (long) 0, true, true, true, null));
    }

    public void testAllGood() {
        validate();

        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        // A SimpleRepositoryDetails is not SVN details, so the validator adds nothing for it.
        RepositoryDetails update = new SimpleRepositoryDetails();
        new SvnRepositoryServerValidator().validate(update, validationMessages);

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
        assertNotNull(validationMessages.getFor("svn.optimeout"));
    }

    public void testInvalidCharset() throws Exception {
        // The timeout stays valid, so the one message comes from the charset alone.
        update.getAdvancedOptions().setCharset("foo");

        validate();

        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("svn.charset"));
    }

    private void validate() {
        new SvnRepositoryServerValidator().validate(update, validationMessages);
    }
}
