/*
 * Unit tests for MercurialRepositoryClientValidator, written in the same style as the Git tests. A
 * valid baseline with location "repoLocation" and advanced options (true, 1, "1 minute") must give
 * zero messages. Each other test alters one value and expects one message under a mercurial.* key,
 * read back from the validationMessages list supplied by ValidationTestBase.
 */
package com.atlassian.fecru.gwt.admin.shared.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.MercurialRepositoryDetails;

import static com.atlassian.fecru.gwt.admin.server.ServerFieldValidationConstants.newInstance;

public class MercurialRepositoryClientValidatorTest extends ValidationTestBase {

    private MercurialRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Any change to these values has to keep testAllGood at zero messages, or every
        // single-fault test's count of one breaks.
        update = new MercurialRepositoryDetails("",
                "",
                "",
                "repoLocation",
                null,
                new MercurialRepositoryDetails.AdvancedOptions(true, 1, "1 minute"));
    }

    public void testAllGood() {
        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        // The Mercurial validator is expected to add nothing for details of another kind.
        new MercurialRepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails(), validationMessages);
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNoAdvancedOptions() {
        // Null advanced options are allowed, which also means block size is only checked when
        // options exist.
        update.setAdvancedOptions(null);

        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testEmptyRepoLocation() {
        // An empty repository location is reported under mercurial.repolocation.
        update.setRepoLocation("");

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("mercurial.repolocation"));
    }

    public void testMegativeBlockSize() {
        // The validator rejects a negative block size under mercurial.blocksize.
        update.getAdvancedOptions().setBlockSize(-1);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("mercurial.blocksize"));
    }

    private void validate() {
        new MercurialRepositoryClientValidator(newInstance()).validate(update, validationMessages);
    }
}
