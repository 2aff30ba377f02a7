/*
 * Checks that a per-user global permission can be stored after a schema 97 to 98 upgrade. The test
 * upgrades an empty version 97 schema, inserts a user, then inserts a cru_global_user_permission
 * row for that user. No assertion follows, so the test passes when both inserts run without an
 * SQLException.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DefaultDBControl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.After;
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
public class GlobalUserPermissionUpgrade97TaskTest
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
        // Drops the tables so the next test starts from an empty database.
        UpgradeTestUtil.dropTables(dataSource);
    }

    @Test
    public void shouldCreateMissingUserProfiles() throws Exception
    {
        // Setup: create the older schema version;
        UpgradeTestUtil.createSchema(dbControl, 97);

        // migrate db to version 98
        dbControl.upgrade(98);

        // add data to the db
        int userId = 100;
        // add the user, FK constraint
        addFecruUser(userId, "someuser");
        // add the global permission
        addGlobalPermission(userId, GlobalPermissionType.FISHEYE_USER);
    }

    private void addGlobalPermission(final int userId, final GlobalPermissionType permission) throws SQLException
    {
        // Each helper opens its own connection and closes it, along with the statement, at the end
        // of the try block.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO cru_global_user_permission (cru_user_id, cru_global_permission) VALUES (?, ?)"))
        {
            statement.setInt(1, userId);
            // The permission is stored as the enum constant's name, for example FISHEYE_USER.
            statement.setString(2, permission.name());
            statement.execute();
        }
    }

    private void addFecruUser(final int userId, final String username) throws SQLException
    {
        // Only the id and name columns are given, so any other cru_user columns must accept their
        // defaults or nulls for this insert to succeed.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO cru_user (cru_user_id, cru_user_name) VALUES (?, ?)"))
        {
            statement.setInt(1, userId);
            statement.setString(2, username);
            statement.execute();
        }
    }
}
