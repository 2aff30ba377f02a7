package com.evbevex.crucible.hibernate;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.UserProfile;
import com.atlassian.fecru.user.UserTestRule;
import com.atlassian.fisheye.spi.TxTemplate;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.type.Type;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.Matchers.equalTo;
import static org.hibernate.criterion.Restrictions.eq;
import static org.junit.Assert.assertThat;

/**
 * Runs against the Crowd-backed test database context; the whole context is rebuilt after the
 * class because tests add users and listeners.
 */
@ContextConfiguration("classpath:/tests-db-spring-context-crowd.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class CrowdAwareUserLoadListenerTest {

    @Autowired @Rule
    public UserTestRule userTestRule;
    @Autowired
    SessionFactory sessionFactory;
    @Autowired
    CurrentSessionProvider sessionProvider;
    @Autowired
    TxTemplate txTemplate;
    @Autowired
    CrowdService crowdService;

    @Test
    @DirtiesContext
    @Transactional
    public void shouldntTriggerLoadWhenGettingId() throws Exception {
        //given user in db
        List<Integer> ids = userTestRule.addUsersAndFlush(new FecruUser("tom"));
        //and listener that does not allow user load

        userTestRule.setupFecruUserListener(username -> {throw new AssertionError("Shouldn't trigger loading");});

        // when user entity loaded
        Integer userId = ids.get(0);
        // The criteria loads only the UserProfile; its user association is left for Hibernate to
        // resolve, so touching it here must not reach the listener.
        UserProfile tom = (UserProfile)sessionProvider.currentSession().createCriteria(UserProfile.class).add(eq("user.id", userId)).uniqueResult();
        // Reading only the id of the associated user must not initialise it; any full load would
        // hit the listener above and throw AssertionError.
        Integer id = tom.getUser().getId();
        //then load was not triggered (getId does not do load)
        assertThat(id, equalTo(userId));
    }

    @Test
    @DirtiesContext
    public void shouldntCrashWhenAListenerTriggersLoadUserAgain() throws Exception {
        //given user in db
        List<Integer> ids = userTestRule.addUsersAndFlush(new FecruUser("tom"));
        Integer userId = ids.get(0);
        //and listener CrowdAwareUserLoadListener that creates crowd backed user.
        userTestRule.setupFecruUserListener(crowdService);

        //and extra listener that interferes in onLoad when fecruuser is loaded:
        //it sets the crowd user in fecruuser if it is not crowd backed yet.
        Session session = sessionWithInterceptor(new EmptyHibernateListener() {
            // Runs while the FecruUser is still being loaded, so getUser from the Crowd service
            // can ask for the same user again inside the same load.
            public void onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
                // The isCrowdBacked check keeps this listener from replacing a backing user that
                // the Crowd-aware listener has already set.
                if (entity instanceof FecruUser && !((FecruUser) entity).isCrowdBacked()) {
                    ((FecruUser) entity).setBackingCrowdUser(crowdService.getUser("tom"));
                }
            }
        });
        // The session is opened outside the template, so the criteria query runs on the
        // listener-wrapped session while txTemplate supplies the transaction.
        txTemplate.execute((status) -> {
            //when user is loaded
            FecruUser fecruUser = (FecruUser) session.createCriteria(FecruUser.class).add(eq("username", "tom")).uniqueResult();
            // then it shouldn't crash the client code.
            assertThat(fecruUser.getId(), equalTo(userId));
            return null;
        });
    }

    /**
     * Opens a fresh session whose only interceptor is the given listener, separate from the
     * current session used elsewhere.
     */
    private Session sessionWithInterceptor(HibernateListener listener) {
        return sessionFactory.withOptions().interceptor(new HibernateListenerInterceptor(ImmutableList.of(listener))).openSession();
    }
}
