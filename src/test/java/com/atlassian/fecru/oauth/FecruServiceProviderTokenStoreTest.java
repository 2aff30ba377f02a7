/*
 * Integration test for the database-backed token store, run against a Spring context that is
 * rebuilt after every test method. setUp stores two random tokens, after storing their consumers,
 * and registers the test as a listener that collects TokenRemovedEvent instances. It also records
 * the store's clock so that tests which freeze it get it restored in tearDown. Tokens are compared
 * by their serialized form, and expiry is driven by swapping the store's clock for one fixed at a
 * chosen time.
 */
package com.atlassian.fecru.oauth;

import com.atlassian.event.api.EventListener;
import com.atlassian.fecru.utils.ProxyUtils;
import com.atlassian.fisheye.event.FisheyeEventPublisher;
import com.atlassian.oauth.Consumer;
import com.atlassian.oauth.event.TokenRemovedEvent;
import com.atlassian.oauth.serviceprovider.Clock;
import com.atlassian.oauth.serviceprovider.InvalidTokenException;
import com.atlassian.oauth.serviceprovider.ServiceProviderConsumerStore;
import com.atlassian.oauth.serviceprovider.ServiceProviderToken;
import com.atlassian.oauth.serviceprovider.ServiceProviderTokenStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.isA;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertThat;

@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
@RunWith(SpringJUnit4ClassRunner.class)
public class FecruServiceProviderTokenStoreTest {

    @Autowired
    @Qualifier("fecruServiceProviderTokenStore")
    private ServiceProviderTokenStore fecruServiceProviderTokenStore;

    @Autowired
    @Qualifier("fecruServiceProviderConsumerStore")
    private ServiceProviderConsumerStore fecruServiceProviderConsumerStore;

    @Autowired
    @Qualifier("eventPublisher")
    private FisheyeEventPublisher eventPublisher;

    @Autowired
    private OAuthTestUserManager oAuthTestUserManager;

    @Autowired
    private ServiceProviderTokenSerializer serializer;

    private OAuthDataGenerator dg;
    private ServiceProviderToken serviceProviderToken1;
    private ServiceProviderToken serviceProviderToken2;

    /**
     * Filled by the listener method in the order the publisher delivers removal events, and reset
     * in each setUp.
     */
    private List<TokenRemovedEvent> events;
    private Clock originalClock;

    @Before
    public void setUp() throws Exception {
        // Called before any token is generated, because generating a token resolves its random
        // username through oAuthTestUserManager::resolve.
        oAuthTestUserManager.doReturnUser();
        dg = new OAuthDataGenerator(serializer, oAuthTestUserManager::resolve);
        serviceProviderToken1 = dg.generateRandomTokenBuilderWithToken("token1").build();
        serviceProviderToken2 = dg.generateRandomTokenBuilderWithToken("token2").build();
        //store consumers
        fecruServiceProviderConsumerStore.put(serviceProviderToken1.getConsumer());
        fecruServiceProviderConsumerStore.put(serviceProviderToken2.getConsumer());
        //insert tokens
        fecruServiceProviderTokenStore.put(serviceProviderToken1);
        fecruServiceProviderTokenStore.put(serviceProviderToken2);
        //setup events
        events = new ArrayList<>();
        // Registers this instance, which subscribes the @EventListener method below to the
        // publisher.
        eventPublisher.register(this);
        // The injected store is a Spring proxy, so ProxyUtils.getTargetObject unwraps it to reach
        // the concrete store and its clock accessors.
        originalClock = ((FecruServiceProviderTokenStore) ProxyUtils.getTargetObject(fecruServiceProviderTokenStore)).getClock();
    }

    @After
    public void tearDown() throws Exception {
        ((FecruServiceProviderTokenStore) ProxyUtils.getTargetObject(fecruServiceProviderTokenStore)).setClock(originalClock);
    }

    @EventListener
    public void tokenRemovedEvent(TokenRemovedEvent tokenRemovedEvent) {
        events.add(tokenRemovedEvent);
    }

    @Test(expected = NullPointerException.class)
    public void testGetThrowsNP() throws Exception {
        // A null key makes the store throw NullPointerException instead of returning null.
        fecruServiceProviderTokenStore.get(null);
    }

    @Test
    public void testGetReturnsNullWhenNotFound() throws Exception {
        assertThat(fecruServiceProviderTokenStore.get("tokenNonExisting"), is(nullValue()));
    }

    private void assertTokensEqual(ServiceProviderToken expected, ServiceProviderToken actual) {
        // Serialized strings are compared, so two tokens count as equal when every serialized
        // field matches, whether or not equals agrees.
        assertThat(serializer.serialize(expected), equalTo(serializer.serialize(actual)));
    }

