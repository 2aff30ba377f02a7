/*
 * Integration test against a real Spring context and database session. Renaming a user must move
 * that user's watches to the new name, remove their remember-me cookies and publish a rename
 * event, while a second user's data stays untouched. A separate test checks that renaming onto a
 * name that already exists is rejected with IllegalArgumentException.
 */
package com.evbevex.fisheye.user;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.LoginCookieDAO;
import com.atlassian.fecru.user.event.UserRenamedEvent;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.web.Watch;
import com.evbevex.fisheye.web.WatchDAO;
import com.evbevex.fisheye.web.WaybackSpec;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

/**
 * Each test's transaction is rolled back, so the users, watches and cookies created here do not
 * leak into other tests, and DirtiesContext discards the cached Spring context after this class.
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class UserRenamerTest {

    private UserRenamer renamer;

    @Autowired
    private FecruUserDAO userDAO;
    @Autowired
    private LoginCookieDAO loginCookieDAO;
    @Autowired
    private WatchDAO watchDAO;
    @Autowired
    private SessionFactory sessionFactory;
    /**
     * The publisher is a Mockito mock rather than a context bean, so the tests can verify which
     * events were published without any listener.
     */
    private EventPublisher eventPublisher = mock(EventPublisher.class);

    @Before
    public void setUp() throws Exception {
        // The renamer is built by hand before each test so that it receives the mocked publisher
        // alongside the autowired DAOs.
        renamer = new UserRenamer(loginCookieDAO, userDAO, eventPublisher);
    }

    @Test
    public void testRename() throws Exception {
        final FecruUser matt = new FecruUser("matt");
        final FecruUser joe = new FecruUser("joe");
        userDAO.create(matt);
        userDAO.create(joe);

        watchDAO.add(new Watch(matt, "repo1", new Path("/repo1/matt"), new WaybackSpec()));
        watchDAO.add(new Watch(joe, "repo2", new Path("/repo2/joe"), new WaybackSpec()));

        // Both cookies carry the same value, "12345", and the assertions look them up by each
        // cookie's login id, so the test shows that removal follows the user and not the cookie
        // value.
        final LoginCookie mattCookie = LoginCookie.createRememberMeCookie(matt, "12345");
        final LoginCookie joeCookie = LoginCookie.createRememberMeCookie(joe, "12345");
        loginCookieDAO.addCookie(mattCookie);
        loginCookieDAO.addCookie(joeCookie);

        renamer.rename("matt", "mac");

        // Flushing writes the renamer's changes to the database, and clearing evicts the session's
        // cached entities, so the lookups below reload rows instead of returning objects already
        // held in memory.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        assertThat(userDAO.getByUsername("joe"), notNullValue());
        final FecruUser mac = userDAO.getByUsername("mac");
        assertThat(mac, notNullValue());

        // The match depends on UserRenamedEvent equality with exactly the old name "matt" and the
        // new name "mac".
        verify(eventPublisher).publish(new UserRenamedEvent("matt", "mac"));

        // The repo1 watch was created for matt and must now belong to mac; joe's repo2 watch must
        // still belong to joe.
        assertThat(watchDAO.getWatchesForRep("repo1").iterator().next().getUser(), is(mac));
        assertThat(watchDAO.getWatchesForRep("repo2").iterator().next().getUser(), is(joe));

        // Only the renamed user's cookie disappears; joe's cookie must still be found.
        assertThat(loginCookieDAO.findCookie(mattCookie.getLoginId()), nullValue());
        assertThat(loginCookieDAO.findCookie(joeCookie.getLoginId()), notNullValue());
    }

    @Test
    public void testRenameToExistingUser() throws Exception {
        final FecruUser matt = new FecruUser("matt");
        final FecruUser joe = new FecruUser("joe");
        userDAO.create(matt);
        userDAO.create(joe);

        watchDAO.add(new Watch(matt, "repo1", new Path("/repo1/matt"), new WaybackSpec()));
        watchDAO.add(new Watch(joe, "repo2", new Path("/repo2/joe"), new WaybackSpec()));

        loginCookieDAO.addCookie(LoginCookie.createRememberMeCookie(matt, "12345"));
        loginCookieDAO.addCookie(LoginCookie.createRememberMeCookie(joe, "12345"));

        try {
            // "joe" already exists, so the rename must throw IllegalArgumentException, which the
            // catch swallows; fail only runs if nothing was thrown.
            renamer.rename("matt", "joe");
            fail("Should have thrown exception");
        } catch (IllegalArgumentException e) {
        }
        // Confirms that the publisher received no UserRenamedEvent with these arguments after the
        // rejected rename.
        verify(eventPublisher, never()).publish(new UserRenamedEvent("matt", "mac"));
    }

}
