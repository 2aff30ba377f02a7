/*
 * Unit tests for the access checks of MostActiveCommittersAction.execute, using mocks only. Each
 * case stubs whether the effective user is admin, whether repositoryManager finds a repository and
 * whether userManager grants access. It then checks the result string and the HTTP status sent
 * through the mocked response.
 */
package com.evbevex.fisheye.web;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class MostActiveCommittersActionTest {

    @Mock
    private HttpServletResponse response;

    @Mock
    private HttpServletRequest request;

    @Mock
    private RepositoryManager repositoryManager;

    @Mock
    private EffectiveUserProvider effectiveUserProvider;

    @Mock
    private UserManager userManager;

    /**
     * The runner builds the action and injects the five mocks above into it; anything a test does
     * not stub returns Mockito defaults, null for objects and false for booleans.
     */
    @InjectMocks
    private MostActiveCommittersAction mostActiveCommittersAction;

    @Test
    public void testRepositoryNotExistsAndNotAdmin_should_return_403() throws Exception {
        // Nothing is stubbed, so there is no user login, no repository and isAdmin is false; the
        // expected outcome is "error" with status 403.
        String result = mostActiveCommittersAction.execute();
        Assert.assertEquals("error", result);
        Mockito.verify(response).sendError(Matchers.eq(403), Matchers.any());
    }

    @Test
    public void testRepositoryNotExistsAndAdmin_should_return_404() throws Exception {
        UserLogin userLogin = Mockito.mock(UserLogin.class);
        Mockito.when(effectiveUserProvider.getEffectiveUserLogin()).thenReturn(userLogin);
        // With isAdmin true but getRepository still returning null, the missing repository is
        // reported as 404 instead of 403.
        Mockito.when(effectiveUserProvider.isAdmin()).thenReturn(true);
        String result = mostActiveCommittersAction.execute();
        Assert.assertEquals("error", result);
        Mockito.verify(response).sendError(Matchers.eq(404), Matchers.any());
    }

    @Test
    public void testRepositoryExistsAndNoAccess_should_return_403() throws Exception {
        UserLogin userLogin = Mockito.mock(UserLogin.class);
        RepositoryHandle repositoryHandle = Mockito.mock(RepositoryHandle.class);
        Mockito.when(effectiveUserProvider.getEffectiveUserLogin()).thenReturn(userLogin);
        // Any repository key resolves to the mock handle, and access is denied for this login and
        // handle, so 403 is expected even though the repository exists.
        Mockito.when(repositoryManager.getRepository(Matchers.any())).thenReturn(repositoryHandle);
        Mockito.when(userManager.hasPermissionToAccess(userLogin, repositoryHandle)).thenReturn(false);
        String result = mostActiveCommittersAction.execute();
        Assert.assertEquals("error", result);
        Mockito.verify(response).sendError(Matchers.eq(403), Matchers.any());
    }

    @Test
    public void testRepositoryExistsAndHasAccess_should_return_200() throws Exception {
        UserLogin userLogin = Mockito.mock(UserLogin.class);
        RepositoryHandle repositoryHandle = Mockito.mock(RepositoryHandle.class);
        Mockito.when(effectiveUserProvider.getEffectiveUserLogin()).thenReturn(userLogin);
        Mockito.when(repositoryManager.getRepository(Matchers.any())).thenReturn(repositoryHandle);
        Mockito.when(userManager.hasPermissionToAccess(userLogin, repositoryHandle)).thenReturn(true);
        String result = mostActiveCommittersAction.execute();
        // No sendError call is verified here; the only check is that execute returns "success".
        Assert.assertEquals("success", result);
    }

}
