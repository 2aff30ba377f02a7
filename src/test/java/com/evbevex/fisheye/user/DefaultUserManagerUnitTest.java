/*
 * Unit tests for DefaultUserManager, built on Mockito mocks of the Crowd services, the user DAO,
 * the permission managers and the event publisher. Each test stubs only the collaborators it
 * needs, calls one manager method, and then checks either the returned value or the calls the
 * manager made. The group search tests capture the Crowd query through an ArgumentCaptor and
 * compare it with a query built by newGroupEntityQuery. Meanwhile, addGroup stubs the per-group
 * lookups that turn each found group into a GroupInfo with its admin flag. Constructor slots these
 * tests do not need are passed as null.
 */
package com.evbevex.fisheye.user;

import com.atlassian.crowd.embedded.api.ApplicationFactory;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.OperationType;
import com.atlassian.crowd.embedded.api.PasswordCredential;
import com.atlassian.crowd.embedded.api.Query;
import com.atlassian.crowd.embedded.impl.ImmutableGroup;
import com.atlassian.crowd.manager.application.ApplicationService;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.crowd.model.application.Application;
import com.atlassian.crowd.model.directory.DirectoryImpl;
import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.builder.QueryBuilder;
import com.atlassian.crowd.search.builder.Restriction;
import com.atlassian.crowd.search.query.entity.EntityQuery;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestriction;
import com.atlassian.crowd.search.query.entity.restriction.BooleanRestrictionImpl;
import com.atlassian.crowd.search.query.entity.restriction.constants.GroupTermKeys;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fecru.user.UserListChangedEvent;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.model.managers.RepositoryPermissionManager;
import com.evbevex.fisheye.config.RootConfigRule;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.google.common.base.Strings.nullToEmpty;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.samePropertyValuesAs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.argThat;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultUserManagerUnitTest {

  @Mock private AdminUserConfig adminUserConfig;
  @Mock private DirectoryManager directoryManager;
  @Mock private CrowdService crowdService;
  @Mock private ApplicationService applicationService;
  @Mock private ApplicationFactory applicationFactory;
  @Mock private DefaultUserManager userManager;
  @Mock GroupMembershipManager groupMembershipManager;
  @Mock GlobalPermissionManager globalPermissionManager;
  @Mock RepositoryPermissionManager repositoryPermissionManager;
  @Mock FecruUserDAO userDao;
  @Mock EventPublisher eventPublisher;

  /**
   * The rule provides the root config handed to the constructor. Tests later stub calls on it with
   * when(), which only works if it is a Mockito mock.
   */
  @Rule public RootConfigRule rootConfigRule = new RootConfigRule();

  @Before
  public void setUp() throws Exception {
    // The runner's mock in this field is replaced here by a real DefaultUserManager, so the tests
    // run its actual code. DummyTxTemplate is passed as the transaction template.
    userManager =
        new DefaultUserManager(
            null,
            null,
            userDao,
            new DummyTxTemplate(),
            rootConfigRule.getRootConfig(),
            null,
            null,
            directoryManager,
            null,
            null,
            crowdService,
            applicationService,
            applicationFactory,
            groupMembershipManager,
            globalPermissionManager,
            repositoryPermissionManager,
            adminUserConfig,
            null,
            eventPublisher);
  }

  @Test
  public void testSearchGroupsAll() throws Exception {
    addGroup("g1", 1L, false);
    addGroup("g2", 2L, false);
    addGroup("a3", 3L, true);

    // The crowdService mock returns these groups for any query, whatever prefix is asked for. So
    // the page contents depend only on this list and on the paging the manager applies.
    ArgumentCaptor<Query> queryArgumentCaptor = setCrowdServiceGroupsForQuery("g1", "g2", "a3");

    Page<GroupInfo> actual =
        userManager.searchGroups(GroupSearchCriteria.create(), PageRequest.create(0, 10));

    // With a page size of 10, the expected query asks for 11 results starting at 0, one beyond the
    // page. The paging test below shows that this extra row decides isLastPage. Empty prefix and
    // substring strings match every name.
    assertThat(
        queryArgumentCaptor.getAllValues(), contains(newGroupEntityQuery("", "", 0, 11)));
    // The admin flags come from the adminUserConfig stubs set by addGroup, and the order follows
    // the list the search returned.
    assertThat(
        actual.getValues(),
        contains(
            samePropertyValuesAs(newGroupInfo(GroupName.create("g1"), false)),
            samePropertyValuesAs(newGroupInfo(GroupName.create("g2"), false)),
            samePropertyValuesAs(newGroupInfo(GroupName.create("a3"), true))));
  }

  @Test
  public void testSearchGroupsPrefix() throws Exception {
    addGroup("g1", 1L, false);
    addGroup("g2", 2L, false);
    addGroup("a3", 3L, true);

    // Only g1 and g2 are returned because the mock does no filtering of its own. The prefix is
    // checked only in the captured query.
    ArgumentCaptor<Query> queryArgumentCaptor = setCrowdServiceGroupsForQuery("g1", "g2");

    Page<GroupInfo> actual =
        userManager.searchGroups(GroupSearchCriteria.create().prefix("g"), PageRequest.create(0, 10));

    assertThat(
        queryArgumentCaptor.getAllValues(), contains(newGroupEntityQuery("g", "", 0, 11)));
    assertThat(
        actual.getValues(),
        contains(
            samePropertyValuesAs(newGroupInfo(GroupName.create("g1"), false)),
            samePropertyValuesAs(newGroupInfo(GroupName.create("g2"), false))));
  }

  /**
   * Pages over five groups with a page size of 3. The first request starts at 0 and the second at
   * 3, each asking Crowd for 4 rows.
   */
  @Test
  public void testSearchGroupsPaging() throws Exception {
    addGroup("g1", 1L, false);
    addGroup("g2", 2L, false);
    addGroup("a3", 3L, true);
    addGroup("a4", 4L, true);
    addGroup("a5", 5L, true);

    // First page
    ArgumentCaptor<Query> queryArgumentCaptor = setCrowdServiceGroupsForQuery("g1", "g2", "a3", "a4");

    Page<GroupInfo> actual =
        userManager.searchGroups(GroupSearchCriteria.create(), PageRequest.create(0, 3));

    // The limit is page size plus one: 3 + 1 = 4.
    assertThat(
        queryArgumentCaptor.getAllValues(), contains(newGroupEntityQuery("", "", 0, 4)));
    assertThat(
        actual.getValues(),
        contains(
            samePropertyValuesAs(newGroupInfo(GroupName.create("g1"), false)),
            samePropertyValuesAs(newGroupInfo(GroupName.create("g2"), false)),
            samePropertyValuesAs(newGroupInfo(GroupName.create("a3"), true))));
    // Crowd returned 4 rows for a limit of 4, and the page keeps 3. The fourth row shows more
    // groups exist, so this is not the last page.
    assertFalse(actual.isLastPage());

    // Second page
    ArgumentCaptor<Query> queryArgumentCaptor2 = setCrowdServiceGroupsForQuery("a4", "a5");

    // Re-stubbing crowdService gives a fresh captor that sees only this second query, starting at
    // offset 3.
    Page<GroupInfo> actual2 =
        userManager.searchGroups(GroupSearchCriteria.create(), PageRequest.create(3, 3));

    assertThat(
        queryArgumentCaptor2.getAllValues(), contains(newGroupEntityQuery("", "", 3, 4)));
    assertThat(
        actual2.getValues(),
        contains(
            samePropertyValuesAs(newGroupInfo(GroupName.create("a4"), true)),
            samePropertyValuesAs(newGroupInfo(GroupName.create("a5"), true))));
    // Only 2 rows came back for a limit of 4, fewer than a page plus one, so this page is the
    // last.
    assertTrue(actual2.isLastPage());
  }

  /**
   * With isCrucibleOnly false, the licensed names are taken from holders of FISHEYE_USER.
   */
  @Test
  public void testGetAllLicensedUsernames() throws Exception {
    when(globalPermissionManager.getUsersWithPermission(GlobalPermissionType.FISHEYE_USER))
        .thenReturn(ImmutableSet.of("bob", "tob"));
    when(rootConfigRule.getRootConfig().isCrucibleOnly()).thenReturn(false);

    Iterable<String> userNames = userManager.getAllLicensedUsernames();

    assertThat(userNames, Matchers.contains("bob", "tob"));
  }

  @Test
  public void testGetAllLicensedUsernames_cruOnly() throws Exception {
    when(globalPermissionManager.getUsersWithPermission(GlobalPermissionType.CRUCIBLE_USER))
        .thenReturn(ImmutableSet.of("bob", "tob"));
    // Only CRUCIBLE_USER is stubbed here, so getting bob and tob back shows that permission was
    // the one queried in Crucible-only mode.
    when(rootConfigRule.getRootConfig().isCrucibleOnly()).thenReturn(true);

    Iterable<String> userNames = userManager.getAllLicensedUsernames();

    assertThat(userNames, Matchers.contains("bob", "tob"));
  }

  @Test
  public void testExistsLicensedUser() throws Exception {
    final FecruUser mockTom = mockUser("tom");
    when(userDao.getByUsername("tom")).thenReturn(mockTom);
    final FecruUser mockBom = mockUser("bom");
    when(userDao.getByUsername("bom")).thenReturn(mockBom);
    // Both users exist and are enabled, but only tom holds FISHEYE_USER. The unstubbed check for
    // bom returns Mockito's default false, so bom is not licensed.
    when(globalPermissionManager.hasPermission("tom", GlobalPermissionType.FISHEYE_USER))
        .thenReturn(true);

    boolean tom = userManager.existsLicensedUser("tom");
    boolean bom = userManager.existsLicensedUser("bom");

    assertTrue(tom);
    assertFalse(bom);
  }

  @Test
  public void testAddUser() throws Exception {
    // The chained stub needs getLicense() to return a mock too. Marking the license as FishEye
    // decides which default group the new user joins.
    when(rootConfigRule.getRootConfig().getLicense().isFishEye()).thenReturn(true);

    String username = "user";
    userManager.addUser(username, "display", "email", "pass", true);

    verify(crowdService).addUser(argThat(hasProperty("name", equalTo(username))), eq("pass"));
    verify(eventPublisher).publish(any(UserListChangedEvent.class));

    // With addToDefaultGroups true and a FishEye license, the user goes into fisheye-users and
    // never into crucible-users.
    verify(groupMembershipManager).tryAddUserToGroup(GroupName.create("fisheye-users"), username);
    verify(groupMembershipManager, never())
        .tryAddUserToGroup(GroupName.create("crucible-users"), username);
  }

  @Test
  public void testImportUser() throws Exception {
    String username = "user";
    userManager.importUser(new AJPAuth.AjpAuthTok("user"));

    // Importing from an AJP token adds the user through applicationService rather than
    // crowdService, with PasswordCredential.NONE as the credential.
    verify(applicationService)
        .addUser(
            any(Application.class),
            argThat(hasProperty("name", equalTo(username))),
            eq(PasswordCredential.NONE));
    verify(eventPublisher).publish(any(UserListChangedEvent.class));
  }

  @Test
  public void testDeleteGroup() throws Exception {

    String groupName = "aGroupName";
    userManager.deleteGroup(GroupName.create(groupName));

    // times(1) checks the group is removed exactly once, matched by its name.
    verify(crowdService, times(1))
        .removeGroup(
            argThat(hasProperty("name", is(GroupName.create(groupName).getName()))));
  }

  @Test
  public void testResolveShouldSanitizeUsernames() throws Exception {
    final FecruUser mockTom = mockUser("tom");
    when(userDao.getByUsername("tom")).thenReturn(mockTom);
    when(mockTom.isEnabled()).thenReturn(true);
    final FecruUser mockBom = mockUser("bom");
    when(userDao.getByUsername("bom")).thenReturn(mockBom);
    when(mockBom.isEnabled()).thenReturn(false);

    // resolve trims surrounding spaces before the DAO lookup, so " tom " finds the stubbed "tom".
    assertThat(userManager.resolve(" tom ").getName(), equalTo("tom"));
    // bom is found but disabled, so resolve gives null instead of a principal.
    assertThat(userManager.resolve(" bom "), is(nullValue()));
  }

  /**
   * Builds ImmutableGroup results from the names and stubs crowdService.search to return them for
   * any query, capturing each query passed in. A later call replaces the stub, so each search
   * phase reads its own captor.
   */
  private ArgumentCaptor<Query> setCrowdServiceGroupsForQuery(String... groupNames) {
    final List<ImmutableGroup> groups =
        Arrays.asList(groupNames).stream()
            .map(name -> new ImmutableGroup(name))
            .collect(Collectors.toList());

    final ArgumentCaptor<Query> queryArgumentCaptor = ArgumentCaptor.forClass(Query.class);
    when(crowdService.search(queryArgumentCaptor.capture())).thenReturn(groups);

    return queryArgumentCaptor;
  }

  /**
   * Rebuilds the query the manager is expected to send. It selects active groups whose name starts
   * with searchPrefix and contains searchAnywhere, joined with AND, then applies offset and limit.
   * nullToEmpty turns null into "", so null and empty inputs give the same query, which is
   * compared with the captured one by equals.
   */
  private EntityQuery<Group> newGroupEntityQuery(
      final String searchPrefix, final String searchAnywhere, int startingAt, int maxResults) {

    return QueryBuilder.queryFor(Group.class, EntityDescriptor.group())
        .with(
            new BooleanRestrictionImpl(
                BooleanRestriction.BooleanLogic.AND,
                Restriction.on(GroupTermKeys.ACTIVE).exactlyMatching(true),
                Restriction.on(GroupTermKeys.NAME).startingWith(nullToEmpty(searchPrefix)),
                Restriction.on(GroupTermKeys.NAME).containing(nullToEmpty(searchAnywhere))))
        .startingAt(startingAt)
        .returningAtMost(maxResults);
  }

  /**
   * Stubs the three lookups made per group: the Crowd group by name for any application, whether
   * adminUserConfig treats the name as an admin group, and the directory found from the group's
   * directory id. Each group gets its own directory id, so the directory stubs do not overwrite
   * each other.
   */
  private void addGroup(String name, long directoryId, boolean admin) throws Exception {

    final com.atlassian.crowd.model.group.Group g1 = newMockGroup(name, directoryId);
    when(applicationService.findGroupByName(any(Application.class), eq(name)))
        .thenReturn(g1);
    when(adminUserConfig.isAdminGroup(GroupName.create(name))).thenReturn(admin);
    when(directoryManager.findDirectoryById(directoryId))
        .thenReturn(newDirectoryImpl(name, directoryId));
  }

  private static GroupInfo newGroupInfo(final GroupName group, boolean admin) {
    return new GroupInfo(group, admin);
  }

  private DirectoryImpl newDirectoryImpl(String name, final long idParam) {
    // The id is set from an instance initializer of an anonymous subclass, so the directory
    // reports idParam. Its name mirrors the group name.
    final DirectoryImpl directory = new DirectoryImpl() {
      {
        this.id = idParam;
      }
    };

    directory.setName(name);
    // Every OperationType is listed as allowed for this directory.
    directory.setAllowedOperations(ImmutableSet.copyOf(OperationType.values()));

    return directory;
  }

  /**
   * Uses the fully qualified Crowd model Group, a different type from the embedded api Group
   * imported above, because it is what the findGroupByName stub returns.
   */
  private static com.atlassian.crowd.model.group.Group newMockGroup(
      String name, long directoryId) {

    final com.atlassian.crowd.model.group.Group group =
        mock(com.atlassian.crowd.model.group.Group.class);
    when(group.getName()).thenReturn(name);
    when(group.getDirectoryId()).thenReturn(directoryId);

    return group;
  }

  /**
   * The mock user's name, display name and email all equal the username.
   */
  private FecruUser mockUser(String username) {
    final FecruUser mock = mock(FecruUser.class);
    when(mock.getUsername()).thenReturn(username);
    when(mock.getDisplayName()).thenReturn(username);
    when(mock.getEmail()).thenReturn(username);
    // Users are enabled by default; tests override isEnabled when they need a disabled user.
    when(mock.isEnabled()).thenReturn(true);
    return mock;
  }
}
