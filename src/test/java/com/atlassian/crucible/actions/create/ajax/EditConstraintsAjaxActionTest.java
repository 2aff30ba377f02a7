/*
 * Checks how EditConstraintsAjaxAction filters candidate branches and users against a typed query
 * and orders its matches. The action is an anonymous subclass whose two overrides supply fixed
 * branch and user lists, so no database is touched. Each test runs the action through
 * executeFilter, which sets the command ("branches" or "users") and the query before calling
 * execute and then reads getMatches. The expected results use contains, so both membership and
 * order are asserted.
 */
package com.atlassian.crucible.actions.create.ajax;

import com.atlassian.crucible.actions.create.ajax.EditConstraintsAjaxAction.ConstraintsMatch;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class EditConstraintsAjaxActionTest
{
    @Mock
    UserManager userManager;
    /**
     * Builds the one-argument ConstraintsMatch that a branch match is expected to equal, so branch
     * names can be compared against the action's results.
     */
    public static final Function<String, ConstraintsMatch> STRING_TO_CONSTRAINT_MATCH =
            value -> new ConstraintsMatch((String) value);
    /**
     * Created with mock() during field initialisation, so these exist before the Mockito runner
     * injects anything into the action.
     */
    private final FecruUser[] users = new FecruUser[]{
            createUser("alice", "Alice Smith"),
            createUser("nowakm", "Marek Nowak"),
            createUser("mzielinski", "Marek Zielinski"),
    };
    /**
     * The expectations below show that an empty query returns these names in this exact order.
     */
    private final String[] branches = new String[]{
            "3.3-FE-5022-changesets-user-filter",
            "3.3-FECRU-4450-lazy-load-tmp-diff-files",
            "3.3-FECRU-4467-inconsistent-icon-in-header",
            "3.3-FECRU-4469-ChunkedManifestUpgrade",
            "3.3-FECRU-4472-improve-thread-names",
            "3.3-FECRU-4493-jsp-complex-datatypes",
            "33-FECRU-4467-file-icon-in-header-is-displa",
            "33-FECRU-4509-continual-refreshing-of-the-c",
            "FECRU-4471-when-creating-review-pressing",
            "default"
    };

    @Mock
    EffectiveUserProvider effectiveUserProvider;

    @InjectMocks
    private final EditConstraintsAjaxAction action = new EditConstraintsAjaxAction()
    {
        @Override
        public Set<FecruUser> getAvailableUsers() throws DbException
        {
            // A HashSet has no fixed order, so the ordered user expectations can only pass if the
            // action sorts the users itself.
            return Sets.newHashSet(users);
        }

        @Override
        public List<String> getAvailableBranches()
        {
            return Arrays.asList(branches);
        }
    };

    @Before
    public void setUp() throws Exception
    {
        // Makes alice the current user for every test.
        when(effectiveUserProvider.getEffectiveUser()).thenReturn(users[0]);
    }

    /**
     * Stubs only the three getters that the user matches are built from; any other call on the
     * mock returns Mockito's default.
     */
    private FecruUser createUser(String userName, String displayName)
    {
        FecruUser fuser = mock(FecruUser.class);
        when(fuser.getUsername()).thenReturn(userName);
        when(fuser.getEmail()).thenReturn("");
        when(fuser.getDisplayName()).thenReturn(displayName);
        return fuser;
    }

    @Test
    public void testBranchesFilteringForEmptyQuery()
    {
        Collection<ConstraintsMatch> matches = executeFilter("", "branches");

        assertThat(matches, contains(toArrayOfConstraints(branches)));
    }

    /**
     * Turns branch names into the ConstraintsMatch array that contains expects, keeping the order
     * of the input.
     */
    private ConstraintsMatch[] toArrayOfConstraints(String[] branches)
    {
        return Iterables.toArray(
                Iterables.transform(Arrays.asList(branches), STRING_TO_CONSTRAINT_MATCH),
                ConstraintsMatch.class
        );
    }

    @Test
    public void testBranchFiltering()
    {
        Collection<ConstraintsMatch> matches = executeFilter("thr", "branches");

        String[] expectedBranches = new String[]{
                "3.3-FECRU-4472-improve-thread-names",
        };
        assertThat(matches, contains(toArrayOfConstraints(expectedBranches)));
    }

    @Test
    public void testBranchFilteringWithHyphen()
    {
        // The expected list matches the upper-case FECRU branches, so matching ignores case. It
        // leaves out "3.3-FE-5022…", "33-FECRU-4509…" and "default", so the hyphen and digits
        // count as part of the query.
        Collection<ConstraintsMatch> matches = executeFilter("fecru-44", "branches");

        String[] expectedBranches = new String[]{
                "3.3-FECRU-4450-lazy-load-tmp-diff-files",
                "3.3-FECRU-4467-inconsistent-icon-in-header",
                "3.3-FECRU-4469-ChunkedManifestUpgrade",
                "3.3-FECRU-4472-improve-thread-names",
                "3.3-FECRU-4493-jsp-complex-datatypes",
                "33-FECRU-4467-file-icon-in-header-is-displa",
                "FECRU-4471-when-creating-review-pressing"
        };
        assertThat(matches, contains(toArrayOfConstraints(expectedBranches)));
    }

    @Test
    public void testUsersFilteringForEmptyQuery()
    {
        Collection<ConstraintsMatch> matches = executeFilter("", "users");

        assertThat(matches,
                contains(
                        new ConstraintsMatch("Alice Smith", "alice", "alice"),
                        new ConstraintsMatch("Marek Nowak", "nowakm", "nowakm"),
                        new ConstraintsMatch("Marek Zielinski", "mzielinski", "mzielinski")
                )
        );
    }

    @Test
    public void testUsersFilteringByDisplayName()
    {
        // "mar" is not part of either Marek's username, so these two can only be matched through
        // their display names.
        Collection<ConstraintsMatch> matches = executeFilter("mar", "users");

        assertThat(matches,
                contains(
                        new ConstraintsMatch("Marek Nowak", "nowakm", "nowakm"),
                        new ConstraintsMatch("Marek Zielinski", "mzielinski", "mzielinski")
                )
        );
    }

    @Test
    public void testUsersFilteringByName()
    {
        Collection<ConstraintsMatch> matches = executeFilter("ali", "users");

        assertThat(matches,
                contains(
                        new ConstraintsMatch("Alice Smith", "alice", "alice")
                )
        );
    }

    private Collection<ConstraintsMatch> executeFilter(String query, String command)
    {
        // Command and query must be set before execute, which reads them to produce the matches.
        action.setCommand(command);
        action.setQ(query);

        try
        {
            action.execute();

            return action.getMatches();
        }
        catch (Exception e)
        {
            // Turns the checked exception from execute into an unchecked one, so the test methods
            // need no throws clause and a failure still fails the test.
            throw new RuntimeException("Unable to execute action", e);
        }
    }
}
