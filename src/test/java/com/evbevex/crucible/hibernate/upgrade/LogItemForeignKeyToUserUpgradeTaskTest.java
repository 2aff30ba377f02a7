/*
 * Checks the schema 100 to 102 upgrade that ties cru_logitem rows to cru_user. The test builds a
 * version 100 schema and inserts three users and seven log items, some pointing at missing users
 * and some with no user. It then upgrades and reads the ids left in both tables. Log items whose
 * user does not exist are expected to be gone, while those with a null user and all the users
 * remain. Every helper opens and closes its own connection.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.model.managers.LogAction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hamcrest.Matchers;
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
public class LogItemForeignKeyToUserUpgradeTaskTest
{
    @Autowired
    private DataSource dataSource;
    private DefaultDBControl dbControl;

    @Before
    public void setUp() throws Exception
    {
        this.dbControl = UpgradeTestUtil.createDbControl(UpgradeTestUtil.createDbConfig(), dataSource);
    }

    @Test
    public void testAfterUpgradeScriptRepositories() throws Exception
    {
        // Setup: create a db with data

        // create an old schema version, where cru_logitem FK to cru_user does not exist
        UpgradeTestUtil.createSchema(dbControl, 100);

        // Add relevant stuff to the db
        insertUser(1);
        insertUser(2);
        insertUser(3);

        // logitems with some assigned users, some that are not
        insertLogItem(1,  1);
        insertLogItem(2,  1);
        insertLogItem(3, 13);     // user not present -> violates constraint
        insertLogItem(4, 42);     // user not present -> violates constraint
        insertLogItem(5, null);   // null user id
        insertLogItem(6, null);   // null user id
        insertLogItem(7,  2);

        // Run the test: migrate db to version 102
        dbControl.upgrade(102);

        // Ensure proper data exists
        List<Integer> userIds = getAllIds("cru_user", "cru_user_id");
        List<Integer> logItemIds = getAllIds("cru_logitem", "cru_logitem_id");

        // contains checks order as well as content, so the users must come back as 1, 2, 3 in that
        // sequence.
        Assert.assertThat(userIds, Matchers.contains(1, 2, 3));
        // logitems 3 & 4 should have been deleted, logitems 5 & 6 kept.
        Assert.assertThat(logItemIds, Matchers.containsInAnyOrder(1, 2, 5, 6, 7));
    }

    private List<Integer> getAllIds(String tableName, String idColumnName) throws SQLException
    {
        try (Connection connection = dataSource.getConnection();
             Statement statement = connection.createStatement())
        {
            // Table and column names are concatenated into the SQL, so callers pass only fixed
            // identifiers.
            statement.execute("SELECT " + idColumnName + " FROM " + tableName);
            final List<Integer> allIds = new ArrayList<>();
            ResultSet resultSet = statement.getResultSet();
            while (resultSet.next())
            {
                // Reads by column label, the same name used in the SELECT.
                allIds.add(resultSet.getInt(idColumnName));
            }
            return allIds;
        }
    }

    private void insertUser(int id) throws SQLException
    {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO cru_user (cru_user_id, cru_user_name) VALUES (?, ?)"))
        {
            statement.setInt(1, id);
            // Names are derived from the id, so id 2 gives user_2.
            statement.setString(2, "user_" + id);
            statement.executeUpdate();
        }
    }

    // userId is boxed so that a log item can be inserted with no user, as for ids 5 and 6.
    private void insertLogItem(int logitemId, Integer userId) throws SQLException
    {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO cru_logitem (cru_logitem_id, cru_create_date, cru_action, cru_user_id) VALUES (?, ?, ?, ?)"))
        {
            statement.setInt(1, logitemId);
            // Create date and action take fixed values; only the id and user columns matter to
            // this test.
            statement.setLong(2, 0L);
            statement.setString(3, LogAction.COMMENT_ADDED.name());
            // setObject is used because userId may be null, which setInt cannot take.
            statement.setObject(4, userId);
            statement.executeUpdate();
        }
    }
}
