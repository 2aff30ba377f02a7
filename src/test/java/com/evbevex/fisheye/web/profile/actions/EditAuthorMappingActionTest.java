/*
 * Tests the action that lets the logged-in user claim, override or delete a committer-to-user
 * mapping in a repository. setUp swaps the global RootConfig for a deep-stubbed mock with user
 * mapping allowed, then injects mocked user, mapping and repository managers straight into the
 * action's fields. Each test sets repository and committer, stubs what the mapping manager finds
 * for that pair, and checks the returned result string together with which mapping-manager calls
 * were or were not made. tearDown puts the saved global config back so later tests see the real
 * one.
 */
package com.evbevex.fisheye.web.profile.actions;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.model.CommitterUserMapping;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.collect.ImmutableMultimap;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class EditAuthorMappingActionTest {

    /**
     * The repository the tests edit mappings in; only this name resolves to the mocked repository
     * handle.
     */
    private static final String REPO = "repo2";
    private static final String COMMITER_1 = "commiter1a";
    /**
     * Also used as the previous owner's username and display name, so it appears in the override
     * message.
     */
    private static final String COMMITER_2 = "zosiasamosia";
    /**
     * Username of the logged-in user; new mappings built by the action are expected to carry it.
     */
    private static final String USER_NAME = "testuser";

    private EditAuthorMappingAction editAuthorMappingAction;
    /**
     * AppConfig is global state, so the real config is kept here and restored after each test.
     */
    private RootConfig oldRootConfig;
    private RootConfig rootConfigMock;
    private UserManager userManagerMock;
    private UserLogin currentUserLoginMock;
    private CommitterUserMappingManager committerUserMappingManagerMock;
    private RepositoryManager repositoryManager;
    private RepositoryHandle repositoryHandle;
    private FecruUser userMock;

    @Before
    public void setUp() {
        editAuthorMappingAction = new EditAuthorMappingAction();

        oldRootConfig = AppConfig.getsConfig();
        // Deep stubs let the chained getter below be stubbed in one call without mocking each
        // level.
        rootConfigMock = mock(RootConfig.class, RETURNS_DEEP_STUBS);
        when(rootConfigMock.getConfig().getSecurity().getAllowUserMapping()).thenReturn(true);
        AppConfig.resetConfig(rootConfigMock);

        userManagerMock = mock(UserManager.class);
        // The managers are set by direct field assignment, so these fields must stay visible to
        // this package.
        editAuthorMappingAction.userManager = userManagerMock;
        currentUserLoginMock = mock(UserLogin.class);
        when(currentUserLoginMock.getUsername()).thenReturn(USER_NAME);

        when(userManagerMock.getCurrentUser(any(HttpServletRequest.class))).thenReturn(currentUserLoginMock);
        // Permission is granted for any principal and repository unless a test overrides it with a
        // narrower stub.
        when(userManagerMock.hasPermissionToAccess(any(Principal.class), any(RepositoryHandle.class))).thenReturn(true);

        userMock = mock(FecruUser.class);
        when(userManagerMock.getLicensedUser(USER_NAME)).thenReturn(userMock);

        committerUserMappingManagerMock = mock(CommitterUserMappingManager.class);
        editAuthorMappingAction.manager = committerUserMappingManagerMock;

        // Existing explicit mappings for the user are in "repo1", not REPO, so they never clash
        // with the pair the tests edit.
        when(committerUserMappingManagerMock.getExplicitCommittersForUser(USER_NAME)).thenReturn(new ImmutableMultimap.Builder<String,String>().putAll("repo1", "commiter1a", "commiter1b").build());

        repositoryManager = mock(RepositoryManager.class);
        editAuthorMappingAction.repositoryManager = repositoryManager;
        repositoryHandle = mock(RepositoryHandle.class);
        // Only REPO maps to this handle; the permission stubs in later tests match on this exact
        // instance.
        when(repositoryManager.getRepository(REPO)).thenReturn(repositoryHandle);
    }

    @After
    public void tearDown(){
        // Without this, the mock config would stay in AppConfig and leak into other tests.
        AppConfig.resetConfig(oldRootConfig);
    }

    @Test
    public void testEditMappingNotAllowed(){
        // Restubbing the same chain replaces the true from setUp, so mapping is now disallowed.
        when(rootConfigMock.getConfig().getSecurity().getAllowUserMapping()).thenReturn(false);
        assertThat(editAuthorMappingAction.editMapping(), equalTo("error"));
    }

    @Test
    public void testEditMappingNoCurrentUser(){
        // A null current user must stop the action before any mapping lookup, with an action
        // error.
        when(userManagerMock.getCurrentUser(any(HttpServletRequest.class))).thenReturn(null);
        assertThat(editAuthorMappingAction.editMapping(), equalTo("error"));
        assertThat(editAuthorMappingAction.getActionErrors(), contains("User not found"));
    }

    @Test
    public void testEditMappingExplicitMappingExistsForAnotherActiveUserOverrideRequired() {
        editAuthorMappingAction.setRep(REPO);
        editAuthorMappingAction.setCommitter(COMMITER_1);
        editAuthorMappingAction.setConfirmOverride(false);
        final FecruUser presupposedActive = mock(FecruUser.class);
        when(presupposedActive.getDisplayName()).thenReturn(COMMITER_2);
        final CommitterUserMapping oldCommitterUserMapping = new CommitterUserMapping(COMMITER_2, REPO, COMMITER_1);
        when(committerUserMappingManagerMock.findByRepositoryAndCommitter(REPO, COMMITER_1)).thenReturn(oldCommitterUserMapping);
        when(committerUserMappingManagerMock.getUserForCommitter(REPO, COMMITER_1)).thenReturn(presupposedActive);
        // The confirmation flag starts false; editMapping turns it on when it asks the user to
        // confirm.
        assertThat(editAuthorMappingAction.hasConfirmed(), equalTo(false));

        assertThat(editAuthorMappingAction.editMapping(), equalTo("input"));

        assertThat(editAuthorMappingAction.hasConfirmed(), equalTo(true));
        // The message uses the existing owner's display name, here "zosiasamosia", taken from the
        // mocked user.
        assertThat(editAuthorMappingAction.getActionErrors(), contains("Mapping already belongs to zosiasamosia. Click 'Add mapping' to override."));
    }

    @Test
    public void testEditMappingExplicitMappingExistsForAnotherActiveUserOverrideDone() {
        editAuthorMappingAction.setRep(REPO);
        editAuthorMappingAction.setCommitter(COMMITER_1);
        editAuthorMappingAction.setConfirmOverride(true);
        final FecruUser presupposedActive = mock(FecruUser.class);
        when(presupposedActive.getDisplayName()).thenReturn(COMMITER_2);
        final CommitterUserMapping oldCommitterUserMapping = new CommitterUserMapping(COMMITER_2, REPO, COMMITER_1);
        when(committerUserMappingManagerMock.findByRepositoryAndCommitter(REPO, COMMITER_1)).thenReturn(oldCommitterUserMapping);
        when(committerUserMappingManagerMock.getUserForCommitter(REPO, COMMITER_1)).thenReturn(presupposedActive);
        assertThat(editAuthorMappingAction.editMapping(), equalTo("success"));
        verify(committerUserMappingManagerMock, times(1)).updateMapping(oldCommitterUserMapping,
                new CommitterUserMapping(USER_NAME, REPO, COMMITER_1));
    }

    @Test
    public void testEditMappingExplicitMappingExistsForAnotherInactiveUser() {
        editAuthorMappingAction.setRep(REPO);
        editAuthorMappingAction.setCommitter(COMMITER_1);
        editAuthorMappingAction.setConfirmOverride(false);
        final FecruUser presupposedActive = null;
        final CommitterUserMapping oldCommitterUserMapping = new CommitterUserMapping(COMMITER_2, REPO, COMMITER_1);
        when(committerUserMappingManagerMock.findByRepositoryAndCommitter(REPO, COMMITER_1)).thenReturn(oldCommitterUserMapping);
        when(committerUserMappingManagerMock.getUserForCommitter(REPO, COMMITER_1)).thenReturn(presupposedActive);
        assertThat(editAuthorMappingAction.editMapping(), equalTo("success"));
        verify(committerUserMappingManagerMock, times(1)).updateMapping(oldCommitterUserMapping,
                new CommitterUserMapping(USER_NAME, REPO, COMMITER_1));
    }

    @Test
    public void testEditMappingNoOtherExplicitMappingExists() {
        editAuthorMappingAction.setRep(REPO);
        editAuthorMappingAction.setCommitter(COMMITER_1);
        when(committerUserMappingManagerMock.findByRepositoryAndCommitter(REPO, COMMITER_1)).thenReturn(null);
        assertThat(editAuthorMappingAction.editMapping(), equalTo("success"));
        verify(committerUserMappingManagerMock, times(1)).addMapping(USER_NAME, REPO, COMMITER_1);
    }

    @Test
    public void testAddMappingNoPermissions(){
        editAuthorMappingAction.setRep(REPO);
        editAuthorMappingAction.setCommitter(COMMITER_1);
        when(committerUserMappingManagerMock.findByRepositoryAndCommitter(REPO, COMMITER_1)).thenReturn(null);
        when(userManagerMock.hasPermissionToAccess(currentUserLoginMock, repositoryHandle)).thenReturn(false);

        assertThat(editAuthorMappingAction.editMapping(), equalTo("error"));
        // Denied permission must block the write completely, so no addMapping call with any
        // arguments.
        verify(committerUserMappingManagerMock, never()).addMapping(anyString(), anyString(), anyString());
    }

    @Test
    public void testDeleteMappingNoPermission() throws Exception {
        editAuthorMappingAction.setRep(REPO);
        editAuthorMappingAction.setCommitter(COMMITER_1);
        final CommitterUserMapping oldCommitterUserMapping = new CommitterUserMapping(COMMITER_2, REPO, COMMITER_1);
        when(committerUserMappingManagerMock.findByRepositoryAndCommitter(REPO, COMMITER_1)).thenReturn(oldCommitterUserMapping);
        when(userManagerMock.hasPermissionToAccess(currentUserLoginMock, repositoryHandle)).thenReturn(false);

        assertThat(editAuthorMappingAction.deleteMapping(), equalTo("error"));
        verify(committerUserMappingManagerMock, never()).delete(anyString(), anyString(), anyString());
    }

    @Test
    public void testEditMappingNoPermission() throws Exception {
        editAuthorMappingAction.setRep(REPO);
        editAuthorMappingAction.setCommitter(COMMITER_1);
        final CommitterUserMapping oldCommitterUserMapping = new CommitterUserMapping(COMMITER_2, REPO, COMMITER_1);
        when(committerUserMappingManagerMock.findByRepositoryAndCommitter(REPO, COMMITER_1)).thenReturn(oldCommitterUserMapping);
        when(userManagerMock.hasPermissionToAccess(currentUserLoginMock, repositoryHandle)).thenReturn(false);

        assertThat(editAuthorMappingAction.editMapping(), equalTo("error"));
        verify(committerUserMappingManagerMock, never()).updateMapping(oldCommitterUserMapping,
                new CommitterUserMapping(USER_NAME, REPO, COMMITER_1));
    }
}