    @Test(expected = InvalidTokenException.class)
    public void testGetWhenUserUnknown() throws Exception {
        // Once the user manager is switched, reading the stored token throws
        // InvalidTokenException, so the assertion below is never reached.
        oAuthTestUserManager.doNotReturnUser();
        assertTokensEqual(fecruServiceProviderTokenStore.get("token1"), serviceProviderToken1);
    }

    @Test
    public void testGet() throws Exception {
        assertTokensEqual(fecruServiceProviderTokenStore.get("token1"), serviceProviderToken1);
        assertTokensEqual(fecruServiceProviderTokenStore.get("token2"), serviceProviderToken2);
    }

    @Test
    public void testGetAccessTokensForUser() throws Exception {
        // Each token's username is a distinct random UUID, so the first token listed for that user
        // is the one set up for it.
        assertTokensEqual(fecruServiceProviderTokenStore.getAccessTokensForUser(serviceProviderToken1.getUser().getName()).iterator().next(), serviceProviderToken1);
        assertTokensEqual(fecruServiceProviderTokenStore.getAccessTokensForUser(serviceProviderToken2.getUser().getName()).iterator().next(), serviceProviderToken2);
    }

    @Test
    public void testGetAccessTokensForNullUser() throws Exception {
        // A null user yields an empty iterable rather than an exception.
        assertThat(fecruServiceProviderTokenStore.getAccessTokensForUser(null), emptyIterable());
    }

    @Test
    public void testPutOverwrites() throws Exception {
        ServiceProviderToken token777A = dg.generateRandomTokenBuilderWithToken("token777").build();
        fecruServiceProviderConsumerStore.put(token777A.getConsumer());
        fecruServiceProviderTokenStore.put(token777A);
        assertTokensEqual(fecruServiceProviderTokenStore.get("token777"), token777A);

        // A second token with the same key, but a different consumer and secret, replaces the
        // first on put.
        ServiceProviderToken token777B = dg.generateRandomTokenBuilderWithToken("token777").build();
        fecruServiceProviderConsumerStore.put(token777B.getConsumer());
        fecruServiceProviderTokenStore.put(token777B);
        assertTokensEqual(fecruServiceProviderTokenStore.get("token777"), token777B);
    }

    @Test
    public void testPutIgnoresNonExistingConsumer() throws Exception {
        ServiceProviderToken token = dg.generateRandomTokenBuilderWithToken("tokenConsumerNotInConsumerStore").build();
        // The token's consumer is never stored, so put keeps the token but drops the consumer
        // link.
        fecruServiceProviderTokenStore.put(token);
        assertThat(token.getConsumer(), is(not(nullValue())));
        assertThat(fecruServiceProviderTokenStore.get("tokenConsumerNotInConsumerStore").getConsumer(),is(nullValue()));
    }

    @Test
    public void testRemoveAndNotify() throws Exception {

        assertThat(events, is(empty()));
        assertThat(fecruServiceProviderTokenStore.get(serviceProviderToken1.getToken()), is(not(nullValue())));

        // Removal both deletes the row and publishes exactly one TokenRemovedEvent, which the
        // listener captures synchronously before the next assertions.
        fecruServiceProviderTokenStore.removeAndNotify(serviceProviderToken1.getToken());

        assertThat(fecruServiceProviderTokenStore.get(serviceProviderToken1.getToken()), is(nullValue()));
        assertThat(events, hasSize(1));
        assertThat(events.get(0), isA(TokenRemovedEvent.class));
    }

    /**
     * Replaces the concrete store's clock with one that always returns the given time; tearDown
     * restores the original.
     */
    private void freezeClockAt(long time) throws Exception {
        ((FecruServiceProviderTokenStore) ProxyUtils.getTargetObject(fecruServiceProviderTokenStore)).setClock(() -> time);
    }

