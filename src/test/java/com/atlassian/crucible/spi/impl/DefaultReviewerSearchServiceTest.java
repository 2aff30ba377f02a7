/*
 * Tests DefaultReviewerSearchService by wiring it to Mockito mocks and two in-memory dummies, then
 * checking which users and groups come back for review perma id "1". Each test first registers
 * groups and users through addTestGroup and addTestUser. Together these fill the group membership
 * dummy, the user dummy, the real project's allowed-reviewer collections and the CRUCIBLE_USER
 * permission stubs. The test then runs a search or a group-member fetch and compares the page
 * values with expected objects built by the result helpers. Every test that returns normally ends
 * with verifySecurityCheck, which asserts that exactly one permission check was made.
 */
package com.atlassian.crucible.spi.impl;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.crucible.spi.services.ReviewerSearchResult;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.gravatar.AvatarTypeInfo;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.atlassian.fisheye.util.MockConfigParameters;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.PrincipalTestSupport;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.UserActionManager;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.google.common.collect.ImmutableList.copyOf;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.collection.IsEmptyCollection.empty;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultReviewerSearchServiceTest {

    @Mock private EffectiveUserProvider mockEffectiveUserProvider;
    @Mock private GlobalPermissionManager mockGlobalPermissionManager;
    @Mock private PermissionManager mockPermissionManager;
    @Mock private ReviewManager mockReviewManager;

    /**
     * Hand-written collaborators that addTestGroup and addTestUser fill directly instead of
     * stubbing.
     */
    private DummyGroupMembershipManager dummyGroupMembershipManager;
    private DummyUserManager dummyUserManager;
    private DefaultReviewerSearchService service;
    /**
     * setUp stubs this review's ids to 1 and "1" and its project to the real project field, so the
     * service sees whatever the helpers add to that project.
     */
    @Mock
    private Review review;
    /**
     * A real Project rather than a mock, so its allowed-reviewer user and group collections are
     * live and the helpers can add to them; while both stay empty, no allowed-list filtering is
     * expected.
     */
    private Project project;


    /**
     * The principal and the current user are both named "user000" and are returned by
     * mockEffectiveUserProvider as the caller.
     */
    private Principal mockPrincipal;
    private final FecruUser currentUser = new FecruUser(111, "user000");

    /**
     * Every username starts with "test_user", so the query "test" matches all of them, while
     * "user1" matches only test_user1 (test_userA1 contains "userA1"). In the tests, the A and B
     * users are put in groupA and groupB accordingly.
     */
    private final FecruUser user1 = new FecruUser(1, "test_user1");
    private final FecruUser user2 = new FecruUser(2, "test_user2");
    private final FecruUser userA1 = new FecruUser(3, "test_userA1");
    private final FecruUser userA2 = new FecruUser(4, "test_userA2");
    private final FecruUser userB1 = new FecruUser(5, "test_userB1");
    private final FecruUser userB2 = new FecruUser(6, "test_userB2");
    private final FecruUser userA3B3 = new FecruUser(7, "test_userA3B3");
    /**
     * Both group names start with "test_group", so "test" and "test_group" match both groups,
     * while "user" and "user1" match neither.
     */
    private final GroupName groupA = GroupName.create("test_group_a");
    private final GroupName groupB = GroupName.create("test_group_b");


    @Before
    public void setUp() {

        dummyGroupMembershipManager = new DummyGroupMembershipManager();
        dummyUserManager = new DummyUserManager();
        // The instance is not stored; it is built before result(FecruUser) calls the static
        // AvatarTypeInfo.getAvatarUrl.
        new AvatarTypeInfo(new MockConfigParameters());

        service = new DefaultReviewerSearchService(
            mockEffectiveUserProvider,
            mockGlobalPermissionManager,
            dummyGroupMembershipManager,
            mockPermissionManager,
            mockReviewManager,
            dummyUserManager) ;

        project = new Project();
        project.setName("Test project");
        // A named scheme with id 0 gives review.getProject() a non-null permission scheme.
        project.setPermissionScheme(new PermissionScheme("Test permission scheme"));
        project.getPermissionScheme().setId(0);

        mockPrincipal = new PrincipalTestSupport.MockPrincipal("user000");

        // Id 1 and perma id "1" line up with the PermId("1") passed by performTestSearch and with
        // review.getPermId() used by performTestMembersFetching.
        when(review.getId()).thenReturn(1);
        when(review.getPermId()).thenReturn(new PermId("1"));
        when(review.getPermaId()).thenReturn("1");
        when(review.getName()).thenReturn("Test review");
        when(review.getProject()).thenReturn(project);
        // Grants every permission check by default so the searches can proceed;
        // testSearchReviewers_shouldDeny narrows this with a later stub, and verifySecurityCheck
        // counts calls to this method.
        when(mockPermissionManager.canPrincipalDoAction(
                any(PermissionScheme.class),
                any(Principal.class),
                any(FecruUser.class),
                anyString(),
                any(Review.class))).thenReturn(true);

        when(mockEffectiveUserProvider.getEffectivePrincipal()).thenReturn(mockPrincipal);
        when(mockEffectiveUserProvider.getEffectiveUser()).thenReturn(currentUser);

        // Both stubs make a lookup by perma id "1" return the mock review; the first reads the id
        // from review.getPermaId(), so it has to come after that method's stub above.
        when(mockReviewManager.getReviewByPermaId(eq(review.getPermaId()))).thenReturn(review);
        when(mockReviewManager.getReviewByPermaId("1")).thenReturn(review);
    }

    @Test
    public void testSearchReviewers() throws Exception {
        // Two Crucible users and no allowed-reviewer lists; "user" matches both names, so both are
        // expected.
        addTestUser(user1, true, false);
        addTestUser(user2, true, false);

        final Collection<ReviewerSearchResult> matches = performTestSearch("user");

        assertThat(
            matches,
            containsInAnyOrder(
                result(user1),
                result(user2)));

        verifySecurityCheck();
    }

    @Test (expected = NotPermittedException.class)
    public void testSearchReviewers_shouldDeny() throws Exception {
        addTestUser(user1, true, false);
        addTestUser(user2, true, false);

        // Mockito uses the latest matching stub, so false replaces the default true only for this
        // principal, ACTION_MOD_FILES and this review; the test therefore expects the check to be
        // made with these arguments.
        when(mockPermissionManager.canPrincipalDoAction(
                any(PermissionScheme.class),
                eq(mockPrincipal),
                any(FecruUser.class),
                eq(UserActionManager.ACTION_MOD_FILES),
                eq(review))).thenReturn(false);

        performTestSearch("user");
    }

    /**
     * user2 lacks the CRUCIBLE_USER global permission, so it is expected to be left out even
     * though its name matches.
     */
    @Test
    public void testBasicCase_shouldReturnCrucibleOnlyUsers() throws Exception {
        addTestUser(user1, true, false);
        addTestUser(user2, false, false);

        final Collection<ReviewerSearchResult> matches = performTestSearch("user");

        assertThat(
            matches,
            containsInAnyOrder(
                result(user1)));

        verifySecurityCheck();
    }

    /**
     * With both allowed collections empty, "test" is expected to return everything registered: 2
     * groups plus 7 Crucible users.
     */
    @Test
    public void testWhenNoAllowedSpecified_shouldReturnAll() throws Exception {
        addTestGroup(groupA, false);
        addTestGroup(groupB, false);
        addTestUser(user1, true, false);
        addTestUser(user2, true, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, true, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, true, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("test");

        assertThat(
            matches,
            containsInAnyOrder(
                result(groupA),
                result(groupB),
                result(user1),
                result(user2),
                result(userA1),
                result(userA2),
                result(userA3B3),
                result(userB1),
                result(userB2)));

        verifySecurityCheck();
    }

    /**
     * Once an allowed-user list exists (only user2), user1 is expected to be excluded even though
     * it is a Crucible user whose name matches.
     */
    @Test
    public void testWhenAllowedUserSpecified_shouldReturnNone() throws Exception {
        addTestGroup(groupA, false);
        addTestGroup(groupB, false);
        addTestUser(user1, true, false);
        addTestUser(user2, true, true);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, true, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, true, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("user1");
        assertThat(
            matches,
            empty());

        verifySecurityCheck();
    }

    /**
     * groupA is allowed and user1 belongs to no group, so user1 is filtered out.
     */
    @Test
    public void testWhenAllowedGroupSpecified_shouldReturnNone() throws Exception {
        addTestGroup(groupA, true);
        addTestGroup(groupB, false);
        addTestUser(user1, true, false);
        addTestUser(user2, true, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, true, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, true, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("user1");
        assertThat(
            matches,
            empty());

        verifySecurityCheck();
    }

    /**
     * Both an allowed user (user2) and an allowed group (groupA) are set, but user1 is in neither,
     * so nothing is expected.
     */
    @Test
    public void testWhenAllowedReviewerSpecified_shouldReturnNone() throws Exception {
        addTestGroup(groupA, true);
        addTestGroup(groupB, false);
        addTestUser(user1, true, false);
        addTestUser(user2, true, true);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, true, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, true, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("user1");
        assertThat(
            matches,
            empty());

        verifySecurityCheck();
    }

    /**
     * Only groupB is allowed, so users pass only as its members (userB1, userB2, userA3B3); both
     * groups are still expected, whichever groups are allowed.
     */
    @Test
    public void testWhenAllowedGroupSpecified_shouldReturnUsersSubsetAndAllMatchingGroups() throws Exception {
        addTestGroup(groupA, false);
        addTestGroup(groupB, true);
        addTestUser(user1, true, false);
        addTestUser(user2, true, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, true, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, true, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("test");

        assertThat(
            matches,
            containsInAnyOrder(
                result(groupA),
                result(groupB),
                result(userA3B3),
                result(userB1),
                result(userB2)));

        verifySecurityCheck();
    }

    /**
     * With user1 and groupA allowed, the expected users are user1 plus groupA's members userA1,
     * userA2 and userA3B3; user2, userB1 and userB2 are dropped.
     */
    @Test
    public void testWhenAllowedReviewerSpecified_shouldReturnSubset() throws Exception {
        addTestGroup(groupA, true);
        addTestGroup(groupB, false);
        addTestUser(user1, true, true);
        addTestUser(user2, true, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, true, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, true, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("test");

        assertThat(
            matches,
            containsInAnyOrder(
                result(groupA),
                result(groupB),
                result(user1),
                result(userA1),
                result(userA2),
                result(userA3B3)
            )
        );

        verifySecurityCheck();
    }

    /**
     * Everyone is allowed, but "test_group" matches no username, so only the two groups are
     * expected.
     */
    @Test
    public void testWhenAllowedReviewersSpecified_shouldReturnGroups() throws Exception {
        addTestGroup(groupA, true);
        addTestGroup(groupB, true);
        addTestUser(user1, true, true);
        addTestUser(user2, true, true);
        addTestUser(userA1, true, true, groupA);
        addTestUser(userA2, true, true, groupA);
        addTestUser(userB1, true, true, groupB);
        addTestUser(userB2, true, true, groupB);
        addTestUser(userA3B3, true, true, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("test_group");

        assertThat(
            matches,
            containsInAnyOrder(
                result(groupA),
                result(groupB)
            )
        );

        verifySecurityCheck();
    }

    @Test
    public void testWhenAllowedReviewersSpecified_shouldReturnNone() throws Exception {
        addTestGroup(groupA, true);
        addTestGroup(groupB, true);
        addTestUser(user1, true, false);
        addTestUser(user2, true, true);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, true, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, true, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("user1");

        assertThat(
            matches,
            empty() // user1 is neither an allowed reviewer nor a member of an allowed group
        );

        verifySecurityCheck();
    }

    /**
     * Without allowed lists, the non-Crucible users user2, userA2 and userB2 are dropped, while
     * both groups remain listed.
     */
    @Test
    public void testMembers_shouldReturnOnlyCrucibleMembers() throws Exception {
        addTestGroup(groupA, false);
        addTestGroup(groupB, false);
        addTestUser(user1, true, false);
        addTestUser(user2, false, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, false, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, false, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult> matches = performTestSearch("test");

        assertThat(
                matches,
                containsInAnyOrder(
                        result(groupA),
                        result(groupB),
                        result(user1),
                        result(userA1),
                        result(userA3B3),
                        result(userB1)
                )
        );

        verifySecurityCheck();
    }

    /**
     * groupB's members are userB1, userB2 and userA3B3; userB2 lacks CRUCIBLE_USER, so two remain.
     * They are compared as the UserResult inside result(FecruUser).
     */
    @Test
    public void testGroupMembers_shouldReturnActiveUsersWhenAllowedNotSpecified() throws Exception {
        addTestGroup(groupA, false);
        addTestGroup(groupB, false);
        addTestUser(user1, true, false);
        addTestUser(user2, false, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, false, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, false, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult.UserResult> matches = performTestMembersFetching(groupB);

        assertThat(
                matches,
                containsInAnyOrder(
                        result(userA3B3).getUser(),
                        result(userB1).getUser()
                )
        );

        verifySecurityCheck();
    }

    /**
     * groupB itself is allowed, so all its Crucible members are expected; allowing user1 adds no
     * one because user1 is not in groupB.
     */
    @Test
    public void testGroupMembers_shouldReturnAllowedActiveUsersWhenGroupIsAllowed() throws Exception {
        addTestGroup(groupA, false);
        addTestGroup(groupB, true);
        addTestUser(user1, true, true);
        addTestUser(user2, false, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, false, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, false, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult.UserResult> matches = performTestMembersFetching(groupB);

        assertThat(
                matches,
                containsInAnyOrder(
                        result(userA3B3).getUser(),
                        result(userB1).getUser()
                )
        );

        verifySecurityCheck();
    }

    /**
     * Of groupB's Crucible members, only userA3B3 is also in the allowed groupA, so userB1 is
     * expected to be dropped.
     */
    @Test
    public void testGroupMembers_shouldReturnAllowedActiveUsersWhenAnotherGroupIsAllowed() throws Exception {
        addTestGroup(groupA, true);
        addTestGroup(groupB, false);
        addTestUser(user1, true, true);
        addTestUser(user2, false, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, false, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, false, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult.UserResult> matches = performTestMembersFetching(groupB);

        assertThat(
                matches,
                containsInAnyOrder(
                        result(userA3B3).getUser()
                )
        );

        verifySecurityCheck();
    }

    /**
     * An unregistered group has no members in the dummy, so an empty result is expected, but the
     * permission check is still expected once.
     */
    @Test
    public void testGroupMembers_shouldReturnNoneWhenGroupNotExist() throws Exception {
        addTestGroup(groupA, true);
        addTestGroup(groupB, false);
        addTestUser(user1, true, true);
        addTestUser(user2, false, false);
        addTestUser(userA1, true, false, groupA);
        addTestUser(userA2, false, false, groupA);
        addTestUser(userB1, true, false, groupB);
        addTestUser(userB2, false, false, groupB);
        addTestUser(userA3B3, true, false, groupA, groupB);

        final Collection<ReviewerSearchResult.UserResult> matches = performTestMembersFetching(GroupName.create("not-existing"));

        assertThat(
                matches,
                empty()
        );

        verifySecurityCheck();
    }

    /**
     * When isAllowed is true, the group goes into the project's allowed reviewer groups, which the
     * service reaches through review.getProject().
     */
    private void addTestGroup(GroupName group, boolean isAllowed) {
        dummyUserManager.addDummyGroup(group);
        if (isAllowed) {
            project.getAllowedReviewerGroups().add(group);
        }
    }

    /**
     * Call once per user: each listed group gets a membership entry, and the dummy's multimap
     * would keep a second, duplicate entry.
     */
    private void addTestUser(FecruUser user, boolean isCrucible, boolean isAllowed, GroupName... groups) {
        dummyUserManager.addDummyUser(user, isCrucible);
        if (isAllowed) {
            project.getAllowedReviewerUsers().add(user);
        }
        for (GroupName group : groups) {
            dummyGroupMembershipManager.addUserToGroup(group, user);
        }

        // Answers CRUCIBLE_USER queries for this exact username with isCrucible; usernames that
        // were never registered get the mock's default of false.
        when(mockGlobalPermissionManager.hasPermission(eq(user.getUsername()), eq(GlobalPermissionType.CRUCIBLE_USER)))
                .thenReturn(isCrucible);
    }

    private Collection<ReviewerSearchResult> performTestSearch(String query) {
        // Includes both users and groups and requests PageRequest.create(0, 100); no test
        // registers more than nine users and groups.
        return performTestSearch(query, PageRequest.create(0, 100), true, true);
    }

    private Collection<ReviewerSearchResult> performTestSearch(String query, PageRequest pageRequest, boolean includeUsers, boolean includeGroups) {
        // copyOf snapshots the page values into an ImmutableList for the Hamcrest matchers.
        final Page<ReviewerSearchResult> results = service.searchReviewers(new PermId("1"), query, pageRequest, includeUsers, includeGroups);
        return copyOf(results.getValues());
    }

    private Collection<ReviewerSearchResult.UserResult> performTestMembersFetching(GroupName group) {
        final Page<ReviewerSearchResult.UserResult> results = service.getGroupMembersAllowedForReview(review.getPermId(), group.getName(), PageRequest.create(0, 100));
        return copyOf(results.getValues());
    }

    private ReviewerSearchResult result(GroupName group) {
        return new ReviewerSearchResult(new ReviewerSearchResult.GroupResult(group.getName()));
    }

    private ReviewerSearchResult result(FecruUser user) {
        // Passes the username twice and builds the avatar URL with the same static AvatarTypeInfo
        // call and a null second argument, so no URL is written by hand.
        return new ReviewerSearchResult(new ReviewerSearchResult.UserResult(user.getId(), user.getUsername(), user.getUsername(), AvatarTypeInfo.getAvatarUrl(user, null)));
    }

    /**
     * The wildcard matchers with times(1) require exactly one canPrincipalDoAction call per test
     * with any arguments; zero calls or two calls both fail.
     */
    private void verifySecurityCheck() {
        verify(mockPermissionManager, times(1)).canPrincipalDoAction(
                any(PermissionScheme.class),
                any(Principal.class),
                any(FecruUser.class),
                anyString(),
                any(Review.class));
    }

}
