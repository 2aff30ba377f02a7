/*
 * Unit tests for RepositoryClientValidator, which checks the fields every repository kind shares,
 * so plain SimpleRepositoryDetails objects are built inline. A non-empty name passes whether the
 * last argument is text or null, and an empty name gives exactly one message, keyed name.
 */
package com.atlassian.fecru.gwt.admin.shared.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.ValidationTestBase;
import com.atlassian.fecru.gwt.admin.shared.validation.ValidationMessages;

import static com.atlassian.fecru.gwt.admin.server.ServerFieldValidationConstants.newInstance;

public class RepositoryClientValidatorTest extends ValidationTestBase {

    public void testAllGood() {
        final ValidationMessages validationMessages = new ValidationMessages();
        // A name "name" and a different "new-name" with a description are accepted with no
        // messages.
        new RepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails
                (
                        null,
                        "name",
                        "new-name",
                        "description"
                ), validationMessages);
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testNullDescription() {
        // A null description is allowed. This test writes into the validationMessages list
        // inherited from ValidationTestBase instead of a local one.
        new RepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails
                (
                        null,
                        "name",
                        "new-name",
                        null
                ), validationMessages);
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    public void testEmptyName() {
        final ValidationMessages validationMessages = new ValidationMessages();
        // Both the name and the next value are empty, yet only one message is expected, and it is
        // keyed name, so the empty second string adds no message of its own.
        new RepositoryClientValidator(newInstance()).validate(new SimpleRepositoryDetails
                (
                        null,
                        "",
                        "",
                        "description"
                ), validationMessages);
        assertEquals(validationMessages.toString(), 1, validationMessages.size());
        assertNotNull(validationMessages.getFor("name"));
    }
}
