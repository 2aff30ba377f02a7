/*
 * Tests the upgrade task that turns managed repositories into standard ones. It covers four
 * behaviours: picking the managed repositories out of a root config, deciding whether the upgrade
 * may run, removing the repository-management element, and converting one repository. setUp builds
 * three repositories (unmanaged, managed and enabled, managed and disabled) and puts them into
 * root configs in two opposite orders, so the tests can check sorting. The tests read and write
 * the system property "fisheye.managed.repos.convert", so setUp saves its earlier value and
 * tearDown puts it back. RepositoryTypeBuilder creates repository elements, and
 * RepositoryTypeMatcher compares them by name, enabled flag and managed flag.
 */
package com.atlassian.fecru.upgrade;

import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.GitRepType;
import com.evbevex.fisheye.config1.RepositoryType;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeMatcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.hamcrest.CoreMatchers.any;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertThat;

public class ManagedRepoConversionUpgradeTaskTest {

    private ManagedRepoConversionUpgradeTask task;
    /**
     * The property value from before the test, which may be null; tearDown passes it back, so a
     * null clears the property instead of setting it.
     */
    private String origManagedRepoConvertProperty;

    private RepositoryType repoANotManaged;
    private RepositoryType repoBManagedEnabled;
    private RepositoryType repoCManagedDisabled;
    private RootConfig rootConfigABC;
    private RootConfig rootConfigCBA;
    private RootConfig rootConfigA;

    @Before
    public void setUp() throws Exception {
        task = new ManagedRepoConversionUpgradeTask();
        // Read before any test changes the property, so the JVM-wide value can be put back
        // afterwards.
        origManagedRepoConvertProperty = System.getProperty("fisheye.managed.repos.convert");

        repoANotManaged = new RepositoryTypeBuilder("aaa").managed(false).build();
        repoBManagedEnabled = new RepositoryTypeBuilder("bbb").managed(true).enabled(true).build();
        repoCManagedDisabled = new RepositoryTypeBuilder("ccc").managed(true).enabled(false).build();

        // The same three repositories in opposite orders, so getManagedRepos is shown to sort by
        // name rather than keep config order.
        rootConfigABC = makeRootConfig(repoANotManaged, repoBManagedEnabled, repoCManagedDisabled);
        rootConfigCBA = makeRootConfig(repoCManagedDisabled, repoBManagedEnabled, repoANotManaged);
        rootConfigA = makeRootConfig(repoANotManaged);
    }

    @After
    public void tearDown() throws Exception {
        // Without this, the "true" set in testPreUpgradeCheck would stay in the JVM and change
        // preUpgradeCheck results in later tests.
        setManagedRepoConvertProperty(origManagedRepoConvertProperty);
    }

    @Test
    public void testGetManagedRepos() throws Exception {
        // The expected order is "bbb" then "ccc". "aaa" is dropped because it is not managed, and
        // "ccc" is kept although it is disabled, so the enabled flag does not filter.
        assertThat("only managed repositories returned, ordered alphabetically",
                task.getManagedRepos(rootConfigABC), contains(
                        RepositoryTypeMatcher.isRepo(repoBManagedEnabled),
                        RepositoryTypeMatcher.isRepo(repoCManagedDisabled)));

        assertThat("only managed repositories returned, ordered alphabetically",
                task.getManagedRepos(rootConfigCBA), contains(
                        RepositoryTypeMatcher.isRepo(repoBManagedEnabled),
                        RepositoryTypeMatcher.isRepo(repoCManagedDisabled)));

        // rootConfigA holds only an unmanaged repository, so the result must be a non-null empty
        // collection for the empty() matcher to pass.
        assertThat("only managed repositories returned or empty collection if none",
                task.getManagedRepos(rootConfigA), Matchers.<RepositoryType>empty());
    }

    @Test
    public void testPreUpgradeCheck() throws Exception {
        assertThat("no managed repos - upgrade allowed", task.preUpgradeCheck(rootConfigA), is(true));
        assertThat("found managed repos - upgrade disallowed", task.preUpgradeCheck(rootConfigABC), is(false));

        // The same config that was refused just above is now allowed, because the property forces
        // the conversion; tearDown resets it afterwards.
        setManagedRepoConvertProperty("true");
        assertThat("found managed repos but upgrade forced - upgrade allowed", task.preUpgradeCheck(rootConfigABC), is(true));
    }

