/*
 * Unit tests for PerforceRepositoryClientValidator, which checks host, port and path plus the
 * numeric advanced options: block size, filelog limit, throttle and start revision. The baseline
 * passes with host "host", port 8080 and path "path", and its numeric options are non-negative.
 * Each negative test sets one of these fields to -1 and expects one message under its perforce.*
 * key. Setting the same fields to null is accepted, so these rules fire only on negative values
 * that are present, not on values that are absent.
 */
package com.atlassian.fecru.gwt.admin.shared.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.PerforceRepositoryDetails;

import static com.atlassian.fecru.gwt.admin.server.ServerFieldValidationConstants.newInstance;

public class PerforceRepositoryClientValidatorTest extends ValidationTestBase {

    private PerforceRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Several slots are null or boolean here, and testAllGood shows that nulls in these
        // positions are valid.
        update = new PerforceRepositoryDetails("",
                "",
                "",
                "host",
                8080,
                "path",
                null,
                null,
                true,
                new PerforceRepositoryDetails.AdvancedOptions(true, 1, 1, null, 1f, "utf-8", true, true, true, true, 0L, true));
    }

    public void testAllGood() {
        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        // Perforce checks are expected to do nothing for a plain SimpleRepositoryDetails.
        new PerforceRepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails(), validationMessages);
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNoAdvancedOptions() {
        // Without advanced options, only the host, port and path checks remain, and the baseline
        // passes them.
        update.setAdvancedOptions(null);

        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testValidNullValies() {
        // Port and the four numeric options are boxed types, and null means unset: five nulls
        // together still give zero messages.
        update.setPort(null);
        update.getAdvancedOptions().setBlockSize(null);
        update.getAdvancedOptions().setFilelogLimit(null);
        update.getAdvancedOptions().setStartRevision(null);
        update.getAdvancedOptions().setThrottle(null);

        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNoHostOrPath() {
        // Two empty fields give two messages, one for each key, so the validator reports every bad
        // field rather than stopping at the first.
        update.setHost("");
        update.setPath("");

        validate();
        assertEquals(validationMessages.toString(), 2, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.host"));
        assertNotNull(validationMessages.getFor("perforce.path"));
    }

    public void testNegativePort() {
        // A port of -1 is flagged under perforce.port, while null is not.
        update.setPort(-1);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.port"));
    }

    public void testNegativeBlocksize() {
        // Only the block size changes from the baseline, so the count of one is the block-size
        // message alone.
        update.getAdvancedOptions().setBlockSize(-1);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.blocksize"));
    }

    public void testNegativeFilelogLimt() {
        // A filelog limit of -1 is reported under perforce.fileloglimit.
        update.getAdvancedOptions().setFilelogLimit(-1);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.fileloglimit"));
    }

    public void testNegativeThrottle() {
        // Throttle is a float, so the negative value is written -1f, and it is reported under
        // perforce.throttle.
        update.getAdvancedOptions().setThrottle(-1f);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.throttle"));
    }

    public void testNegativeRevision() {
        // Start revision is a long, hence -1L; it is reported under perforce.startrevision.
        update.getAdvancedOptions().setStartRevision(-1L);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("perforce.startrevision"));
    }


    private void validate() {
        new PerforceRepositoryClientValidator(newInstance()).validate(update, validationMessages);
    }
}
