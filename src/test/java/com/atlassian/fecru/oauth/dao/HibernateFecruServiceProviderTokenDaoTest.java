/*
 * Integration tests for the Hibernate DAO that stores OAuth service provider tokens. Each test
 * runs against a Spring-configured database inside a transaction that is rolled back at the end,
 * so every test starts by asserting an empty token list. Tokens are built with an
 * OAuthDataGenerator wired up in setUp. The tests check adding, uniqueness of the token string,
 * lookup by token, listing per user, the two expiry queries of listExpired, and deletion by
 * entity, token string and consumer key.
 */
package com.atlassian.fecru.oauth.dao;

import com.atlassian.fecru.oauth.OAuthDataGenerator;
import com.atlassian.fecru.oauth.TestPrincipal;
import com.atlassian.fecru.oauth.model.FecruServiceProviderToken;
import com.atlassian.fecru.oauth.model.json.ServiceProviderTokenJsonConverter;
import com.atlassian.oauth.Consumer;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hibernate.exception.ConstraintViolationException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.nullValue;

/**
 * Rollback after each test keeps inserted rows out of later tests, which is what lets every test
 * open with an emptyIterable check on list().
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-level2-dao.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateFecruServiceProviderTokenDaoTest
{
    /**
     * Class under test, injected from the test Spring context.
     */
    @Autowired
    private HibernateFecruServiceProviderTokenDao hibernateFecruServiceProviderTokenDao;

    /**
     * Gives access to the Hibernate session bound to the test transaction, so a test can force
     * pending inserts to the database with flush.
     */
    @Autowired
    private CurrentSessionProvider currentSessionProvider;

    /**
     * Starts as none() on every test; only addTokenMustBeUnique sets an expectation, and the rule
     * then fails the test if that exception is not thrown.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    /**
     * Lookup tables backing the method references passed to the JSON converter and generator; the
     * converter resolves user names and consumer keys through their get methods.
     */
    private Map<String, Principal> principalByUsername;
    private Map<String, Consumer> consumerByKey;
    /**
     * Shared data generator, rebuilt for every test in setUp.
     */
    private OAuthDataGenerator dg;

    private Principal userA;
    private Principal userB;
    private Principal userC;

    /**
     * Runs before each test, so maps and principals are fresh per test.
     */
    @Before
    public void setUp() throws Exception
    {
        userA = new TestPrincipal("userA");
        userB = new TestPrincipal("userB");
        userC = new TestPrincipal("userC");
        principalByUsername = new HashMap<>();
        principalByUsername.put(userA.getName(), userA);
        principalByUsername.put(userB.getName(), userB);
        principalByUsername.put(userC.getName(), userC);
        // Left empty here, so any consumer key lookup through consumerByKey::get finds no entry
        // and HashMap returns null.
        consumerByKey = new HashMap<>();
        dg = new OAuthDataGenerator(new ServiceProviderTokenJsonConverter(principalByUsername::get, consumerByKey::get), principalByUsername::get);
    }

    /**
     * contains is used after the first add because a one-element list has a single order; after
     * the second add containsInAnyOrder is used because list() is not checked for any ordering.
     */
    @Test
    public void add() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.generateRandomFecruTokenForUser(userA);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), contains(fecruServiceProviderToken1));
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.generateRandomFecruTokenForUser(userB);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), containsInAnyOrder(fecruServiceProviderToken1, fecruServiceProviderToken2));
    }

    /**
     * Method-level DirtiesContext discards the Spring context after this test, so tests that run
     * later get a new one.
     */
    @Test
    @DirtiesContext
    public void addTokenMustBeUnique() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        // Both tokens use the fixed token string tokenA but different users, so the only clash
        // between them is the token value itself.
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.createFecruTokenFrom(dg.generateRandomTokenBuilderWithToken("tokenA").authorizedBy(userA).build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        // Hibernate may hold the insert until flush; flushing here writes the first row before the
        // expectation is set, so a failure at this point would not be mistaken for the expected
        // violation.
        currentSessionProvider.currentSession().flush();

        // Set after the first insert so only the second add and flush can satisfy it.
        expectedException.expect(ConstraintViolationException.class);
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.createFecruTokenFrom(dg.generateRandomTokenBuilderWithToken("tokenA").authorizedBy(userB).build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        // The duplicate is only checked by the database when the insert is sent, so without this
        // flush the test would end and roll back with no exception, and the expectation would
        // fail.
        currentSessionProvider.currentSession().flush();
    }

    /**
     * Deletes by entity in the reverse order of insertion, checking the remaining contents after
     * each step down to empty.
     */
    @Test
    public void delete() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.generateRandomFecruTokenForUser(userA);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.generateRandomFecruTokenForUser(userB);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), containsInAnyOrder(fecruServiceProviderToken1, fecruServiceProviderToken2));
        hibernateFecruServiceProviderTokenDao.delete(fecruServiceProviderToken2);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), containsInAnyOrder(fecruServiceProviderToken1));
        hibernateFecruServiceProviderTokenDao.delete(fecruServiceProviderToken1);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
    }

    /**
     * getByToken must return the stored token for each known token string and null, not an
     * exception, for an unknown one.
     */
    @Test
    public void getByToken() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.generateRandomFecruTokenForUser(userA);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.generateRandomFecruTokenForUser(userB);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.getByToken(fecruServiceProviderToken1.getToken()), equalTo(fecruServiceProviderToken1));
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.getByToken(fecruServiceProviderToken2.getToken()), equalTo(fecruServiceProviderToken2));
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.getByToken("non-existing"), is(nullValue()));
    }

    /**
     * Fresh TestPrincipal instances with the same names are used, and listForUser takes a plain
     * user name, so matching is by name rather than by the principal objects created in setUp.
     */
    @Test
    public void listForUser() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.createFecruTokenFrom(dg.generateRandomTokenBuilder().authorizedBy(new TestPrincipal("userA")).build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.createFecruTokenFrom(dg.generateRandomTokenBuilder().authorizedBy(new TestPrincipal("userB")).build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        FecruServiceProviderToken fecruServiceProviderToken3 = dg.createFecruTokenFrom(dg.generateRandomTokenBuilder().authorizedBy(new TestPrincipal("userB")).build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken3);

        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listForUser("userA"), containsInAnyOrder(fecruServiceProviderToken1));
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listForUser("userB"), containsInAnyOrder(fecruServiceProviderToken2, fecruServiceProviderToken3));
        // An unknown user yields an empty result, not null.
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listForUser("non-existing"), emptyIterable());
    }

    /**
     * With the flag true only tokens that have a session count, expiring at lastRenewalTime plus
     * the session timeToLive: token 1 at 1000+200=1200, token 2 at 1000+100=1100, token 3 at
     * 2000+100=2100. With the flag false only the session-less tokens 4 and 5 count.
     */
    @Test
    public void listExpired() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.createFecruTokenFrom(
                dg.generateRandomTokenBuilder()
                  .authorizedBy(userA)
                  .session(dg.generateSession().lastRenewalTime(1000).timeToLive(200).build())
                  .build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.createFecruTokenFrom(
                dg.generateRandomTokenBuilder()
                  .authorizedBy(userB)
                  .session(dg.generateSession().lastRenewalTime(1000).timeToLive(100).build())
                  .build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        FecruServiceProviderToken fecruServiceProviderToken3 = dg.createFecruTokenFrom(
                dg.generateRandomTokenBuilder()
                  .authorizedBy(userC)
                  .session(dg.generateSession().lastRenewalTime(2000).timeToLive(100).build())
                  .build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken3);
        // Tokens 4 and 5 have no session, so only the token's own timeToLive (100 and 1100)
        // governs them, combined with the creation time the generator assigns.
        FecruServiceProviderToken fecruServiceProviderToken4 = dg.createFecruTokenFrom(
                dg.generateRandomTokenBuilder()
                  .authorizedBy(userA)
                  .session(null)
                  .timeToLive(100)
                  .build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken4);
        FecruServiceProviderToken fecruServiceProviderToken5 = dg.createFecruTokenFrom(
                dg.generateRandomTokenBuilder()
                  .authorizedBy(userA)
                  .session(null)
                  .timeToLive(1100)
                  .build());
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken5);

        // At 1000 none of the session expiries (1100, 1200, 2100) has passed yet.
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(1000, true), emptyIterable());
        // At 1150 only token 2 is past its expiry of 1100.
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(1150, true), contains(fecruServiceProviderToken2));
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(1250, true), containsInAnyOrder(fecruServiceProviderToken2, fecruServiceProviderToken1));
        // At 2100 token 3 expires exactly at the given time and is still excluded, so expiry must
        // lie strictly before the given time to count.
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(2100, true), containsInAnyOrder(fecruServiceProviderToken2, fecruServiceProviderToken1));
        // At 2150 all three session tokens are past expiry, while tokens 4 and 5 are still left
        // out because they have no session.
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(2150, true), containsInAnyOrder(fecruServiceProviderToken3, fecruServiceProviderToken2, fecruServiceProviderToken1));

        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(1000, false), emptyIterable());
        // Token 4 alone by 1150 and both session-less tokens by 2150; tokens 1 to 3 never appear
        // with the flag false even though they have expired by 2150.
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(1150, false), contains(fecruServiceProviderToken4));
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.listExpired(2150, false), containsInAnyOrder(fecruServiceProviderToken5, fecruServiceProviderToken4));
    }

    /**
     * Same sequence as delete, but removal goes through the token string returned by getToken
     * instead of the entity.
     */
    @Test
    public void deleteByToken() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.generateRandomFecruTokenForUser(userA);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.generateRandomFecruTokenForUser(userB);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), containsInAnyOrder(fecruServiceProviderToken1, fecruServiceProviderToken2));
        hibernateFecruServiceProviderTokenDao.deleteByToken(fecruServiceProviderToken2.getToken());
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), containsInAnyOrder(fecruServiceProviderToken1));
        hibernateFecruServiceProviderTokenDao.deleteByToken(fecruServiceProviderToken1.getToken());
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
    }

    /**
     * Deleting by token 2's consumer key must leave token 1, so the two generated tokens are
     * expected to carry different consumer keys.
     */
    @Test
    public void deleteByConsumer() throws Exception
    {
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
        FecruServiceProviderToken fecruServiceProviderToken1 = dg.generateRandomFecruTokenForUser(userA);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken1);
        FecruServiceProviderToken fecruServiceProviderToken2 = dg.generateRandomFecruTokenForUser(userB);
        hibernateFecruServiceProviderTokenDao.add(fecruServiceProviderToken2);
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), containsInAnyOrder(fecruServiceProviderToken1, fecruServiceProviderToken2));
        hibernateFecruServiceProviderTokenDao.deleteByConsumer(fecruServiceProviderToken2.getConsumerKey());
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), containsInAnyOrder(fecruServiceProviderToken1));
        hibernateFecruServiceProviderTokenDao.deleteByConsumer(fecruServiceProviderToken1.getConsumerKey());
        MatcherAssert.assertThat(hibernateFecruServiceProviderTokenDao.list(), emptyIterable());
    }
}
