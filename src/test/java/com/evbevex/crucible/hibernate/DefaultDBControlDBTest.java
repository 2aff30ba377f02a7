/*
 * Checks that DefaultDBControl.upgrade runs the post-upgrade checks only when an upgrade actually
 * moves the schema to the latest version, and that a failure in those checks propagates. setUp
 * loads an empty root config and drops all tables from the Spring-provided DataSource. It then
 * builds a control around a mocked UpgradeCheckManager whose calls the tests verify. Each test
 * creates the schema at a chosen version before calling upgrade.
 */
package com.evbevex.crucible.hibernate;

import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.crucible.hibernate.upgrade.checks.UpgradeCheckManager;
import com.evbevex.fisheye.config.RootConfigRule;

import java.sql.Connection;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.mockito.Matchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultDBControlDBTest {
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();
    @Autowired
    DataSource dataSource;
    private DefaultDBControl dbControl;
    private UpgradeCheckManager upgradeCheckManager;

    @Before
    public void setUp() throws Exception {
        rootConfigRule.loadRootConfigFile("configs/empty.xml");
        DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        upgradeCheckManager = mock(UpgradeCheckManager.class);
        // Tables are dropped before the control is built so that each test starts empty, and
        // createSchema then sets the starting version.
        UpgradeTestUtil.dropTables(dataSource);
        dbControl = DefaultDBControl.newInstance(dbConfig, UpgradeTestUtil.createConnectionProvider(dataSource), UpgradeTestUtil.getSqlDir(), upgradeCheckManager, mock(DbUpgradeLogManager.class));
    }

    @Test
    public void testPostUpgradeChecksAreNotExecutedWithoutAnUpgrade() throws Exception {
        // The schema is already at 99, so upgrade(99) has nothing to apply and must not run the
        // checks.
        UpgradeTestUtil.createSchema(dbControl, 99);
        dbControl.upgrade(99);

        verify(upgradeCheckManager, never()).runPostUpgradeChecks(any(Connection.class), any(DBType.class));
    }

    @Test
    public void testPostUpgradeChecksAreNotExecutedAfterAnUpgradeToNonLatestVersion() throws Exception {
        // A real 98 to 99 upgrade takes place, but the test expects 99 to be below the latest
        // version, so the checks must still be skipped.
        UpgradeTestUtil.createSchema(dbControl, 98);
        dbControl.upgrade(99);

        verify(upgradeCheckManager, never()).runPostUpgradeChecks(any(Connection.class), any(DBType.class));
    }

    @Test
    public void testPostUpgradeChecksAreExecutedAfterAnUpgradeToLatestVersion() throws Exception {
        UpgradeTestUtil.createSchema(dbControl, 98);
        dbControl.upgrade(DbVersion.getDatabaseVersion());

        verify(upgradeCheckManager).runPostUpgradeChecks(any(Connection.class), any(DBType.class));
    }

    /**
     * The mocked checks throw a plain Exception, and the test expects upgrade to report the
     * failure as CruDBException.
     */
    @Test(expected=CruDBException.class)
    public void testPostUpgradeChecksAreExecutedAfterAnUpgradeToLatestVersionAndExceptionIsPropagated() throws Exception {
        doThrow(Exception.class).when(upgradeCheckManager).runPostUpgradeChecks(any(Connection.class), any(DBType.class));
        UpgradeTestUtil.createSchema(dbControl, 98);
        dbControl.upgrade(DbVersion.getDatabaseVersion());
    }
}
