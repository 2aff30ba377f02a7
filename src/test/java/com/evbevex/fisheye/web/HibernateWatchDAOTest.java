/*
 * Tests HibernateWatchDAO against a real database set up by a Spring test context, covering add,
 * load, update, delete, the query methods, and the uniqueness and foreign-key rules the stored
 * watches obey. Each test creates users through FecruUserDAO, builds watches from random names,
 * paths and WaybackSpec constraints, saves them through the DAO and checks what the DAO returns.
 * The test transaction is rolled back after each test, so counts that start at zero rely on
 * nothing surviving between tests. Flushing the current Hibernate session sends pending SQL so
 * constraint failures surface inside the test, and clearing it detaches entities so later loads
 * read rows back from the database.
 */
package com.evbevex.fisheye.web;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Date;
import java.util.Random;

import org.hibernate.JDBCException;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.fail;

/**
 * Tests the interaction of the {@link HibernateWatchDAO} with the database by executing the tested code
 * around different failure scenarios, like: foreign key violations, constraint violations, cascading etc.
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateWatchDAOTest
{

    /**
     * The concrete Hibernate DAO under test, injected from the test context rather than built
     * here.
     */
    @Autowired
    private HibernateWatchDAO watchDAO;
    @Autowired
    private FecruUserDAO userDAO;
    /**
     * Gives access to the Hibernate session bound to the test transaction, which the tests flush
     * and clear to control when SQL runs and when entities are reread.
     */
    @Autowired
    private SessionFactory sessionFactory;
    /**
     * One unseeded generator shared by every helper, so names, paths and ids differ on each run
     * and across calls within a test.
     */
    private final Random rnd = new Random();

    @Test
    public void testApplicationContextSetUp() throws Exception
    {
        // Fails early if the context file does not wire all three beans, which every other test
        // depends on.
        assertThat(watchDAO, is(notNullValue()));
        assertThat(userDAO, is(notNullValue()));
        assertThat(sessionFactory, is(notNullValue()));
    }

    @Test
    public void testAdd() throws Exception
    {
        // The user must be persisted before the watch is added, because the watch refers to it.
        final FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        final Watch watch = generateWatch(user);

        // A fresh watch has no id until the DAO stores it; the check after add shows that storing
        // assigns one.
        assertThat(watch.getId(), is(nullValue()));

        // Starts from an empty table, which holds only because earlier tests are rolled back.
        assertThat(watchDAO.getWatches(), hasSize(0));
        watchDAO.add(watch);

        assertThat(watch.getId(), is(not(nullValue())));
        assertThat(watchDAO.getWatches(), hasSize(1));
    }

    @Test
    public void testAddReadAndCompare() throws Exception
    {
        FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        Watch watch = generateWatch(user);

        assertThat(watch.getId(), is(nullValue()));

        watchDAO.add(watch);
        assertThat(watch.getId(), is(not(nullValue())));
        // Flush writes the row and clear empties the session, so the load below builds a new
        // object from the database and the comparison checks a real round trip.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        Watch reReadWatch = watchDAO.load(watch.getId());
        assertSameWatch(watch, reReadWatch);



    }

    @Test(expected = Exception.class)
    public void testAddWatchForNonExistingUser() throws Exception
    {
        // The user is deliberately never created, so the watch refers to a user row that does not
        // exist.
        final FecruUser user = new FecruUser(generateUserName());

        final Watch watch = generateWatch(user);

        watchDAO.add(watch);
        // The failure shows up only when the insert reaches the database on flush; without this
        // flush the bad reference could stay pending and the test would end without an exception.
        sessionFactory.getCurrentSession().flush();
        // Reached only if no exception was thrown; fail raises an AssertionError, which is not an
        // Exception, so the expected clause does not absorb it and the test fails.
        fail("added watch for non-existing user");
    }

    @Test
    public void testDelete() throws Exception
    {
        FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        Watch watch1 = generateWatch(user);
        Watch watch2 = generateWatch(user);

        assertThat(watchDAO.getWatches(), hasSize(0));

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        // Flushing before deleting makes the deletes act on rows already written to the database.
        sessionFactory.getCurrentSession().flush();

        assertThat(watchDAO.getWatches(), hasSize(2));

        watchDAO.delete(watch1.getId());

        assertThat(watchDAO.getWatches(), hasSize(1));

        watchDAO.delete(watch2.getId());

        assertThat(watchDAO.getWatches(), hasSize(0));
    }

    @Test
    public void testDeleteOneFromMany() throws Exception
    {
        FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        Watch watch1 = generateWatch(user);
        Watch watch2 = generateWatch(user);
        Watch watch3 = generateWatch(user);
        Watch watch4 = generateWatch(user);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);
        sessionFactory.getCurrentSession().flush();

        // containsInAnyOrder relies on Watch equality, so each returned watch must equal one of
        // the four added objects.
        assertThat(watchDAO.getWatches(), containsInAnyOrder(watch1, watch2, watch3, watch4));

        watchDAO.delete(watch1.getId());
        assertThat(watchDAO.getWatches(), containsInAnyOrder(watch2, watch3, watch4));

        watchDAO.delete(watch2.getId());
        assertThat(watchDAO.getWatches(), containsInAnyOrder(watch3, watch4));

        watchDAO.delete(watch3.getId());
        assertThat(watchDAO.getWatches(), containsInAnyOrder(watch4));

        watchDAO.delete(watch4.getId());
        assertThat(watchDAO.getWatches(), hasSize(0));

        // Flush and clear after the last delete force the user lookup below to read from the
        // database.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        // Deleting every watch of a user must leave the user itself in place.
        assertThat(userDAO.getByUsername(user.getUsername()), is(notNullValue()));
    }

    @Test
    public void testGetWatchesForRep() throws Exception
    {
        FecruUser user1 = new FecruUser(generateUserName());
        FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        String rep1 = generateRepName();
        String rep2 = generateRepName();

        // Watches are interleaved across two repositories so a query that ignores the repository
        // would return all four and fail both checks.
        Watch watch1 = generateWatch(user1, rep1);
        Watch watch2 = generateWatch(user2, rep2);
        Watch watch3 = generateWatch(user1, rep1);
        Watch watch4 = generateWatch(user2, rep2);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);

        assertThat(watchDAO.getWatchesForRep(rep1), containsInAnyOrder(watch1, watch3));
        assertThat(watchDAO.getWatchesForRep(rep2), containsInAnyOrder(watch2, watch4));
    }

    @Test
    public void testGetWatchesForUser() throws Exception
    {
        FecruUser user1 = new FecruUser(generateUserName());
        FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        Watch watch1 = generateWatch(user1);
        Watch watch2 = generateWatch(user2);
        Watch watch3 = generateWatch(user1);
        Watch watch4 = generateWatch(user2);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);

        // Each user owns two of the four watches; e.g. user1 must get exactly watch1 and watch3,
        // never a watch of user2.
        assertThat(watchDAO.getWatchesForUser(user1), containsInAnyOrder(watch1, watch3));
        assertThat(watchDAO.getWatchesForUser(user2), containsInAnyOrder(watch2, watch4));
    }

    @Test
    public void testGetWatchesForUserRepPath() throws Exception
    {
        final FecruUser user1 = new FecruUser(generateUserName());
        final FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        String rep1 = generateRepName();
        String rep2 = generateRepName();
        String path1 = generatePath();
        String path2 = generatePath();

        // Null constraints make user, repository and path the only keys. watch1 differs from
        // watch2 only by path, and watch4 from watch5 only by repository, so a lookup that drops a
        // key would find more than one match.
        Watch watch1 = generateWatch(user1, rep1, path1, null);
        Watch watch2 = generateWatch(user1, rep1, path2, null);
        Watch watch3 = generateWatch(user1, rep2, path2, null);
        Watch watch4 = generateWatch(user2, rep1, path2, null);
        Watch watch5 = generateWatch(user2, rep2, path2, null);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);
        watchDAO.add(watch5);

        assertThat(watchDAO.getWatches(), hasSize(5));
        // Looks up user1, rep1, path2, which only watch2 matches, while watch1 shares user and
        // repository on a different path.
        assertThat(watchDAO.getWatchForUserRepPath(user1, rep1, new Path(path2)), is(equalTo(watch2)));
        assertThat(watchDAO.getWatchForUserRepPath(user1, rep2, new Path(path2)), is(equalTo(watch3)));
        assertThat(watchDAO.getWatchForUserRepPath(user2, rep2, new Path(path2)), is(equalTo(watch5)));
    }

    @Test
    public void testGetWatchesForUserRepPathConstraint() throws Exception
    {
        final FecruUser user1 = new FecruUser(generateUserName());
        final FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        final String rep1 = generateRepName();
        final String rep2 = generateRepName();
        final String path1 = generatePath();
        final String path2 = generatePath();
        // Two random specs act as the fourth key; watch2 and watch3 differ in both repository and
        // constraint.
        final WaybackSpec constraint1 = generateWaybackSpec();
        final WaybackSpec constraint2 = generateWaybackSpec();

        Watch watch1 = generateWatch(user1, rep1, path1, constraint1);
        Watch watch2 = generateWatch(user1, rep1, path2, constraint1);
        Watch watch3 = generateWatch(user1, rep2, path2, constraint2);
        Watch watch4 = generateWatch(user2, rep1, path2, constraint1);
        Watch watch5 = generateWatch(user2, rep2, path2, constraint1);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);
        watchDAO.add(watch5);

        // Flush before querying so the lookups run against written rows.
        sessionFactory.getCurrentSession().flush();

        assertThat(watchDAO.getWatches(), hasSize(5));
        // Adds the constraint to the user, repository and path lookup; e.g. user1, rep1, path2
        // with constraint1 matches only watch2.
        assertThat(watchDAO.getWatchForUserRepPathConstraint(user1, rep1, new Path(path2), constraint1), is(equalTo(watch2)));
        assertThat(watchDAO.getWatchForUserRepPathConstraint(user1, rep2, new Path(path2), constraint2), is(equalTo(watch3)));
        assertThat(watchDAO.getWatchForUserRepPathConstraint(user2, rep2, new Path(path2), constraint1), is(equalTo(watch5)));
    }

    @Test(expected = Exception.class)
    public void testConstraintOnUserRepoPath() throws Exception
    {
        FecruUser user1 = new FecruUser(generateUserName());
        FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        String rep1 = generateRepName();
        String rep2 = generateRepName();
        String path1 = generatePath();
        String path2 = generatePath();

        // watch4 and watch5 share user2, rep2, path2 and a null constraint, so the fifth insert
        // breaks the uniqueness of that combination.
        Watch watch1 = generateWatch(user1, rep1, path1, null);
        Watch watch2 = generateWatch(user1, rep1, path2, null);
        Watch watch3 = generateWatch(user1, rep2, path2, null);
        Watch watch4 = generateWatch(user2, rep2, path2, null);
        Watch watch5 = generateWatch(user2, rep2, path2, null);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);
        watchDAO.add(watch5);

        // The duplicate is detected only when the inserts are flushed; any exception ends the test
        // as expected.
        sessionFactory.getCurrentSession().flush();

        // Only reached if the duplicate was accepted; the AssertionError from fail is not an
        // Exception, so the test then fails.
        fail("added watch for non-unique user/repo/path");
    }

    @Test
    public void testConstraintOnUserRepoPathConstrain() throws Exception
    {
        final FecruUser user1 = new FecruUser(generateUserName());
        final FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        final String rep1 = generateRepName();
        final String path1 = generatePath();
        final WaybackSpec constraint1 = generateWaybackSpec();
        final WaybackSpec constraint2 = generateWaybackSpec();
        final WaybackSpec constraint3 = generateWaybackSpec();
        final WaybackSpec constraint4 = generateWaybackSpec();
        final WaybackSpec constraint5 = generateWaybackSpec();

        // All five watches share repository and path and three share a user, but each has its own
        // random constraint, so the constraint is part of the unique key and all inserts succeed.
        Watch watch1 = generateWatch(user1, rep1, path1, constraint1);
        Watch watch2 = generateWatch(user1, rep1, path1, constraint2);
        Watch watch3 = generateWatch(user1, rep1, path1, constraint3);
        Watch watch4 = generateWatch(user2, rep1, path1, constraint4);
        Watch watch5 = generateWatch(user2, rep1, path1, constraint5);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);
        watchDAO.add(watch5);

        // The test passes if this flush raises no error; the assertion after it always holds.
        sessionFactory.getCurrentSession().flush();

        assertThat("constraint is used in watch key", true, is(true));
    }

    @Test(expected = JDBCException.class)
    public void testConstraintOnUserRepoPathConstrainFail() throws Exception
    {
        final FecruUser user1 = new FecruUser(generateUserName());
        final FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        final String rep1 = generateRepName();
        final String path1 = generatePath();
        final WaybackSpec constraint1 = generateWaybackSpec();

        // Both watches reuse the same constraint object as well as user, repository and path, so
        // the second row duplicates the first on every key.
        Watch watch1 = generateWatch(user1, rep1, path1, constraint1);
        Watch watch2 = generateWatch(user1, rep1, path1, constraint1);

        watchDAO.add(watch1);
        watchDAO.add(watch2);

        // The duplicate key must surface as a Hibernate JDBCException on this flush; a different
        // exception type would fail the test.
        sessionFactory.getCurrentSession().flush();

        fail("added watch for non-unique user/repo/path/constraint");
    }

    @Test
    public void testRemoveWatchesForUser() throws Exception
    {
        final FecruUser user1 = new FecruUser(generateUserName());
        final FecruUser user2 = new FecruUser(generateUserName());
        userDAO.create(user1);
        userDAO.create(user2);

        Watch watch1 = generateWatch(user1);
        Watch watch2 = generateWatch(user2);
        Watch watch3 = generateWatch(user1);
        Watch watch4 = generateWatch(user2);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);

        // Flushing first means the removal acts on rows already in the database.
        sessionFactory.getCurrentSession().flush();

        // Removes both watches of user1 and leaves user2's pair.
        watchDAO.removeWatchesForUser(user1);

        assertThat(watchDAO.getWatches(), hasSize(2));
        assertThat(watchDAO.getWatches(), containsInAnyOrder(watch2, watch4));
    }

    @Test
    public void testLoad() throws Exception
    {
        FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        Watch watch1 = generateWatch(user);
        Watch watch2 = generateWatch(user);


        watchDAO.add(watch1);
        watchDAO.add(watch2);

        // After flush and clear, load must rebuild each watch from its row, and equality with the
        // original objects is checked on the reread values.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        assertThat(watchDAO.load(watch1.getId()), is(equalTo(watch1)));
        assertThat(watchDAO.load(watch2.getId()), is(equalTo(watch2)));
    }


    @Test
    public void testUpdateExisting() throws Exception
    {
        FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        Watch watch1 = generateWatch(user);
        Watch watch2 = generateWatch(user);

        watchDAO.add(watch1);
        watchDAO.add(watch2);

        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        // Same user, repository, path and constraint as watch1 but fresh random values for the
        // other fields, so a successful update is visible in the fields assertSameWatch compares.
        Watch watch1new = generateWatch(watch1.getUser(), watch1.getRep(), watch1.getPath().getPath(), watch1.getConstraint());
        // Giving the new object watch1's id makes update target the existing row instead of adding
        // one.
        watch1new.setId(watch1.getId());

        // Confirms both rows match their originals before the update, so any change after it comes
        // from the update.
        assertSameWatch(watchDAO.load(watch1.getId()), watch1);
        assertSameWatch(watchDAO.load(watch2.getId()), watch2);

        watchDAO.update(watch1new);

        assertSameWatch(watchDAO.load(watch1.getId()), watch1new);
        // watch2 must be untouched, so update changes only the row with the given id.
        assertSameWatch(watchDAO.load(watch2.getId()), watch2);
    }

    @Test
    public void testUpdateNonExisting() throws Exception
    {
        FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        final Watch watch1 = generateWatch(user);
        final Watch watch2 = generateWatch(user);

        // A random id that no stored watch was given, so update has no existing row to change.
        watch1.setId(new Random().nextLong());

        watchDAO.add(watch2);

        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        assertThat(watchDAO.getWatches(), hasSize(1));
        assertSameWatch(watchDAO.load(watch2.getId()), watch2);

        // Updating a watch with an unknown id must not insert a row or change watch2; the count
        // stays at one and watch2 reads back as before.
        watchDAO.update(watch1);

        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        assertThat(watchDAO.getWatches(), hasSize(1));
        assertSameWatch(watchDAO.load(watch2.getId()), watch2);

    }

    /**
     * Deletes a watch, then updates the detached object that still holds the deleted id, and
     * checks that the update does not bring it back.
     */
    @Test
    public void testReproduceFECRU4176() throws Exception
    {
        final FecruUser user = new FecruUser(generateUserName());
        userDAO.create(user);

        final Watch watch1 = generateWatch(user);
        final Watch watch2 = generateWatch(user);
        final Watch watch3 = generateWatch(user);
        final Watch watch4 = generateWatch(user);

        watchDAO.add(watch1);
        watchDAO.add(watch2);
        watchDAO.add(watch3);
        watchDAO.add(watch4);

        sessionFactory.getCurrentSession().flush();

        watchDAO.delete(watch3.getId());
        sessionFactory.getCurrentSession().flush();

        // Changes a field on the deleted watch so the update below has a new value to write.
        watch3.setLastChecked(new Date().getTime());

        watchDAO.update(watch3);
        sessionFactory.getCurrentSession().flush();

        // Three of the four watches remain; a count of four would mean the update recreated the
        // deleted row.
        assertThat(watchDAO.getWatchesForUser(user), hasSize(3));
        // Sends any SQL still pending before the transaction is rolled back, so an error from it
        // fails this test.
        sessionFactory.getCurrentSession().flush();
    }


    /**
     * Compares field by field rather than by equals, using the constraint's command string and the
     * path string, so two distinct objects read from different places can be matched on their
     * stored values.
     */
    private void assertSameWatch(Watch watch1, Watch watch2)
    {
        assertThat(watch1.getCacheSerialOfLastRevisionSent(),
                   is(equalTo(watch2.getCacheSerialOfLastRevisionSent())));

        assertThat(watch1.getConstraintAsCommandString(),
                   is(equalTo(watch2.getConstraintAsCommandString())));

        assertThat(watch1.getId(),
                   is(equalTo(watch2.getId())));

        assertThat(watch1.getLastChecked(),
                   is(equalTo(watch2.getLastChecked())));

        assertThat(watch1.getLastRevisionSent(),
                   is(equalTo(watch2.getLastRevisionSent())));

        assertThat(watch1.getPathAsString(),
                   is(equalTo(watch2.getPathAsString())));

        assertThat(watch1.getRep(),
                   is(equalTo(watch2.getRep())));

        assertThat(watch1.getUser(),
                   is(equalTo(watch2.getUser())));
    }


    private String generateRepName()
    {
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, giving names like test_watch_rep_42
        // that are distinct across calls with high probability.
        return "test_watch_rep_" + rnd.nextInt(Integer.MAX_VALUE);
    }

    private String generateUserName()
    {
        return "test_watch_user_" + rnd.nextInt(Integer.MAX_VALUE);
    }

    private String generateRev()
    {
        return "test_watch_rev_" + rnd.nextInt(Integer.MAX_VALUE);
    }

    /**
     * Generates a new watch for given user, repository, path and constraint
     * @param user The user for which the watch is defined
     * @param repository Name of the repository which the watch is defined for
     * @param path Path in the repository which the watch is defined for
     * @param waybackSpec Decorator for constraints the watch is defined for
     * @return The generated watch
     */
    private Watch generateWatch(final FecruUser user, String repository, final String path, final WaybackSpec waybackSpec)
    {
        // Builds Path twice from the same string, once for the watch and once inside the
        // RevInfoKey, paired with a random revision name and a random long.
        Watch watch = new Watch(user, repository, new Path(path), waybackSpec, rnd.nextLong(), new RevInfoKey(new Path(path), generateRev()));
        // A random cache serial gives each watch a distinct value for assertSameWatch to compare.
        watch.setCacheSerialOfLastRevisionSent(rnd.nextLong());
        return watch;
    }

    private Watch generateWatch(final FecruUser user, String repository)
    {
        // Keeps the given repository but draws a new path and constraint, so watches from repeated
        // calls do not collide on the unique keys.
        return generateWatch(user, repository, generatePath(), generateWaybackSpec());
    }

    /**
     * Generates a new watch for given user and auto-generated repository, path and constraint
     * @param user The user for which the watch is defined
     * @return a new generated watch for given user
     */
    private Watch generateWatch(final FecruUser user)
    {
        // Every key is random, so watches from repeated calls for one user do not collide on the
        // uniqueness rules.
        return generateWatch(user, generateRepName(), generatePath(), generateWaybackSpec());
    }

    private String generatePath()
    {
        // Ten extra segments after the prefix, so each path has eleven random segments.
        return generatePath(10);
    }

    private String generatePath(final int length)
    {
        StringBuilder path = new StringBuilder("/test_watch_path" + rnd.nextInt(Integer.MAX_VALUE));
        for(int i = 0; i < length; i++)
        {
            // Each pass adds one segment such as /path123; with length 0 only the prefix segment
            // remains.
            path.append("/").append("path").append(rnd.nextInt(Integer.MAX_VALUE));
        }
        return path.toString();
    }

    private WaybackSpec generateWaybackSpec()
    {
        WaybackSpec waybackSpec = new WaybackSpec();
        // Author and branch use the full random range, so two generated specs differ with high
        // probability; the fields drawn from nextInt(100) can repeat between specs.
        waybackSpec.setAuthor("test_author" + rnd.nextInt(Integer.MAX_VALUE));
        waybackSpec.setBranch("branch" + rnd.nextInt(Integer.MAX_VALUE));
        waybackSpec.setCommentSearchText("la vie est belle!");
        waybackSpec.setDate(System.currentTimeMillis());
        waybackSpec.setDirectedToRoot(rnd.nextBoolean());
        // 3600 * 1000 milliseconds is one hour, so the start lies up to an hour before now and the
        // end up to an hour after, keeping start before end.
        waybackSpec.setStartTime(System.currentTimeMillis() - rnd.nextInt(3600 * 1000));
        waybackSpec.setEndTime(System.currentTimeMillis() + rnd.nextInt(3600 * 1000));
        waybackSpec.setFileExtension("file_extension" + rnd.nextInt(100));
        waybackSpec.setFileName("file_name" + rnd.nextInt(100));
        waybackSpec.setMultipleBranches(rnd.nextBoolean());
        waybackSpec.setTag("tag_name" + rnd.nextInt(100));
        return waybackSpec;
    }
}
