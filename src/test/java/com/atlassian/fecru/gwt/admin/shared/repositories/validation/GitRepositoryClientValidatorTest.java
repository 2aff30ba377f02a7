/*
 * Unit tests for GitRepositoryClientValidator. Each test starts from Git details that pass
 * (repository location "repoLocation" plus advanced options), breaks one field, and expects
 * exactly one message under the matching git.* key. Messages go into the validationMessages list
 * from ValidationTestBase, and the test reads them back through size() and getFor(key).
 */
package com.atlassian.fecru.gwt.admin.shared.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.GitRepositoryDetails;

import static com.atlassian.fecru.gwt.admin.server.ServerFieldValidationConstants.newInstance;

public class GitRepositoryClientValidatorTest extends ValidationTestBase {

    private GitRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The advanced options hold rename detection COPIES and a "1 hour" text value, and the
        // whole baseline passes, so only the field a test alters can cause a message.
        update = new GitRepositoryDetails("",
                "",
                "",
                "repoLocation",
                "",
                null,
                new GitRepositoryDetails.AdvancedOptions(true, 1, GitRepositoryDetails.RenameDetection.COPIES, "1 hour"));
    }

    public void testAllGood() {
        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        // Details that are not Git details are expected to produce no messages from this
        // validator.
        new GitRepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails(), validationMessages);
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNoAdvancedOptions() {
        // When advanced options are removed, their checks are skipped, so the block-size rule
        // below applies only when options are present.
        update.setAdvancedOptions(null);

        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testEmptyRepoLocation() {
        // An empty string counts as a missing location, not just null.
        update.setRepoLocation("");

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("git.repolocation"));
    }

    public void testMegativeBlockSize() {
        // A block size of -1 is rejected under git.blocksize, while the baseline's positive value
        // passes.
        update.getAdvancedOptions().setBlockSize(-1);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("git.blocksize"));
    }

    private void validate() {
        new GitRepositoryClientValidator(newInstance()).validate(update, validationMessages);
    }
}