    @Test
    public void testRemoveExpiredTokensAndSessionsAndNotify() throws Exception {

        // Freezing at 1000 before any put puts the store's notion of "now" on the same scale as
        // the small session times below.
        freezeClockAt(1000L);

        Consumer consumer = dg.generateRandomConsumer();
        fecruServiceProviderConsumerStore.put(consumer);

        // Session expiry here is lastRenewalTime plus timeToLive: 1000+100=1100, 1100+200=1300 and
        // 1050+450=1500.
        ServiceProviderToken tokenWithSessionExpireAt1100 = fecruServiceProviderTokenStore.put(dg.generateRandomTokenBuilderWithToken("tokenWithSession1").consumer(consumer).session(dg.generateSession().lastRenewalTime(1000L).timeToLive(100L).build()).build());
        ServiceProviderToken tokenWithSessionExpireAt1300 = fecruServiceProviderTokenStore.put(dg.generateRandomTokenBuilderWithToken("tokenWithSession2").consumer(consumer).session(dg.generateSession().lastRenewalTime(1100L).timeToLive(200L).build()).build());
        ServiceProviderToken tokenWithSessionExpireAt1500 = fecruServiceProviderTokenStore.put(dg.generateRandomTokenBuilderWithToken("tokenWithSession3").consumer(consumer).session(dg.generateSession().lastRenewalTime(1050L).timeToLive(450L).build()).build());
        // session(null) drops the random session the builder carried. The later checks pass only
        // if these tokens expire at the frozen 1000 plus timeToLive (1100, 1300 and 1500), not at
        // the builder's real-time creationTime.
        ServiceProviderToken tokenNoSessionExpireAt1100 = fecruServiceProviderTokenStore.put(dg.generateRandomTokenBuilderWithToken("tokenNoSession1").consumer(consumer).timeToLive(100L).session(null).build());
        ServiceProviderToken tokenNoSessionExpireAt1300 = fecruServiceProviderTokenStore.put(dg.generateRandomTokenBuilderWithToken("tokenNoSession2").consumer(consumer).timeToLive(300L).session(null).build());
        ServiceProviderToken tokenNoSessionExpireAt1500 = fecruServiceProviderTokenStore.put(dg.generateRandomTokenBuilderWithToken("tokenNoSession3").consumer(consumer).timeToLive(500L).session(null).build());

        assertThat(events, is(empty()));

        // At 1000 nothing has reached its expiry, so neither pass removes anything.
        fecruServiceProviderTokenStore.removeExpiredSessionsAndNotify();
        fecruServiceProviderTokenStore.removeExpiredTokensAndNotify();
        assertThat(events, is(empty()));

        // At 1150, only the two tokens expiring at 1100 are due: one is removed by the session
        // pass and one by the token pass, giving 2 events.
        freezeClockAt(1150L);

        fecruServiceProviderTokenStore.removeExpiredSessionsAndNotify();
        fecruServiceProviderTokenStore.removeExpiredTokensAndNotify();
        assertThat(events, hasSize(2));
        assertThat(fecruServiceProviderTokenStore.get(tokenWithSessionExpireAt1100.getToken()), is(nullValue()));
        assertThat(fecruServiceProviderTokenStore.get(tokenNoSessionExpireAt1100.getToken()), is(nullValue()));

        freezeClockAt(1350L);

        // At 1350, the session pass removes tokenWithSession2 (expiry 1300) and leaves
        // tokenNoSession2 (expiry 1300), since that token has no session.
        fecruServiceProviderTokenStore.removeExpiredSessionsAndNotify();
        assertThat(events, hasSize(3));
        assertThat(fecruServiceProviderTokenStore.get(tokenWithSessionExpireAt1300.getToken()), is(nullValue()));
        assertThat(fecruServiceProviderTokenStore.get(tokenNoSessionExpireAt1300.getToken()), is(not(nullValue()))); // present bcs no sessions should not be deleted by a removeExpiredSessionsAndNotify()

        // The token pass then removes tokenNoSession2, bringing the total to 4 events.
        fecruServiceProviderTokenStore.removeExpiredTokensAndNotify();
        assertThat(events, hasSize(4));
        assertThat(fecruServiceProviderTokenStore.get(tokenWithSessionExpireAt1300.getToken()), is(nullValue()));
        assertThat(fecruServiceProviderTokenStore.get(tokenNoSessionExpireAt1300.getToken()), is(nullValue()));

        freezeClockAt(1550L);

        // At 1550, both tokens expiring at 1500 go, one per pass, for 6 events in all.
        fecruServiceProviderTokenStore.removeExpiredSessionsAndNotify();
        fecruServiceProviderTokenStore.removeExpiredTokensAndNotify();
        assertThat(events, hasSize(6));
        assertThat(fecruServiceProviderTokenStore.get(tokenWithSessionExpireAt1500.getToken()), is(nullValue()));
        assertThat(fecruServiceProviderTokenStore.get(tokenNoSessionExpireAt1500.getToken()), is(nullValue()));
    }

    @Test
    public void testRemoveByConsumer() throws Exception {

        assertThat(fecruServiceProviderTokenStore.get(serviceProviderToken1.getToken()), is(not(nullValue())));

        // Removal by consumer key takes every stored token of that consumer; this test checks only
        // that token1 is gone, not any events.
        fecruServiceProviderTokenStore.removeByConsumer(serviceProviderToken1.getConsumer().getKey());

        assertThat(fecruServiceProviderTokenStore.get(serviceProviderToken1.getToken()), is(nullValue()));
    }
}
