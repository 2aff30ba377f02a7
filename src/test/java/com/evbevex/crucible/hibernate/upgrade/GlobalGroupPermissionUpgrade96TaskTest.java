/*
 * Checks the schema 96 to 97 upgrade of global group permissions. The test builds a version 96
 * schema and stores one row in the old cru_global_permission table, with both the FishEye and
 * Crucible flags set. It then upgrades and reads cru_global_group_permission back as group and
 * permission pairs. The expected result has one row per group and permission type, so the single
 * old row for some-group becomes two, and rows for fisheye-users and crucible-users must also be
 * there. Each test gets its DefaultDBControl in setup and has its tables dropped in tearDown.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.google.common.collect.ImmutableList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@ContextConfiguration(value = {"classpath:/tests-db-spring-context-level0-datasource.xml"})
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class GlobalGroupPermissionUpgrade96TaskTest
{

    @Autowired
    DataSource dataSource;
    private DefaultDBControl dbControl;

    @Before
    public void setup() throws Exception
    {
        final DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        this.dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
    }

    @After
    public void tearDown() throws Exception
    {
        // Dropping the tables after each test lets the next test create its schema version from an
        // empty database.
        UpgradeTestUtil.dropTables(dataSource);
    }

    @Test
    public void shouldCreateMissingUserProfiles() throws Exception
    {
        // Setup: create the old schema version;
        UpgradeTestUtil.createSchema(dbControl, 96);
        // add data to the db
        addOldGlobalPermission(10, "some-group", true, true);

        // migrate db to version 97
        dbControl.upgrade(97);

        // show the group permissions present after the upgrade
        Assert.assertThat(getGlobalGroupPermissionDatas(), Matchers.containsInAnyOrder(
                ggpdMatcher("fisheye-users", "FISHEYE_USER"),
                ggpdMatcher("crucible-users", "FISHEYE_USER"),
                ggpdMatcher("crucible-users", "CRUCIBLE_USER"),
                ggpdMatcher("some-group", "FISHEYE_USER"),
                ggpdMatcher("some-group", "CRUCIBLE_USER")));
    }

    private void addOldGlobalPermission(final int permissionId,
                                        final String groupName,
                                        final boolean isFisheye,
                                        final boolean isCrucible) throws SQLException
    {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO cru_global_permission (cru_id, cru_group, cru_fisheye_user, cru_crucible_user) VALUES (?, ?, ?, ?)"))
        {
            statement.setInt(1, permissionId);
            statement.setString(2, groupName);
            statement.setBoolean(3, isFisheye);
            statement.setBoolean(4, isCrucible);
            statement.execute();
        }
    }

    private List<GlobalGroupPermissionData> getGlobalGroupPermissionDatas() throws SQLException
    {
        try (Connection connection = dataSource.getConnection();
             Statement statement = connection.createStatement())
        {
            final ImmutableList.Builder<GlobalGroupPermissionData> listBuilder = ImmutableList.builder();
            // The result set is not in the try header; it is closed when the statement closes at
            // the end of the try block.
            final ResultSet rs = statement.executeQuery(
                    "SELECT cru_group_name, cru_global_permission FROM cru_global_group_permission");
            while (rs.next())
            {
                listBuilder.add(new GlobalGroupPermissionData(rs.getString(1), rs.getString(2)));
            }
            return listBuilder.build();
        }
    }

    private Matcher<GlobalGroupPermissionData> ggpdMatcher(String groupName, String permissionType)
    {
        // samePropertyValuesAs compares bean getters, so for ("some-group", "CRUCIBLE_USER") both
        // getGroupName and getPermissionType must return equal values.
        return Matchers.samePropertyValuesAs(new GlobalGroupPermissionData(groupName, permissionType));
    }

    // Public and static with public getters so that Hamcrest's bean introspection can read its
    // properties.
    public static class GlobalGroupPermissionData
    {
        private final String groupName;
        private final String permissionType;

        GlobalGroupPermissionData(String groupName, String permissionType)
        {
            this.groupName = groupName;
            this.permissionType = permissionType;
        }

        public String getGroupName()
        {
            return groupName;
        }

        public String getPermissionType()
        {
            return permissionType;
        }
    }
}
