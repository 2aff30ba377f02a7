/*
 * Unit-tests addReviewCountToPeople. Review counts that the review manager returns keyed by
 * lower-case username must land on every user entry whose name matches regardless of case. setUp
 * stubs a flag on the rule's root config to true, mocks the review manager, user manager and
 * current principal, and builds the generator as an anonymous subclass. That subclass turns its
 * data-gathering hooks into no-ops and fixes the path and repository, so only the counting logic
 * runs.
 */
package com.atlassian.fisheye.user.action.userlistgenerator;

import com.atlassian.fisheye.user.action.UserData;
import com.atlassian.fisheye.user.action.view.PersonDO;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class UserListGeneratorUnitTest {

    /**
     * The rule supplies a root config whose methods setUp stubs with when().
     */
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    private UserListGenerator userListGenerator;
    private ReviewManager reviewManagerMock;
    private UserManager userManagerMock;
    private Principal principalMock;

    /**
     * The path and repository are both returned by the subclass and expected in the stubbed
     * review-count query, so the stub only matches if the two agree.
     */
    private String currentUsername = "currentUser1";
    private Path path = new Path("/");
    private String repository = "repository1";

    @Before
    public void setUp() throws Exception {
        when(rootConfigRule.getRootConfig().isCrucible()).thenReturn(true);

        reviewManagerMock = mock(ReviewManager.class);
        userManagerMock = mock(UserManager.class);
        principalMock = mock(Principal.class);

        userListGenerator = createUserListGenerator(reviewManagerMock, userManagerMock, principalMock, path, repository);
        when(principalMock.getUserName()).thenReturn(currentUsername);
        // Reports the current user as enabled on the user manager mock.
        when(userManagerMock.isCrucibleEnabled(currentUsername)).thenReturn(true);
    }

    @Test
    public void testAddReviewCountToPeople() throws Exception {
        // Five entries, two of which ("user1" and "USER1") collapse to the same name once
        // lower-cased.
        Map<String, UserData> userDataByUserName = ImmutableMap.<String, UserData>of(
                "user1", new UserData("user1"),
                "user2", new UserData("user2"),
                "User3", new UserData("User3"),
                "uSEr4", new UserData("uSEr4"),
                "USER1", new UserData("USER1"));

        // The mocked result is keyed only by lower-case names, unlike most of the map's keys.
        Object2LongOpenHashMap<String> getReviewCountForUsers = new Object2LongOpenHashMap<String>();
        getReviewCountForUsers.put("user1", 10L);
        getReviewCountForUsers.put("user3", 30L); // different case is returned.
        getReviewCountForUsers.put("user4", 40L);

        // The stub only matches if the generator asks for exactly these four lower-cased names;
        // the five keys give four because user1 and USER1 merge. Any other argument gets the
        // mock's default return, and the count assertions below fail.
        when(reviewManagerMock
                .getReviewCountForUsers(path, repository, ImmutableSet.of("user1", "user2", "user3", "user4")))
                .thenReturn(getReviewCountForUsers);

        userListGenerator.addReviewCountToPeople(userDataByUserName);

        assertThat(userDataByUserName.get("user1").getNumReviews(), equalTo(10L));
        // user2 has no entry in the result, so its count stays null rather than becoming zero.
        assertThat(userDataByUserName.get("user2").getNumReviews(), is(nullValue()));
        // "User3" receives the 30 stored under "user3".
        assertThat(userDataByUserName.get("User3").getNumReviews(), equalTo(30L));
        assertThat(userDataByUserName.get("uSEr4").getNumReviews(), equalTo(40L));
        // Both case variants of user1 share the single count of 10.
        assertThat(userDataByUserName.get("USER1").getNumReviews(), equalTo(10L));

    }

    private UserListGenerator createUserListGenerator(ReviewManager reviewManagerMock, UserManager userManagerMock, Principal currentUser, final Path path, final String repository) {
        // Collaborators this test never touches are passed as null, and the boolean flag as false.
        return new UserListGenerator(reviewManagerMock, userManagerMock, null, null, currentUser, null, false) {
            // These overrides stub out every hook except the one under test, so no repository or
            // database work runs.
            List<PersonDO> getAllPeople() {
                return null;
            }

            void initUsersAndCommitters() throws DbException {
            }

            protected void updateUsersAndCommitters(List<PersonDO> people) {

            }

            protected Set<String> getUnmappedCommitters() {
                return null;
            }

            void addCommitsToPeople() throws DbException {

            }

            void addLocToPeople() throws RepositoryHandle.StateException, DbException {

            }

            // Supplies the same path as the review-count stub.
            Path getPath() {
                return path;
            }

            // Supplies the same repository name as the review-count stub.
            String getRepositoryName() {
                return repository;
            }
        };
    }
}
