/*
 * Checks that the config-XML group-name post-upgrade check passes for a config with no admin
 * groups and for one whose admin group names are normalised, and throws IllegalStateException when
 * they are not. Each test loads a config file through the root config rule and then runs the check
 * against a mocked connection and a fixed database type.
 */
package com.evbevex.crucible.hibernate.upgrade.checks;

import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.fisheye.config.RootConfigRule;

import java.sql.Connection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Mockito;

public class AllGroupNamesInConfigXmlAreNormalisedPostUpgradeCheckTest {

    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    private Connection conn;
    private DBType dbType;

    @Before
    public void setUp() throws Exception {
        this.conn = Mockito.mock(Connection.class);
        this.dbType = DBType.POSTGRESQL;
    }

    @Test
    public void testNoExceptionWhenNoAdminGroups() throws Exception {
        runCheckWithConfig("configs/empty.xml");
    }

    @Test
    public void testNoExceptionWhenAllAdminGroupNamesAreNormalised() throws Exception {
        runCheckWithConfig("com/evbevex/crucible/hibernate/upgrade/checks/NormalisedAdminGroupNamesConfig.xml");
    }

    @Test(expected = IllegalStateException.class)
    public void testExceptionWhenUnnormalisedAdminGroupNames() throws Exception {
        runCheckWithConfig("com/evbevex/crucible/hibernate/upgrade/checks/UnnormalisedAdminGroupNamesConfig.xml");
    }

    /**
     * The rule loads the file before the check runs, so the check sees that file's contents as the
     * root config.
     */
    private void runCheckWithConfig(String file) throws Exception {
        rootConfigRule.loadRootConfigFile(file);
        new AllGroupNamesInConfigXmlAreNormalisedPostUpgradeCheck().execute(conn, dbType);
    }

}
