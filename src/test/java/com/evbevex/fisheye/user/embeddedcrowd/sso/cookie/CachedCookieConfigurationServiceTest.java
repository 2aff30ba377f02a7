/*
 * Tests CachedCookieConfigurationService, which the tests expect to get a directory's cookie
 * configuration by building a Crowd REST client for it and asking that client. The factory mock
 * routes each ClientProperties to one of three client mocks by application name. Each fake
 * directory advertises its own application name in its attributes, so every directory reaches its
 * own client. Verify counts on the clients show three things: a configuration is fetched once per
 * directory and then served from cache, fetching one directory leaves the others untouched, and a
 * non-Crowd directory is rejected.
 */
package com.evbevex.fisheye.user.embeddedcrowd.sso.cookie;

import com.atlassian.crowd.embedded.api.CrowdDirectoryService;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.DirectoryType;
import com.atlassian.crowd.embedded.api.OperationType;
import com.atlassian.crowd.integration.rest.service.factory.RestCrowdClientFactory;
import com.atlassian.crowd.model.authentication.CookieConfiguration;
import com.atlassian.crowd.service.client.ClientProperties;
import com.atlassian.crowd.service.client.CrowdClient;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class CachedCookieConfigurationServiceTest {
	private CachedCookieConfigurationService cookieConfigurationService;
	private CrowdDirectoryService crowdDirectoryServiceMock;
	private RestCrowdClientFactory restCrowdClientFactoryMock;
	private CrowdClient crowdClientMock1;
	private CrowdClient crowdClientMock2;
	private CrowdClient crowdClientMock3;
	private Directory directory1;
	private Directory directory2;
	private Directory directory3;
	private CookieConfiguration cookieConfiguration1;
	private CookieConfiguration cookieConfiguration2;
	private CookieConfiguration cookieConfiguration3;

	@Before
	public void setUp() throws Exception {
		crowdDirectoryServiceMock=mock(CrowdDirectoryService.class);
		restCrowdClientFactoryMock=mock(RestCrowdClientFactory.class);
		cookieConfigurationService=new CachedCookieConfigurationService(crowdDirectoryServiceMock,restCrowdClientFactoryMock);

		// Directories 1 and 2 are of CROWD type. Directory 3 is CUSTOM, the case the service must
		// refuse.
		directory1=createDirectory(1,DirectoryType.CROWD);
		directory2=createDirectory(2,DirectoryType.CROWD);
		directory3=createDirectory(3,DirectoryType.CUSTOM);

		crowdClientMock1=mock(CrowdClient.class);
		crowdClientMock2=mock(CrowdClient.class);
		crowdClientMock3=mock(CrowdClient.class);

		// Lookups by id and the full listing both return these same three instances. Whichever one
		// the service uses, it sees the same directories.
		when(crowdDirectoryServiceMock.findDirectoryById(1l))
				.thenReturn(directory1);
		when(crowdDirectoryServiceMock.findDirectoryById(2l))
				.thenReturn(directory2);
		when(crowdDirectoryServiceMock.findDirectoryById(3l))
				.thenReturn(directory3);
		when(crowdDirectoryServiceMock.findAllDirectories())
				.thenReturn(Arrays.asList(directory1,directory2,directory3));

		// each directory's client is picked by the application name it configures
		when(restCrowdClientFactoryMock.newInstance(any()))
				.thenAnswer(invocation -> {
					ClientProperties clientProperties = (ClientProperties) invocation.getArguments()[0];
					String applicationName = clientProperties.getApplicationName();
					// A missing name makes the switch throw NullPointerException, and an unknown
					// one throws IllegalStateException. Either way, properties not built from
					// these directories' attributes fail the test instead of getting a null
					// client.
					switch (applicationName) {
						case "directory1":
							return crowdClientMock1;
						case "directory2":
							return crowdClientMock2;
						case "directory3":
							return crowdClientMock3;
						default:
							throw new IllegalStateException();
					}
				});

		// All three configurations hold equal values, so equalTo cannot tell them apart. The
		// verify counts on each client are what show which client answered.
		cookieConfiguration1=new CookieConfiguration("domain1",true,"name1");
		when(crowdClientMock1.getCookieConfiguration()).thenReturn(cookieConfiguration1);
		cookieConfiguration2=new CookieConfiguration("domain1",true,"name1");
		when(crowdClientMock2.getCookieConfiguration()).thenReturn(cookieConfiguration2);
		cookieConfiguration3=new CookieConfiguration("domain1",true,"name1");
		when(crowdClientMock3.getCookieConfiguration()).thenReturn(cookieConfiguration3);
	}

	/**
	 * Minimal Directory stub: only the id, name, type and attributes carry data, and every other
	 * member returns null or a fixed value.
	 */
	private Directory createDirectory(long id,DirectoryType directoryType) {
		return new Directory() {
			@Nullable
			public Set<String> getValues(String key) {
				return null;
			}

			public String getValue(String key) {
				return null;
			}

			public Set<String> getKeys() {
				return null;
			}

			public boolean isEmpty() {
				return false;
			}

			@Override
			public Long getId() {
				return id;
			}

			public String getName() {
				return "directory"+id;
			}

			@Override
			public boolean isActive() {
				return false;
			}

			public String getEncryptionType() {
				return null;
			}

			// The application.name attribute, for example directory2 for id 2, is the key the
			// factory answer switches on.
			public Map<String, String> getAttributes() {
				return ImmutableMap.of("application.name","directory"+id);
			}

			@Override
			public Set<OperationType> getAllowedOperations() {
				return null;
			}

			public String getDescription() {
				return null;
			}

			@Override
			public DirectoryType getType() {
				return directoryType;
			}

			public String getImplementationClass() {
				return null;
			}

			public Date getCreatedDate() {
				return null;
			}

			public Date getUpdatedDate() {
				return null;
			}
		};
	}

	@Test
	public void testGetCookieConfigurationForDirectory() throws Exception {
		// Checked before the first lookup, to show that building the service fetched nothing up
		// front.
		verify(crowdClientMock1,never()).getCookieConfiguration();
		assertThat(cookieConfigurationService.getCookieConfigurationForDirectory(directory1),
				equalTo(cookieConfiguration1));
		verify(crowdClientMock1,times(1)).getCookieConfiguration();
		assertThat(cookieConfigurationService.getCookieConfigurationForDirectory(directory1),
				equalTo(cookieConfiguration1));
		// There is still only one call after the second lookup, so the second result came from the
		// cache.
		verify(crowdClientMock1,times(1)).getCookieConfiguration();
	}

	@Test
	public void testGetCookieConfigurationForDirectoryInit() throws Exception {
		verify(crowdClientMock1,never()).getCookieConfiguration();
		verify(crowdClientMock2,never()).getCookieConfiguration();
		verify(crowdClientMock3,never()).getCookieConfiguration();

		assertThat(cookieConfigurationService.getCookieConfigurationForDirectory(directory1),
				equalTo(cookieConfiguration1));

		assertThat(cookieConfigurationService.getCookieConfigurationForDirectory(directory2),
				equalTo(cookieConfiguration2));

		verify(crowdClientMock1,times(1)).getCookieConfiguration();
		verify(crowdClientMock2,times(1)).getCookieConfiguration();
		// Client 3 is never asked, so looking up directories 1 and 2 does not fetch the other
		// directories' configurations.
		verify(crowdClientMock3,never()).getCookieConfiguration();

		assertThat(cookieConfigurationService.getCookieConfigurationForDirectory(directory1),
				equalTo(cookieConfiguration1));

		assertThat(cookieConfigurationService.getCookieConfigurationForDirectory(directory2),
				equalTo(cookieConfiguration2));

		verify(crowdClientMock1,times(1)).getCookieConfiguration();
		verify(crowdClientMock2,times(1)).getCookieConfiguration();
		verify(crowdClientMock3,never()).getCookieConfiguration();
	}

	/**
	 * directory3 is CUSTOM, and the service is expected to throw IllegalArgumentException rather
	 * than ask a client.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testGetCookieConfigurationForNonCrowdDirectory() throws Exception {
		cookieConfigurationService.getCookieConfigurationForDirectory(directory3);
	}
}
