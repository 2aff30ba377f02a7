/*
 * Checks the group-name upgrade for the two project group tables, `cru_proj_allowed_grp` and
 * `cru_proj_default_grp`, against a real database. Four tests pass a table name to one of two
 * shared helpers. Each helper rebuilds the schema at version 100, inserts projects 11–13 and then
 * group rows into the chosen table, runs `dbControl.upgrade(101)` and asserts on the captured INFO
 * log and on the rows read back. A fifth test calls `normalize()` on one row without touching the
 * database.
 */
package com.evbevex.crucible.hibernate.upgrade.groupnormalization;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithLevel;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithMessage;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.crucible.hibernate.upgrade.groupnormalization.ProjectGroupNameNormalizationUpgradeTask.DBProjectGroup;
import com.google.common.collect.ImmutableSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.hamcrest.core.IsEqual;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static com.evbevex.crucible.hibernate.upgrade.groupnormalization.GroupNormalizationUtil.NORMALIZE_GROUP;
import static com.evbevex.crucible.hibernate.upgrade.groupnormalization.ProjectGroupNameNormalizationUpgradeTask.getProjectGroupsFrom;
import static com.evbevex.crucible.hibernate.upgrade.groupnormalization.ProjectGroupNameNormalizationUpgradeTask.insertProjectGroup;
import static java.lang.String.format;
import static java.util.stream.Collectors.toSet;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.core.AllOf.allOf;

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class ProjectGroupNameNormalizationUpgradeTaskTest {
    /**
     * Injected from the level0 datasource context. `connection` and `dbControl` are rebuilt in
     * `setUp` for each test.
     */
    @Autowired
    private DataSource dataSource;
    private Connection connection;
    private DefaultDBControl dbControl;

    /**
     * Captures log4j events at DEBUG and above, so the helpers can match the INFO messages naming
     * the table.
     */
    @Rule
    public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule(Level.DEBUG);

    @Before
    public void setUp() throws Exception {
        connection = dataSource.getConnection();
        // A new config and `DefaultDBControl` per test keep upgrade runs independent.
        dbControl = UpgradeTestUtil.createDbControl(UpgradeTestUtil.createDbConfig(), dataSource);
    }

    @After
    public void tearDown() throws Exception {
        // Closes only the connection. Data written by the test stays in the database.
        connection.close();
    }

    /**
     * The four tests cover both tables in both the needs-normalizing and already-normalized cases
     * through the two shared helpers.
     */
    @Test
    public void testProjectAllowedGroupNormalizationRequired() throws Exception {
        testProjectGroupNormalizationRequired("cru_proj_allowed_grp");
    }
    @Test
    public void testProjectDefaultGroupNormalizationRequired() throws Exception {
        testProjectGroupNormalizationRequired("cru_proj_default_grp");
    }
    @Test
    public void testProjectAllowedGroupNormalizationNotRequired() throws Exception {
        testProjectGroupNormalizationNotRequired("cru_proj_allowed_grp");
    }
    @Test
    public void testProjectDefaultGroupNormalizationNotRequired() throws Exception {
        testProjectGroupNormalizationNotRequired("cru_proj_default_grp");
    }

    @Test
    public void testProjectGroupNormalizationIsDoingExpectedNormalization() throws Exception {
        // Instance `normalize()` must agree with the shared `NORMALIZE_GROUP` applied to the
        // lower-case form of the name.
        assertThat(DBProjectGroup.create(1, "CamelCase").normalize().groupName, IsEqual.equalTo(NORMALIZE_GROUP.apply("camelcase")));
    }

    /**
     * Unlike the permission-scheme test, this helper checks only the "need to normalize" message,
     * not the list of names.
     */
    private void testProjectGroupNormalizationRequired(final String tableName) throws Exception {
        // given
        UpgradeTestUtil.createSchema(dbControl, 100);
        // The projects must exist before their group rows are inserted into the given table.
        insertProject(11, "P1", connection);
        insertProject(12, "P2", connection);
        insertProject(13, "P3", connection);

        // If normalization folds case as the comments state, these ten rows collapse to seven:
        // three for project 11 and two each for projects 12 and 13. That is exactly the set the
        // not-required helper starts from.
        final Set<DBProjectGroup> notNormalized = ImmutableSet.of(
                // group1,Group1,GROUP1 are going to be normalized to group1
                // group2,Group2,GROUP2 are going to be normalized to group2

                // case with group duplicated in projects
                DBProjectGroup.create(11, "GROUP1"),
                DBProjectGroup.create(11, "group1"),
                DBProjectGroup.create(11, "Group1"),

                DBProjectGroup.create(11, "Group2"),
                DBProjectGroup.create(11, "group2"),

                DBProjectGroup.create(11, "group3"),

                // case when group is merged with other existent
                DBProjectGroup.create(12, "Group1"),
                DBProjectGroup.create(12, "group3"),

                // case when group is merged with other existent
                DBProjectGroup.create(13, "group1"),
                DBProjectGroup.create(13, "group2")
        );
        // The table name is passed through, so one fixture feeds either project group table.
        insertProjectGroup(notNormalized, connection, tableName);

        // when
        dbControl.upgrade(101);// upgraded from 100 to 101

        // then
        assertThat(logs.getEvents(), hasItem(
                allOf(
                        new LogWithLevel(Level.INFO),
                        new LogWithMessage(format("[Group normalization] need to normalize table %s", tableName))
                )
        ));

        // Reads back from the same table the rows were written to, using the task's own reader.
        final Set<DBProjectGroup> allowedProjectGroupAfterUpgrade = getProjectGroupsFrom(connection, tableName);
        // Normalizing each fixture row and collecting into a Set merges the duplicates.
        // `containsInAnyOrder` then fails on any extra or missing row.
        assertThat(allowedProjectGroupAfterUpgrade, containsInAnyOrder(
                notNormalized.stream().map(DBProjectGroup::normalize).collect(toSet()).toArray()
        ));
    }

    private void testProjectGroupNormalizationNotRequired(final String tableName) throws Exception {
        // given
        UpgradeTestUtil.createSchema(dbControl, 100);
        insertProject(11, "P1", connection);
        insertProject(12, "P2", connection);
        insertProject(13, "P3", connection);

        // Seven rows already in normalized form, so the task should log that there is nothing to
        // do.
        final Set<DBProjectGroup> alreadyNormalized = ImmutableSet.of(
                DBProjectGroup.create(11, "group1"),
                DBProjectGroup.create(11, "group2"),
                DBProjectGroup.create(11, "group3"),
                DBProjectGroup.create(12, "group1"),
                DBProjectGroup.create(12, "group3"),
                DBProjectGroup.create(13, "group1"),
                DBProjectGroup.create(13, "group2")
        );
        insertProjectGroup(alreadyNormalized, connection, tableName);
        // when
        dbControl.upgrade(101);// upgraded from 100 to 101

        // then
        assertThat(logs.getEvents(), hasItem(
                allOf(
                        new LogWithLevel(Level.INFO),
                        new LogWithMessage(format("[Group normalization] table %s is already normalized - nothing to do", tableName))
                )
        ));
        // Reads the table back after the upgrade.
        final Set<DBProjectGroup> allowedProjectGroupAfterUpgrade = getProjectGroupsFrom(connection, tableName);
        // Rows must come back exactly as inserted, since nothing needed normalizing.
        assertThat(allowedProjectGroupAfterUpgrade, containsInAnyOrder(alreadyNormalized.toArray()));
    }

    private static void insertProject(int projectId, String projectName, Connection connection) throws SQLException {
        // The project key reuses the project name, for example "P1".
        try (final PreparedStatement insertProject = connection.prepareStatement("INSERT INTO cru_project (cru_project_id, cru_name, cru_proj_key, cru_permission_scheme, cru_disable_moderator) VALUES (?, ?, ?, ?, ?)")){
            insertProject.setInt(1, projectId);
            insertProject.setString(2, projectName);
            insertProject.setString(3, projectName);
            // Every test project is given permission scheme id 1 and has moderator disabled, so no
            // permission scheme rows are inserted here.
            insertProject.setInt(4, 1);
            insertProject.setBoolean(5, true);
            insertProject.executeUpdate();
        }
    }
}
