/*
 * Unit tests of DefaultEmbeddedCrowdAuth, with the Crowd service, the SSO service and the SSO
 * configuration mocked and injected by Mockito. authenticate must succeed on the Crowd password
 * check whatever the SSO step does, and it marks the token as SSO-authenticated only when SSO
 * returns a user. getToken must return null when SSO is off, when SSO finds no user, or when the
 * lookup throws. isRequestUserStillValid asks SSO only for sessions flagged as SSO-authenticated:
 * absent means valid, while false or an exception means invalid.
 */
package com.evbevex.fisheye.user.embeddedcrowd;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.crowd.embedded.impl.ImmutableUser;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.fisheye.user.AuthTok;
import com.evbevex.fisheye.user.AuthenticationException;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.embeddedcrowd.sso.EmbeddedCrowdSSOService;
import com.evbevex.fisheye.user.embeddedcrowd.sso.configuration.SSOConfigurationService;
import com.google.common.base.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultEmbeddedCrowdAuthTest {


    @Mock CrowdService crowdService;
    @Mock EmbeddedCrowdSSOService embeddedCrowdSSOService;
    @Mock SSOConfigurationService ssoConfigurationService;

    /**
     * The SSO stubs below match these exact request and response instances, so the same objects
     * must be passed to the code under test.
     */
    HttpServletRequest req = new MockHttpServletRequest();
    HttpServletResponse resp = new MockHttpServletResponse();


    /**
     * Mockito builds this instance and injects the three mocks declared above.
     */
    @InjectMocks DefaultEmbeddedCrowdAuth auth;

    /**
     * Later tests pass the literal "user", which must equal this user's name for the name-keyed
     * stubs to match.
     */
    private User user = ImmutableUser.newUser().name("user").toUser();

    @Test
    public void testAuthenticate_shouldntFailIfSSOFails() throws Exception {

        when(crowdService.authenticate(user.getName(), "pass")).thenReturn(user);
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        // The SSO step throws here, yet the password login is expected to still yield a token for
        // the user, with the SSO flag false.
        when(embeddedCrowdSSOService.authenticate(anyString(), anyString(), (HttpServletRequest) any(),
                (HttpServletResponse) any())).thenThrow(new AuthenticationException("Ni!", null));


        EmbeddedCrowdAuthTok result = auth.authenticate(user.getName(), "pass", req, resp);

        assertThat(result.getUsername(), equalTo(user.getName()));
        assertThat(result.isSsoAuthenticated(), is(false));

    }

    @Test
    public void testAuthenticate_shouldTrySSOAuth() throws Exception {

        when(crowdService.authenticate(user.getName(), "pass")).thenReturn(user);
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        // An absent SSO result leaves only the password login, so the flag stays false.
        when(embeddedCrowdSSOService.authenticate(anyString(), anyString(), (HttpServletRequest) any(),
                (HttpServletResponse) any())).thenReturn(Optional.<User>absent());

        EmbeddedCrowdAuthTok result = auth.authenticate("user", "pass", req, resp);

        assertThat(result.getUsername(), equalTo(user.getName()));
        assertThat(result.isSsoAuthenticated(), is(false));

    }

    @Test
    public void testAuthenticate_shouldDoSSOAuth() throws Exception {

        when(crowdService.authenticate(user.getName(), "pass")).thenReturn(user);
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        // Optional.of(user) from SSO is the only case in which the token's SSO flag is expected to
        // be true.
        when(embeddedCrowdSSOService.authenticate(anyString(), anyString(), (HttpServletRequest) any(),
                (HttpServletResponse) any())).thenReturn(Optional.of(user));

        EmbeddedCrowdAuthTok result = auth.authenticate("user", "pass", req, resp);

        assertThat(result.getUsername(), equalTo(user.getName()));
        assertThat(result.isSsoAuthenticated(), is(true));

    }

    @Test
    public void testGetToken() throws Exception {

        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        // With SSO on and the token resolving to the user, getToken must return a token carrying
        // that user's name.
        when(embeddedCrowdSSOService.getUserFromToken(req, resp)).thenReturn(Optional.of(user));


        AuthTok token = auth.getToken(req, resp);
        assertThat(token.getUsername(), is(user.getName()));

    }

    @Test
    public void testGetToken_nullWhenNotSSOUser() throws Exception {

        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        // An absent user from the SSO token lookup must give null, not an empty token.
        when(embeddedCrowdSSOService.getUserFromToken(req, resp)).thenReturn(Optional.<User>absent());


        AuthTok token = auth.getToken(req, resp);
        assertThat(token, is(nullValue()));

    }

    @Test
    public void testGetToken_nullWhenNoSSO() throws Exception {

        // With SSO turned off, getToken is expected to return null; the SSO service is left
        // unstubbed here.
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(false);

        AuthTok token = auth.getToken(req, resp);
        assertThat(token, is(nullValue()));

    }

    @Test
    public void testGetToken_nullWhenFails() throws Exception {

        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        // A failing token lookup must be absorbed, with getToken returning null instead of
        // throwing.
        when(embeddedCrowdSSOService.getUserFromToken(req, resp)).thenThrow(new AuthenticationException(null));
        AuthTok token = auth.getToken(req, resp);
        assertThat(token, is(nullValue()));

    }

    @Test
    public void testIsRequestStillValid() throws Exception {

        // The true flag marks the session as SSO-authenticated, which is what leads the code to
        // ask the SSO service; the cookie is a plain mock.
        UserLogin userLogin = new UserLogin(new FecruUser("user"), new EmbeddedCrowdAuthTok(user, true), mock(LoginCookie.class));
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        when(embeddedCrowdSSOService.isRequestUserStillValid("user", req, resp))
                .thenReturn(Optional.<Boolean>of(false));


        boolean result = auth.isRequestUserStillValid(userLogin, req, resp);
        assertThat(result, is(false));

    }

    @Test
    public void testIsRequestStillValid_shouldPassForNonSSOUsers() throws Exception {

        UserLogin userLogin = new UserLogin(new FecruUser("user"), new EmbeddedCrowdAuthTok(user, true), mock(LoginCookie.class));
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);
        // Absent means SSO has no view on this user, and the session is then treated as still
        // valid.
        when(embeddedCrowdSSOService.isRequestUserStillValid("user", req,resp)).thenReturn(Optional.<Boolean>absent());


        boolean result = auth.isRequestUserStillValid(userLogin, req, resp);
        assertThat(result, is(true));

    }

    @Test
    public void testIsRequestStillValid_shouldFailIfRemoteFails() throws Exception {

        UserLogin userLogin = new UserLogin(new FecruUser("user"), new EmbeddedCrowdAuthTok(user, true), mock(LoginCookie.class));
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);

        // An exception from the SSO check must count as invalid (false) rather than propagate.
        when(embeddedCrowdSSOService.isRequestUserStillValid("user", req, resp))
                .thenThrow(
                        new AuthenticationException(null)
                );


        boolean result = auth.isRequestUserStillValid(userLogin, req, resp);
        assertThat(result, is(false));

    }

    @Test
    public void testIsRequestStillValid_shouldntRunForNonSSOSessions() throws Exception {

        // The false flag marks a password-only session, so SSO must never be consulted and the
        // session stays valid.
        UserLogin userLogin = new UserLogin(new FecruUser("user"), new EmbeddedCrowdAuthTok(user, false), mock(LoginCookie.class));
        when(ssoConfigurationService.isSSOEnabled()).thenReturn(true);

        boolean result = auth.isRequestUserStillValid(userLogin, req, resp);
        verify(embeddedCrowdSSOService, never()).isRequestUserStillValid(
                anyString(),
                (HttpServletRequest) any(),
                (HttpServletResponse) any());
        assertThat(result, is(true));
    }
}
