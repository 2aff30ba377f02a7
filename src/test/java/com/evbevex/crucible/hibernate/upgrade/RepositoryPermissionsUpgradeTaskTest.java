/*
 * Checks the upgrade from schema 98 to 99, which moves required-group lists out of the loaded root
 * config into cru_repo_group_perm rows. Each test builds schema 98, loads a config XML through
 * rootConfigRule, checks the config before upgrading, then reads the table into a multimap keyed
 * by repository name. Group rows for the repository defaults are stored under the name
 * "~defaults". Repositories that use defaults, allow anonymous access or allow logged-in users get
 * no rows, and their flags stay as they were.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.GroupType;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.hamcrest.Matcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;

/**
 * AFTER_EACH_TEST_METHOD rebuilds the Spring context, and the DataSource it supplies, after every
 * test method, because each test creates its own schema at version 98.
 */
@SuppressWarnings("SpellCheckingInspection")
@ContextConfiguration(locations = { "classpath:/tests-db-spring-context-level0-datasource.xml" })
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
public class RepositoryPermissionsUpgradeTaskTest {

    @Autowired
    private DataSource dataSource;
    // Loads the XML that AppConfig.getsConfig() returns, so the upgrade and the assertions see the
    // same configuration.
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();
    // Opened straight from dataSource in setUp and closed in tearDown; it is used only to read
    // back the permission rows.
    private Connection connection;

    private DefaultDBControl dbControl;

    @Before
    public void setUp() throws Exception {
        connection = dataSource.getConnection();
        dbControl = UpgradeTestUtil.createDbControl(UpgradeTestUtil.createDbConfig(), dataSource);
    }

    @After
    public void tearDown() throws Exception {
        connection.close();
    }

    @Test
    public void testAfterUpgradeScriptRepositoryDefaults() throws Exception {
        UpgradeTestUtil.createSchema(dbControl, 98);

        rootConfigRule.loadRootConfigFile("configs/repositorypermissions/defaults-required-groups.xml");

        // Confirms the defaults start with required groups, so the later false shows the upgrade
        // removed them rather than that they were never there.
        assertThat(AppConfig.getsConfig().getConfig().getRepositoryDefaults().getSecurity().isSetRequiredGroups(), equalTo(true));
        dbControl.upgrade(99);
        assertThat(getDbGroupsByRepository(connection).get("~defaults"), containsInAnyOrder("group1", "Group2", "GROUP3"));
        assertThat(AppConfig.getsConfig().getConfig().getRepositoryDefaults().getSecurity().isSetRequiredGroups(), equalTo(false));
    }

    // Returns the first repository whose name matches exactly, or an empty Optional; the get()
    // calls in the tests then throw if a name is missing from the loaded XML.
    private Optional<RepositoryType> getRepositoryByName(final String repositoryName) {
        return Arrays.asList(AppConfig.getsConfig().getConfig().getRepositoryArray()).stream()
                .filter(repositoryType -> repositoryType.getName().equals(repositoryName))
                .findFirst();
    }

    @Test
    public void testAfterUpgradeScriptRepositories() throws Exception {
        UpgradeTestUtil.createSchema(dbControl, 98);

        rootConfigRule.loadRootConfigFile("configs/repositorypermissions/repositories-required-groups.xml");

        // Before the upgrade, each of the first three repositories has exactly one flag true, and
        // only repo-groups lists groups; the mixed case is kept to show case is not normalised.
        assertSecurity(getRepositoryByName("repo-defaults").get().getSecurity(), is(true), is(false), is(false), emptyIterable());
        assertSecurity(getRepositoryByName("repo-anon").get().getSecurity(), is(false), is(true) , is(false), emptyIterable());
        assertSecurity(getRepositoryByName("repo-logged").get().getSecurity(), is(false), is(false) , is(true), emptyIterable());
        assertSecurity(getRepositoryByName("repo-groups").get().getSecurity(), is(false), is(false) , is(false), containsInAnyOrder("group1", "Group2", "GROUP3"));

        dbControl.upgrade(99);
        final ListMultimap<String, String> dbGroupsByRepository = getDbGroupsByRepository(connection);

        assertSecurity(getRepositoryByName("repo-defaults").get().getSecurity(), is(true), is(false), is(false), emptyIterable());
        assertThat(dbGroupsByRepository.get("repo-defaults"), emptyIterable());
        assertSecurity(getRepositoryByName("repo-anon").get().getSecurity(), is(false), is(true) , is(false), emptyIterable());
        assertThat(dbGroupsByRepository.get("repo-anon"), emptyIterable());
        assertSecurity(getRepositoryByName("repo-logged").get().getSecurity(), is(false), is(false) , is(true), emptyIterable());
        assertThat(dbGroupsByRepository.get("repo-logged"), emptyIterable());
        // After the upgrade only repo-groups changes: its config list becomes empty and the same
        // three names appear as table rows.
        assertSecurity(getRepositoryByName("repo-groups").get().getSecurity(), is(false), is(false) , is(false), emptyIterable());
        assertThat(dbGroupsByRepository.get("repo-groups"), containsInAnyOrder("group1", "Group2", "GROUP3"));
    }

    // Every row must carry CAN_READ or the test fails while reading. ArrayListMultimap.get returns
    // an empty list for a name with no rows, which is what lets emptyIterable() pass for the other
    // repositories.
    private static ListMultimap<String, String> getDbGroupsByRepository(Connection connection) throws SQLException {
        final ListMultimap<String, String> groupsByRepository = ArrayListMultimap.create();
        try (final Statement getGroupPermissions = connection.createStatement()) {
            final ResultSet rs = getGroupPermissions.executeQuery("select cru_repository_name, cru_repository_permission, cru_group_name from cru_repo_group_perm");
            while (rs.next()) {
                final String repoName = rs.getString(1);
                final String repoPermission = rs.getString(2);
                final String groupName = rs.getString(3);
                assertThat(repoPermission, equalTo(RepositoryPermissionType.CAN_READ.name()));
                groupsByRepository.put(repoName, groupName);
            }
        }
        return groupsByRepository;
    }

    private static void assertSecurity(RepSecurityType security,
                                       Matcher<Boolean> useDefaults,
                                       Matcher<Boolean> allowAnon,
                                       Matcher<Boolean> allowLoggedIn,
                                       Matcher<Iterable<? extends String>> requiredGroups) {
        // An unset flag is turned into null, which matches neither is(true) nor is(false), so
        // these checks also require each flag to be present in the config.
        assertThat("use-defaults",      security.isSetUseDefaults() ? security.getUseDefaults() : null, useDefaults);
        assertThat("allow-anon",        security.isSetAllowAnon() ? security.getAllowAnon() : null, allowAnon);
        assertThat("allow-logged-in",   security.isSetAllowLoggedIn() ? security.getAllowLoggedIn() : null, allowLoggedIn);
        assertThat("<required-groups><group>",  getRequiredGroupNames(security), requiredGroups);
    }

    // A missing required-groups element yields an empty list, so emptyIterable() accepts both an
    // absent element and one with no groups.
    private static List<String> getRequiredGroupNames(RepSecurityType security) {
        if (!security.isSetRequiredGroups()) {
            return Collections.emptyList();
        }
        return Arrays.asList(security.getRequiredGroups().getGroupArray()).stream().map(GroupType::getName).collect(Collectors.toList());
    }

}
