/*
 * Integration test that upgrading the schema through a real DefaultDbUpgradeLogManager writes a
 * log file recording the version range and the embedded Crowd upgrade steps. The rule chain
 * creates a temporary folder, points the app home at it and then loads the root config, so files
 * from the run land in that folder. setUp selects HSQL through a system property and builds the
 * control with this log manager. The test creates a low-version schema, stubs the repository
 * config, upgrades to 100 and then inspects the logs.
 */
package com.evbevex.crucible.hibernate;

import com.atlassian.fecru.matcher.FileMatchers;
import com.evbevex.crucible.hibernate.upgrade.UpgradeTestUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.OverrideAppHomeRule;
import com.evbevex.fisheye.config.OverrideAppHomeType;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.ConfigDocument.Config;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.util.List;

import javax.sql.DataSource;

import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@ActiveProfiles("hsql")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultDbUpgradeLogManagerIntegrationTest {

    @Autowired
    DataSource dataSource;
    private DefaultDBControl dbControl;
    private TemporaryFolder temporaryFolderRule = new TemporaryFolder();
    /**
     * RuleChain applies the rules outer to inner in the order listed: temporary folder, then app
     * home override, then root config.
     */
    @Rule
    public RuleChain ruleChain = RuleChain.emptyRuleChain()
            .around(temporaryFolderRule)
            .around(new OverrideAppHomeRule(temporaryFolderRule, OverrideAppHomeType.FISHEYE_INST))
            .around(new RootConfigRule());
    private DefaultDbUpgradeLogManager dbUpgradeLogManager;

    @Before
    public void setUpDefaultDbUpgradeLogManager() throws Exception {
        dbUpgradeLogManager = new DefaultDbUpgradeLogManager();
        // Matches the hsql Spring profile active on this class.
        System.setProperty("db.type", "hsql");

        DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource, dbUpgradeLogManager);
    }

    @Test
    public void testUpgradeLogCreatedWithEmbeddedCrowdUpgradeTaskLogs() throws Exception {

        // Passed to createSchema; the assertion below expects the log to give 90 as its starting
        // version.
        final int lowAppVersion = 91;

        UpgradeTestUtil.createSchema(dbControl, lowAppVersion);

        Config config = mock(Config.class);
        // Stubbing through AppConfig.getsConfig() requires it to return a Mockito mock at this
        // point.
        when(AppConfig.getsConfig().getConfig())
                .thenReturn(config);

        // An empty repository array and deep-stubbed defaults mean that any repository config read
        // during the upgrade finds no repositories, and each chained call on the defaults returns
        // a mock rather than null.
        when(AppConfig.getsConfig().getConfig().getRepositoryArray())
                .thenReturn(new RepositoryType[0]);
        when(AppConfig.getsConfig().getConfig().getRepositoryDefaults())
                .thenReturn(mock(RepositoryDefaultsType.class, Mockito.RETURNS_DEEP_STUBS)); // return any repository defaults

        dbControl.upgrade(100);

        List<DbUpgradeLog> upgradeLogs = dbUpgradeLogManager.getExistingUpgradeLogs();
        // contains demands exactly one log, with a file that exists and a range of 90 to 100.
        assertThat(upgradeLogs,
                Matchers.<DbUpgradeLog>contains(
                        Matchers.<DbUpgradeLog>allOf(
                                hasProperty("file", FileMatchers.exists()),
                                hasProperty("fromDbVersion", is(90)),
                                hasProperty("toDbVersion", is(100))
                        )));

        // Reads the single log as UTF-8 to check that the embedded Crowd task wrote its
        // after-upgrade-script entry.
        String logContent = Files.toString(upgradeLogs.get(0).getFile(), Charsets.UTF_8);
        assertThat(logContent, containsString("Starting EmbeddedCrowdUpgradeTask.afterUpgradeScript"));
    }
}
