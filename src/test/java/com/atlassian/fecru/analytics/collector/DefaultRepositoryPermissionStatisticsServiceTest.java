/*
 * Tests DefaultRepositoryPermissionStatisticsService by building it from a root config loaded
 * through RootConfigRule and a mocked RepositoryPermissionService, then checking the counts it
 * reports under the keys "anon", "loggedIn", "groups" and "custom". setUp only creates the mock,
 * so a test that needs group data must stub searchGroups before the service is built and queried.
 * The stub answers per repository name and is written to cover every repository in the
 * mixedsecurity config. The empty config needs no stubbing.
 */
package com.atlassian.fecru.analytics.collector;

import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionSearchCriteria;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionService;
import com.evbevex.fisheye.config.RootConfigRule;
import com.google.common.collect.ImmutableList;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasEntry;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DefaultRepositoryPermissionStatisticsServiceTest {

    /**
     * Supplies loadRootConfigFile, which turns a config path into the root config object the
     * service constructor takes. JUnit requires a rule field to be public.
     */
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    /**
     * Assigned inside each test rather than in setUp, because every test chooses its own config
     * file.
     */
    private RepositoryPermissionStatisticsService statisticsService;
    private RepositoryPermissionService repositoryPermissionServiceMock;


    @Before
    public void setUp() throws Exception {
        // A fresh mock for each test, so stubbing done in one test never leaks into another.
        repositoryPermissionServiceMock = mock(RepositoryPermissionService.class);
    }

    /**
     * Stubs searchGroups so that its answer depends on the repository named in the criteria; the
     * any() matchers route every criteria and page request to this one answer. Each page it
     * returns is a single last page starting at 0, so the service never needs to ask for a second
     * page.
     */
    void configureRequiredGroupsForMixedsecurity() {
        when(repositoryPermissionServiceMock.searchGroups(any(RepositoryPermissionSearchCriteria.class), any(PageRequest.class))).thenAnswer(
                new Answer() {
                    @Override
                    public Object answer(InvocationOnMock invocation) throws Throwable {
                        // Mockito passes the criteria as the first argument, in the same order as
                        // the searchGroups signature.
                        RepositoryPermissionSearchCriteria repositoryPermissionSearchCriteria = (RepositoryPermissionSearchCriteria)invocation.getArguments()[0];
                        // A switch on a String throws NullPointerException if repository() returns
                        // null, so every criteria the service builds must name a repository.
                        switch (repositoryPermissionSearchCriteria.repository()) {
                            case "0ldap":
                                return new Page.Builder()
                                        .start(0)
                                        .limit(1)
                                        .size(1)
                                        .lastPage(true)
                                        .values(ImmutableList.of("team-ldap"))
                                        .build();
                            case "1host":
                                return new Page.Builder()
                                        .start(0)
                                        .limit(1)
                                        .size(1)
                                        .lastPage(true)
                                        .values(ImmutableList.of("team-host"))
                                        .build();
                            case "2custom":
                                return new Page.Builder()
                                        .start(0)
                                        .limit(1)
                                        .size(1)
                                        .lastPage(true)
                                        .values(ImmutableList.of("team-custom"))
                                        .build();
                            case "2default":
                                return new Page.Builder()
                                        .start(0)
                                        .limit(1)
                                        .size(1)
                                        .lastPage(true)
                                        .values(ImmutableList.of("team-default"))
                                        .build();
                            // A size 0 page with no values stands for a repository that exists but
                            // has no groups attached.
                            case "3ldapNoGroups":
                                return new Page.Builder()
                                        .start(0)
                                        .limit(1)
                                        .size(0)
                                        .lastPage(true)
                                        .values(ImmutableList.of())
                                        .build();
                            // Returns the same empty page as the repository with no groups, so
                            // both report no groups to the service.
                            case "4nosecurity":
                                return new Page.Builder()
                                        .start(0)
                                        .limit(1)
                                        .size(0)
                                        .lastPage(true)
                                        .values(ImmutableList.of())
                                        .build();
                            // Returns a group even though the repository name suggests it is
                            // disabled, so any special handling for that repository must come from
                            // the config and not from this answer.
                            case "5disabled":
                                return new Page.Builder()
                                        .start(0)
                                        .limit(1)
                                        .size(1)
                                        .lastPage(true)
                                        .values(ImmutableList.of("team-custom"))
                                        .build();
                            // Fails loudly on any repository name without a case here. Adding a
                            // repository to the config file therefore needs a matching case, or
                            // the test fails with this message.
                            default:
                                throw new IllegalStateException("Handle all repositories defined in configuration file");
                        }
                    }
                }
        );
    }


    /**
     * With no repositories, every count is expected to be zero, and searchGroups is never stubbed
     * because there is nothing to look up.
     */
    @Test
    public void testNoRepos() throws Exception {
        // Given rootConfigFile with 0 repos
        statisticsService = new DefaultRepositoryPermissionStatisticsService(rootConfigRule.loadRootConfigFile("configs/empty.xml"), repositoryPermissionServiceMock);

        // When
        Map<String, Integer> result = statisticsService.getRepositoryPermissionsStats();

        // Then
        assertThat(result, allOf(
                        hasEntry("anon", 0),
                        hasEntry("loggedIn", 0),
                        hasEntry("groups", 0),
                        hasEntry("custom", 0)
                )
        );
    }

    /**
     * hasEntry only checks that a key exists with the given value, so extra keys in the result do
     * not fail this test. allOf requires all four entries to match.
     */
    @Test
    public void testStatistics() throws Exception {
        // Given
        String configFile = "configs/mixedsecurity.xml";
        // Must run before the service is built and queried, so the stub is already in place when
        // the service calls searchGroups.
        configureRequiredGroupsForMixedsecurity();
        statisticsService = new DefaultRepositoryPermissionStatisticsService(rootConfigRule.loadRootConfigFile("configs/mixedsecurity.xml"), repositoryPermissionServiceMock);

        // When
        Map<String, Integer> result = statisticsService.getRepositoryPermissionsStats();

        // Then
        assertThat(result, allOf(
                        hasEntry("anon", 1),
                        hasEntry("loggedIn", 1),
                        hasEntry("groups", 4),
                        hasEntry("custom", 1)
                )
        );
    }
}
