/*
 * Tests how DefaultEmbeddedCrowdAuth maps failures of the Crowd password check. A
 * FailedAuthenticationException from Crowd must produce a null token, while an
 * OperationFailedException must come out as the application's AuthenticationException. The SSO
 * mocks are injected but never stubbed in these tests.
 */
package com.evbevex.fisheye.user.embeddedcrowd;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.exception.FailedAuthenticationException;
import com.atlassian.crowd.exception.runtime.OperationFailedException;
import com.evbevex.fisheye.user.AuthTok;
import com.evbevex.fisheye.user.AuthenticationException;
import com.evbevex.fisheye.user.embeddedcrowd.sso.EmbeddedCrowdSSOService;
import com.evbevex.fisheye.user.embeddedcrowd.sso.configuration.SSOConfigurationService;
import com.evbevex.fisheye.web.filters.DummyHttpServletRequest;
import com.evbevex.fisheye.web.filters.DummyHttpServletResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class EmbeddedCrowdAuthTest {

    @Mock private CrowdService crowdServiceMock;
    @Mock private EmbeddedCrowdSSOService embeddedCrowdSSOService;
    @Mock SSOConfigurationService ssoConfigurationService;
    @InjectMocks private DefaultEmbeddedCrowdAuth embeddedCrowdAuth;

    @Test
    public void testAuthenticate_shouldReturnNullOnAuthenticationFailure() throws Exception {

        // FailedAuthenticationException stands for rejected credentials, which authenticate
        // reports as null rather than as an error.
        when(crowdServiceMock.authenticate(anyString(), anyString())).thenThrow(new FailedAuthenticationException());

        // The dummy request and response only fill the servlet parameters.
        AuthTok authTok = embeddedCrowdAuth.authenticate("username", "password", new DummyHttpServletRequest(), new DummyHttpServletResponse());

        assertThat(authTok, equalTo(null));

    }

    /**
     * The expected attribute makes the test pass only if authenticate lets an
     * AuthenticationException escape.
     */
    @Test(expected = AuthenticationException.class)
    public void testAuthenticate_shouldThrowOnAuthenticationError() throws Exception {

        // OperationFailedException is a Crowd runtime failure, unlike the rejected credentials
        // above, and must not be turned into a null token.
        when(crowdServiceMock.authenticate(anyString(), anyString())).thenThrow(new OperationFailedException());

        embeddedCrowdAuth.authenticate("username", "password", new DummyHttpServletRequest(),
                new DummyHttpServletResponse());

        // expect an exception
    }
}
