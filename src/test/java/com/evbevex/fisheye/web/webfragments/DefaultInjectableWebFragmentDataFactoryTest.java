/*
 * Tests DefaultInjectableWebFragmentDataFactory against mocked WebInterfaceManager,
 * DefaultHelperFactory and CurrentUserPermissionManager. Each test stubs the admin flag and the
 * descriptors the manager returns, calls one factory method, and checks the keys of the result in
 * order. The tests expect descriptors in the "system.admin" section or location to be hidden from
 * non-admins unless their params set skipDefaultAdminCheck to "true". They also expect
 * mapWebPanelDescriptors to send a throwing mapping to the error callback and keep that panel's
 * place in the output. setUp builds fresh mocks before every test, so stubbing never carries over
 * between tests.
 */
package com.evbevex.fisheye.web.webfragments;

import com.atlassian.fisheye.plugin.web.helpers.DefaultHelper;
import com.atlassian.fisheye.plugin.web.helpers.DefaultHelperFactory;
import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.atlassian.plugin.web.descriptors.WebPanelModuleDescriptor;
import com.atlassian.plugin.web.descriptors.WebSectionModuleDescriptor;
import com.atlassian.plugin.web.model.WebLabel;
import com.atlassian.plugin.web.model.WebPanel;
import com.evbevex.fisheye.util.Pair;
import com.evbevex.fisheye.web.webfragments.WebFragmentDataFactory.ContextFunction;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.hamcrest.Matcher;
import org.junit.Before;
import org.junit.Test;

