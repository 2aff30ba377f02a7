/*
 * Tests WatchServiceImpl, which converts between stored Watch objects from WatchManager and
 * WatchData values after checking the named user and repository with UserManager and
 * RepositoryManager. The runner injects the mocks, and addValidationExpectations sets what every
 * user and repository lookup returns. The failure tests assert that the watch manager is never
 * touched when a check fails. The fixtures pair each Watch with the WatchData it should convert
 * to: a root path with a branch constraint, and a trunk path with no constraint.
 */
package com.atlassian.fisheye.spi.impl;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.data.WatchData;
import com.atlassian.fisheye.spi.services.WatchService;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.Watch;
import com.evbevex.fisheye.web.WatchManager;
import com.evbevex.fisheye.web.WaybackSpec;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

@RunWith (MockitoJUnitRunner.class)
public class WatchServiceImplTest {

    // fred is the only user in the fixtures; his username is the user field of both WatchData
    // values.
    private static final FecruUser USER = new FecruUser("fred");
    private static final Watch WATCH1 = new Watch(USER, "repo1", Path.ROOT, new WaybackSpec());
    private static final Watch WATCH2 = new Watch(USER, "repo2", new Path("trunk"), null);
    // The root path appears as an empty path string, and the dev branch set in the static block
    // appears as the constraint "br=dev".
    private static final WatchData WATCH_DATA_1 = new WatchData("repo1", "", "fred", "br=dev");
    // WATCH2 has a null constraint, so its expected data uses the three-argument form with no
    // constraint string.
    private static final WatchData WATCH_DATA_2 = new WatchData("repo2", "trunk", "fred");

    static {
        WATCH1.getConstraint().setBranch("dev");
        WATCH1.setId(1L);
        WATCH2.setId(2L);
    }

    private RepositoryHandle dummyRepo;

    @Mock
    private WatchManager watchManager;
    @Mock
    private UserManager userManager;
    @Mock
    private RepositoryManager repositoryManager;

    private WatchService watchService;

    @Before
    public void setUp() throws Exception {
        watchService = new WatchServiceImpl(watchManager, userManager, repositoryManager);
        // A non-null handle built from null arguments; the tests only need the repository lookup
        // to return something, not a usable repository.
        dummyRepo = new RepositoryHandle(null, null, null);

    }

    @Test
    public void testGetWatchesForUser() throws Exception {
        addSuccessfulValidationExpectations();

        when(watchManager.getWatchesForUser("fred")).thenReturn(ImmutableList.of(WATCH1, WATCH2));

        final Iterable<WatchData> fredsWatches = watchService.getWatchesForUser("fred");

        // Size is checked on its own because the set comparison would hide a duplicate; the order
        // of the converted watches is not asserted.
        assertThat(Iterables.size(fredsWatches), equalTo(2));
        assertThat(ImmutableSet.copyOf(fredsWatches), equalTo(
                ImmutableSet.of(WATCH_DATA_1, WATCH_DATA_2)));
    }

    @Test
    public void testGetWatchesForUser_wrongUser() throws Exception {
        // Both lookups answer null or false for any name, so the user check fails.
        addValidationExpectations(null, null);

        try {
            watchService.getWatchesForUser("barney");
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            // The rejection must come before any WatchManager call.
            verifyZeroInteractions(watchManager);
        }
    }

    @Test
    public void testGetWatchesForRepo() throws Exception {
        addSuccessfulValidationExpectations();

        when(watchManager.getWatchesForRep("repo2")).thenReturn(ImmutableList.of(WATCH2));

        final Iterable<WatchData> repoWatches = watchService.getWatchesForRepo("repo2");

        assertThat(Iterables.getOnlyElement(repoWatches), equalTo(WATCH_DATA_2));
    }

    @Test
    public void testGetWatchesForRepo_wrongRepo() throws Exception {
        addValidationExpectations(null, null);
        try {
            watchService.getWatchesForRepo("norepo");
        } catch (IllegalArgumentException e) {
            verifyZeroInteractions(watchManager);
        }
    }

    @Test
    public void testRemoveWatch() {
        // Only this lookup is stubbed, so the unstubbed user and repository lookups answer null or
        // false, yet the delete is still expected. WATCH_DATA_1 must convert back to the root path
        // and the dev constraint for this stub to match.
        when(watchManager.getWatch(WATCH1.getUser().getUsername(), WATCH1.getRep(), WATCH1.getPath(),
                WATCH1.getConstraint())).thenReturn(WATCH1);

        watchService.removeWatch(WATCH_DATA_1);

        // Getting the watch first is required to get an id, since deletion is by id
        verify(watchManager).deleteWatch(WATCH1.getId());
    }

    @Test
    public void testAddWatch() throws Exception {
        addSuccessfulValidationExpectations();

        // No watch exists for this key, so the service is expected to add one and report true. The
        // data's "trunk" becomes new Path("trunk"), which the stub matches by equality.
        when(watchManager.getWatch("fred", "repo1", new Path("trunk"), WATCH1.getConstraint())).thenReturn(null);
        when(watchManager.addWatch("fred", "repo1", new Path("trunk"), WATCH1.getConstraint())).thenReturn(WATCH1);

        final boolean added = watchService.addWatch(new WatchData("repo1", "trunk", "fred", "br=dev"));

        assertThat(added, is(true));
    }

    @Test
    public void testAddWatch_alreadyExists() throws Exception {
        addSuccessfulValidationExpectations();

        // An existing match makes addWatch return false without creating a second watch.
        when(watchManager.getWatch("fred", "repo1", new Path("trunk"), WATCH1.getConstraint())).thenReturn(WATCH1);

        final boolean added = watchService.addWatch(new WatchData("repo1", "trunk", "fred", "br=dev"));

        assertThat(added, is(false));
        verify(watchManager, never()).addWatch(anyString(), anyString(), any(Path.class), any(WaybackSpec.class));
    }

    @Test
    public void testAddWatch_invalidUser() throws Exception {
        // The user lookup fails while the repository exists, which isolates the user check.
        addValidationExpectations(null, dummyRepo);
        try {
            watchService.addWatch(WATCH_DATA_1);
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            verifyZeroInteractions(watchManager);
        }
    }

    @Test
    public void testAddWatch_invalidRepo() throws Exception {
        // The repository lookup fails while the user exists, which isolates the repository check.
        addValidationExpectations(USER, null);
        try {
            watchService.addWatch(WATCH_DATA_1);
            fail("Expected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            verifyZeroInteractions(watchManager);
        }
    }

    private void addSuccessfulValidationExpectations() throws Exception {
        addValidationExpectations(USER, dummyRepo);
    }

    // anyString makes each answer apply to every name. existsLicensedUser is derived from the same
    // argument, so the two user lookups always agree.
    private void addValidationExpectations(FecruUser fred, RepositoryHandle repositoryHandle) throws Exception {
        when(userManager.getLicensedUser(anyString())).thenReturn(fred);
        when(userManager.existsLicensedUser(anyString())).thenReturn(fred != null);

        when(repositoryManager.getRepository(anyString())).thenReturn(repositoryHandle);
    }
}
