/*
 * Shared setup for tests of embedded Crowd data migration. Before each test it builds a DB control
 * over the Spring-provided data source, opens one connection, and wraps both in the test-data
 * helper. After each test it closes that connection and drops the tables. Subclasses call
 * preUpgrade to build the schema at version 92.
 */
package com.evbevex.crucible.hibernate.upgrade.crowd;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.util.JDBCHelper;

import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Base class for test cases that test migration of embedded Crowd data sets.
 */
@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public abstract class EmbeddedCrowdUpgradeTestBase {
    @Autowired
    private DataSource dataSource;

    protected DefaultDBControl dbControl;
    protected Connection connection;
    protected EmbeddedCrowdUpgradeTestData db;


    /**
     * DEBUG level keeps debug messages in the captured log, so subclasses can assert on them as
     * well as on warnings and errors.
     */
    @Rule
    public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule(Level.DEBUG);

    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    @Before
    public void setup() throws Exception {
        final DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
        // One connection stays open for the whole test and is shared with the test-data helper.
        connection = dataSource.getConnection();
        db = new EmbeddedCrowdUpgradeTestData(dbControl, connection);
    }

    @After
    public void tearDown() throws Exception {
        // The close is quiet, so a failure there does not stop the tables from being dropped.
        JDBCHelper.closeQuietly(connection);
        UpgradeTestUtil.dropTables(dataSource);
    }

    /**
     * Creates the schema at version 92, with its constraints and initial data.
     */
    protected void preUpgrade() throws CruDBException {
        // Tables come first, then constraints that refer to them, then initial data, which must
        // satisfy those constraints.
        dbControl.createTables(92);
        dbControl.addConstraints(92);
        dbControl.addInitData(92);
    }
}
