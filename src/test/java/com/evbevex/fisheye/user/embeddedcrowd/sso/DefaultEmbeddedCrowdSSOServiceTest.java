/*
 * Unit tests for DefaultEmbeddedCrowdSSOService, built on Mockito mocks of the Crowd services, the
 * remote directory helper, the servlet request and response, and one authenticator per directory.
 * The per-user tests stub a chain: user lookup by name, directory lookup by that user's directory
 * id, directory type, then an authenticator for that directory. They check what authenticate,
 * logout and isRequestUserStillValid return or throw. A missing user or a failing authenticator
 * surfaces as AuthenticationException, and a user from a non-Crowd directory yields an absent
 * result. The token tests check how getUserFromToken walks two directories in list order, skipping
 * unsupported or failing ones.
 */
package com.evbevex.fisheye.user.embeddedcrowd.sso;

import com.atlassian.crowd.embedded.api.CrowdDirectoryService;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.DirectoryType;
import com.atlassian.crowd.exception.ApplicationPermissionException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.integration.AuthenticationState;
import com.atlassian.crowd.integration.http.CrowdHttpAuthenticator;
import com.atlassian.crowd.model.authentication.CookieConfiguration;
import com.atlassian.crowd.model.user.User;
import com.atlassian.crowd.service.client.ClientPropertiesImpl;
import com.evbevex.fisheye.user.AuthenticationException;
import com.evbevex.fisheye.user.embeddedcrowd.sso.authenticator.RemoteDirectoryService;
import com.evbevex.fisheye.user.embeddedcrowd.sso.cookie.CookieConfigurationService;
import com.google.common.base.Optional;
import com.google.gwt.dev.util.collect.Lists;

import java.security.Principal;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Shared fields hold mocks rebuilt before every test. The numbered pairs follow the two
 * directories in the token tests: a mock ending in 1 belongs to directoryMock1's path, and one
 * ending in 2 to directoryMock2's.
 */
public class DefaultEmbeddedCrowdSSOServiceTest {
    /**
     * Used as the cookie domain in the client properties and cookie configurations, and as the
     * request server name in the token helper, so those values line up.
     */
    public static final String DOMAIN = "foo.com";
    /**
     * The object under test; its collaborators are the mocks below, passed through the constructor
     * in setUp.
     */
    private DefaultEmbeddedCrowdSSOService embeddedCrowdSSOService;
    private CrowdService crowdServiceMock;
    private CrowdDirectoryService crowdDirectoryServiceMock;
    private RemoteDirectoryService remoteDirectoryServiceMock;
    /**
     * Supplies per-directory cookie configuration in the token tests.
     */
    private CookieConfigurationService cookieConfigurationServiceMock;
    private HttpServletRequest httpServletRequestMock;
    private HttpServletResponse httpServletResponseMock;
    private User userMock1;
    private User userMock2;
    private Directory directoryMock1;
    private Directory directoryMock2;
    /**
     * Authenticators that the remote directory service hands out, one per directory; each test
     * decides what authenticate, logout, checkAuthenticated or getUser does on them.
     */
    private CrowdHttpAuthenticator crowdHttpAuthenticatorMock1;
    private CrowdHttpAuthenticator crowdHttpAuthenticatorMock2;
    private CookieConfiguration cookieConfiguration1;
    private CookieConfiguration cookieConfiguration2;
    /**
     * Results of checkAuthenticated; isAuthenticated and getAuthenticatedPrincipal decide which
     * user, if any, the token lookup picks.
     */
    private AuthenticationState authenticationState1;
    private AuthenticationState authenticationState2;
    /**
     * Principals whose names are passed back into crowdServiceMock.getUser to find the final User
     * object.
     */
    private Principal principal1;
    private Principal principal2;

