/*
 * Checks that upgrading from schema 81 to the current version gives the same tables as building
 * the current version directly. The test builds the current schema and records its table data,
 * then drops everything. It builds version 81, upgrades it and records again. Finally it compares
 * the two maps for the database type in use.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DbVersion;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.fisheye.config.RootConfigRule;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@ContextConfiguration(value = {"classpath:/tests-db-spring-context-level1-session.xml"})
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class Hibernate4UpgradeTaskTest
{
    private static final int UPGRADE_FROM_DB_VERSION = 81;
    // Read once at class load, so the target is whatever DbVersion reports as the current version.
    private static final int TARGET_DB_VERSION = DbVersion.getDatabaseVersion();

    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    @Autowired
    DataSource dataSource;

    private DefaultDBControl dbControl;

    @Before
    public void setup() throws Exception
    {
        // Loads an empty root config through the rule before the DB control is created.
        rootConfigRule.loadRootConfigFile("configs/empty.xml");

        final DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        this.dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
    }

    @After
    public void tearDown() throws Exception
    {
        UpgradeTestUtil.dropTables(dataSource);
    }

    @Test public void testUpgrade_shouldMatchIndexesAndConstraintsOnANewDB() throws Exception
    {
        UpgradeTestUtil.createSchema(dbControl, TARGET_DB_VERSION);
        Map<String, UpgradeTestUtil.TableData> newlyCreated = UpgradeTestUtil.collectTableData(dataSource);

        // Dropping the fresh tables first means the second snapshot holds only what the upgrade
        // path created.
        dbControl.dropTables();

        UpgradeTestUtil.createSchema(dbControl, Hibernate4UpgradeTaskTest.UPGRADE_FROM_DB_VERSION);
        dbControl.upgrade(Hibernate4UpgradeTaskTest.TARGET_DB_VERSION);
        Map<String, UpgradeTestUtil.TableData> afterUpgrade = UpgradeTestUtil.collectTableData(dataSource);

        UpgradeTestUtil.assertTableDataMatches(newlyCreated, afterUpgrade, dbControl.getType());
    }
}
