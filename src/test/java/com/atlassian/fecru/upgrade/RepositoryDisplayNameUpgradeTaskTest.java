/*
 * Tests the upgrade task that fills in missing repository display names. Each test adds
 * repositories to a real config element, and setUp stubs the root config supplied by
 * RootConfigRule so that getConfig returns that element. CaptureLog4jLogsRule collects log events,
 * which lets the tests check what was reported. Existing display names must stay unchanged with
 * nothing logged, and a missing display name must be set to the repository name with one log
 * message per repository. A failing save must surface as a RuntimeException.
 */
package com.atlassian.fecru.upgrade;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithMessage;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.RepositoryType;

import java.io.IOException;

import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class RepositoryDisplayNameUpgradeTaskTest {
    @Rule
    public final RootConfigRule rootConfigRule = new RootConfigRule();
    @Rule
    public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule();

    /**
     * JUnit creates a new test instance for each test method, so repositories added in one test
     * never appear in another.
     */
    private final ConfigDocument.Config config = ConfigDocument.Factory.newInstance().addNewConfig();
    private final RepositoryDisplayNameUpgradeTask task = new RepositoryDisplayNameUpgradeTask();

    @Before
    public void setUp() {
        // The stub must be in place before upgradeConfig runs, because the task reaches the
        // repositories through getConfig.
        when(rootConfigRule.getRootConfig().getConfig()).thenReturn(config);
    }

    @Test
    public void shouldNotModifyExistingDisplayNames() throws Exception {
        final RepositoryType repository1 = config.addNewRepository();
        repository1.setName("foo");
        repository1.setDisplayName("foo-display");

        final RepositoryType repository2 = config.addNewRepository();
        repository2.setName("BAR");
        // The display name equals the upper-case name and must be left exactly as it is.
        repository2.setDisplayName("BAR");

        task.upgradeConfig(rootConfigRule.getRootConfig());

        assertThat(config.getRepositoryArray()[0].getDisplayName(), is("foo-display"));
        assertThat(config.getRepositoryArray()[1].getDisplayName(), is("BAR"));

        // The save is expected even though no display name changed.
        verify(rootConfigRule.getRootConfig()).saveConfig();

        assertThat(logs.getEvents(), Matchers.empty());
    }

    @Test
    public void shouldSetNonExistingDisplayNames() throws Exception {
        final RepositoryType repository1 = config.addNewRepository();
        repository1.setName("foo");

        final RepositoryType repository2 = config.addNewRepository();
        repository2.setName("BAR");

        task.upgradeConfig(rootConfigRule.getRootConfig());

        assertThat(config.getRepositoryArray()[0].getDisplayName(), is("foo"));
        assertThat(config.getRepositoryArray()[1].getDisplayName(), is("BAR"));

        verify(rootConfigRule.getRootConfig()).saveConfig();

        // There is one message per repository, each quoting that repository's name both as the
        // name and as the new display name.
        assertThat(logs.getEvents(), allOf(
                hasItem(new LogWithMessage("Repository with name = 'foo' has no display name attribute set which is required since version 4.2. Setting repository display name to 'foo'")),
                hasItem(new LogWithMessage("Repository with name = 'BAR' has no display name attribute set which is required since version 4.2. Setting repository display name to 'BAR'"))));
    }

    @Test(expected = RuntimeException.class)
    public void shouldThrowOnConfigSaveError() throws Exception {
        // saveConfig returns void, so doThrow is used. The checked IOException must come back out
        // of upgradeConfig as a RuntimeException, even with no repositories configured.
        doThrow(new IOException()).when(rootConfigRule.getRootConfig()).saveConfig();

        task.upgradeConfig(rootConfigRule.getRootConfig());
    }

}