    @Before
    public void setUp() throws Exception {
        // Every mock is recreated here because @Before runs ahead of each test, so stubbing done
        // in one test never carries over to the next.
        crowdServiceMock = mock(CrowdService.class);
        crowdDirectoryServiceMock = mock(CrowdDirectoryService.class);
        remoteDirectoryServiceMock = mock(RemoteDirectoryService.class);
        cookieConfigurationServiceMock = mock(CookieConfigurationService.class);
        // The service is built anew from the fresh mocks on every run, so each test sees only its
        // own stubs.
        embeddedCrowdSSOService = new DefaultEmbeddedCrowdSSOService(crowdServiceMock,
                crowdDirectoryServiceMock,
                remoteDirectoryServiceMock);

        httpServletRequestMock = mock(HttpServletRequest.class);
        httpServletResponseMock = mock(HttpServletResponse.class);
        userMock1 = mock(User.class);
        userMock2 = mock(User.class);
        directoryMock1 = mock(Directory.class);
        directoryMock2 = mock(Directory.class);
        crowdHttpAuthenticatorMock1 = mock(CrowdHttpAuthenticator.class);
        crowdHttpAuthenticatorMock2 = mock(CrowdHttpAuthenticator.class);
        cookieConfiguration1 = mock(CookieConfiguration.class);
        cookieConfiguration2 = mock(CookieConfiguration.class);
        authenticationState1 = mock(AuthenticationState.class);
        authenticationState2 = mock(AuthenticationState.class);
        principal1 = mock(Principal.class);
        principal2 = mock(Principal.class);


        Properties crowdProperties1 = new Properties();
        crowdProperties1.put("cookie.tokenkey", "cookie.token1");
        crowdProperties1.put("cookie.domain", DOMAIN);
        ClientPropertiesImpl crowdClientProperties1 = ClientPropertiesImpl.newInstanceFromProperties(crowdProperties1);

        Properties crowdProperties2 = new Properties();
        crowdProperties1.put("cookie.tokenkey", "cookie.token2");
        crowdProperties1.put("cookie.domain", DOMAIN);
        ClientPropertiesImpl crowdClientProperties2 = ClientPropertiesImpl.newInstanceFromProperties(crowdProperties2);

        // Each directory maps to its own client properties object through the remote directory
        // service, so lookups for directoryMock1 and directoryMock2 return different instances.
        when(remoteDirectoryServiceMock.getEffectiveCrowdClientProperties(directoryMock1)).thenReturn(crowdClientProperties1);
        when(remoteDirectoryServiceMock.getEffectiveCrowdClientProperties(directoryMock2)).thenReturn(crowdClientProperties2);

        // Default server name for requests; the token helper re-stubs it, and Mockito applies the
        // later stubbing.
        when(httpServletRequestMock.getServerName()).thenReturn("fisheye" + DOMAIN);
    }

    /**
     * A null from getUser is the no-such-user case, and the service is expected to throw rather
     * than return absent.
     */
    @Test(expected = AuthenticationException.class)
    public void testAuthenticateWhenUserNotFound() throws Exception {
        when(crowdServiceMock.getUser("nonexisting")).thenReturn(null);
        embeddedCrowdSSOService.authenticate("nonexisting", "password", httpServletRequestMock, httpServletResponseMock);
    }

