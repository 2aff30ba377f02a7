/*
 * Integration tests run HibernateFecruConsumerDao against a Spring test database context, each
 * inside a transaction that is rolled back afterwards, so every test starts with an empty consumer
 * table. Each test builds consumers from an OAuth Consumer with a freshly generated RSA public key
 * and stores them through add. It then checks list, getByConsumerKey or deleteByConsumerKey. The
 * list assertions use contains, which checks both exact size and order, so they also pin the DAO's
 * sort order. One test flushes the Hibernate session by hand so the unique rule on consumer keys
 * is enforced inside the test.
 */
package com.atlassian.fecru.oauth.dao;

import com.atlassian.fecru.oauth.model.FecruConsumer;
import com.atlassian.oauth.Consumer;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.hamcrest.Matchers;
import org.hibernate.exception.ConstraintViolationException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;

/**
 * Rollback after each test undoes the inserts, which is why every test can open by asserting that
 * list() is empty; the class-level DirtiesContext discards the Spring context once the class
 * finishes.
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-level2-dao.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateFecruConsumerDaoTest {
    @Autowired
    private HibernateFecruConsumerDao hibernateFecruConsumerDao;

    @Autowired
    private CurrentSessionProvider currentSessionProvider;

    /**
     * Recreated in setUp before each test and initialised for 2048-bit RSA keys.
     */
    private KeyPairGenerator keyPairGenerator;

    @Before
    public void setUp() throws Exception {
        keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
    }

    /**
     * Wraps the key, name and public key in an OAuth Consumer, then converts it with
     * FecruConsumer.createFrom into the entity the DAO stores.
     */
    private FecruConsumer generateConsumer(String key, String name, PublicKey publicKey) throws NoSuchAlgorithmException {
        Consumer consumer = new Consumer.InstanceBuilder(key)
                .name(name)
                .publicKey(publicKey)
                .build();

        return FecruConsumer.createFrom(consumer);
    }

    /**
     * Each call generates a whole new key pair and keeps only the public half, so no two consumers
     * share a key.
     */
    private PublicKey generatePublicKey() {
        return keyPairGenerator.generateKeyPair().getPublic();
    }

    @Test
    public void testAdd() throws Exception {
        assertThat(hibernateFecruConsumerDao.list(), Matchers.emptyIterable());

        FecruConsumer fecruConsumer1 = generateConsumer("key1", "consumer1", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer1);
        // contains matches the whole list, so this also proves add stored exactly one row.
        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1));

        FecruConsumer fecruConsumer2 = generateConsumer("key2", "consumer2", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer2);
        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1, fecruConsumer2));
    }

    /**
     * The expected exception comes from the second flush: storing a second consumer under key1
     * breaks the unique constraint on consumer keys, and the test passes only if that flush
     * throws.
     */
    @Test(expected = ConstraintViolationException.class)
    @DirtiesContext
    public void addConsumerKeyMustBeUnique() throws Exception {
        assertThat(hibernateFecruConsumerDao.list(), Matchers.emptyIterable());

        FecruConsumer fecruConsumer1 = generateConsumer("key1", "consumer1", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer1);

        // Flushing writes the first row now; without the flushes Hibernate could hold the inserts
        // until the transaction rolls back, and the constraint would never be checked.
        currentSessionProvider.currentSession().flush();

        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1));

        FecruConsumer fecruConsumer2 = generateConsumer("key1", "consumer2", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer2);

        currentSessionProvider.currentSession().flush();
    }

    @Test
    public void testList() throws Exception {
        assertThat(hibernateFecruConsumerDao.list(), Matchers.emptyIterable());

        FecruConsumer fecruConsumer1 = generateConsumer("key1", "consumer1", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer1);

        FecruConsumer fecruConsumer3 = generateConsumer("key3", "consumer3", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer3);

        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1, fecruConsumer3));

        // order of adding shouldn't matter because list is sorted
        FecruConsumer fecruConsumer2 = generateConsumer("key2", "consumer2", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer2);
        // key2 was added last yet is expected in the middle, so list must sort by key or name
        // (both ascend together here) rather than by insertion order.
        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1, fecruConsumer2, fecruConsumer3));
    }

    @Test
    public void testDeleteByConsumerKey() throws Exception {
        assertThat(hibernateFecruConsumerDao.list(), Matchers.emptyIterable());

        FecruConsumer fecruConsumer1 = generateConsumer("key1", "consumer1", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer1);

        FecruConsumer fecruConsumer2 = generateConsumer("key2", "consumer2", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer2);

        FecruConsumer fecruConsumer3 = generateConsumer("key3", "consumer3", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer3);

        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1, fecruConsumer2, fecruConsumer3));

        // delete the middle
        hibernateFecruConsumerDao.deleteByConsumerKey("key2");
        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1, fecruConsumer3));

        // delete non-existent - works just as fine
        hibernateFecruConsumerDao.deleteByConsumerKey("keyX");
        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1, fecruConsumer3));

        // delete the beginning
        hibernateFecruConsumerDao.deleteByConsumerKey("key1");
        // After removing key2 and then key1 only key3 remains, showing that deleting the first
        // element leaves the rest intact.
        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer3));
    }

    @Test
    public void testGetByConsumerKey() throws Exception {
        assertThat(hibernateFecruConsumerDao.list(), Matchers.emptyIterable());

        FecruConsumer fecruConsumer1 = generateConsumer("key1", "consumer1", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer1);

        FecruConsumer fecruConsumer2 = generateConsumer("key2", "consumer2", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer2);

        FecruConsumer fecruConsumer3 = generateConsumer("key3", "consumer3", generatePublicKey());
        hibernateFecruConsumerDao.add(fecruConsumer3);

        assertThat(hibernateFecruConsumerDao.list(), contains(fecruConsumer1, fecruConsumer2, fecruConsumer3));

        assertThat(hibernateFecruConsumerDao.getByConsumerKey("key1"), equalTo(fecruConsumer1));
        assertThat(hibernateFecruConsumerDao.getByConsumerKey("key2"), equalTo(fecruConsumer2));
        assertThat(hibernateFecruConsumerDao.getByConsumerKey("key3"), equalTo(fecruConsumer3));
        // An unknown key yields null rather than an exception.
        assertThat(hibernateFecruConsumerDao.getByConsumerKey("keyX"), is(nullValue()));
    }
}
