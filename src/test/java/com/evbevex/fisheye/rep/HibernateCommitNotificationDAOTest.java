/*
 * Integration tests for HibernateCommitNotificationDAO run in a Spring context loaded from a
 * classpath XML file. Each test runs in its own transaction that is rolled back at the end, so
 * rows saved in one test are gone before the next. Records are filled with random serials and a
 * random repository name. Tests that check stored values flush the current Hibernate session and
 * then clear it, so the reread comes from the database and not the session cache. DirtiesContext
 * marks the context to be rebuilt after this class.
 */
package com.evbevex.fisheye.rep;

import java.util.Random;

import org.hibernate.SessionFactory;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.sameInstance;

@ContextConfiguration(locations = {"classpath:/tests-db-spring-context-level3-manager.xml"})
@Transactional
@TransactionConfiguration(defaultRollback = true)
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateCommitNotificationDAOTest {

    @Autowired
    private HibernateCommitNotificationDAO commitNotificationDAO;

    @Autowired
    private SessionFactory sessionFactory;

    // Unseeded, so each run uses different serials and repository names.
    private final Random rnd = new Random();

    @Test
    public void testApplicationContextSetUp() throws Exception {
        assertThat(commitNotificationDAO, notNullValue());
        assertThat(sessionFactory, notNullValue());
    }

    // The id is null until the first save assigns one to the same object.
    @Test
    public void testSaveCommitNotification() throws Exception {
        final CommitNotification commitNotification = generateCommitNotification(generateRepName());
        assertThat(commitNotification.getId(), nullValue());
        commitNotificationDAO.saveOrUpdateCommitNotification(commitNotification);
        assertThat(commitNotification.getId(), notNullValue());
    }

    @Test
    public void testSaveCommitAndValidate() throws Exception {
        final String rep = generateRepName();
        final CommitNotification commitNotification = generateCommitNotification(rep);

        assertThat(commitNotification.getId(), nullValue());
        commitNotificationDAO.saveOrUpdateCommitNotification(commitNotification);
        // flush sends the insert to the database and clear detaches every object, so the lookup
        // below must build a new instance; the identity checks that follow depend on this order.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        final CommitNotification commitNotificationReRead = commitNotificationDAO.getCommitNotification(rep);
        assertThat(commitNotificationReRead == commitNotification, is(false));
        assertThat(commitNotificationReRead, not(sameInstance(commitNotification)));
        assertThat(commitNotificationReRead.getCacheSerialOfLastRevision(), equalTo(commitNotification.getCacheSerialOfLastRevision()));
        assertThat(commitNotificationReRead.getChangesetIndexSerial(), equalTo(commitNotification.getChangesetIndexSerial()));
        assertThat(commitNotificationReRead.getLastChecked(), equalTo(commitNotification.getLastChecked()));
        assertThat(commitNotificationReRead.getRep(), equalTo(commitNotification.getRep()));
        assertThat(commitNotificationReRead.getId(), equalTo(commitNotification.getId()));
    }

    // Two records share one rep name. Only an Exception satisfies the expected clause, here raised
    // at the flush when the second insert reaches the database. Assert.fail throws AssertionError,
    // which is an Error and not an Exception, so reaching it fails the test.
    @Test(expected = Exception.class)
    public void testUniquenessCommitNotification() throws Exception {
        final String rep = generateRepName();
        final CommitNotification commitNotification1 = generateCommitNotification(rep);
        final CommitNotification commitNotification2 = generateCommitNotification(rep);
        assertThat(commitNotificationDAO.listCommitNotifications(), hasSize(0));
        commitNotificationDAO.saveOrUpdateCommitNotification(commitNotification1);
        assertThat(commitNotificationDAO.listCommitNotifications(), hasSize(1));
        commitNotificationDAO.saveOrUpdateCommitNotification(commitNotification2);
        sessionFactory.getCurrentSession().flush();

        // if it gets this far the DB has not thrown the expected exception
        Assert.fail("repository names in commit notifications not unique");
    }

    // Relies on the table starting empty thanks to rollback; size goes 0, then 100, then 200, with
    // each name drawn at random.
    @Test
    public void testListCommitNotifications() throws Exception {
        assertThat(commitNotificationDAO.listCommitNotifications(), hasSize(0));

        for (int i = 0; i < 100; i++) {
            commitNotificationDAO.saveOrUpdateCommitNotification(generateCommitNotification(generateRepName()));
        }
        assertThat(commitNotificationDAO.listCommitNotifications(), hasSize(100));

        for (int i = 0; i < 100; i++) {
            commitNotificationDAO.saveOrUpdateCommitNotification(generateCommitNotification(generateRepName()));
        }
        assertThat(commitNotificationDAO.listCommitNotifications(), hasSize(200));
    }

    @Test
    public void testGetCommitNotification() throws Exception {
        final String rep = generateRepName();
        final CommitNotification commitNotification = generateCommitNotification(rep);
        commitNotificationDAO.saveOrUpdateCommitNotification(commitNotification);

        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();
        final CommitNotification commitNotificationReRead = commitNotificationDAO.getCommitNotification(rep);

        // Compares with CommitNotification equals, where testSaveCommitAndValidate compares field
        // by field.
        assertThat(commitNotification, equalTo(commitNotificationReRead));
    }

    @Test
    public void testGetCommitNotificationNotFound() throws Exception {
        final String rep = generateRepName();
        final String otherRep = generateRepName();
        final CommitNotification commitNotification1 = generateCommitNotification(rep);
        commitNotificationDAO.saveOrUpdateCommitNotification(commitNotification1);

        // A rep name never saved gives null, not an exception.
        CommitNotification commitNotification2 = commitNotificationDAO.getCommitNotification(otherRep);
        assertThat(commitNotification2, nullValue());
    }

    // Only the rep name is fixed; the two serials and lastChecked take any long value, negatives
    // included.
    private CommitNotification generateCommitNotification(final String rep) {
        final CommitNotification commitNotification = new CommitNotification(rep);
        commitNotification.setCacheSerialOfLastRevision(rnd.nextLong());
        commitNotification.setChangesetIndexSerial(rnd.nextLong());
        commitNotification.setLastChecked(rnd.nextLong());
        return commitNotification;
    }

    // nextInt(Integer.MAX_VALUE) gives 0 up to Integer.MAX_VALUE - 1, so names look like
    // test_watch_rep_42.
    private String generateRepName() {
        return "test_watch_rep_" + rnd.nextInt(Integer.MAX_VALUE);
    }

}
