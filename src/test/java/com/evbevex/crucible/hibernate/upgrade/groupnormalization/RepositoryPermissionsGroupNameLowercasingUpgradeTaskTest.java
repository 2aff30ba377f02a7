/*
 * Checks the group-name lowercasing upgrade for repository group permissions against a real
 * database from the Spring test context. The test builds the schema at level 99 and inserts raw
 * rows with mixed-case and non-ASCII group names straight through JDBC. It then runs the upgrade
 * to 100 and reads the rows back with the task's own getRepositoryGroupPermissions. Results are
 * split per repository by filter and compared with the expected lowercase, de-duplicated set. A
 * fresh connection is opened before each test and closed after it.
 */
package com.evbevex.crucible.hibernate.upgrade.groupnormalization;

import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.crucible.hibernate.upgrade.groupnormalization.RepositoryPermissionsGroupNameLowercasingUpgradeTask.DBRepositoryGroupPermission;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil.createDbConfig;
import static com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil.createDbControl;
import static com.evbevex.crucible.hibernate.upgrade.groupnormalization.RepositoryPermissionsGroupNameLowercasingUpgradeTask.getRepositoryGroupPermissions;
import static java.util.stream.Collectors.toSet;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertThat;

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class RepositoryPermissionsGroupNameLowercasingUpgradeTaskTest {
    /**
     * Stored as an ordinary repository name, so its two case variants of one group must also
     * collapse to a single lowercase row.
     */
    private static final String DEFAULTS = "~defaults";

    @Autowired
    private DataSource dataSource;

    private Connection connection;
    private DefaultDBControl dbControl;

    @Before
    public void setUp() throws Exception {
        // The same connection inserts the legacy rows and later reads the upgraded ones.
        connection = dataSource.getConnection();
        // Built from the injected data source, so schema creation and the upgrade run on the
        // database the test connection points at.
        dbControl = createDbControl(createDbConfig(), dataSource);
    }

    @After
    public void tearDown() throws Exception {
        connection.close();
    }

    @Test
    public void testAfterUpgradeScriptRepositories() throws Exception {
        // go to upgrade 99
        UpgradeTestUtil.createSchema(dbControl, 99);

        // populate table with legacy values
        final String[][] legacyRepoGroupPermissions = {
                {"repoA", "IS_ADMIN", "team-a"},
                {"repoA", "IS_ADMIN", "TEAM-A"},
                {"repoA", "CAN_READ", "TEAM-A"},

                {"repoB", "CAN_READ", "Team-B"},
                {"repoB", "CAN_READ", "TEAM-B"},

                {"repoC", "CAN_READ", "team-c"},

                {"repoPL", "CAN_READ", "team-\u0106"},

                {"repoTR", "CAN_READ", "team-\u0130"},
                {"repoTR", "CAN_READ", "team-i\u0307"},
                {"repoTR", "CAN_READ", "team-I"},
                {"repoTR", "CAN_READ", "team-i"},
                {"repoTR", "CAN_READ", "team-\u0131"},

                {DEFAULTS, "CAN_READ", "TEAM-D"},
                {DEFAULTS, "CAN_READ", "team-d"}
        };
        insertRepoGroupPermissions(legacyRepoGroupPermissions);

        // insert further Turkish-specific data (skipped on SQL Server)
        switch (dbControl.getType()) {
            case SQLSERVER2005:
            case SQLSERVER2008:
            case SQLSERVER2012:
                break;
            default:
                final String[][] turkishLegacyRepoGroupPermissions = { {"repoTR", "CAN_READ", "team-I\u0307"} };
                insertRepoGroupPermissions(turkishLegacyRepoGroupPermissions);
                break;
        }

        // go to upgrade 100 and perform normalization
        dbControl.upgrade(100);

        // check permissions
        final Set<DBRepositoryGroupPermission> permissions = getRepositoryGroupPermissions(connection);

        // containsInAnyOrder is used where more than one row is expected, since filter returns a
        // hash set with no defined order; contains is enough for single rows.
        assertThat(filter(permissions, "repoA"), containsInAnyOrder(
                DBRepositoryGroupPermission.create("repoA", RepositoryPermissionType.IS_ADMIN, "team-a"),
                DBRepositoryGroupPermission.create("repoA", RepositoryPermissionType.CAN_READ, "team-a")));

        assertThat(filter(permissions, "repoB"), contains(
                DBRepositoryGroupPermission.create("repoB", RepositoryPermissionType.CAN_READ, "team-b")));

        assertThat(filter(permissions, "repoC"), contains(
                DBRepositoryGroupPermission.create("repoC", RepositoryPermissionType.CAN_READ, "team-c")));

        // Polish
        assertThat(filter(permissions, "repoPL"), contains(
                DBRepositoryGroupPermission.create("repoPL", RepositoryPermissionType.CAN_READ, "team-ć")));

        // Turkish
        assertThat(filter(permissions, "repoTR"), containsInAnyOrder(
                DBRepositoryGroupPermission.create("repoTR", RepositoryPermissionType.CAN_READ, "team-i"),
                DBRepositoryGroupPermission.create("repoTR", RepositoryPermissionType.CAN_READ, "team-i\u0307"),
                DBRepositoryGroupPermission.create("repoTR", RepositoryPermissionType.CAN_READ, "team-\u0131")));

        // Both case variants of the same group under ~defaults must merge into one lowercase row.
        assertThat(filter(permissions, DEFAULTS), contains(
                DBRepositoryGroupPermission.create(DEFAULTS, RepositoryPermissionType.CAN_READ, "team-d")));
    }

    /**
     * Keeps only rows whose repositoryName equals repoName exactly (case-sensitive), collecting
     * them into a new set so each assertion sees one repository.
     */
    private Set<DBRepositoryGroupPermission> filter(Set<DBRepositoryGroupPermission> permissions, final String repoName) {
        return permissions.stream()
                .filter(p -> p.repositoryName.equals(repoName))
                .collect(toSet());
    }

    /**
     * Binds each row as repository name, permission and group name, in that column order: array
     * index i goes to parameter i+1. One prepared statement is reused and each row is executed on
     * its own, so every row must have exactly three values.
     */
    private void insertRepoGroupPermissions(String[][] repoPermissions) throws SQLException {
        final String query = "INSERT INTO cru_repo_group_perm (cru_repository_name, cru_repository_permission, cru_group_name) VALUES (?, ?, ?)";

        try (final PreparedStatement statement = connection.prepareStatement(query)) {
            for (final String[] repoPermission : repoPermissions) {
                for (int i = 0; i < repoPermission.length; i++)
                    statement.setString(i + 1, repoPermission[i]);
                statement.executeUpdate();
            }
        }
    }
}
