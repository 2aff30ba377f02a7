/*
 * Tests how DefaultRemoteDirectoryService builds Crowd client properties for a directory from
 * three sources: a shared properties set from the SSO configuration service, a per-directory
 * cookie configuration, and JVM system properties. The mocks give each source distinct values
 * (suffix 1, 2 or 3), so each assertion shows which source won. For the cookie token key and
 * domain, the tests expect system properties to beat the directory's cookie settings, which in
 * turn beat the shared properties. In every case shown, the application and proxy values come from
 * the shared set.
 */
package com.evbevex.fisheye.user.embeddedcrowd.sso.authenticator;

import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.integration.http.CrowdHttpAuthenticator;
import com.atlassian.crowd.integration.rest.service.factory.RestCrowdClientFactory;
import com.atlassian.crowd.model.authentication.CookieConfiguration;
import com.atlassian.crowd.service.client.ClientProperties;
import com.atlassian.crowd.service.client.CrowdClient;
import com.evbevex.fisheye.user.embeddedcrowd.sso.configuration.SSOConfigurationService;
import com.evbevex.fisheye.user.embeddedcrowd.sso.cookie.CookieConfigurationService;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DefaultRemoteDirectoryServiceTest {
	private DefaultRemoteDirectoryService remoteDirectoryService;
	private RestCrowdClientFactory restCrowdClientFactoryMock;
	private SSOConfigurationService ssoConfigurationServiceMock;
	private CookieConfigurationService cookieConfigurationServiceMock;
	/**
	 * The only directory the tests use. The cookie service stub answers only for this exact
	 * instance, so any other Directory would get Mockito's default null.
	 */
	private Directory directoryMock1;
	private CrowdClient crowdClientMock;


	@Before
	public void setUp() throws Exception {
		restCrowdClientFactoryMock=mock(RestCrowdClientFactory.class);
		ssoConfigurationServiceMock=mock(SSOConfigurationService.class);
		cookieConfigurationServiceMock=mock(CookieConfigurationService.class);

		remoteDirectoryService = new DefaultRemoteDirectoryService(restCrowdClientFactoryMock,ssoConfigurationServiceMock,cookieConfigurationServiceMock);

		directoryMock1=mock(Directory.class);

		crowdClientMock=mock(CrowdClient.class);

		// The keys match the Crowd client property names. cookie.tokenkey and cookie.domain carry
		// suffix 1 so they can be told apart from the per-directory values, which carry suffix 2.
		Properties crowdProperties=new Properties();

		crowdProperties.put("cookie.tokenkey","cookie.token1");
		crowdProperties.put("cookie.domain","domain1");
		crowdProperties.put("application.login.url","app.url1");
		crowdProperties.put("application.name","app.username1");
		crowdProperties.put("application.password","app.password1");
		crowdProperties.put("http.proxy.host","proxy.host1");
		crowdProperties.put("http.proxy.port","8080");
		crowdProperties.put("http.proxy.username","proxy.username1");
		crowdProperties.put("http.proxy.password","proxy.password1");

		when(ssoConfigurationServiceMock.getCrowdProperties()).thenReturn(crowdProperties);
		// Per-directory cookie settings are domain2, secure flag false and token key
		// cookie.token2. The tests expect these to replace the suffix-1 cookie values from the
		// shared properties.
		when(cookieConfigurationServiceMock.getCookieConfigurationForDirectory(directoryMock1))
				.thenReturn(new CookieConfiguration("domain2",false,"cookie.token2"));
	}

	/**
	 * System properties are JVM-wide. The ones set by the system-property test are removed after
	 * every test so they cannot leak into later tests.
	 */
	@After
	public void tearDown() {
		System.clearProperty("crowd.property.cookie.tokenkey");
		System.clearProperty("crowd.property.cookie.domain");
	}

	@Test
	public void testCreateAuthenticatorForDirectory() throws Exception {
		// The captor records the ClientProperties handed to the factory when the service creates
		// its client. This lets the test inspect what the service built, even though the client it
		// gets back is a mock.
		ArgumentCaptor<ClientProperties> clientPropertiesArgumentCaptor = ArgumentCaptor.forClass(ClientProperties.class);
		when(restCrowdClientFactoryMock.newInstance(clientPropertiesArgumentCaptor.capture()))
				.thenReturn(crowdClientMock);

		CrowdHttpAuthenticator authenticator = remoteDirectoryService.createAuthenticatorForDirectory(directoryMock1);
		assertThat(authenticator, is(not(nullValue())));
		// getValue returns the last captured argument and throws if the factory was never called.
		// So this line also checks that the service went through the factory.
		ClientProperties clientPropertiesArg = clientPropertiesArgumentCaptor.getValue();
		// The cookie key and domain come from the directory's cookie configuration (suffix 2), not
		// from the shared properties (suffix 1).
		assertThat(clientPropertiesArg.getCookieTokenKey(),equalTo("cookie.token2"));
		assertThat(clientPropertiesArg.getSSOCookieDomainName(),equalTo("domain2"));
		assertThat(clientPropertiesArg.getApplicationAuthenticationURL(),equalTo("app.url1"));
		assertThat(clientPropertiesArg.getApplicationAuthenticationContext().getName(),equalTo("app.username1"));
		assertThat(clientPropertiesArg.getApplicationAuthenticationContext().getCredential().getCredential(),equalTo("app.password1"));
		assertThat(clientPropertiesArg.getHttpProxyHost(),equalTo("proxy.host1"));
		assertThat(clientPropertiesArg.getHttpProxyPort(),equalTo("8080"));
		assertThat(clientPropertiesArg.getHttpProxyUsername(),equalTo("proxy.username1"));
		assertThat(clientPropertiesArg.getHttpProxyPassword(),equalTo("proxy.password1"));
	}

	@Test
	public void testGetEffectiveCrowdCookieConfigurationFromCrowd() throws Exception {
		// This is the same merge as in the authenticator test, but read straight from the service
		// with no client in between.
		ClientProperties clientProperties = remoteDirectoryService.getEffectiveCrowdClientProperties(directoryMock1);
		assertThat(clientProperties.getApplicationAuthenticationURL(),equalTo("app.url1"));
		assertThat(clientProperties.getApplicationAuthenticationContext().getName(),equalTo("app.username1"));
		assertThat(clientProperties.getApplicationAuthenticationContext().getCredential().getCredential(),equalTo("app.password1"));
		assertThat(clientProperties.getHttpProxyHost(),equalTo("proxy.host1"));
		assertThat(clientProperties.getHttpProxyPort(),equalTo("8080"));
		assertThat(clientProperties.getHttpProxyUsername(),equalTo("proxy.username1"));
		assertThat(clientProperties.getHttpProxyPassword(),equalTo("proxy.password1"));
		assertThat(clientProperties.getCookieTokenKey(),equalTo("cookie.token2"));
		assertThat(clientProperties.getSSOCookieDomainName(),equalTo("domain2"));
	}

	@Test
	public void testGetEffectiveCrowdCookieConfigurationFromSystemProperty() throws Exception {
		// These are set before the call so the service sees them. The suffix-3 values must beat
		// both the directory's suffix-2 and the shared suffix-1 cookie settings, while every
		// non-cookie value still comes from the shared set.
		System.setProperty("crowd.property.cookie.tokenkey","cookie.token3");
		System.setProperty("crowd.property.cookie.domain","domain3");
		ClientProperties clientProperties = remoteDirectoryService.getEffectiveCrowdClientProperties(directoryMock1);
		assertThat(clientProperties.getApplicationAuthenticationURL(),equalTo("app.url1"));
		assertThat(clientProperties.getApplicationAuthenticationContext().getName(),equalTo("app.username1"));
		assertThat(clientProperties.getApplicationAuthenticationContext().getCredential().getCredential(),equalTo("app.password1"));
		assertThat(clientProperties.getHttpProxyHost(),equalTo("proxy.host1"));
		assertThat(clientProperties.getHttpProxyPort(),equalTo("8080"));
		assertThat(clientProperties.getHttpProxyUsername(),equalTo("proxy.username1"));
		assertThat(clientProperties.getHttpProxyPassword(),equalTo("proxy.password1"));
		assertThat(clientProperties.getCookieTokenKey(),equalTo("cookie.token3"));
		assertThat(clientProperties.getSSOCookieDomainName(),equalTo("domain3"));
	}
}
