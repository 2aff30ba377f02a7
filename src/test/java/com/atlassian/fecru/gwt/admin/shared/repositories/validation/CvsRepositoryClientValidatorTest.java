/*
 * Unit tests for CvsRepositoryClientValidator. Each test starts from a CVS details object that
 * testAllGood shows is accepted, changes at most one field, then counts the messages written into
 * the validationMessages list that ValidationTestBase provides. A failing case expects exactly one
 * message, stored under the form's field key, here cvs.dir.
 */
package com.atlassian.fecru.gwt.admin.shared.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.repositories.CvsRepositoryDetails;

import static com.atlassian.fecru.gwt.admin.server.ServerFieldValidationConstants.newInstance;

public class CvsRepositoryClientValidatorTest extends ValidationTestBase {

    private CvsRepositoryDetails update;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The baseline has to produce zero messages, because the other tests rely on each single
        // change adding exactly one.
        update = new CvsRepositoryDetails("",
                "",
                "",
                "foo",
                null);
    }

    public void testAllGood() {
        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNotOneOfOurs() {
        // A plain SimpleRepositoryDetails is not CVS details, and the test expects the CVS
        // validator to add nothing for it.
        new CvsRepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails(), validationMessages);
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNoAdvancedOptions() {
        // Advanced options are optional: with none set, no message is expected.
        update.setAdvancedOptions(null);

        validate();
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNullCvsDir() {
        // A null directory is reported under the cvs.dir key, and it is the only error.
        update.setDir(null);

        validate();
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("cvs.dir"));
    }

    private void validate() {
        new CvsRepositoryClientValidator(newInstance()).validate(update, validationMessages);
    }
}
