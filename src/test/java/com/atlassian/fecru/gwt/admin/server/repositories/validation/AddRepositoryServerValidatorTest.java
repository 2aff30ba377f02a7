/*
 * Checks AddRepositoryServerValidator. A name and display name must be non-empty and free of
 * surrounding spaces, and the display name must not already be taken. Unlike the other validator
 * tests, this one uses JUnit 4 annotations and keeps its own ValidationMessages, rebuilt together
 * with the details before each test. Every error found for either name is filed under the "name"
 * key.
 */
package com.atlassian.fecru.gwt.admin.server.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.validation.ValidationMessage;
import com.atlassian.fecru.gwt.admin.shared.validation.ValidationMessages;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class AddRepositoryServerValidatorTest {
    private RepositoryDetails update;
    private ValidationMessages validationMessages;

    @Before
    public void setUp() throws Exception {
        // Baseline details with a valid name and display name; each test breaks one of them.
        update = new SimpleRepositoryDetails(null, "repoName", "repoDisplayName", "");
        validationMessages = new ValidationMessages();
    }

    @Test
    public void testAllGood() {
        validate();

        Assert.assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    @Test
    public void testRepoNameNull() {
        update.setName(null);

        validate();

        Assert.assertEquals(validationMessages.toString(), 1, validationMessages.size());
        // getFor returns a list, and its first entry is cast to ValidationMessage to read its
        // text.
        Assert.assertThat(((ValidationMessage) validationMessages.getFor("name").get(0)).getMessage(), Matchers.containsString("Repository name cannot be empty"));
    }

    @Test
    public void testRepoNameEmpty() {
        update.setName("");

        validate();

        Assert.assertEquals(validationMessages.toString(), 1, validationMessages.size());
        Assert.assertThat(((ValidationMessage) validationMessages.getFor("name").get(0)).getMessage(), Matchers.containsString("Repository name cannot be empty"));
    }

    @Test
    public void testRepoDisplayNameNull() {
        update.setDisplayName(null);

        validate();

        Assert.assertEquals(validationMessages.toString(), 1, validationMessages.size());
        // A display name problem is filed under the same "name" key as a name problem, but with
        // its own text.
        Assert.assertThat(((ValidationMessage) validationMessages.getFor("name").get(0)).getMessage(), Matchers.containsString("Repository display name cannot be empty"));
    }

    @Test
    public void testRepoDisplayNameEmpty() {
        update.setDisplayName("");

        validate();

        Assert.assertEquals(validationMessages.toString(), 1, validationMessages.size());
        Assert.assertThat(((ValidationMessage) validationMessages.getFor("name").get(0)).getMessage(), Matchers.containsString("Repository display name cannot be empty"));
    }

    @Test
    public void testRepoWithNameAlreadyExists() {
        // The mock reports this name as existing, yet no message is expected, so a taken
        // repository name is not an error for this validator.
        update.setName("existingRepoName");

        validate();

        Assert.assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }

    @Test
    public void testRepoWithDisplayNameAlreadyExists() {
        update.setDisplayName("existingRepoDisplayName");

        validate();

        Assert.assertEquals(validationMessages.toString(), 1, validationMessages.size());
        Assert.assertNotNull(validationMessages.getFor("name"));
    }

    @Test
    public void testRepoWithInvalidName() {
        // Leading and trailing spaces make the name invalid even though it has visible characters.
        update.setName("   abc   ");

        validate();

        Assert.assertEquals(validationMessages.toString(), 1, validationMessages.size());
        Assert.assertNotNull(validationMessages.getFor("name"));
    }

    @Test
    public void testRepoWithInvalidDisplayName() {
        update.setDisplayName("   abc   ");

        validate();

        Assert.assertEquals(validationMessages.toString(), 1, validationMessages.size());
        Assert.assertNotNull(validationMessages.getFor("name"));
    }

    private void validate() {
        // A fresh mock is built on each call. Only the two stubbed names answer true, and Mockito
        // returns false for any other argument, so the baseline names count as free.
        RepositoryAdminService mockService = Mockito.mock(RepositoryAdminService.class);
        Mockito.when(mockService.exists("existingRepoName")).thenReturn(true);
        Mockito.when((mockService.displayNameExists("existingRepoDisplayName"))).thenReturn(true);
        new AddRepositoryServerValidator(mockService).validate(update, validationMessages);
    }
}
