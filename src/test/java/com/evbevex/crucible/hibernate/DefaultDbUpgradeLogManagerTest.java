/*
 * Checks that the upgrade log manager writes a log file only once something is logged inside an
 * open upgrade window, and that the file records the from and to database versions. It also checks
 * that a second window cannot be opened inside the first. The rule chain creates the temporary
 * folder first, then points the FISHEYE_INST application home into it, so each test writes its
 * logs into a fresh directory.
 */
package com.evbevex.crucible.hibernate;

import com.evbevex.fisheye.config.OverrideAppHomeRule;
import com.evbevex.fisheye.config.OverrideAppHomeType;
import com.evbevex.fisheye.logging.Logs;
import com.google.common.base.Charsets;

import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;

import static com.atlassian.fecru.matcher.FileMatchers.exists;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

public class DefaultDbUpgradeLogManagerTest {
    private final TemporaryFolder temporaryFolderRule = new TemporaryFolder();
    @Rule
    public final RuleChain ruleChain = RuleChain.emptyRuleChain()
            .around(temporaryFolderRule)
            .around(new OverrideAppHomeRule(temporaryFolderRule, OverrideAppHomeType.FISHEYE_INST));

    private DefaultDbUpgradeLogManager dbUpgradeLogManager;

    @Before
    public void setUp() throws Exception {
        dbUpgradeLogManager = new DefaultDbUpgradeLogManager();
    }

    @Test
    public void testInitUpgradeLogCreatesFileWhenNeeded() throws Exception {
        // Versions 43 to 100 are expected back later as fromDbVersion and toDbVersion.
        dbUpgradeLogManager.initUpgradeLog(43, 100);
        final Logger log = Logs.APP_LOG;
        // Opening the window alone creates no file, so the list is still empty here.
        assertThat(dbUpgradeLogManager.getExistingUpgradeLogs(), emptyIterable());
        // A single debug message to the application log is enough to make the upgrade log file
        // appear.
        log.debug("some info");
        List<DbUpgradeLog> upgradeLogs = dbUpgradeLogManager.getExistingUpgradeLogs();
        assertThat(upgradeLogs,
                contains(
                        allOf(
                                hasProperty("file", exists()),
                                hasProperty("fromDbVersion", is(43)),
                                hasProperty("toDbVersion", is(100))
                        )
                ));
        // The file is read as UTF-8 to confirm that the message logged above was written into it.
        final String logContent = com.google.common.io.Files.toString(upgradeLogs.get(0).getFile(), Charsets.UTF_8);
        assertThat(logContent, containsString("some info"));
    }

    /**
     * Calling initUpgradeLog again without closing the first window must throw
     * IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void testInitUpgradeLogCannotBeNested() throws Exception {
        dbUpgradeLogManager.initUpgradeLog(43, 100);
        dbUpgradeLogManager.initUpgradeLog(43, 100);
    }

    @Test
    public void testInitUpgradeLogDoesntCreatesFileIfNotNeeded() throws Exception {
        // A fresh local manager shadows the field so this test can hold the AutoCloseable returned
        // by initUpgradeLog.
        DefaultDbUpgradeLogManager dbUpgradeLogManager = new DefaultDbUpgradeLogManager();
        AutoCloseable upgradeLogCloseable = dbUpgradeLogManager.initUpgradeLog(54, 99);
        final Logger log = Logs.APP_LOG;
        assertThat(dbUpgradeLogManager.getExistingUpgradeLogs(), emptyIterable());
        // Closing the window before logging means the error logged afterwards must not create an
        // upgrade log file.
        upgradeLogCloseable.close();
        log.error("some info");
        assertThat(dbUpgradeLogManager.getExistingUpgradeLogs(), emptyIterable());
    }

}