    @Test
    public void testUpgradeConfig_NoManagedReposNoRepoManagement() throws Exception {
        // No repositoryManagement element is present, and upgradeConfig must not create one.
        final RootConfig rootConfig = makeRootConfig(repoANotManaged);
        assertThat(rootConfig.getConfig().isSetRepositoryManagement(), is(false));
        task.upgradeConfig(rootConfig);
        assertThat("still no <repositoryManagement> in the config", rootConfig.getConfig().isSetRepositoryManagement(), is(false));
    }

    @Test
    public void testUpgradeConfig_NoManagedRepoWithRepoManagement() throws Exception {
        final RootConfig rootConfig = makeRootConfig(repoANotManaged);
        // Only repositoriesRoot is set; the element must still be removed although no repository
        // is managed.
        rootConfig.getConfig().addNewRepositoryManagement()
                .setRepositoriesRoot("/some/folder");
        task.upgradeConfig(rootConfig);
        assertThat("<repositoryManagement> removed from the config", rootConfig.getConfig().isSetRepositoryManagement(), is(false));
    }

    @Test
    public void testUpgradeConfig_WithManagedRepos() throws Exception {
        final RootConfig rootConfig = makeRootConfig(repoANotManaged, repoBManagedEnabled, repoCManagedDisabled);
        rootConfig.getConfig().addNewRepositoryManagement()
                .setRepositoriesRoot("/some/other/folder");
        task.upgradeConfig(rootConfig);
        assertThat("<repositoryManagement> removed from the config", rootConfig.getConfig().isSetRepositoryManagement(), is(false));
    }

    @Test
    public void testConvertManagedRepoToStandard_NonGit() throws Exception {
        // gitType(false) leaves out the git child, so the conversion must handle a repository with
        // no updater to look at.
        final RepositoryType repo = new RepositoryTypeBuilder("nonGit").managed(true).enabled(true).gitType(false).build();
        task.convertManagedRepoToStandard(repo);

        assertThat("This is managed repo no more", repo, new RepositoryTypeMatcher.Builder().name("nonGit").enabled(true).managed(false).build());
    }

    @Test
    public void testConvertManagedRepoToStandard_pollingOff() throws Exception {
        // A git repository whose polling is "never"; the conversion is expected to unset the
        // updater so default polling applies.
        final RepositoryType repo = new RepositoryTypeBuilder("pollingNever").managed(true).enabled(true).gitType(true).pollPeriod("never").build();
        task.convertManagedRepoToStandard(repo);

        assertThat("This is managed repo no more", repo, new RepositoryTypeMatcher.Builder().name("pollingNever").enabled(true).managed(false).build());
        assertThat("Updater removed to use default polling - managed repositories had polling off", repo.getGit().isSetUpdater(), is(false));
    }

    @Test
    public void testConvertManagedRepoToStandard_pollingWasSet() throws Exception {
        // The repository is disabled and polls every "5m"; both the disabled state and the updater
        // must survive the conversion.
        final RepositoryType repo = new RepositoryTypeBuilder("pollingSet").managed(true).enabled(false).gitType(true).pollPeriod("5m").build();
        task.convertManagedRepoToStandard(repo);

        assertThat("This is managed repo no more", repo, new RepositoryTypeMatcher.Builder().name("pollingSet").enabled(false).managed(false).build());
        assertThat("Non default polling was set, so it was not removed", repo.getGit().isSetUpdater(), is(true));
        assertThat("Non default polling was set, its value stay intact", repo.getGit().getUpdater().getPollPeriod(), is("5m"));
    }

    /**
     * Builds a new config document that holds the given repositories in the given order, then
     * wraps it in a real RootConfig so tests can read the result back through getConfig.
     */
    private RootConfig makeRootConfig(final RepositoryType ... repos) {
        final ConfigDocument configDocument = ConfigDocument.Factory.newInstance();
        final ConfigDocument.Config config = configDocument.addNewConfig();
        config.setRepositoryArray(repos);
        config.addNewRepositoryDefaults(); // put some random element just not to have to care of main config element order
        config.addNewWebServer();          // put some random element just not to have to care of main config element order

        final RootConfig rootConfig = new RootConfig();
        rootConfig.setConfig(configDocument);
        return rootConfig;
    }

    /**
     * A null value clears the property, because System.setProperty throws NullPointerException for
     * a null value.
     */
    private void setManagedRepoConvertProperty(final String value) {
        if(null == value) {
            System.clearProperty("fisheye.managed.repos.convert");
        } else {
            System.setProperty("fisheye.managed.repos.convert", value);
        }
    }

