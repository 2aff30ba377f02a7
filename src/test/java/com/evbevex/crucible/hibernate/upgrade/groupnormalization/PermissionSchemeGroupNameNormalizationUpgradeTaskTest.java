/*
 * Checks the permission-scheme group-name upgrade against a real database reached through the
 * Spring datasource. Each test rebuilds the schema at version 100 and inserts the parent
 * permission schemes and then the group rows through the task's own static helper. It runs
 * `dbControl.upgrade(101)`, reads the table back with the task's reader and asserts on both the
 * stored rows and the captured INFO log lines. A third test calls `normalize()` directly on one
 * row and needs no database.
 */
package com.evbevex.crucible.hibernate.upgrade.groupnormalization;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithLevel;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithMessage;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.crucible.hibernate.upgrade.groupnormalization.PermissionSchemeGroupNameNormalizationUpgradeTask.DBPermissionSchemeGroup;
import com.google.common.collect.ImmutableSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Level;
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
import static com.evbevex.crucible.hibernate.upgrade.groupnormalization.PermissionSchemeGroupNameNormalizationUpgradeTask.insertPermissionSchemeGroup;
import static java.lang.String.format;
import static java.util.stream.Collectors.toSet;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.core.AllOf.allOf;

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class PermissionSchemeGroupNameNormalizationUpgradeTaskTest {


    /**
     * Injected from the level0 datasource context. `connection` and `dbControl` are rebuilt for
     * every test from this same datasource.
     */
    @Autowired
    private DataSource dataSource;
    private Connection connection;
    private DefaultDBControl dbControl;

    /**
     * Captures log4j events at DEBUG and above, so the tests can match the INFO messages the
     * upgrade writes.
     */
    @Rule
    public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule(Level.DEBUG);

    @Before
    public void setUp() throws Exception {
        connection = dataSource.getConnection();
        // A fresh config and `DefaultDBControl` per test means no upgrade state carries over
        // between tests.
        dbControl = UpgradeTestUtil.createDbControl(UpgradeTestUtil.createDbConfig(), dataSource);
    }

    @After
    public void tearDown() throws Exception {
        // Only the connection is closed here. Tables and rows are left as the test left them.
        connection.close();
    }

    @Test
    public void testPermissionSchemeGroupsNormalizationRequired() throws Exception {
        // given
        UpgradeTestUtil.createSchema(dbControl, 100);
        // Schemes 11–13 must exist before the group rows are inserted, so each group row refers to
        // a scheme id that is present.
        insertPermissionScheme(11, "agile1", connection);
        insertPermissionScheme(12, "agile2", connection);
        insertPermissionScheme(13, "agile3", connection);

        // There are 19 rows in total: ten for scheme 11, four for 12 and five for 13. If
        // normalization folds case as the comments below say, they collapse to 13 distinct
        // (scheme, group, action) rows. These are the same 13 rows that the not-required test
        // starts from.
        final Set<DBPermissionSchemeGroup> notNormalized = ImmutableSet.of(
                // group1,Group1,GROUP1 are going to be normalized to group1
                // group2,Group2,GROUP2 are going to be normalized to group2

                // case with group duplicated in permission schemes
                DBPermissionSchemeGroup.create(11, "GROUP1", "action:1"),
                DBPermissionSchemeGroup.create(11, "group1", "action:1"),
                DBPermissionSchemeGroup.create(11, "Group1", "action:1"),
                DBPermissionSchemeGroup.create(11, "Group2", "action:1"),
                DBPermissionSchemeGroup.create(11, "group2", "action:1"),
                DBPermissionSchemeGroup.create(11, "group3", "action:1"),
                DBPermissionSchemeGroup.create(11, "GROUP1", "action:2"),
                DBPermissionSchemeGroup.create(11, "group1", "action:2"),
                DBPermissionSchemeGroup.create(11, "Group1", "action:2"),
                DBPermissionSchemeGroup.create(11, "group3", "action:2"),
                DBPermissionSchemeGroup.create(12, "Group1", "action:1"),
                DBPermissionSchemeGroup.create(12, "group3", "action:1"),
                DBPermissionSchemeGroup.create(12, "Group1", "action:2"),
                DBPermissionSchemeGroup.create(12, "group3", "action:2"),

                // case when group is merged with other existent
                DBPermissionSchemeGroup.create(13, "group1", "action:1"),
                DBPermissionSchemeGroup.create(13, "group2", "action:1"),
                DBPermissionSchemeGroup.create(13, "group1", "action:2"),
                DBPermissionSchemeGroup.create(13, "group2", "action:2"),
                DBPermissionSchemeGroup.create(13, "Group1", "action:2")
        );
        // Uses the task's own insert helper, so the rows are written in the same shape the task
        // reads.
        insertPermissionSchemeGroup(notNormalized, connection);

        // when
        dbControl.upgrade(101);// upgraded from 100 to 101

        // then
        assertThat(logs.getEvents(), hasItem(
                allOf(
                        new LogWithLevel(Level.INFO),
                        new LogWithMessage(format("[Group normalization] Groups from table %s to normalize: [Group1, Group2, GROUP1]", "cru_ps_group"))
                )
        ));

        // The previous assertion matches the whole message exactly, including the order `[Group1,
        // Group2, GROUP1]`. A change in how the task orders or filters the names it lists will
        // fail that test even if the data ends up correct.
        assertThat(logs.getEvents(), hasItem(
                allOf(
                        new LogWithLevel(Level.INFO),
                        new LogWithMessage(format("[Group normalization] need to normalize table %s", "cru_ps_group"))
                )
        ));

        // Reads the rows back through the task's static reader on the test's own connection.
        final Set<DBPermissionSchemeGroup> permissionSchemeGroupAfterUpgrade = PermissionSchemeGroupNameNormalizationUpgradeTask.getPermissionSchemeGroups(connection);
        // Each fixture row is normalized and collected into a Set, which merges rows that become
        // equal. `containsInAnyOrder` then requires exactly those rows: a leftover mixed-case row
        // or a missing merged row fails the test.
        assertThat(permissionSchemeGroupAfterUpgrade, containsInAnyOrder(
                notNormalized.stream().map(DBPermissionSchemeGroup::normalize).collect(toSet()).toArray()
        ));
    }

    @Test
    public void testPermissionSchemeGroupsNormalizationNotRequired() throws Exception {
        // given
        UpgradeTestUtil.createSchema(dbControl, 100);
        insertPermissionScheme(11, "agile1", connection);
        insertPermissionScheme(12, "agile2", connection);
        insertPermissionScheme(13, "agile3", connection);
        // These 13 rows are already in normalized form, so the task should find nothing to change.
        final Set<DBPermissionSchemeGroup> alreadyNormalized = ImmutableSet.of(
                DBPermissionSchemeGroup.create(11, "group1", "action:1"),
                DBPermissionSchemeGroup.create(11, "group2", "action:1"),
                DBPermissionSchemeGroup.create(11, "group3", "action:1"),
                DBPermissionSchemeGroup.create(11, "group1", "action:2"),
                DBPermissionSchemeGroup.create(11, "group3", "action:2"),
                DBPermissionSchemeGroup.create(12, "group1", "action:1"),
                DBPermissionSchemeGroup.create(12, "group3", "action:1"),
                DBPermissionSchemeGroup.create(12, "group1", "action:2"),
                DBPermissionSchemeGroup.create(12, "group3", "action:2"),
                DBPermissionSchemeGroup.create(13, "group1", "action:1"),
                DBPermissionSchemeGroup.create(13, "group2", "action:1"),
                DBPermissionSchemeGroup.create(13, "group2", "action:2"),
                DBPermissionSchemeGroup.create(13, "group1", "action:2")
        );
        insertPermissionSchemeGroup(alreadyNormalized, connection);

        // when
        dbControl.upgrade(101);// upgraded from 100 to 101

        // then
        assertThat(logs.getEvents(), hasItem(
                allOf(
                        new LogWithLevel(Level.INFO),
                        new LogWithMessage(format("[Group normalization] table %s is already normalized - nothing to do", "cru_ps_group"))
                )
        ));
        // Reads back to confirm the upgrade left the rows as they were.
        final Set<DBPermissionSchemeGroup> permissionSchemeGroupAfterUpgrade = PermissionSchemeGroupNameNormalizationUpgradeTask.getPermissionSchemeGroups(connection);
        // The expected rows are the fixture itself, since normalizing already-normal rows changes
        // nothing.
        assertThat(permissionSchemeGroupAfterUpgrade, containsInAnyOrder(alreadyNormalized.toArray()));
    }

    @Test
    public void testPermissionSchemeGroupNormalizationIsDoingExpectedNormalization() throws Exception {
        // The expected value is `NORMALIZE_GROUP` applied to the lower-case spelling. Instance
        // `normalize()` must give the same result as the shared function for a mixed-case input.
        assertThat(DBPermissionSchemeGroup.create(1, "CamelCase", "action:1").normalize().groupName, equalTo(NORMALIZE_GROUP.apply("camelcase")));
    }


    /**
     * Inserts a parent row into `cru_perm_scheme` with only the id and name columns set.
     */
    private static void insertPermissionScheme(int permissionSchemeId, String permissionSchemeName, Connection connection) throws SQLException {
        // Try-with-resources closes the statement but keeps the shared connection open for the
        // rest of the test.
        try (final PreparedStatement insertPermissionScheme = connection.prepareStatement("INSERT INTO cru_perm_scheme (cru_ps_id, cru_name) VALUES (?, ?)")){
            insertPermissionScheme.setInt(1, permissionSchemeId);
            insertPermissionScheme.setString(2, permissionSchemeName);
            insertPermissionScheme.executeUpdate();
        }
    }
}
