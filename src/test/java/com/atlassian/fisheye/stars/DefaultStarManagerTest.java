/*
 * Tests the star manager against a database-backed Spring test context. It checks that usernames
 * match regardless of case, and that a user-rename event rewrites both the stars a user owns and
 * the stars that point at that user. setUp builds the manager by hand from the autowired session
 * provider and transaction template, plus a mocked event publisher and a single user-star factory.
 * It also installs a mocked application context into the static SpringContext holder, and tearDown
 * clears that holder again.
 */
package com.atlassian.fisheye.stars;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.event.UserRenamedEvent;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.stars.model.Star;
import com.atlassian.fisheye.stars.model.StarFactory;
import com.atlassian.fisheye.stars.model.UserStar;
import com.atlassian.fisheye.stars.model.UserStarFactory;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.user.UserTestHelper;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static com.atlassian.fisheye.stars.model.UserStar.forUser;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Each test runs in a transaction that is rolled back afterwards, and the whole context is
 * discarded after every test method, so stars written by one test never reach the next.
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
public class DefaultStarManagerTest {
    /**
     * Not autowired: setUp creates a fresh instance for each test.
     */
    DefaultStarManager starManager;
    @Autowired
    CurrentSessionProvider currentSessionProvider;
    @Autowired
    TxTemplate txTemplate;

    @Before
    public void setUp() throws Exception {
        // The publisher is a mock, so any events the manager publishes go nowhere.
        this.starManager = new DefaultStarManager(mock(EventPublisher.class), currentSessionProvider, txTemplate);
        UserStarFactory starFactory = new UserStarFactory();
        UserManager userManager = mock(UserManager.class);
        starFactory.setUserManager(userManager);
        // The user-star factory is the only factory handed to the manager here.
        starManager.setStarFactories(new StarFactory[]{starFactory});

        // With anyString() every username reports as a licensed user on this mock, whatever its
        // case.
        when(userManager.existsLicensedUser(anyString())).thenReturn(true);

        ApplicationContext context = mock(ApplicationContext.class);
        // Code that resolves UserManager beans through the static SpringContext receives the same
        // mock the factory holds.
        when(context.getBeansOfType(UserManager.class)).thenReturn(ImmutableMap.<String, UserManager>of("userManager", userManager));
        SpringContext.setApplicationContext(context);
    }

    @After
    public void tearDown() throws Exception {
        // The holder is static, so it is reset here to keep the mocked context from reaching other
        // tests in the same JVM.
        SpringContext.setApplicationContext(null);
    }

    @Test
    public void shouldIgnoreUsernameCase() throws Exception {
        // TOM stars user BOB, then bob stars user JoHn, with names deliberately in mixed case.
        starManager.addStar(forUser("BOB"), UserTestHelper.createPrincipal("TOM"));
        starManager.addStar(forUser("JoHn"), UserTestHelper.createPrincipal("bob"));

        List<Star> tomStars = starManager.getStarsForUser("tom");
        List<Star> bobStars = starManager.getStarsForUser("BOB");
        List<Star> johnStars = starManager.getStarsForUser("john");
        UserStar recentBobStar = (UserStar)starManager.mostRecentlyAddedStar(StarType.USER, UserTestHelper.createPrincipal("BoB"));
        Star bobStar = starManager.getStar(recentBobStar, UserTestHelper.createPrincipal("bOB"));

        assertThat(tomStars, hasSize(1));
        assertThat(bobStars, hasSize(1));
        // John is only a star target and owns no stars, so querying him as owner yields none.
        assertThat(johnStars, hasSize(0));
        // The target was added as "JoHn" but is expected back in lower case.
        assertThat(recentBobStar.getFEUsername(), equalTo("john"));
        // Looking the star up again as "bOB" must find the same star that "BoB" got back as most
        // recent.
        assertThat(recentBobStar, equalTo(bobStar));
    }

    @Test
    public void shouldHandleRenames() throws Exception {
        starManager.addStar(forUser("BOB"), UserTestHelper.createPrincipal("TOM"));
        starManager.addStar(forUser("JoHn"), UserTestHelper.createPrincipal("bob"));

        // Renaming BoB to Bobby should move bob's own star to bobby, and repoint TOM's star from
        // BOB to bobby.
        starManager.onUserRenamedEvent(new UserRenamedEvent("BoB", "Bobby"));

        // Flushing writes pending updates and clearing empties the session cache, so the queries
        // below read from the database rather than returning cached entities with the old names.
        currentSessionProvider.currentSession().flush();
        currentSessionProvider.currentSession().clear();

        List<Star> bobbyStars = starManager.getStarsForUser("bobby");
        List<Star> bobStars = starManager.getStarsForUser("bob");
        List<Star> tomStars = starManager.getStarsForUser("tom");
        assertThat(bobStars, hasSize(0));
        assertThat(bobbyStars, hasSize(1));
        // TOM's only star now targets the new name, stored in lower case.
        assertThat(((UserStar) getOnlyElement(tomStars)).getFEUsername(), equalTo("bobby"));
    }
}
