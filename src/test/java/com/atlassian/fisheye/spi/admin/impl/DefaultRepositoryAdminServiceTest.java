/*
 * Unit tests for DefaultRepositoryAdminService covering three behaviours: merging a repository's
 * own options with the server defaults into effective options, deciding whether an edit to a CVS,
 * Subversion, Perforce, Mercurial or Git repository definition needs a restart or a reindex, and
 * creating a repository whose name or display name clashes with an existing one. Mockito mocks
 * replace the collaborators, and setUp stubs the rule's root config so each test reads one shared
 * config document. The restart/reindex tests are table-driven: Field specs list each setting's
 * legal values, equivalence rule and expected flags, and checkRestartReindex varies one field at a
 * time over every pair of its values.
 */
package com.atlassian.fisheye.spi.admin.impl;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.test.UserPrincipal;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fisheye.event.RepositoryAutoRenamedEventImpl;
import com.atlassian.fisheye.event.RepositoryCreatedEventImpl;
import com.atlassian.fisheye.spi.admin.data.AdvancedLinker;
import com.atlassian.fisheye.spi.admin.data.CaseAwarePath;
import com.atlassian.fisheye.spi.admin.data.CaseAwarePathGlob;
import com.atlassian.fisheye.spi.admin.data.CommitMessageSyntaxSettings;
import com.atlassian.fisheye.spi.admin.data.CustomAuthSettings;
import com.atlassian.fisheye.spi.admin.data.CvsUpdateOptions;
import com.atlassian.fisheye.spi.admin.data.DefaultRepositoryOptions;
import com.atlassian.fisheye.spi.admin.data.DefaultUpdateOptions;
import com.atlassian.fisheye.spi.admin.data.GitRepositoryData;
import com.atlassian.fisheye.spi.admin.data.ImportMode;
import com.atlassian.fisheye.spi.admin.data.PolledUpdateOptions;
import com.atlassian.fisheye.spi.admin.data.RepositoryData;
import com.atlassian.fisheye.spi.admin.data.RepositoryOptions;
import com.atlassian.fisheye.spi.admin.data.RepositoryUpdateResult;
import com.atlassian.fisheye.spi.admin.data.SimpleLinker;
import com.atlassian.fisheye.spi.admin.data.SvnRepositoryData;
import com.atlassian.fisheye.spi.admin.data.TarballSettings;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;
import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.CvsRepType;
import com.evbevex.fisheye.config1.GitRepType;
import com.evbevex.fisheye.config1.HgRepType;
import com.evbevex.fisheye.config1.P4RepType;
import com.evbevex.fisheye.config1.RenameOptions;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.SvnRepType;
import com.evbevex.fisheye.config1.SvnSymbolicRuleType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.config1.UserPassAuthType;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.StringUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.math.BigInteger;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.argThat;
import static org.mockito.Matchers.isA;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class DefaultRepositoryAdminServiceTest
{
    /**
     * The rule's root config is the object the create tests verify saves against; setUp stubs its
     * getConfig to return the config field.
     */
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    /**
     * Starts with no expectation; the create tests arm it with expect and expectMessage, so such a
     * test passes only if the call throws that type with a message containing the given text.
     */
    @Rule
    public ExpectedException thrown =  ExpectedException.none();
    /**
     * JUnit builds a new test instance per test method, so each test gets its own empty config
     * document. addRepositoryToConfig adds repositories to it, which is how the create tests plant
     * name and display-name conflicts.
     */
    private final ConfigDocument.Config config = ConfigDocument.Factory.newInstance().addNewConfig();
    /**
     * These mocks are recreated before every test and passed to each service constructor, with
     * null for the remaining arguments.
     */
    private RootConfig rootConfig;
    private RepositoryManager repositoryManager;
    private EffectiveUserProvider effectiveUserProvider;
    private EventPublisher eventPublisherMock;
    private UserManager userManager;
    private CurrentUserPermissionManager currentUserPermissionManagerMock;

    @Before
    public void setUp() throws Exception
    {
        rootConfig = mock(RootConfig.class);
        repositoryManager = mock(RepositoryManager.class);
        effectiveUserProvider = mock(EffectiveUserProvider.class);
        eventPublisherMock = mock(EventPublisher.class);
        userManager = mock(UserManager.class);

        // Every test runs with the permission manager reporting the ADMIN role.
        currentUserPermissionManagerMock = mock(CurrentUserPermissionManager.class);
        when(currentUserPermissionManagerMock.getUserRole()).thenReturn(CurrentUserPermissionManager.UserRole.ADMIN);

        // Stubbing works here because the rule's root config is a Mockito mock; it links that root
        // config to the config document that the create tests fill.
        when(rootConfigRule.getRootConfig().getConfig()).thenReturn(config);
    }

    @Test
    public void testGetEffectiveOptions()
    {
        // Two distinct polled option sets let the assertions tell whether the effective update
        // options came from the defaults or from the repository.
        final PolledUpdateOptions polledUpdateOptions = new PolledUpdateOptions("pollInterval");
        final PolledUpdateOptions polledUpdateOptions2 = new PolledUpdateOptions("pollInterval2");

        // The defaults hold exactly one entry in each list-valued setting, so a merged list size
        // of 2 later shows that repository entries were added to the default ones.
        final RepositoryOptions defaultOptions = createDefaultRepositoryOptions(polledUpdateOptions);
        // Anonymous subclass overriding the default-options, per-repository-options and
        // repository-data lookups so the test fully controls the inputs to getEffectiveOptions.
        DefaultRepositoryAdminService repositoryAdminService = new DefaultRepositoryAdminService(rootConfig,
                repositoryManager, null, null, eventPublisherMock, effectiveUserProvider, null, null,
                userManager, currentUserPermissionManagerMock)
        {
            public DefaultRepositoryOptions getDefaultOptions()
            {
                // Wraps the prepared defaults in a DefaultRepositoryOptions on every call.
                return new DefaultRepositoryOptions(defaultOptions);
            }

            public RepositoryOptions getRepositoryOptions(String repoName)
            {
                // Repository options carrying nothing but usingDefaultsPermissions=true, so every
                // effective value is expected to equal the defaults.
                RepositoryOptions ro = new RepositoryOptions();
                ro.setUsingDefaultsPermissions(true);
                return ro;
            }

            @Override
            public RepositoryData getRepositoryData(String name)
            {
                // Returning SVN repository data goes with the effective update options resolving
                // to the polled part of the DefaultUpdateOptions rather than its CVS part, which
                // the first assertion checks.
                return new SvnRepositoryData("foo", "foo", "url");
            }
        };

        when(effectiveUserProvider.isAdmin()).thenReturn(true);

        RepositoryOptions opts = repositoryAdminService.getEffectiveOptions("foo");
        // Update options are compared separately because the defaults hold a DefaultUpdateOptions
        // wrapper while the effective result holds only polledUpdateOptions; nulling the field on
        // both objects then lets equals compare every remaining setting at once.
        assertEquals(polledUpdateOptions, opts.getUpdateOptions());
        opts.setUpdateOptions(null);
        defaultOptions.setUpdateOptions(null);
        assertEquals(defaultOptions, opts);

        // check is the right defaults are overridden...
        final RepositoryOptions defaultOptions2 = createDefaultRepositoryOptions(polledUpdateOptions);
        // Second service: the repository sets every option to a value different from the defaults,
        // with usingDefaultsPermissions false, to check which settings override and which combine.
        repositoryAdminService = new DefaultRepositoryAdminService(rootConfig, repositoryManager, null, null,
                eventPublisherMock, effectiveUserProvider, null, null, userManager, currentUserPermissionManagerMock)
        {
            public DefaultRepositoryOptions getDefaultOptions()
            {
                return new DefaultRepositoryOptions(defaultOptions2);
            }

            public RepositoryOptions getRepositoryOptions(String repoName)
            {
                RepositoryOptions ro = new RepositoryOptions();
                // Each list-valued setting holds one repository entry here, paired with the one
                // default entry from createDefaultRepositoryOptions.
                ro.setCheckoutURL(Collections.singletonMap("foo", "bar"));
                ro.setAdvancedLinkers(Collections.singletonList(new AdvancedLinker("linker def 2")));
                ro.setSimpleLinkers(Collections.singletonList(new SimpleLinker(Pattern.compile(".*"), "http://simplelinker2")));
                ro.setAllowAnon(false);
                ro.setAllowExcludes(Collections.singletonList(new CaseAwarePathGlob("exclude2")));
                ro.setAllowIncludes(Collections.singletonList(new CaseAwarePath("include2")));
                ro.setAllowLoggedUsers(false);
                ro.setChangesetDiscussionsEnabled(false);
                ro.setCommitMessageSyntaxSettings(new CommitMessageSyntaxSettings(CommitMessageSyntaxSettings.SyntaxType.WIKI, null));
                ro.setExternalAuthSettings(new CustomAuthSettings("group"));
                ro.setHiddenDirectories(Collections.singletonList(new CaseAwarePath("hidden2")));
                ro.setMaxIndexableSize(2000L);
                ro.setTarballSettings(new TarballSettings(Collections.singletonList(new TarballSettings.Exclude("tarballExclude2"))));
                ro.setUpdateOptions(polledUpdateOptions2);
                ro.setWatchesEnabled(false);
                ro.setUsingDefaultsPermissions(false);
                return ro;
            }

            @Override
            public RepositoryData getRepositoryData(String name)
            {
                return new SvnRepositoryData("foo", "foo", "url");
            }
        };

        opts = repositoryAdminService.getEffectiveOptions("foo");

        // The default checkout URL is null, so the repository's map is expected unchanged.
        assertEquals(Collections.singletonMap("foo", "bar"), opts.getCheckoutURL());
        // Permissions take the repo values (false) over the defaults (true), because the
        // repo has usingDefaultsPermissions set to false, which is
        // the behaviour this asserts.
        assertFalse(opts.isAllowAnon());
        assertFalse(opts.isAllowLoggedUsers());
        // One default entry plus one repository entry: a size of 2 shows that linkers, includes,
        // excludes, hidden directories and tarball excludes are combined rather than replaced.
        assertEquals(2, opts.getAdvancedLinkers().size());
        assertEquals(2, opts.getSimpleLinkers().size());
        assertEquals(2, opts.getAllowExcludes().size());
        assertEquals(2, opts.getAllowIncludes().size());
        assertFalse(opts.isChangesetDiscussionsEnabled());
        // Scalar settings take the repository value: WIKI over PLAIN, the custom auth over null,
        // 2000 over 1000, polledUpdateOptions2 over the defaults and false over true for watches.
        assertEquals(CommitMessageSyntaxSettings.SyntaxType.WIKI, opts.getCommitMessageSyntaxSettings().getSyntaxType());
        assertEquals(new CustomAuthSettings("group"), opts.getExternalAuthSettings());
        assertEquals(2, opts.getHiddenDirectories().size());
        assertEquals(2000, opts.getMaxIndexableSize().longValue());
        assertEquals(2, opts.getTarballSettings().getExcludes().size());
        assertEquals(polledUpdateOptions2, opts.getUpdateOptions());
        assertFalse(opts.isWatchesEnabled());
    }

    /**
     * Builds defaults with one entry per list, true for every boolean flag, PLAIN syntax, a max
     * indexable size of 1000 and update options pairing a CVS option set with the given polled
     * options. A new instance per call matters because the first test nulls the update options of
     * the instance it holds.
     */
    private RepositoryOptions createDefaultRepositoryOptions(PolledUpdateOptions polledUpdateOptions)
    {
        RepositoryOptions defaultOptions = new RepositoryOptions();
        defaultOptions.setCheckoutURL(null);
        defaultOptions.setShowCheckoutURL(true);
        defaultOptions.setSimpleLinkers(Collections.singletonList(new SimpleLinker(Pattern.compile(".*"), "http://simplelinker")));
        defaultOptions.setAdvancedLinkers(Collections.singletonList(new AdvancedLinker("linker syntax def")));
        defaultOptions.setAllowAnon(true);
        defaultOptions.setAllowExcludes(Collections.singletonList(new CaseAwarePathGlob("exclude")));
        defaultOptions.setAllowIncludes(Collections.singletonList(new CaseAwarePath("include")));
        defaultOptions.setAllowLoggedUsers(true);
        defaultOptions.setChangesetDiscussionsEnabled(true);
        defaultOptions.setCommitMessageSyntaxSettings(new CommitMessageSyntaxSettings(CommitMessageSyntaxSettings.SyntaxType.PLAIN, null));
        defaultOptions.setExternalAuthSettings(null);
        defaultOptions.setHiddenDirectories(Collections.singletonList(new CaseAwarePath("hidden")));
        defaultOptions.setMaxIndexableSize(1000L);
        defaultOptions.setTarballSettings(new TarballSettings(Collections.singletonList(new TarballSettings.Exclude("tarballExclude"))));
        defaultOptions.setUpdateOptions(new DefaultUpdateOptions(new CvsUpdateOptions("interval", "fullInterval", "history", "prefix"), polledUpdateOptions));
        defaultOptions.setWatchesEnabled(true);
        return defaultOptions;
    }

    @Test
    public void checkCvsReindexRestartConditions()
    {
        // CVS has a single field, dir, whose change to a non-equivalent value must require both
        // restart and reindex; null and "" count as equivalent.
        checkRestartReindex(
                new Field[] {
                        stringFieldValues("dir", true, true)
                },
                vals -> newCvsRepoType((String) vals[0]),
                (oldType, newType) -> newRepoAdminService().checkForCvsRestartReindex(oldType, newType)
        );
    }

    /**
     * A fresh service is built for every check, so the UpdateChecker lambdas share no service
     * state between comparisons.
     */
    private DefaultRepositoryAdminService newRepoAdminService()
    {
        return new DefaultRepositoryAdminService(rootConfig, repositoryManager, null, null, eventPublisherMock, effectiveUserProvider, null, null, userManager, currentUserPermissionManagerMock);
    }

    @Test
    public void checkHgReindexRestartConditions()
    {
        // For Mercurial, each of blockSize, commandTimeout and location must require a restart but
        // not a reindex.
        checkRestartReindex(
                new Field[] {
                        bigIntegerFieldValues("blockSize", true, false),
                        stringFieldValues("commandTimeout", true, false),
                        stringFieldValues("location", true, false)
                },
                vals -> newHgRepoType((BigInteger) vals[0], (String) vals[1], (String) vals[2]),
                (oldType, newType) -> newRepoAdminService().checkForHgRestartReindex(oldType, newType)
        );
    }

    @Test
    public void checkGitReindexRestartConditions()
    {
        // For Git, path alone requires a reindex without a restart; renames, compared with null
        // treated as NONE, and the other fields require only a restart.
        checkRestartReindex(
                new Field[] {
                        bigIntegerFieldValues("blockSize", true, false),
                        stringFieldValues("commandTimeout", true, false),
                        stringFieldValues("location", true, false),
                        stringFieldValues("path", false, true),
                        gitRenameOptions("renames", true, false)
                },
                vals -> newGitRepoType((BigInteger) vals[0], (String) vals[1], (String) vals[2], (String) vals[3], (RenameOptions.Enum) vals[4]),
                (oldType, newType) -> newRepoAdminService().checkForGitRestartReindex(oldType, newType)
        );
    }

    @Test
    public void checkSvnReindexRestartConditions()
    {
        // For Subversion, startRevision, followBase and initialImport require only a reindex and
        // every other field only a restart. Field order must match the casts in the builder
        // lambda, since slot i of the value array feeds parameter i.
        checkRestartReindex(
                new Field[]{
                        floatFieldValues("cps", true, false),
                        stringFieldValues("path", true, false),
                        stringFieldValues("url", true, false),
                        bigIntegerFieldValues("blockSize", true, false),
                        stringFieldValues("charset", true, false),
                        stringFieldValues("access", true, false),
                        stringFieldValues("commandTimeout", true, false),
                        bigIntegerFieldValues("startRevision", false, true),
                        stringFieldValues("username", true, false),
                        stringFieldValues("password", true, false),
                        boolFieldValues("followBase", false, true),
                        svnInitialFieldValues(),
                },
                vals -> newSvnRepoType(
                        (Float) vals[0],
                        (String) vals[1],
                        (String) vals[2],
                        (BigInteger) vals[3],
                        (String) vals[4],
                        (String) vals[5],
                        (String) vals[6],
                        (BigInteger)   vals[7],
                        (String) vals[8],
                        (String) vals[9],
                        (Boolean) vals[10],
                        (String) vals[11],
                        null,
                        null,
                        null,
                        null
                ),
                (oldType, newType) -> newRepoAdminService().checkForSvnRestartReindex(oldType, newType)
        );

        // Turning autoRules from false to true requires a reindex without a restart.
        assertRestartReindex(false, true, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, false, null, null, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, true, null, null, null)
        ));

        // Going from an unset autoRules (null) to true also requires a reindex.
        assertRestartReindex(false, true, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, null, null, null, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, true, null, null, null)
        ));

        // An unchanged autoRules of false requires neither restart nor reindex.
        assertRestartReindex(false, false, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, false, null, null, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, false, null, null, null)
        ));

        // An unchanged autoRules of true requires neither.
        assertRestartReindex(false, false, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, true, null, null, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, true, null, null, null)
        ));

        // Going from false to an unset autoRules requires neither, unlike the unset-to-true case
        // above.
        assertRestartReindex(false, false, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, false, null, null, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, null, null, null, null)
        ));

        assertRestartReindex(false, false, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, false, null, null, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, null, null, null, null)
        ));

        // Branch rules should require a reindex
        assertRestartReindex(false, true, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, null, null, new String[]{"123","456","789"}, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, null, null, new String[]{"abc","def","ghi"}, null)
        ));

        // Tag rules should require a reindex
        assertRestartReindex(false, true, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, null, null, null, new String[]{"123","456","789"}),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, null, null, null, new String[]{"abc","def","ghi"})
        ));

        // Auto-Rules should require a reindex
        assertRestartReindex(false, true, newRepoAdminService().checkForSvnRestartReindex(
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, false, new String[]{"123","456","789"}, null, null),
                newSvnRepoType(0.0f, null, null, BigInteger.valueOf(0), null, null, null, BigInteger.valueOf(0), null, null, false, null, true, new String[]{"123","456","789"}, null, null)
        ));
    }

    @Test
    public void checkP4ReindexRestartConditions()
    {
        // For Perforce, unicode and caseSensitive require only a reindex and every other field
        // only a restart; the builder fixes initialImport at false and startRev at null so they
        // stay out of the table.
        checkRestartReindex(
                new Field[]{
                        floatFieldValues("cps", true, false),
                        bigIntegerFieldValues("port", true, false),
                        stringFieldValues("path", true, false),
                        stringFieldValues("server", true, false),
                        bigIntegerFieldValues("blockSize", true, false),
                        bigIntegerFieldValues("fileLogLimit", true, false),
                        stringFieldValues("charset", true, false),
                        stringFieldValues("commandTimeout", true, false),
                        stringFieldValues("username", true, false),
                        stringFieldValues("password", true, false),
                        boolFieldValues("unicode", false, true),
                        boolFieldValues("caseSensitive", false, true)
                },
                vals -> newP4RepoType(
                        (Float) vals[0],
                        (BigInteger) vals[1],
                        (String) vals[2],
                        (String) vals[3],
                        (BigInteger) vals[4],
                        (BigInteger) vals[5],
                        (String) vals[6],
                        (String) vals[7],
                        (String) vals[8],
                        (String) vals[9],
                        (Boolean) vals[10],
                        (Boolean) vals[11],
                        false,
                        null
                ),
                (oldType, newType) -> newRepoAdminService().checkForP4RestartReindex(oldType, newType)
        );


        // Turning initialImport on while also setting a start revision of 0 requires a reindex
        // without a restart.
        assertRestartReindex(false, true, newRepoAdminService().checkForP4RestartReindex(
                newP4RepoType(0.0f, BigInteger.valueOf(0), null, null, BigInteger.valueOf(0), BigInteger.valueOf(0), null, null, null, null, false, false, false, null),
                newP4RepoType(0.0f, BigInteger.valueOf(0), null, null, BigInteger.valueOf(0), BigInteger.valueOf(0), null, null, null, null, false, false, true, BigInteger.valueOf(0))
        ));
    }

    /**
     * Asserts both flags of the update result, restart first and then reindex.
     */
    private void assertRestartReindex(boolean expectedRestart, boolean expectedReindex, RepositoryUpdateResult updateResult)
    {
        Assert.assertEquals(expectedRestart, updateResult.isRestartRequired());
        Assert.assertEquals(expectedReindex, updateResult.isReindexRequired());
    }

    @Test
    public void testCreate_shouldThrow_whenNameConflictAndFailOnDuplicatePolicySet() throws Exception
    {
        final String repositoryName = "repo-name";
        String repositoryDisplayName = "repo-display-name";

        // The existing repository shares the name but not the display name, so only the name check
        // can trigger.
        mockAdminPrincipal();
        addRepositoryToConfig("repo-name", "other-display-name");

        // Must be armed before the call; once create throws, later statements in the test do not
        // run.
        thrown.expect(IllegalArgumentException.class);
        thrown.expectMessage("Repository 'repo-name' already exists");

        // FAIL_ON_DUPLICATE makes a name clash throw instead of choosing another name.
        newRepoAdminService().create(new GitRepositoryData("repo-name", "repo-display-name", "foo"), RepositoryAdminService.NamePolicy.FAIL_ON_DUPLICATE);
    }

    @Test
    public void testCreate_shouldThrow_whenDisplayNameConflictAndFailOnDuplicatePolicySet() throws Exception
    {
        final String repositoryName = "repo-name";
        String repositoryDisplayName = "repo-display-name";

        mockAdminPrincipal();
        // Only the display name clashes here; the name is free.
        addRepositoryToConfig("other-name", "repo-display-name");

        thrown.expect(IllegalArgumentException.class);
        thrown.expectMessage("Repository display name 'repo-display-name' already exists");

        // Same arguments as newRepoAdminService.
        DefaultRepositoryAdminService service = new DefaultRepositoryAdminService(rootConfig, repositoryManager, null, null, eventPublisherMock, effectiveUserProvider, null, null, userManager, currentUserPermissionManagerMock);
        service.create(new GitRepositoryData("repo-name", "repo-display-name", "foo"), RepositoryAdminService.NamePolicy.FAIL_ON_DUPLICATE);
    }

    @Test
    public void testCreate_shouldRename_whenNameConflictAndAutoRenamePolicySet() throws Exception
    {
        final String repositoryName = "repo-name";
        String repositoryDisplayName = "repo-display-name";

        mockAdminPrincipal();
        // Name clash only, so AUTO_RENAME can resolve it.
        addRepositoryToConfig("repo-name", "other-display-name");

        DefaultRepositoryAdminService service = new DefaultRepositoryAdminService(rootConfig, repositoryManager, null, null, eventPublisherMock, effectiveUserProvider, null, null, userManager, currentUserPermissionManagerMock);
        // With AUTO_RENAME the clash on "repo-name" is resolved by picking another name instead of
        // throwing.
        service.create(new GitRepositoryData("repo-name", "repo-display-name", "foo"), RepositoryAdminService.NamePolicy.AUTO_RENAME);

        // The stored repository is expected as "repo-name1", the clashing name with 1 appended,
        // keeping the display name; the config must be saved and both a renamed and a created
        // event published.
        verify(rootConfigRule.getRootConfig()).addRepositoryType(argThat(allOf(hasProperty("name", is(("repo-name1"))), hasProperty("displayName", is("repo-display-name")))));
        verify(rootConfigRule.getRootConfig()).saveConfig();
        verify(eventPublisherMock).publish(isA(RepositoryAutoRenamedEventImpl.class));
        verify(eventPublisherMock).publish(isA(RepositoryCreatedEventImpl.class));
    }

    @Test
    public void testCreate_shouldThrow_whenDisplayNameConflictAndAutoRenamePolicySet() throws Exception
    {
        final String repositoryName = "repo-name";
        String repositoryDisplayName = "repo-display-name";

        mockAdminPrincipal();
        // Display-name clash only, under AUTO_RENAME this time.
        addRepositoryToConfig("other-name", "repo-display-name");

        thrown.expect(IllegalArgumentException.class);
        thrown.expectMessage("Repository display name 'repo-display-name' already exists");

        // try/finally makes the never() checks run even though create throws; the exception still
        // propagates to the ExpectedException rule, so the test shows a display-name clash is not
        // renamed away and publishes no events.
        try
        {
            DefaultRepositoryAdminService service = new DefaultRepositoryAdminService(rootConfig, repositoryManager, null, null, eventPublisherMock, effectiveUserProvider, null, null, userManager, currentUserPermissionManagerMock);
            service.create(new GitRepositoryData("repo-name", "repo-display-name", "foo"), RepositoryAdminService.NamePolicy.AUTO_RENAME);
        }
        finally
        {
            verify(eventPublisherMock, never()).publish(isA(RepositoryAutoRenamedEventImpl.class));
            verify(eventPublisherMock, never()).publish(isA(RepositoryCreatedEventImpl.class));
        }
    }

    /**
     * Makes the effective user an admin with a fixed principal for the create tests.
     */
    private void mockAdminPrincipal()
    {
        when(effectiveUserProvider.isAdmin()).thenReturn(true);
        when(effectiveUserProvider.getEffectivePrincipal()).thenReturn(new UserPrincipal("user", "user-disp"));
    }

    private void addRepositoryToConfig(String name, String displayName)
    {
        // Adds the repository to the shared config document returned by the rule's stubbed
        // getConfig, so the service under test meets it as an existing repository.
        RepositoryType repository = rootConfigRule.getRootConfig().getConfig().addNewRepository();
        repository.setName(name);
        repository.setDisplayName(displayName);
    }

    /**
     * Configurable checker for object equality before and after update.
     */
    interface UpdateChecker<T>
    {
        /**
         * present is the repository definition before the edit and future the one after; the
         * result carries the restart and reindex flags being checked.
         */
        RepositoryUpdateResult check(T present, T future);
    }

    /**
     * Builds a reference object to check equality before and after.
     */
    interface RepoTypeBuilder<T>
    {
        /**
         * parameters follows the order of the Field array. checkRestartReindex reuses and mutates
         * the same array between calls, so a builder must read the values at call time and never
         * keep the array.
         */
        T build(Object[] parameters);
    }

    /**
     * Spec for one repository setting: its name for failure messages and whether a non-equivalent
     * change to it must require a restart and a reindex.
     */
    public abstract class Field<T>
    {
        private String name;
        private boolean affectsRestart;
        private boolean affectsReindex;

        protected Field(String name, boolean affectsRestart, boolean affectsReindex)
        {
            this.name = name;
            this.affectsRestart = affectsRestart;
            this.affectsReindex = affectsReindex;
        }

        /**
         * Must return at least one value: element 0 is the baseline every other field holds while
         * this field is varied.
         */
        public abstract T[] enumerateLegalValues();

        /**
         * Decides whether two different legal values mean the same setting; for equivalent pairs
         * neither a restart nor a reindex may be reported.
         */
        public abstract boolean areEquivalent(T lhs, T rhs);


        public String getName()
        {
            return name;
        }

        boolean isAffectsRestart()
        {
            return affectsRestart;
        }

        boolean isAffectsReindex()
        {
            return affectsReindex;
        }
    }

    private Field<String> stringFieldValues(String paramName, boolean affectsRestart, boolean affectsReindex)
    {
        return new Field<String>(paramName, affectsRestart, affectsReindex)
        {
            @Override
            public String[] enumerateLegalValues()
            {
                // With equalsWithNullsAsEmpty, the null/"" pair is equivalent and must report no
                // flags, while null/"foo" and ""/"foo" must report exactly the field's flags.
                return new String[]{null, "", "foo"};
            }

            @Override
            public boolean areEquivalent(String lhs, String rhs)
            {
                return StringUtil.equalsWithNullsAsEmpty(lhs, rhs);
            }
        };
    }

    private Field<BigInteger> bigIntegerFieldValues(String paramName, boolean affectsRestart, boolean affectsReindex)
    {
        return new Field<BigInteger>(paramName, affectsRestart, affectsReindex)
        {
            @Override
            public BigInteger[] enumerateLegalValues()
            {
                // Legal values are never null, so equals never runs on a null receiver.
                return new BigInteger[]{BigInteger.valueOf(0), BigInteger.valueOf(1)};
            }

            @Override
            public boolean areEquivalent(BigInteger lhs, BigInteger rhs)
            {
                return lhs.equals(rhs);
            }
        };
    }

    private Field<RenameOptions.Enum> gitRenameOptions(String paramName, boolean affectsRestart, boolean affectsReindex)
    {
        return new Field<RenameOptions.Enum>(paramName, affectsRestart, affectsReindex)
        {
            @Override
            public RenameOptions.Enum[] enumerateLegalValues()
            {
                // Slot 0 holds null and slots 1 through lastInt hold the constant with that int
                // value; for example a lastInt of 3 gives {null, forInt(1), forInt(2), forInt(3)}.
                int size = RenameOptions.Enum.table.lastInt() + 1;
                RenameOptions.Enum[] ret = new RenameOptions.Enum[size];
                ret[0] = null;
                for (int i = 1; i < size; i++)
                {
                    ret[i] = RenameOptions.Enum.forInt(i);
                }
                return ret;
            }

            @Override
            public boolean areEquivalent(RenameOptions.Enum lhs, RenameOptions.Enum rhs)
            {
                // null is equivalent to RenameOptions.NONE
                return ((RenameOptions.Enum) MoreObjects.firstNonNull(lhs, RenameOptions.NONE)).intValue() ==
                        ((RenameOptions.Enum) MoreObjects.firstNonNull(rhs, RenameOptions.NONE)).intValue();
            }
        };
    }

    private Field<String> svnInitialFieldValues()
    {
        // initialImport requires a reindex but never a restart.
        return new Field<String>("initialImport", false, true)
        {
            @Override
            public String[] enumerateLegalValues()
            {
                // Values are equivalent when ImportMode.fromString maps them to the same mode, so
                // only pairs that parse to different modes must report a reindex.
                return new String[]{ImportMode.NO_IMPORT.getKey(), null, "", "param:" + getName()};
            }

            @Override
            public boolean areEquivalent(String lhs, String rhs)
            {
                return ImportMode.fromString(lhs) == ImportMode.fromString(rhs);
            }
        };
    }

    private Field<Boolean> boolFieldValues(String paramName, boolean affectsRestart, boolean affectsReindex)
    {
        return new Field<Boolean>(paramName, affectsRestart, affectsReindex)
        {
            @Override
            public Boolean[] enumerateLegalValues()
            {
                // true comes first, making it the baseline for boolean fields.
                return new Boolean[]{true, false};
            }

            @Override
            public boolean areEquivalent(Boolean lhs, Boolean rhs)
            {
                return lhs.equals(rhs);
            }
        };
    }

    private Field<Float> floatFieldValues(String paramName, boolean affectsRestart, boolean affectsReindex)
    {
        return new Field<Float>(paramName, affectsRestart, affectsReindex)
        {
            @Override
            public Float[] enumerateLegalValues()
            {
                // 0.0f is the baseline; the two values are never equivalent.
                return new Float[]{0.0f, 1.0f};
            }

            @Override
            public boolean areEquivalent(Float lhs, Float rhs)
            {
                return lhs.equals(rhs);
            }
        };
    }

    /**
     * For each field in turn, pins the others to their baseline, then compares every pair of the
     * varied field's values, each value with itself included, asserting the flags the checker
     * reports.
     */
    private <T> void checkRestartReindex(Field[] paramSpecs, RepoTypeBuilder<T> typeBuilder, UpdateChecker<T> updateChecker)
    {
        // Both argument arrays are reused across all iterations; only the varied slot changes
        // inside the inner loops.
        Object[] arguments1 = new Object[paramSpecs.length];
        Object[] arguments2 = new Object[paramSpecs.length];
        for (int paramIdxToVary = 0; paramIdxToVary < paramSpecs.length; paramIdxToVary++)
        {
            // set all the arguments except the one we're going to iterate over to its first legal value
            for (int j = 0; j < paramSpecs.length; j++)
            {
                if (paramIdxToVary != j)
                {
                    // Every other slot gets its first legal value, so the two built types differ
                    // in at most the varied field.
                    arguments1[j] = paramSpecs[j].enumerateLegalValues()[0];
                    arguments2[j] = paramSpecs[j].enumerateLegalValues()[0];
                }
            }

            Field variedParamSpec = paramSpecs[paramIdxToVary];
            Object[] variedArguments = variedParamSpec.enumerateLegalValues();
            for (int k = 0; k < variedArguments.length; k++)
            {
                arguments1[paramIdxToVary] = variedArguments[k];
                // l starts at k, so each unordered pair is tested once plus each value against
                // itself; three string values give six checks: (0,0), (0,1), (0,2), (1,1), (1,2),
                // (2,2).
                for (int l = k; l < variedArguments.length; l++)
                {
                    arguments2[paramIdxToVary] = variedArguments[l];
                    // Both types are rebuilt from the current array contents on every comparison.
                    RepositoryUpdateResult updateResult = updateChecker.check(typeBuilder.build(arguments1), typeBuilder.build(arguments2));

                    // An XOR of false means the reported flag equals the field's expected flag, so
                    // this asserts both directions: a flag the field should not affect must also
                    // stay false.
                    if (l != k && !variedParamSpec.areEquivalent(arguments1[paramIdxToVary], arguments2[paramIdxToVary]))
                    {
                        Assert.assertFalse(String.format("Reindex should be required for non-identical non-equivalent values %s & %s. Parameter under test: %s", arguments1[paramIdxToVary], arguments2[paramIdxToVary], variedParamSpec.getName()),
                                updateResult.isReindexRequired() ^ variedParamSpec.isAffectsReindex());
                        Assert.assertFalse(String.format("Restart should be required for non-identical non-equivalent values %s & %s. Parameter under test: %s", arguments1[paramIdxToVary], arguments2[paramIdxToVary], variedParamSpec.getName()),
                                updateResult.isRestartRequired() ^ variedParamSpec.isAffectsRestart());
                    }
                    else
                    {
                        // Identical or equivalent values must report neither flag, whatever the
                        // field's specification says.
                        Assert.assertFalse(String.format("Reindex should not be required for identical or equivalent values. Parameter under test: %s", variedParamSpec.getName()),
                                updateResult.isReindexRequired());
                        Assert.assertFalse(String.format("Restart should not be required for identical or equivalent values. Parameter under test: %s", variedParamSpec.getName()),
                                updateResult.isRestartRequired());
                    }
                }
            }
        }
    }

    private CvsRepType newCvsRepoType(String dir)
    {
        CvsRepType cvs = CvsRepType.Factory.newInstance();
        cvs.setDir(dir);
        return cvs;
    }

    /**
     * Each non-null rule array must hold at least three strings, used as regex, name and logical
     * in that order.
     */
    private SvnRepType newSvnRepoType(float cps,
                                      String path,
                                      String url,
                                      BigInteger blockSize,
                                      String charset,
                                      String access,
                                      String commandTimeout,
                                      BigInteger startRev,
                                      String username,
                                      String password,
                                      boolean followBase,
                                      String initialImport,
                                      Boolean useAutoRules, String[] trunkRule, String[] branchRule, String[] tagRule)
    {
        SvnRepType svn = SvnRepType.Factory.newInstance();
        svn.setCps(cps);
        svn.setPath(path);
        svn.setUrl(url);
        svn.setBlocksize(blockSize);
        svn.setCharset(charset);
        svn.setAccess(access);
        svn.setCommandTimeout(commandTimeout);
        svn.setStartRev(startRev);
        // The auth element is added only when a credential is non-empty, so null and "" for both
        // username and password build the same type with no auth.
        if (!Strings.isNullOrEmpty(username) || !Strings.isNullOrEmpty(password))
        {
            UserPassAuthType authType = UserPassAuthType.Factory.newInstance();
            authType.setUsername(username);
            authType.setPassword(password);
            svn.setAuth(authType);
        }
        svn.setFollowBase(followBase);
        svn.setInitialImport(initialImport);
        // The symbolic element is created only when at least one symbolic argument is non-null; a
        // null useAutoRules leaves autoRules unset rather than false.
        if (useAutoRules != null || trunkRule != null || branchRule != null || tagRule != null)
        {
            SvnSymbolicType svnSymbolicType = SvnSymbolicType.Factory.newInstance();
            if (useAutoRules != null)
            {
                svnSymbolicType.setAutoRules(useAutoRules);
            }
            if (trunkRule != null)
            {
                SvnSymbolicRuleType trunkRuleType = SvnSymbolicRuleType.Factory.newInstance();
                trunkRuleType.setRegex(trunkRule[0]);
                trunkRuleType.setName(trunkRule[1]);
                trunkRuleType.setLogical(trunkRule[2]);
                svnSymbolicType.setTrunkArray(new SvnSymbolicRuleType[] { trunkRuleType });
            }
            if (branchRule != null)
            {
                SvnSymbolicRuleType branchRuleType = SvnSymbolicRuleType.Factory.newInstance();
                branchRuleType.setRegex(branchRule[0]);
                branchRuleType.setName(branchRule[1]);
                branchRuleType.setLogical(branchRule[2]);
                svnSymbolicType.setBranchArray(new SvnSymbolicRuleType[] { branchRuleType });
            }
            if (tagRule != null)
            {
                SvnSymbolicRuleType tagRuleType = SvnSymbolicRuleType.Factory.newInstance();
                tagRuleType.setRegex(tagRule[0]);
                tagRuleType.setName(tagRule[1]);
                tagRuleType.setLogical(tagRule[2]);
                svnSymbolicType.setTagArray(new SvnSymbolicRuleType[] { tagRuleType });
            }
            svn.setSymbolic(svnSymbolicType);
        }
        return svn;
    }

    /**
     * Builds a Perforce repository type; credentials are handled as in the Subversion builder.
     */
    private P4RepType newP4RepoType(float cps,
                                    BigInteger port,
                                    String path,
                                    String server,
                                    BigInteger blockSize,
                                    BigInteger fileLogLimit,
                                    String charset,
                                    String commandTimeout,
                                    String username,
                                    String password,
                                    boolean unicode,
                                    boolean caseSensitive,
                                    boolean initialImport,
                                    BigInteger startRev)
    {
        P4RepType p4 = P4RepType.Factory.newInstance();
        p4.setCps(cps);
        p4.setPort(port);
        p4.setPath(path);
        p4.setServer(server);
        p4.setBlocksize(blockSize);
        p4.setFileloglimit(fileLogLimit);
        p4.setCharset(charset);
        p4.setUnicode(unicode);
        p4.setCasesensitive(caseSensitive);
        p4.setCommandTimeout(commandTimeout);
        if (!Strings.isNullOrEmpty(username) || !Strings.isNullOrEmpty(password))
        {
            UserPassAuthType authType = UserPassAuthType.Factory.newInstance();
            authType.setUsername(username);
            authType.setPassword(password);
            p4.setAuth(authType);
        }
        p4.setInitialImport(initialImport);
        // startRev is set only when given, so the table-driven checks, which pass null, leave it
        // absent.
        if (startRev != null)
        {
            p4.setStartRev(startRev);
        }
        return p4;
    }

    private HgRepType newHgRepoType(BigInteger blockSize,
                                    String commandTimeout,
                                    String location)
    {
        // Sets the three Mercurial fields exactly as given, nulls included.
        HgRepType hg = HgRepType.Factory.newInstance();
        hg.setBlocksize(blockSize);
        hg.setCommandTimeout(commandTimeout);
        hg.setLocation(location);
        return hg;
    }

    private GitRepType newGitRepoType(BigInteger blockSize,
                                      String commandTimeout,
                                      String location,
                                      String path,
                                      RenameOptions.Enum rename)
    {
        // Sets the five Git fields as given; a null rename leaves renames unset, which the Field
        // spec treats as NONE.
        GitRepType git = GitRepType.Factory.newInstance();
        git.setBlocksize(blockSize);
        git.setCommandTimeout(commandTimeout);
        git.setLocation(location);
        git.setPath(path);
        git.setRenames(rename);
        return git;
    }
}