    @Test
    public void testAuthenticateWhenUserFromNonCrowdDirectory() throws Exception {
        // CUSTOM stands for any non-Crowd directory type; the expected result is absent, so the
        // service does not sign in such users itself.
        when(crowdServiceMock.getUser("existingNonCrowd")).thenReturn(userMock1);
        // The service reaches the directory only through the user's directory id, so
        // getDirectoryId and findDirectoryById must agree on the same value, 10 here.
        when(userMock1.getDirectoryId()).thenReturn(10L);
        // The stored name equals the login name, so it makes no difference which of the two the
        // service passes on.
        when(userMock1.getName()).thenReturn("existingNonCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CUSTOM);

        assertThat(embeddedCrowdSSOService.authenticate("existingNonCrowd", "password", httpServletRequestMock, httpServletResponseMock), equalTo(Optional.<User>absent()));
    }

    /**
     * For a CROWD directory the service gets an authenticator built for that exact directory and
     * must return whatever user the authenticator gives back, wrapped in Optional.of.
     */
    @Test
    public void testAuthenticateWhenUserFromCrowdDirectory() throws Exception {
        when(crowdServiceMock.getUser("existingCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        // This stub matches only this exact request, response, name and password in this order;
        // other arguments get the mock's default null. The equality assertion therefore pins down
        // how the service calls authenticate.
        when(crowdHttpAuthenticatorMock1.authenticate(httpServletRequestMock, httpServletResponseMock, "existingCrowd", "password")).thenReturn(userMock1);

        assertThat(embeddedCrowdSSOService.authenticate("existingCrowd", "password", httpServletRequestMock, httpServletResponseMock), equalTo(Optional.of(userMock1)));
    }

    /**
     * The authenticator throws a Crowd ApplicationPermissionException, and the test expects the
     * caller to see the project's AuthenticationException instead.
     */
    @Test(expected = AuthenticationException.class)
    public void testAuthenticateWhenAuthenticatorThrows() throws Exception {
        when(crowdServiceMock.getUser("existingCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(crowdHttpAuthenticatorMock1.authenticate(httpServletRequestMock, httpServletResponseMock, "existingCrowd", "password")).thenThrow(
                new ApplicationPermissionException("testAuthenticateWhenAuthenticatorThrows")
        );

        embeddedCrowdSSOService.authenticate("existingCrowd", "password", httpServletRequestMock, httpServletResponseMock);
    }


    /**
     * Logout also starts from the user lookup, so an unknown user fails the same way as in
     * authenticate.
     */
    @Test(expected = AuthenticationException.class)
    public void testLogoutWhenUserNotFound() throws Exception {
        when(crowdServiceMock.getUser("nonexisting")).thenReturn(null);
        embeddedCrowdSSOService.logout("nonexisting", httpServletRequestMock, httpServletResponseMock);
    }

    /**
     * For a non-Crowd user, logout must finish without error and without building an
     * authenticator.
     */
    @Test
    public void testLogoutWhenUserFromNonCrowdDirectory() throws Exception {
        when(crowdServiceMock.getUser("existingNonCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingNonCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CUSTOM);

        embeddedCrowdSSOService.logout("existingNonCrowd", httpServletRequestMock, httpServletResponseMock);

        // any(Directory.class) makes the check cover every directory, not only directoryMock1.
        verify(remoteDirectoryServiceMock, never()).createAuthenticatorForDirectory(any(Directory.class));
    }

    /**
     * For a Crowd user, logout is delegated to that directory's authenticator.
     */
    @Test
    public void testLogoutWhenUserFromCrowdDirectory() throws Exception {
        when(crowdServiceMock.getUser("existingCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);

        embeddedCrowdSSOService.logout("existingCrowd", httpServletRequestMock, httpServletResponseMock);

        // The authenticator's logout must run exactly once, with the same request and response the
        // service was given.
        verify(crowdHttpAuthenticatorMock1, times(1)).logout(httpServletRequestMock, httpServletResponseMock);
    }

    /**
     * Logout returns void, so the throwing stub below uses the doThrow().when(...) form; the
     * failure is expected to reach the caller as AuthenticationException.
     */
    @Test(expected = AuthenticationException.class)
    public void testLogoutWhenAuthenticatorThrows() throws Exception {
        when(crowdServiceMock.getUser("existingCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        doThrow(
                new ApplicationPermissionException("testAuthenticateWhenAuthenticatorThrows")
        ).when(crowdHttpAuthenticatorMock1).logout(httpServletRequestMock, httpServletResponseMock);

        embeddedCrowdSSOService.logout("existingCrowd", httpServletRequestMock, httpServletResponseMock);
    }


    /**
     * Two Crowd directories: the first reports not authenticated, the second authenticates
     * principal user1234. The result is the user looked up by that name, which shows that an
     * unauthenticated state does not stop the scan.
     */
    @Test
    public void testGetToken2CrowdDirectoriesWithTokenOneReturnsInvalidSecondReturnsValid() throws Exception {
        // The list order is the order the service is expected to try the directories in.
        when(crowdDirectoryServiceMock.findAllDirectories()).thenReturn(
                Lists.create(directoryMock1, directoryMock2)
        );

        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(directoryMock2.getType()).thenReturn(DirectoryType.CROWD);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock1)).thenReturn(cookieConfiguration1);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock2)).thenReturn(cookieConfiguration2);
        // Both directories report the same cookie name, so a single request attribute stub serves
        // both.
        when(cookieConfiguration1.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration2.getName()).thenReturn("crowd.token_key");

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(true);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(true);

        // The token is served as a request attribute stored under the cookie name; its value only
        // has to be present.
        when(httpServletRequestMock.getAttribute("crowd.token_key")).thenReturn("token.1234");
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock2)).thenReturn(crowdHttpAuthenticatorMock2);

        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState1);
        when(crowdHttpAuthenticatorMock2.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState2);

        // Only state 2 authenticates, so only its principal is stubbed.
        when(authenticationState1.isAuthenticated()).thenReturn(false);
        when(authenticationState2.isAuthenticated()).thenReturn(true);
        when(authenticationState2.getAuthenticatedPrincipal()).thenReturn(Optional.of(principal2));
        when(principal2.getName()).thenReturn("user1234");

        // The principal's name is turned into a User through CrowdService, so the expected result
        // is userMock2 and not the principal.
        when(crowdServiceMock.getUser("user1234")).thenReturn(userMock2);

        assertThat(embeddedCrowdSSOService.getUserFromToken(httpServletRequestMock, httpServletResponseMock), equalTo(Optional.of(userMock2)));
    }


    /**
     * When neither directory yields an authenticated state, the lookup ends with absent rather
     * than an exception.
     */
    @Test
    public void testGetToken2CrowdDirectoriesWithTokenBothReturnInvalid() throws Exception {
        when(crowdDirectoryServiceMock.findAllDirectories()).thenReturn(
                Lists.create(directoryMock1, directoryMock2)
        );

        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(directoryMock2.getType()).thenReturn(DirectoryType.CROWD);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock1)).thenReturn(cookieConfiguration1);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock2)).thenReturn(cookieConfiguration2);
        when(cookieConfiguration1.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration2.getName()).thenReturn("crowd.token_key");
        
        when(httpServletRequestMock.getAttribute("crowd.token_key")).thenReturn("token.1234");
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock2)).thenReturn(crowdHttpAuthenticatorMock2);

        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState1);
        when(crowdHttpAuthenticatorMock2.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState2);

        when(authenticationState1.isAuthenticated()).thenReturn(false);
        when(authenticationState2.isAuthenticated()).thenReturn(false);

        assertThat(embeddedCrowdSSOService.getUserFromToken(httpServletRequestMock, httpServletResponseMock), equalTo(Optional.<User>absent()));
    }

    /**
     * Directory 1 has neither cookie name nor domain and is reported as not SSO-capable. The
     * helper expects user2, and the verify shows directory 1 was skipped before any authenticator
     * was built for it.
     */
    @Test
    public void testGetToken2CrowdDirectoriesWithTokenOneReturnsCookieWithNullNameNullDomain() throws Exception {
        when(cookieConfiguration1.getName()).thenReturn(null);
        when(cookieConfiguration1.getDomain()).thenReturn(null);

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(false);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(true);

        testGetToken2CrowdDirectories(userMock2);
        verify(remoteDirectoryServiceMock, never()).createAuthenticatorForDirectory(directoryMock1);
    }

    /**
     * Both directories are SSO-capable and both authenticate, so the first in the list wins: the
     * expected user is userMock1 even though directory 2 would give userMock2. A null cookie
     * domain on directory 1 does not exclude it.
     */
    @Test
    public void testGetToken2CrowdDirectoriesWithTokenOneReturnsCookieWithNonNullNameNullDomain() throws Exception {
        when(cookieConfiguration1.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration1.getDomain()).thenReturn(null);

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(true);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(true);

        testGetToken2CrowdDirectories(userMock1);
    }

    /**
     * Having a domain without a name does not change the result: directory 1 is still unsupported,
     * so the lookup falls through to directory 2 and never builds directory 1's authenticator.
     */
    @Test
    public void testGetToken2CrowdDirectoriesWithTokenOneReturnsCookieWithNullNameNonNullDomain() throws Exception {
        when(cookieConfiguration1.getName()).thenReturn(null);
        when(cookieConfiguration1.getDomain()).thenReturn(DOMAIN);

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(false);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(true);
    
        testGetToken2CrowdDirectories(userMock2);
        verify(remoteDirectoryServiceMock, never()).createAuthenticatorForDirectory(directoryMock1);
    }

    /**
     * Here directory 2 is the unsupported one, so directory 1, with a complete cookie
     * configuration, supplies the user.
     */
    @Test
    public void testGetToken2CrowdDirectoriesWithTokenOneReturnsCookieWithNonNullNameNonNullDomain() throws Exception {
        when(cookieConfiguration1.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration1.getDomain()).thenReturn(DOMAIN);

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(true);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(false);

        testGetToken2CrowdDirectories(userMock1);
    }

    /**
     * Shared body for the four cookie tests. Each caller first stubs only directory 1's cookie
     * fields and both isSSOSupportedBy answers. This method stubs everything else so that
     * directory 1 would yield user1 and directory 2 user2, then asserts that the expected one
     * comes back.
     */
    private void testGetToken2CrowdDirectories(User expectedUser) throws Exception {
        when(crowdDirectoryServiceMock.findAllDirectories()).thenReturn(
                Lists.create(directoryMock1, directoryMock2)
        );

        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(directoryMock2.getType()).thenReturn(DirectoryType.CROWD);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock1)).thenReturn(cookieConfiguration1);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock2)).thenReturn(cookieConfiguration2);
        when(cookieConfiguration2.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration2.getDomain()).thenReturn(DOMAIN);
        when(httpServletRequestMock.getAttribute("crowd.token_key")).thenReturn("token.1234");

        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock2)).thenReturn(crowdHttpAuthenticatorMock2);

        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState1);
        when(crowdHttpAuthenticatorMock2.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState2);

        // Overrides setUp's server name so that it equals the cookie domain exactly.
        when(httpServletRequestMock.getServerName()).thenReturn(DOMAIN);

        // Both states authenticate, so the returned user depends only on which directories the
        // service consults and in what order.
        when(authenticationState1.isAuthenticated()).thenReturn(true);
        when(authenticationState2.isAuthenticated()).thenReturn(true);
        when(authenticationState1.getAuthenticatedPrincipal()).thenReturn(Optional.of(principal1));
        when(authenticationState2.getAuthenticatedPrincipal()).thenReturn(Optional.of(principal2));
        when(principal1.getName()).thenReturn("user1");
        when(principal2.getName()).thenReturn("user2");

        when(crowdServiceMock.getUser("user1")).thenReturn(userMock1);
        when(crowdServiceMock.getUser("user2")).thenReturn(userMock2);

        assertThat(embeddedCrowdSSOService.getUserFromToken(httpServletRequestMock, httpServletResponseMock), equalTo(Optional.of(expectedUser)));
    }

    /**
     * Directory 1's checkAuthenticated throws; the service is expected to move on and return the
     * user found through directory 2.
     */
    @Test
    public void testGetToken2CrowdDirectoriesWhenOneThrowsSecondReturnsValid() throws Exception {
        when(crowdDirectoryServiceMock.findAllDirectories()).thenReturn(
                Lists.create(directoryMock1, directoryMock2)
        );

        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(directoryMock2.getType()).thenReturn(DirectoryType.CROWD);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock1)).thenReturn(cookieConfiguration1);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock2)).thenReturn(cookieConfiguration2);
        when(cookieConfiguration1.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration2.getName()).thenReturn("crowd.token_key");

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(true);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(true);

        when(httpServletRequestMock.getAttribute("crowd.token_key")).thenReturn("token.1234");
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock2)).thenReturn(crowdHttpAuthenticatorMock2);

        // OperationFailedException is a checked Crowd exception that checkAuthenticated declares,
        // which is why thenThrow accepts it.
        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenThrow(
                new OperationFailedException());
        when(crowdHttpAuthenticatorMock2.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState2);

        when(authenticationState1.isAuthenticated()).thenReturn(false);
        when(authenticationState2.isAuthenticated()).thenReturn(true);
        when(authenticationState2.getAuthenticatedPrincipal()).thenReturn(Optional.of(principal2));
        when(principal2.getName()).thenReturn("user1234");

        when(crowdServiceMock.getUser("user1234")).thenReturn(userMock2);

        assertThat(embeddedCrowdSSOService.getUserFromToken(httpServletRequestMock, httpServletResponseMock), equalTo(Optional.of(userMock2)));

    }


    /**
     * When every directory throws, the failure is expected as AuthenticationException, unlike the
     * single-failure case, which still returns a user.
     */
    @Test(expected = AuthenticationException.class)
    public void testGetToken2CrowdDirectoriesWhenBothThrows() throws Exception {
        when(crowdDirectoryServiceMock.findAllDirectories()).thenReturn(
                Lists.create(directoryMock1, directoryMock2)
        );

        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(directoryMock2.getType()).thenReturn(DirectoryType.CROWD);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock1)).thenReturn(cookieConfiguration1);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock2)).thenReturn(cookieConfiguration2);
        when(cookieConfiguration1.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration2.getName()).thenReturn("crowd.token_key");

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(true);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(true);

        when(httpServletRequestMock.getAttribute("crowd.token_key")).thenReturn("token.1234");
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock2)).thenReturn(crowdHttpAuthenticatorMock2);

        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenThrow(
                new OperationFailedException());
        when(crowdHttpAuthenticatorMock2.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenThrow(
                new OperationFailedException());

        embeddedCrowdSSOService.getUserFromToken(httpServletRequestMock, httpServletResponseMock);
    }

    /**
     * An authenticated state with no principal: the service is expected to ask the authenticator
     * for the user behind the request, then resolve that user's name through CrowdService.
     */
    @Test
    public void testGetUserFromTokenWhenCheckAuthenticatedReturnsNoPrincipal() throws Exception {
        when(crowdDirectoryServiceMock.findAllDirectories()).thenReturn(
                Lists.create(directoryMock1, directoryMock2)
        );

        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(directoryMock2.getType()).thenReturn(DirectoryType.CROWD);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock1)).thenReturn(cookieConfiguration1);
        when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock2)).thenReturn(cookieConfiguration2);
        when(cookieConfiguration1.getName()).thenReturn("crowd.token_key");
        when(cookieConfiguration2.getName()).thenReturn("crowd.token_key");

        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock1)).thenReturn(true);
        when(remoteDirectoryServiceMock.isSSOSupportedBy(directoryMock2)).thenReturn(true);
        
        when(httpServletRequestMock.getAttribute("crowd.token_key")).thenReturn("token.1234");
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock2)).thenReturn(crowdHttpAuthenticatorMock2);
        
        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenThrow(
                new OperationFailedException());
        when(crowdHttpAuthenticatorMock2.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState2);
        
        when(authenticationState1.isAuthenticated()).thenReturn(false);
        when(authenticationState2.isAuthenticated()).thenReturn(true);
        // An absent principal is what steers the service to the getUser fallback.
        when(authenticationState2.getAuthenticatedPrincipal()).thenReturn(Optional.<Principal>absent());
        // The authenticator returns userMock2 named user1234, and CrowdService maps that name back
        // to the same mock, so the assertion holds for either lookup result.
        when(crowdHttpAuthenticatorMock2.getUser(httpServletRequestMock)).thenReturn(userMock2);
        when(userMock2.getName()).thenReturn("user1234");
        when(crowdServiceMock.getUser("user1234")).thenReturn(userMock2);

        assertThat(embeddedCrowdSSOService.getUserFromToken(httpServletRequestMock, httpServletResponseMock), equalTo(Optional.of(userMock2)));
        // Confirms the fallback ran exactly once on directory 2's authenticator.
        verify(crowdHttpAuthenticatorMock2, times(1)).getUser(httpServletRequestMock);
    }


    /**
     * The validity check also begins with the user lookup, so an unknown user throws here too.
     */
    @Test(expected = AuthenticationException.class)
    public void testIsRequestUserStillValidWhenUserNotFound() throws Exception {
        when(crowdServiceMock.getUser("nonexisting")).thenReturn(null);
        embeddedCrowdSSOService.isRequestUserStillValid("nonexisting", httpServletRequestMock, httpServletResponseMock);
    }

    /**
     * The result is Optional<Boolean> with three outcomes: absent for a user outside a Crowd
     * directory, otherwise the authenticator's true or false verdict.
     */
    @Test
    public void testIsRequestUserStillValidWhenUserFromNonCrowdDirectory() throws Exception {
        when(crowdServiceMock.getUser("existingNonCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingNonCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CUSTOM);

        assertThat(embeddedCrowdSSOService.isRequestUserStillValid("existingNonCrowd", httpServletRequestMock, httpServletResponseMock), equalTo(Optional.<Boolean>absent()));
    }

    /**
     * An authenticated state from checkAuthenticated comes back as Optional.of(true).
     */
    @Test
    public void testIsRequestUserStillValidWhenUserFromCrowdDirectoryAuthenticatorReturnsTrue() throws Exception {
        when(crowdServiceMock.getUser("existingCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState1);
        when(authenticationState1.isAuthenticated()).thenReturn(true);
        assertThat(embeddedCrowdSSOService.isRequestUserStillValid("existingCrowd", httpServletRequestMock, httpServletResponseMock), equalTo(Optional.of(true)));
    }

    /**
     * An unauthenticated state is expected as Optional.of(false), not as absent, so absent stays
     * reserved for non-Crowd users.
     */
    @Test
    public void testIsRequestUserStillValidWhenUserFromCrowdDirectoryAuthenticatorReturnsFalse() throws Exception {
        when(crowdServiceMock.getUser("existingCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenReturn(authenticationState1);
        when(authenticationState1.isAuthenticated()).thenReturn(false);
        assertThat(embeddedCrowdSSOService.isRequestUserStillValid("existingCrowd", httpServletRequestMock, httpServletResponseMock), equalTo(Optional.of(false)));
    }

    /**
     * An OperationFailedException from checkAuthenticated is expected as AuthenticationException,
     * matching how authenticate and logout treat authenticator failures.
     */
    @Test(expected = AuthenticationException.class)
    public void testIsRequestUserStillValidWhenAuthenticatorThrows() throws Exception {
        when(crowdServiceMock.getUser("existingCrowd")).thenReturn(userMock1);
        when(userMock1.getDirectoryId()).thenReturn(10L);
        when(userMock1.getName()).thenReturn("existingCrowd");
        when(crowdDirectoryServiceMock.findDirectoryById(10L)).thenReturn(directoryMock1);
        when(directoryMock1.getType()).thenReturn(DirectoryType.CROWD);
        when(remoteDirectoryServiceMock.createAuthenticatorForDirectory(directoryMock1)).thenReturn(crowdHttpAuthenticatorMock1);
        when(crowdHttpAuthenticatorMock1.checkAuthenticated(httpServletRequestMock, httpServletResponseMock)).thenThrow(
                new OperationFailedException("testAuthenticateWhenAuthenticatorThrows")
        );

        embeddedCrowdSSOService.isRequestUserStillValid("existingCrowd", httpServletRequestMock, httpServletResponseMock);
    }

}
