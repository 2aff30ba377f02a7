/*
 * Runs the OAuth token migration end to end at schema level 105 and counts what it produced. The
 * schema is built at 105, the legacy rows are loaded by MigrateOAuthTestUtil and the 105 upgrade
 * script is executed. The task's afterUpgradeScript is then called directly on the same
 * connection. Row counts of cru_oauth_sptoken and cru_oauthcons are compared with the expected
 * numbers, and tearDown closes the connection and drops the tables so each test starts from an
 * empty database.
 */
package com.evbevex.crucible.hibernate.upgrade.oauth;

import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.fisheye.util.JDBCHelper;
import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@ContextConfiguration(locations = {
        "classpath:/tests-db-spring-context-level0-datasource.xml"
})
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class MigrateOAuthTokenUpgradeTaskTest {

    @Autowired
    private DataSource dataSource;

    private DefaultDBControl dbControl;
    private Connection connection;

    @Before
    public void setUp() throws Exception {
        DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
        connection = dataSource.getConnection();
    }

    @After
    public void tearDown() throws Exception {
        JDBCHelper.closeQuietly(connection);
        UpgradeTestUtil.dropTables(dataSource);
    }

    @Test
    public void test105UpgradeMigrateOAuthTokenUpgradeTask() throws Exception {
        String pathToBeforeData = getClass().getResource("/com/evbevex/crucible/hibernate/upgrade/oauth/beforeData.txt").getFile();
        // beforeData.txt must yield 15 consumers and 479 tokens. getFile turns the resource URL
        // into a path, which works only while the resource is a plain file on disk.
        test105UpgradeMigrateOAuthTokenUpgradeTask(pathToBeforeData, 15, 479);
    }

    // Steps must stay in this order: tables exist before the legacy rows go in, and the task's
    // post-script step runs only after the upgrade script.
    public void test105UpgradeMigrateOAuthTokenUpgradeTask(String pathToBeforeData, int expectedConsumers, int expectedTokens) throws Exception {
        preUpgrade();

        // The database type decides whether MigrateOAuthTestUtil binds the property value as a
        // CLOB (Oracle) or as a string.
        new MigrateOAuthTestUtil(connection, dbControl.getType() == DBType.ORACLE).insertBeforeData(pathToBeforeData);
        runUpgradeScript();

        MigrateOAuthTokenUpgradeTask migrateOAuthTokenUpgradeTask = new MigrateOAuthTokenUpgradeTask();
        migrateOAuthTokenUpgradeTask.afterUpgradeScript(connection, null);

        MatcherAssert.assertThat(expectedTokens, Matchers.equalTo(countRowsIn("cru_oauth_sptoken")));
        MatcherAssert.assertThat(expectedConsumers, Matchers.equalTo(countRowsIn("cru_oauthcons")));
    }


    // Builds the query by string concatenation, so it is called only with fixed table names from
    // this class. count(*) returns one row, so the 0 branch is a fallback; SQLException is
    // rethrown unchecked.
    private int countRowsIn(String tableName) {
        String sql = "select count(*) from " + tableName;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            final ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                //this is unlikely, but let's be safe
                return 0;
            }
        } catch (SQLException ex) {
            throw Throwables.propagate(ex);
        }

    }

    // Creates tables, then constraints, then initial data for level 105, so constraints are added
    // only after their tables exist.
    private void preUpgrade() throws CruDBException {
        dbControl.createTables(105);
        dbControl.addConstraints(105);
        dbControl.addInitData(105);
    }

    void runUpgradeScript() throws IOException, CruDBException {
        // Reads the generated level-105 upgrade script as UTF-8 and hands it to dbControl to
        // execute; the reader is closed afterwards.
        try (final BufferedReader upgrade = Files.newReader(dbControl.makeDBScriptFile(DefaultDBControl.DBScriptType.upgrade, 105), Charsets.UTF_8)) {
            dbControl.executeScript(upgrade);
        }
    }
}
