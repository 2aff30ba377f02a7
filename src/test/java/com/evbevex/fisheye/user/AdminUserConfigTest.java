/*
 * Checks that admin users and admin groups match regardless of letter case. Each test starts from
 * a fresh config document that setUp builds and serves through the rule's root config. The tests
 * add names in one case and look them up in another.
 */
package com.evbevex.fisheye.user;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.GroupName;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.ConfigDocument;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Mockito;

public class AdminUserConfigTest {

    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    private AdminUserConfig adminUserConfig;
    private ConfigDocument.Config doc;

    @Before
    public void setUp() throws Exception {

        doc = ConfigDocument.Config.Factory.newInstance();
        // Creates the security, admins and system-admins elements, so the document returned by the
        // stubbed root config already has that nesting before DefaultAdminUserConfig is created.
        doc.addNewSecurity().addNewAdmins().addNewSystemAdmins();
        Mockito.when(rootConfigRule.getRootConfig().getConfig())
                .thenReturn(doc);

        adminUserConfig = new DefaultAdminUserConfig(Mockito.mock(EventPublisher.class));
    }

    @Test
    public void shouldIgnoreCaseForAdminUsers() throws Exception {

        adminUserConfig.addUser("TOM");
        adminUserConfig.addUser("bom");

        boolean adminTom = adminUserConfig.isAdminUser("tom");
        boolean adminBom = adminUserConfig.isAdminUser("BOM");
        // fred was never added, so the expected false shows the lookup does not accept every name.
        boolean adminFred = adminUserConfig.isAdminUser("fred");

        MatcherAssert.assertThat(adminTom, Matchers.is(true));
        MatcherAssert.assertThat(adminBom, Matchers.is(true));
        MatcherAssert.assertThat(adminFred, Matchers.is(false));
    }

    @Test
    public void shouldIgnoreCaseForAdminGroups() throws Exception {
        adminUserConfig.addGroup(GroupName.create("TOM"));
        adminUserConfig.addGroup(GroupName.create("bom"));

        boolean adminTom = adminUserConfig.isAdminGroup(GroupName.create("tom"));
        boolean adminBom = adminUserConfig.isAdminGroup(GroupName.create("BOM"));
        // Group names go through GroupName.create on both sides, so the case rule is checked on
        // GroupName values rather than on plain strings.
        boolean adminFred = adminUserConfig.isAdminGroup(GroupName.create("fred"));

        MatcherAssert.assertThat(adminTom, Matchers.is(true));
        MatcherAssert.assertThat(adminBom, Matchers.is(true));
        MatcherAssert.assertThat(adminFred, Matchers.is(false));
    }
}
