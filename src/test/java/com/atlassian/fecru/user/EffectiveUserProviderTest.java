/*
 * Checks that the effective-user provider keeps a separate stack of pushed principals for each
 * thread, and that popping restores the earlier state. It also checks that the admin answer is
 * looked up once for each pushed frame and then reused. A mocked UserManager is injected by
 * overriding the provider's lookup method. Each test starts from a new provider and a new mock, so
 * counts of calls to the mock begin at zero.
 */
package com.atlassian.fecru.user;

import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.user.UserTestHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

import static com.evbevex.crucible.model.Principal.Anonymous.ANON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class EffectiveUserProviderTest {

    private final String KYLIE_USERNAME = "Kylie";
    private final FecruUser KYLIE_FECRU_USER = new FecruUser(KYLIE_USERNAME);
    private final UserLogin KYLIE_USER_LOGIN = UserTestHelper.createPrincipal(KYLIE_USERNAME);

    private final String ADMIN_USERNAME = "admin";
    private final FecruUser ADMIN_FECRU_USER = new FecruUser(ADMIN_USERNAME);
    private final UserLogin ADMIN_USER_LOGIN = UserTestHelper.createPrincipal(ADMIN_USERNAME);


    private EffectiveUserProviderImpl effectiveUserProvider;
    private UserManager userManager;

    @Before
    public void setUp() throws Exception {

        userManager = mock(UserManager.class);

        // Overrides the package-visible getUserManager so the provider asks the mock. This only
        // compiles because the test is in the same package as EffectiveUserProviderImpl.
        effectiveUserProvider = new EffectiveUserProviderImpl() {
            UserManager getUserManager() {
                return userManager;
            }
        };
    }

    @Test
    public void testProvider() throws Exception {
        // With nothing pushed, the user and the login are null, but the principal is the ANON
        // object rather than null.
        assertNull(effectiveUserProvider.getEffectiveUser());
        assertNull(effectiveUserProvider.getEffectiveUserLogin());
        assertEquals(effectiveUserProvider.getEffectivePrincipal(), ANON);

        effectiveUserProvider.pushEffectivePrincipal(KYLIE_USER_LOGIN, KYLIE_FECRU_USER);
        assertEquals(KYLIE_USER_LOGIN, effectiveUserProvider.getEffectivePrincipal());
        assertEquals(KYLIE_USER_LOGIN, effectiveUserProvider.getEffectiveUserLogin());
        assertEquals(KYLIE_FECRU_USER, effectiveUserProvider.getEffectiveUser());

        // A single-thread executor gives a second thread that has never pushed anything, so it
        // starts with an empty stack.
        ExecutorService otherThread = Executors.newSingleThreadExecutor();
        // Assertions inside the lambda run on the worker thread. A failure there is not thrown on
        // the test thread directly.
        Future task = otherThread.submit(
                () -> {
                    // The worker sees an empty state even though the main thread has pushed Kylie,
                    // which shows the stack is kept per thread.
                    assertNull(effectiveUserProvider.getEffectiveUser());
                    assertNull(effectiveUserProvider.getEffectiveUserLogin());
                    assertEquals(effectiveUserProvider.getEffectivePrincipal(), ANON);

                    effectiveUserProvider.pushEffectivePrincipal(KYLIE_USER_LOGIN, KYLIE_FECRU_USER);
                    assertEquals(KYLIE_USER_LOGIN, effectiveUserProvider.getEffectivePrincipal());
                    assertEquals(KYLIE_USER_LOGIN, effectiveUserProvider.getEffectiveUserLogin());
                    assertEquals(KYLIE_FECRU_USER, effectiveUserProvider.getEffectiveUser());
                }
        );
        // get blocks until the lambda has finished and rethrows any assertion error wrapped in an
        // ExecutionException. Without it the test could pass while the worker's checks fail.
        task.get();
        otherThread.shutdown();

        // One pop after one push empties the main thread's stack. The worker's unpopped push has
        // no effect here.
        effectiveUserProvider.popEffectivePrincipal();
        assertNull(effectiveUserProvider.getEffectiveUser());
        assertNull(effectiveUserProvider.getEffectiveUserLogin());
        assertEquals(effectiveUserProvider.getEffectivePrincipal(), ANON);
    }

    @Test
    public void testUserManagerIsCalledOnlyOncePerStackFrame() throws Exception {
        when(userManager.hasSysAdminPrivileges(KYLIE_USERNAME)).thenReturn(false);
        when(userManager.hasSysAdminPrivileges(ADMIN_USERNAME)).thenReturn(true);

        effectiveUserProvider.pushEffectivePrincipal(KYLIE_USER_LOGIN, KYLIE_FECRU_USER);

        assertFalse(effectiveUserProvider.isAdmin());
        // verify with no count means exactly one call so far.
        verify(userManager).hasSysAdminPrivileges(KYLIE_USERNAME);
        verify(userManager, never()).hasSysAdminPrivileges(ADMIN_USERNAME);

        // A second isAdmin in the same frame leaves the count at one, so the first answer is
        // cached for that frame.
        assertFalse(effectiveUserProvider.isAdmin());
        verify(userManager).hasSysAdminPrivileges(KYLIE_USERNAME);
        verify(userManager, never()).hasSysAdminPrivileges(ADMIN_USERNAME);

        // Pushing admin opens a new frame with its own cache, so the manager is asked about admin
        // exactly once.
        effectiveUserProvider.pushEffectivePrincipal(ADMIN_USER_LOGIN, ADMIN_FECRU_USER);
        assertTrue(effectiveUserProvider.isAdmin());
        verify(userManager).hasSysAdminPrivileges(KYLIE_USERNAME);
        verify(userManager).hasSysAdminPrivileges(ADMIN_USERNAME);

        assertTrue(effectiveUserProvider.isAdmin());
        verify(userManager).hasSysAdminPrivileges(KYLIE_USERNAME);
        verify(userManager).hasSysAdminPrivileges(ADMIN_USERNAME);

        // Popping returns to Kylie's frame. isAdmin is false with no new call, so Kylie's cached
        // answer survived the admin frame.
        effectiveUserProvider.popEffectivePrincipal();

        assertFalse(effectiveUserProvider.isAdmin());
        verify(userManager).hasSysAdminPrivileges(KYLIE_USERNAME);
        verify(userManager).hasSysAdminPrivileges(ADMIN_USERNAME);
    }
}
