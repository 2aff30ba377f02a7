/*
 * Runs the global permissions group normalization task against a real database through the schema
 * upgrade path. Each data test builds the schema at version 100 and inserts permission rows with
 * the task's own insert helper. It then upgrades to version 101, checks the captured INFO messages
 * and reads the rows back with the task's own query helper. Mixed-case group names are expected to
 * be lower-cased and merged, with repeated group and permission pairs collapsing into one row. The
 * last test compares one row's normalization with the shared group normalization function.
 */
package com.evbevex.crucible.hibernate.upgrade.groupnormalization;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.crucible.hibernate.upgrade.groupnormalization.GlobalPermissionsGroupNameNormalizationUpgradeTask.DBGlobalGroupPermission;
import com.google.common.collect.ImmutableSet;

import java.sql.Connection;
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

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.core.AllOf.allOf;

/**
 * DirtiesContext makes Spring discard this context after the class, so the schema and rows built
 * here do not carry over to later test classes.
 */
@ContextConfiguration(value = {"classpath:/tests-db-spring-context-level0-datasource.xml"})
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class GlobalPermissionsGroupNameNormalizationUpgradeTaskTest
{
    @Autowired
    private DataSource dataSource;
    // Opened fresh in setUp and closed in tearDown, so each test inserts and reads through its own
    // connection.
    private Connection connection;
    // Built from a test DB config over the same data source the connection comes from.
    private DefaultDBControl dbControl;

    // Captures log events during each test so the upgrade's messages can be matched by level and
    // text.
    @Rule
    public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule(Level.DEBUG);

    @Before
    public void setUp() throws Exception
    {
        connection = dataSource.getConnection();
        dbControl = UpgradeTestUtil.createDbControl(UpgradeTestUtil.createDbConfig(), dataSource);
    }

    @After
    public void tearDown() throws Exception
    {
        connection.close();
    }

    @Test
    public void testGlobalGroupPermissionNormalizationRequired() throws Exception
    {
        // test data
        final int schemaVersion100 = 100;
        // Version 100 is the starting schema, and the upgrade to 101 below is expected to run the
        // normalization.
        UpgradeTestUtil.createSchema(dbControl, schemaVersion100);

        // Group1 and group1 share permissions A and C, and GROUP3 and Group3 share E, so the merge
        // must not produce duplicate rows.
        GlobalPermissionsGroupNameNormalizationUpgradeTask.insertGlobalGroupPermission(ImmutableSet.of(
                DBGlobalGroupPermission.create("Group1", "PERMISSION_A"),
                DBGlobalGroupPermission.create("Group1", "PERMISSION_B"),
                DBGlobalGroupPermission.create("Group1", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_D"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_C"),
                DBGlobalGroupPermission.create("GROUP3", "PERMISSION_E"),
                DBGlobalGroupPermission.create("Group3", "PERMISSION_E")
        ), connection);

        // upgrade
        final int schemaVersion101 = 101;
        // Upgrades from the created version 100 to 101, a step expected to run the task under
        // test.
        dbControl.upgrade(schemaVersion101);

        // verify logged information
        assertThat(logs.getEvents(), hasItem(
                allOf(
                        new CaptureLog4jLogsRule.LogWithLevel(Level.INFO),
                        new CaptureLog4jLogsRule.LogWithMessage(
                                String.format("[Group normalization] Groups from table %s to normalize: %s", "cru_global_group_permission", "[GROUP3, Group1, Group3]")
                        )
                )));
        // The expected list above names only groups that are not already lower case, in natural
        // String order where upper-case letters sort first: GROUP3, then Group1, then Group3.
        assertThat(logs.getEvents(),
                hasItem(
                        allOf(
                                new CaptureLog4jLogsRule.LogWithLevel(Level.INFO),
                                new CaptureLog4jLogsRule.LogWithMessage(String.format("[Group normalization] need to normalize table %s", "cru_global_group_permission")))
                ));

        // verify expected data
        final Set<DBGlobalGroupPermission> actualPermissionsAfterUpgrade = GlobalPermissionsGroupNameNormalizationUpgradeTask.getGlobalGroupPermissions(connection);
        // Group1 {A,B,C} and group1 {A,C,D} merge into group1 with A, B, C and D, each once.
        // GROUP3 and Group3 become a single group3 row with E, and group2 stays as it was.
        assertThat(actualPermissionsAfterUpgrade, containsInAnyOrder(
                DBGlobalGroupPermission.create("group1", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_B"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_D"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group3", "PERMISSION_E"),
                // binding groups from the DB schema setup
                DBGlobalGroupPermission.create("crucible-users", "FISHEYE_USER"),
                DBGlobalGroupPermission.create("crucible-users", "CRUCIBLE_USER"),
                DBGlobalGroupPermission.create("fisheye-users", "FISHEYE_USER")
        ));
    }

    @Test
    public void testGlobalGroupPermissionNormalizationNotRequired() throws Exception
    {
        // test data
        final int schemaVersion100 = 100;
        UpgradeTestUtil.createSchema(dbControl, schemaVersion100);

        // Every name is already lower case, so nothing needs merging or renaming.
        GlobalPermissionsGroupNameNormalizationUpgradeTask.insertGlobalGroupPermission(ImmutableSet.of(
                DBGlobalGroupPermission.create("group1", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_B"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_D"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group3", "PERMISSION_E")
        ), connection);

        // upgrade
        final int schemaVersion101 = 101;
        // With no mixed-case names, the task is expected to log that the table is already
        // normalized and change nothing.
        dbControl.upgrade(schemaVersion101);

        // verify logged information
        assertThat(logs.getEvents(),
                hasItem(
                        allOf(
                                new CaptureLog4jLogsRule.LogWithLevel(Level.INFO),
                                new CaptureLog4jLogsRule.LogWithMessage(String.format("[Group normalization] table %s is already normalized - nothing to do", "cru_global_group_permission")))
                ));

        // verify expected data
        final Set<DBGlobalGroupPermission> actualPermissionsAfterUpgrade = GlobalPermissionsGroupNameNormalizationUpgradeTask.getGlobalGroupPermissions(connection);
        // The rows match the inserted set exactly, plus the rows the schema setup adds.
        assertThat(actualPermissionsAfterUpgrade, containsInAnyOrder(
                DBGlobalGroupPermission.create("group1", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_B"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group1", "PERMISSION_D"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_A"),
                DBGlobalGroupPermission.create("group2", "PERMISSION_C"),
                DBGlobalGroupPermission.create("group3", "PERMISSION_E"),
                // binding groups from the DB schema setup
                DBGlobalGroupPermission.create("crucible-users", "FISHEYE_USER"),
                DBGlobalGroupPermission.create("crucible-users", "CRUCIBLE_USER"),
                DBGlobalGroupPermission.create("fisheye-users", "FISHEYE_USER")
        ));
    }

    @Test
    public void testGlobalGroupPermissionNormalizationIsDoingExpectedNormalization() throws Exception
    {
        // Normalizing "CamelCase" must give the same name as the shared normalization function
        // applied to "camelcase", which ties row normalization to that function.
        assertThat(
                DBGlobalGroupPermission.create("CamelCase", "PERMSISSION_A").normalize().groupName,
                equalTo(GroupNormalizationUtil.NORMALIZE_GROUP.apply("camelcase")));
    }

}
