/*
 * Unit tests for UpdateRepositoryServerValidator, the check that runs when an existing
 * repository's details are changed. A mocked RepositoryAdminService says the repository named
 * REPO_NAME exists with display name REPO_DISPLAY_NAME, and it reports both that display name and
 * its upper-case form as already taken. The update only changes the letter case of the
 * repository's own display name, and the test expects the validator to raise no messages for it.
 */
package com.atlassian.fecru.gwt.admin.server.repositories.validation;

import com.atlassian.fecru.gwt.admin.SimpleRepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.validation.ValidationMessages;
import com.atlassian.fisheye.spi.admin.data.RepositoryData;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class UpdateRepositoryServerValidatorTest {
    private static final String REPO_NAME = "repoName";
    private static final String REPO_DISPLAY_NAME = "repoDisplayName";

    private RepositoryDetails update;
    private ValidationMessages validationMessages;

    @Before
    public void setUp() throws Exception {
        // Fresh details and an empty message list are made before each test, so no messages carry
        // over from an earlier test.
        update = new SimpleRepositoryDetails(null,
                REPO_NAME,
                REPO_DISPLAY_NAME,
                "");
        validationMessages = new ValidationMessages();
    }

    @Test
    public void testRepoDisplayNameNull() {

        final RepositoryAdminService mockService = mock(RepositoryAdminService.class);

        when(mockService.exists(REPO_DISPLAY_NAME)).thenReturn(true);
        final RepositoryData original = mock(RepositoryData.class);
        when(original.getDisplayName()).thenReturn(REPO_DISPLAY_NAME);
        when(mockService.getRepositoryData(REPO_NAME)).thenReturn(original);
        // Both spellings report as taken, so the update can pass only if the validator sees that
        // the name belongs to the repository being updated.
        when(mockService.displayNameExists(REPO_DISPLAY_NAME)).thenReturn(true);
        when(mockService.displayNameExists(REPO_DISPLAY_NAME.toUpperCase())).thenReturn(true);

        update.setDisplayName(REPO_DISPLAY_NAME.toUpperCase());
        new UpdateRepositoryServerValidator(mockService).validate(update, validationMessages);

        // The message list is also the failure text, so a failing run shows which fields were
        // flagged.
        assertEquals(validationMessages.toString(), 0, validationMessages.size());
    }


}