    /**
     * managed and enabled are Boolean, so leaving one null means the attribute is never set on the
     * built element.
     */
    private static class RepositoryTypeBuilder {
        private final String name;
        private Boolean managed;
        private Boolean enabled;
        /**
         * Defaults to true, so every built repository gets a git child unless gitType(false) is
         * called.
         */
        private boolean gitType = true;
        private String pollPeriod;

        private RepositoryTypeBuilder(final String name) {
            this.name = name;
        }

        public RepositoryTypeBuilder managed(Boolean managed) {
            this.managed = managed;
            return this;
        }

        public RepositoryTypeBuilder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public RepositoryTypeBuilder gitType(boolean gitType) {
            this.gitType = gitType;
            return this;
        }

        public RepositoryTypeBuilder pollPeriod(String pollPeriod) {
            this.pollPeriod = pollPeriod;
            return this;
        }

        /**
         * The name is used for both the name and the display name. An updater is created only when
         * pollPeriod is non-null, so a git repository built without pollPeriod has a git element
         * but no updater.
         */
        public RepositoryType build() {
            final RepositoryType repo = RepositoryType.Factory.newInstance();
            repo.setName(name);
            repo.setDisplayName(name);
            if(null != managed) {
                repo.setManaged(managed);
            }
            if(null != enabled) {
                repo.setEnabled(enabled);
            }
            if(gitType) {
                final GitRepType git = repo.addNewGit();
                if(null != pollPeriod) {
                    git.addNewUpdater().setPollPeriod(pollPeriod);
                }
            }

            return repo;
        }
    }

    /**
     * Checks a repository's name, enabled flag and managed flag against three matchers, and lets
     * tests compare by those values instead of by object identity.
     */
    private static class RepositoryTypeMatcher extends TypeSafeMatcher<RepositoryType> {

        private final Matcher<String> nameMatcher;
        private final Matcher<Boolean> enabledMatcher;
        private final Matcher<Boolean> managedMatcher;

        private RepositoryTypeMatcher(final Matcher<String> nameMatcher, final Matcher<Boolean> enabledMatcher, final Matcher<Boolean> managedMatcher) {
            this.nameMatcher = checkNotNull(nameMatcher);
            this.enabledMatcher = checkNotNull(enabledMatcher);
            this.managedMatcher = checkNotNull(managedMatcher);
        }

        /**
         * Builds a matcher from the values an existing repository holds, so the expected entries
         * in testGetManagedRepos follow whatever setUp built.
         */
        public static RepositoryTypeMatcher isRepo(final RepositoryType repo) {
            return new Builder()
                    .name(repo.getName())
                    .enabled(repo.getEnabled())
                    .managed(repo.getManaged())
                    .build();
        }

        @Override
        protected boolean matchesSafely(final RepositoryType repo) {
            // All three matchers must pass, and the check stops at the first one that fails.
            return nameMatcher.matches(repo.getName())
                    && enabledMatcher.matches(repo.getEnabled())
                    && managedMatcher.matches(repo.getManaged());
        }

        /**
         * Produces a failure message such as: expected name: "bbb" and enabled: <true> and
         * managed: <true>.
         */
        @Override
        public void describeTo(final Description description) {
            description.appendText("expected name: ");
            nameMatcher.describeTo(description);
            description.appendText(" and enabled: ");
            enabledMatcher.describeTo(description);
            description.appendText(" and managed: ");
            managedMatcher.describeTo(description);
        }

        /**
         * Each matcher starts as any(...), so a test sets only the properties it wants checked.
         */
        public static class Builder {
            private Matcher<String> nameMatcher = any(String.class);
            private Matcher<Boolean> enabledMatcher = any(Boolean.class);
            private Matcher<Boolean> managedMatcher = any(Boolean.class);

            public Builder name(final String name) {
                nameMatcher = equalTo(name);
                return this;
            }

            public Builder enabled(final boolean enabled) {
                enabledMatcher = equalTo(enabled);
                return this;
            }

            public Builder managed(final boolean managed) {
                managedMatcher = equalTo(managed);
                return this;
            }

            public RepositoryTypeMatcher build() {
                return new RepositoryTypeMatcher(nameMatcher, enabledMatcher, managedMatcher);
            }
        }
    }
}