import static com.google.common.collect.Iterables.transform;
import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyMap;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DefaultInjectableWebFragmentDataFactoryTest {
    /**
     * The section or location the tests treat as admin-only: items and panels placed here are
     * expected to vanish for non-admins unless they opt out.
     */
    private static final String ADMIN_SECTION = "system.admin";
    /**
     * Any section other than ADMIN_SECTION, so descriptors here are expected to show whatever the
     * admin flag is.
     */
    private static final String NON_ADMIN_SECTION = "foo";
    /**
     * Params without skipDefaultAdminCheck, so the default admin check applies to descriptors
     * built with them.
     */
    private static final Map<String,String> EMPTY_PARAMS = ImmutableMap.of();

    private WebInterfaceManager               webInterfaceManager;
    private DefaultHelperFactory              helperFactory;
    private DefaultInjectableWebFragmentDataFactory webFragmentDataFactory;
    private DefaultHelper                     helper;
    private CurrentUserPermissionManager      currentUserPermissionsManager;

    @Before
    public void setUp() throws Exception
    {
        webInterfaceManager = mock(WebInterfaceManager.class);
        helper = mock(DefaultHelper.class);
        helperFactory = mock(DefaultHelperFactory.class);
        // The factory gets this same helper mock whatever request it passes, including the null
        // requests used by every test here.
        when(helperFactory.forRequest(any(HttpServletRequest.class))).thenReturn(helper);
        currentUserPermissionsManager = mock(CurrentUserPermissionManager.class);
        // The factory under test is wired only to the mocks above, so each test controls its
        // inputs through them.
        webFragmentDataFactory = new DefaultInjectableWebFragmentDataFactory(webInterfaceManager, helperFactory, currentUserPermissionsManager);
    }

    @Test
    public void testGetWebSectionsWithItems() throws Exception
    {
        // Non-admin, but nothing here sits in ADMIN_SECTION, so no section or item should be
        // filtered out.
        when(currentUserPermissionsManager.canAccessAllAdminPages()).thenReturn(false);

        String sectionsLocation = "something";
        // The section key "a" under location "something" gives "something/a"; the factory is
        // expected to look up items there, otherwise the stub misses and no items come back.
        String itemsSection = "something/a";

        ImmutableList<WebSectionModuleDescriptor> sectionDescriptors = ImmutableList.of(
                createSectionDescriptor("a", "Section a", sectionsLocation));
        // anyMap() is used because the context map is built inside the factory and cannot be
        // matched exactly.
        when(webInterfaceManager.getDisplayableSections(eq(sectionsLocation), anyMap())).thenReturn(sectionDescriptors);
        ImmutableList<WebItemModuleDescriptor> itemDescriptors = ImmutableList.of(
                createItemDescriptor("1", "Item 1", itemsSection, EMPTY_PARAMS),
                createItemDescriptor("2", "Item 2", itemsSection, EMPTY_PARAMS));
        when(webInterfaceManager.getDisplayableItems(eq(itemsSection), anyMap())).thenReturn(itemDescriptors);

        // Called with a null request; the helper factory stub still returns the helper mock.
        List<WebSectionData> sections = webFragmentDataFactory.getWebSections(null, sectionsLocation, true);

        // contains() checks both order and size, so an extra or reordered section fails the test.
        assertThat(transform(sections, SECTION_TO_KEY), contains("a"));
        assertThat(transform(sections.get(0).getItems(), ITEM_TO_KEY), contains("1", "2"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void testWebItemFilteringWhenAdmin() throws Exception
    {
        // An admin sees all three items, in the order the manager returned them.
        testWebItemFiltering(true, contains("admin", "admin-with-opt-out", "non-admin"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void testWebItemFilteringWhenNonAdmin() throws Exception
    {
        // A non-admin loses only the admin item without the opt-out param; the opted-out admin
        // item and the non-admin item remain.
        testWebItemFiltering(false, contains("admin-with-opt-out", "non-admin"));
    }

    private void testWebItemFiltering(boolean admin, Matcher<Iterable<? extends String>> expected)
    {
        when(currentUserPermissionsManager.canAccessAllAdminPages()).thenReturn(admin);

        ImmutableList<WebItemModuleDescriptor> itemDescriptors = ImmutableList.of(
                createItemDescriptor("admin", "Admin item", ADMIN_SECTION, EMPTY_PARAMS),
                createItemDescriptor("admin-with-opt-out", "Admin item (with opt-out)", ADMIN_SECTION, ImmutableMap.of("skipDefaultAdminCheck", "true")),
                createItemDescriptor("non-admin", "Non-admin item", NON_ADMIN_SECTION, EMPTY_PARAMS));
        // The stub and the call both use the empty location; if they differ, the unstubbed mock
        // returns an empty list and the test fails.
        when(webInterfaceManager.getDisplayableItems(eq(""), anyMap())).thenReturn(itemDescriptors);

        List<WebItemData> webItems = webFragmentDataFactory.getWebItems(null, "");

        assertThat(transform(webItems, ITEM_TO_KEY), expected);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void testWebPanelFilteringWhenAdmin() throws Exception
    {
        testWebPanelFiltering(true, contains("admin", "admin-with-opt-out", "non-admin"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void testWebPanelFilteringWhenNonAdmin() throws Exception
    {
        testWebPanelFiltering(false, contains("admin-with-opt-out", "non-admin"));
    }

    private void testWebPanelFiltering(boolean admin, Matcher<Iterable<? extends String>> expected)
    {
        when(currentUserPermissionsManager.canAccessAllAdminPages()).thenReturn(admin);

        ImmutableList<WebPanelModuleDescriptor> panelDescriptors = ImmutableList.of(
                createPanelDescriptor("admin", ADMIN_SECTION, EMPTY_PARAMS),
                createPanelDescriptor("admin-with-opt-out", ADMIN_SECTION, ImmutableMap.of("skipDefaultAdminCheck", "true")),
                createPanelDescriptor("non-admin", NON_ADMIN_SECTION, EMPTY_PARAMS));
        when(webInterfaceManager.getDisplayableWebPanelDescriptors(eq(""), anyMap())).thenReturn(panelDescriptors);

        // Each panel mock renders its own key as HTML, so the returned strings can be compared
        // directly with descriptor keys.
        List<String> webPanels = webFragmentDataFactory.getWebPanels(null, null, "");

        assertThat(webPanels, expected);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void testMapWebPanelDescriptorsFilteringWhenAdmin() throws Exception
    {
        testMapWebPanelDescriptorsFiltering(
                true,
                contains("admin", "admin-with-opt-out", "non-admin", "destined-to-fail"),
                contains("mapped-admin", "mapped-admin-with-opt-out", "mapped-non-admin", "mapped-as-error-" + "destined-to-fail"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void testMapWebPanelDescriptorsFilteringWhenNonAdmin() throws Exception
    {
        testMapWebPanelDescriptorsFiltering(
                false,
                contains("admin-with-opt-out", "non-admin", "destined-to-fail"),
                contains("mapped-admin-with-opt-out", "mapped-non-admin", "mapped-as-error-destined-to-fail"));
    }

    private void testMapWebPanelDescriptorsFiltering(boolean admin,
            Matcher<Iterable<? extends String>> passedToMappingFunctionMatcher,
            Matcher<Iterable<? extends String>> webPanelDescriptorsMatcher)
    {
        when(currentUserPermissionsManager.canAccessAllAdminPages()).thenReturn(admin);

        // "destined-to-fail" is a non-admin panel, so it survives filtering in both cases; its
        // mapping throws to exercise the error path.
        List<WebPanelModuleDescriptor> panelDescriptors = ImmutableList.of(
                createPanelDescriptor("admin", ADMIN_SECTION, EMPTY_PARAMS),
                createPanelDescriptor("admin-with-opt-out", ADMIN_SECTION, ImmutableMap.of("skipDefaultAdminCheck", "true")),
                createPanelDescriptor("non-admin", NON_ADMIN_SECTION, EMPTY_PARAMS),
                createPanelDescriptor("destined-to-fail", NON_ADMIN_SECTION, EMPTY_PARAMS));
        when(webInterfaceManager.getDisplayableWebPanelDescriptors(eq(""), anyMap())).thenReturn(panelDescriptors);

        // These lists record the descriptor keys passed to apply and to error, so the test can
        // check which panels reached each callback.
        final List<String> passedToMappingFunction = new ArrayList<String>();
        final List<Pair<String, Exception>> passedToErrorFunction = new ArrayList<Pair<String, Exception>>();
        // One shared instance, so the error-callback check can require the very exception that
        // apply threw.
        final IllegalArgumentException expectedException = new IllegalArgumentException("expected exception");

        ContextFunction<WebPanelModuleDescriptor, String> contextFunction = new ContextFunction<WebPanelModuleDescriptor, String>() {
            @Override
            public String apply(WebPanelModuleDescriptor webPanelModuleDescriptor, Map<String, Object> context)
            {
                passedToMappingFunction.add(webPanelModuleDescriptor.getKey());
                if (webPanelModuleDescriptor.getKey().equals("destined-to-fail")) {
                    // Thrown only for this key; every other descriptor maps normally.
                    throw expectedException;
                }
                return "mapped-" + webPanelModuleDescriptor.getKey();
            }

            @Override
            public String error(WebPanelModuleDescriptor webPanelModuleDescriptor, Exception e)
            {
                passedToErrorFunction.add(Pair.newInstance(webPanelModuleDescriptor.getKey(), e));
                // The error callback's return value replaces the failed mapping in the result
                // list.
                return "mapped-as-error-" + webPanelModuleDescriptor.getKey();
            }
        };

        // A null request and empty location, matching the stub above.
        List<String> webPanelDescriptors = webFragmentDataFactory.mapWebPanelDescriptors(null, "", contextFunction);

        // For a non-admin, the admin-only panel is expected to be filtered out before the mapping
        // function ever sees it.
        assertThat(passedToMappingFunction, passedToMappingFunctionMatcher);
        // A single-element match means the error callback ran exactly once, for the failing panel,
        // with the thrown exception.
        assertThat(passedToErrorFunction,
                contains(Pair.newInstance("destined-to-fail", (Exception) expectedException)));
        // The failed panel keeps its position in the output, holding the error callback's value
        // instead of a mapped one.
        assertThat(webPanelDescriptors, webPanelDescriptorsMatcher);
    }

    // Helper methods

    private WebSectionModuleDescriptor createSectionDescriptor(String key, String label, String location)
    {
        // Name and complete key both return the key, so results can be checked by key whichever
        // one the factory reads.
        WebSectionModuleDescriptor descriptor = mock(WebSectionModuleDescriptor.class);

        when(descriptor.getName()).thenReturn(key);
        when(descriptor.getCompleteKey()).thenReturn(key);
        when(descriptor.getLocation()).thenReturn(location);

        WebLabel webLabel = createWebLabel(label);
        when(descriptor.getWebLabel()).thenReturn(webLabel);

        return descriptor;
    }

    private WebItemModuleDescriptor createItemDescriptor(String key, String label, String section, Map<String,String> params)
    {
        WebItemModuleDescriptor descriptor = mock(WebItemModuleDescriptor.class);

        when(descriptor.getName()).thenReturn(key);
        when(descriptor.getCompleteKey()).thenReturn(key);
        when(descriptor.getSection()).thenReturn(section);
        // The factory reads these params to decide whether an ADMIN_SECTION item skips the admin
        // check.
        when(descriptor.getParams()).thenReturn(params);

        WebLabel webLabel = createWebLabel(label);
        when(descriptor.getWebLabel()).thenReturn(webLabel);

        return descriptor;
    }

    private WebPanelModuleDescriptor createPanelDescriptor(String key, String location, final Map<String, String> params)
    {
        WebPanel module = mock(WebPanel.class);
        // getHtml returns the key for any context, so rendered panels can be identified by their
        // key.
        when(module.getHtml(anyMap())).thenReturn(key);

        WebPanelModuleDescriptor descriptor = mock(WebPanelModuleDescriptor.class);
        when(descriptor.getKey()).thenReturn(key);
        when(descriptor.getModule()).thenReturn(module);
        // The params carry the optional skipDefaultAdminCheck flag; the location decides whether
        // the panel counts as admin-only.
        when(descriptor.getParams()).thenReturn(params);
        when(descriptor.getLocation()).thenReturn(location);

        return descriptor;
    }

    private WebLabel createWebLabel(String label)
    {
        WebLabel webLabel = mock(WebLabel.class);

        when(webLabel.getKey()).thenReturn(label);
        // The displayable label is the raw label for any request and context, so no i18n lookup is
        // involved.
        when(webLabel.getDisplayableLabel(any(HttpServletRequest.class), anyMap())).thenReturn(label);

        return webLabel;
    }

    /**
     * Adapts section data to its key for Iterables.transform in the assertions.
     */
    private static Function<WebSectionData, String> SECTION_TO_KEY = new Function<WebSectionData, String>() {
        public String apply(WebSectionData section) {
            return section.getKey();
        }
    };

    private static Function<WebItemData, String> ITEM_TO_KEY = new Function<WebItemData, String>() {
        public String apply(WebItemData item) {
            // Items are compared by module key, which the tests expect to equal the key given to
            // createItemDescriptor.
            return item.getModuleKey();
        }
    };
}
