/*
 * Parses a YAML text into the Configure model and then applies that model to a repository
 * permission manager. The first test reads the YAML fixture and compares the parsed defaults and
 * per-repository security entries with objects built by the model's create factories. The second
 * test parses the same fixture, passes it to configure on a mocked RepositoryPermissionManager,
 * and verifies the exact add-permission calls. Defaults are expected under the repository key
 * "~defaults", and each permission type in an entry is expected as its own call.
 */
package com.evbevex.fisheye.config.yaml.config;

import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.evbevex.crucible.model.managers.RepositoryPermissionManager;
import com.evbevex.fisheye.config.yaml.config.model.Configure;
import com.evbevex.fisheye.config.yaml.config.model.repositories.Repository;
import com.evbevex.fisheye.config.yaml.config.model.repositories.RepositoryPermission;
import com.evbevex.fisheye.config.yaml.config.model.repositories.Security;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsNot.not;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

public class FecruConfigureFromYamlTest {

    /**
     * Fixture for both tests: repo1 repeats the defaults' security block exactly, so the
     * "~defaults" and "repo1" verifications differ only in the repository key, while repo2 has no
     * groups key and only one user, user3, who does not appear anywhere else.
     */
    private static final String cofigureExample = "" +
            "repositoriesConfiguration:\n" +
            "  defaults:\n" +
            "    security:\n" +
            "      groups:\n" +
            "        - name: team1\n" +
            "          permissions: [CAN_READ]\n" +
            "      users:\n" +
            "        - name: user1\n" +
            "          permissions: [CAN_READ, IS_ADMIN]\n" +
            "        - name: user2\n" +
            "          permissions: [CAN_READ]\n" +
            "  repositories:\n" +
            "    - name: repo1\n" +
            "      security:\n" +
            "        groups:\n" +
            "          - name: team1\n" +
            "            permissions: [CAN_READ]\n" +
            "        users:\n" +
            "          - name: user1\n" +
            "            permissions: [CAN_READ, IS_ADMIN]\n" +
            "          - name: user2\n" +
            "            permissions: [CAN_READ]\n" +
            "    - name: repo2\n" +
            "      security:\n" +
            "        users:\n" +
            "          - name: user3\n" +
            "            permissions: [IS_ADMIN]";

    @Test
    public void testReadRepositories() throws Exception {
        // read takes an InputStream, so the fixture string is wrapped by toInputStream, which
        // encodes it as UTF-8 bytes.
        Configure configure = FecruConfigureFromYaml.read(toInputStream(cofigureExample));

        assertThat(configure, is(not(nullValue())));
        // containsInAnyOrder makes the defaults' checks independent of the order in which the YAML
        // list entries are parsed.
        assertThat(configure.repositoriesConfiguration.defaults.security.groups,
                containsInAnyOrder(
                        RepositoryPermission.create("team1", ImmutableSet.of(RepositoryPermissionType.CAN_READ))
                )
        );
        assertThat(configure.repositoriesConfiguration.defaults.security.users,
                containsInAnyOrder(
                        RepositoryPermission.create("user1", ImmutableSet.of(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN)),
                        RepositoryPermission.create("user2", ImmutableSet.of(RepositoryPermissionType.CAN_READ))
                )
        );

        // Repositories are looked up by index 0 and 1, so this test relies on the parsed list
        // keeping the order written in the YAML.
        assertThat(configure.repositoriesConfiguration.repositories.get(0), equalTo(
                Repository.create("repo1", Security.create(ImmutableList.of(
                        RepositoryPermission.create("team1", ImmutableSet.of(RepositoryPermissionType.CAN_READ))
                ), ImmutableList.of(
                        RepositoryPermission.create("user1", ImmutableSet.of(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN)),
                        RepositoryPermission.create("user2", ImmutableSet.of(RepositoryPermissionType.CAN_READ))
                )))));
        // repo2 omits the groups key, yet the expected Security holds an empty group list, so
        // parsing is expected to produce an empty list for a missing key.
        assertThat(configure.repositoriesConfiguration.repositories.get(1), equalTo(
                Repository.create("repo2", Security.create(ImmutableList.of(
                ), ImmutableList.of(
                        RepositoryPermission.create("user3", ImmutableSet.of(RepositoryPermissionType.IS_ADMIN))
                        )))));
    }

    @Test
    public void testConfigure() throws Exception {
        Configure configure = FecruConfigureFromYaml.read(toInputStream(cofigureExample));
        // The unstubbed mock records every call, so this test checks only which permission calls
        // configure makes and with what arguments.
        RepositoryPermissionManager repositoryPermissionManagerMock = mock(RepositoryPermissionManager.class);

        FecruConfigureFromYaml fecruConfigure = new FecruConfigureFromYaml(repositoryPermissionManagerMock);
        fecruConfigure.configure(configure);

        // Default permissions go to the manager under the fixed repository key "~defaults" rather
        // than under any real repository name.
        verify(repositoryPermissionManagerMock).addGroupPermission("~defaults", RepositoryPermissionType.CAN_READ, GroupName.create("team1"));
        verify(repositoryPermissionManagerMock).addUserPermission("~defaults", RepositoryPermissionType.CAN_READ, "user1");
        // user1's permission set [CAN_READ, IS_ADMIN] is expected to produce two separate
        // addUserPermission calls, one for each type.
        verify(repositoryPermissionManagerMock).addUserPermission("~defaults", RepositoryPermissionType.IS_ADMIN, "user1");
        verify(repositoryPermissionManagerMock).addUserPermission("~defaults", RepositoryPermissionType.CAN_READ, "user2");
        // never() checks that user1's IS_ADMIN is not applied to user2, so permission types do not
        // leak between entries in the same list.
        verify(repositoryPermissionManagerMock, never()).addUserPermission("~defaults", RepositoryPermissionType.IS_ADMIN, "user2");

        verify(repositoryPermissionManagerMock).addGroupPermission("repo1", RepositoryPermissionType.CAN_READ, GroupName.create("team1"));
        verify(repositoryPermissionManagerMock).addUserPermission("repo1", RepositoryPermissionType.CAN_READ, "user1");
        verify(repositoryPermissionManagerMock).addUserPermission("repo1", RepositoryPermissionType.IS_ADMIN, "user1");
        verify(repositoryPermissionManagerMock).addUserPermission("repo1", RepositoryPermissionType.CAN_READ, "user2");
        verify(repositoryPermissionManagerMock, never()).addUserPermission("repo1", RepositoryPermissionType.IS_ADMIN, "user2");

        // Once one argument uses a Mockito matcher, all of them must, so the repository name is
        // wrapped in eq next to the any matchers.
        verify(repositoryPermissionManagerMock, never()).addGroupPermission(eq("repo2"), any(RepositoryPermissionType.class), any(GroupName.class));
        // These never() checks show that repo2 does not inherit the defaults' users or groups,
        // even though it declares no groups of its own.
        verify(repositoryPermissionManagerMock, never()).addUserPermission(eq("repo2"), any(RepositoryPermissionType.class), eq("user1"));
        verify(repositoryPermissionManagerMock, never()).addUserPermission(eq("repo2"), any(RepositoryPermissionType.class), eq("user2"));
        verify(repositoryPermissionManagerMock).addUserPermission("repo2", RepositoryPermissionType.IS_ADMIN, "user3");
    }

    private static InputStream toInputStream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }
}
