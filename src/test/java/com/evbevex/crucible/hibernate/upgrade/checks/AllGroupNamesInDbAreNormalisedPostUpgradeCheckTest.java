/*
 * Runs the database group-name post-upgrade check against a real data source from the Spring test
 * context. Each test builds a fresh DB control and creates the schema at the current database
 * version. It then either runs the check on the untouched schema and expects no failure, or first
 * inserts upper-case group names into five tables and expects a GroupsNotNormalisedException that
 * maps each table to its offending names. @DirtiesContext drops the Spring context after this
 * class, so later test classes get a new data source.
 */
package com.evbevex.crucible.hibernate.upgrade.checks;

import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DbVersion;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.Statement;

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

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class AllGroupNamesInDbAreNormalisedPostUpgradeCheckTest {

    @Autowired
    DataSource dataSource;

    private DefaultDBControl dbControl;

    @Before
    public void setUp() throws Exception {
        // The control is bound to the injected data source, but no schema is created here; each
        // test creates its own.
        final DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
    }

    /**
     * Normalized group names should not cause an exception.
     */
    @Test
    public void testCorrectDataDoesNotCauseAnException() throws Exception {
        // A freshly created schema has no group rows from this test, so the check has nothing to
        // report.
        UpgradeTestUtil.createSchema(dbControl, DbVersion.getDatabaseVersion());

        try (Connection conn = dataSource.getConnection()) {
            new AllGroupNamesInDbAreNormalisedPostUpgradeCheck().execute(conn, dbControl.getType());
        }
    }

    @Test
    public void testAllUppercaseGroupsAreDetected() throws Exception {
        UpgradeTestUtil.createSchema(dbControl, DbVersion.getDatabaseVersion());

        // insert data with non-normalised group names
        try (Connection conn = dataSource.getConnection()) {
            final Statement statement = conn.createStatement();
            // The same group 'TEAM_A' is inserted twice into cru_ps_group, yet the assertion below
            // expects it only once for that table, so repeated names in one table must appear once
            // in the exception.
            statement.execute("INSERT INTO cru_ps_group VALUES (1, 'TEAM_A', 'foo')");
            statement.execute("INSERT INTO cru_ps_group VALUES (1, 'TEAM_A', 'bar')");
            // Two different names in one table must both be reported, giving TEAM_A and TEAM_B
            // under cru_proj_allowed_grp.
            statement.execute("INSERT INTO cru_proj_allowed_grp VALUES (1, 'TEAM_A')");
            statement.execute("INSERT INTO cru_proj_allowed_grp VALUES (1, 'TEAM_B')");
            statement.execute("INSERT INTO cru_proj_default_grp VALUES (1, 'TEAM_C')");
            statement.execute("INSERT INTO cru_repo_group_perm VALUES ('repo1', 'CAN_READ', 'TEAM_D')");
            // In this table the group name is the first column, unlike the other tables.
            statement.execute("INSERT INTO cru_global_group_permission VALUES ('TEAM_E', 'FISHEYE_USER')");
        }

        // now execute the post-upgrade check
        try {
            // A second connection is used, so the check must see the rows committed through the
            // first one.
            try (Connection conn = dataSource.getConnection()) {
                new AllGroupNamesInDbAreNormalisedPostUpgradeCheck().execute(conn, dbControl.getType());
                // Assert.fail throws an AssertionError, which the catch below does not match, so
                // the test fails if the check returns normally.
                Assert.fail("Expected exception");
            }
        } catch (AllGroupNamesInDbAreNormalisedPostUpgradeCheck.GroupsNotNormalisedException expectedException) {
            final Multimap<String, String> unnormalisedGroupNamesInTables = expectedException.getUnnormalisedGroupNamesInTables();
            // The key set must be exactly these five tables, so a table without bad names must not
            // appear as a key.
            Assert.assertThat(unnormalisedGroupNamesInTables.keySet(), Matchers.containsInAnyOrder("cru_ps_group", "cru_proj_allowed_grp", "cru_proj_default_grp", "cru_repo_group_perm", "cru_global_group_permission"));
            Assert.assertThat(unnormalisedGroupNamesInTables.get("cru_ps_group"), Matchers.containsInAnyOrder("TEAM_A"));
            Assert.assertThat(unnormalisedGroupNamesInTables.get("cru_proj_allowed_grp"), Matchers.containsInAnyOrder("TEAM_A", "TEAM_B"));
            Assert.assertThat(unnormalisedGroupNamesInTables.get("cru_proj_default_grp"), Matchers.containsInAnyOrder("TEAM_C"));
            Assert.assertThat(unnormalisedGroupNamesInTables.get("cru_repo_group_perm"), Matchers.containsInAnyOrder("TEAM_D"));
            Assert.assertThat(unnormalisedGroupNamesInTables.get("cru_global_group_permission"), Matchers.containsInAnyOrder("TEAM_E"));
        }
    }
}
