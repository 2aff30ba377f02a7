/*
 * Exercises the review data manager against the database from the Spring test context: each test
 * writes CoreReviewData records, reads them back by project key and compares them field by field
 * with ids blanked. setUp creates a permission scheme, two projects, two users and a parent review
 * in one transaction. The context is discarded after every test method, so each test gets a
 * rebuilt context. Tests cover single and bulk creation, paged and iterable reads, and how the
 * current perma id and its history are reconciled when one is missing or they differ.
 */
package com.atlassian.fecru.review.store;

import com.atlassian.crucible.spi.TxCallback;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.review.store.data.CoreReviewData;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fisheye.spi.TxTemplate;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewPermaId;
import com.evbevex.crucible.model.dao.Generators;
import com.evbevex.crucible.model.dao.PermissionSchemeDAO;
import com.evbevex.crucible.model.dao.ProjectDAO;
import com.evbevex.crucible.model.dao.ReviewDAO;
import com.evbevex.crucible.model.dao.ReviewPermaIdDAO;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.TransactionStatus;

import static com.atlassian.fecru.review.store.ReviewDataGenerators.generateCoreReviewData;
import static com.atlassian.fecru.review.store.ReviewDataGenerators.generatePermaIdKey;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.sameInstance;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.unitils.reflectionassert.ReflectionAssert.assertReflectionEquals;

/**
 * The class has no class-level transaction, so writes made by a test are not rolled back; the
 * context is discarded after each method instead.
 */
@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
@RunWith(SpringJUnit4ClassRunner.class)
public class DefaultReviewDataManagerTest {

    @Autowired
    PermissionSchemeDAO permissionSchemeDAO;

    @Autowired
    ProjectDAO projectDAO;

    @Autowired
    ReviewDAO reviewDAO;

    @Autowired
    ReviewPermaIdDAO reviewPermaIdDAO;

    @Autowired
    FecruUserDAO userDAO;

    @Autowired
    TxTemplate txTemplate;

    /**
     * Injected through its interface; the first test checks that this bean is an AOP proxy around
     * DefaultReviewDataManager.
     */
    @Autowired
    ReviewDataManager reviewDataManager;

    /**
     * Fixture entities set in setUp; project1 and user1 own all generated review data, while
     * project2 and user2 only back review1, which acts as the parent review.
     */
    PermissionScheme permissionScheme;
    Project project1;
    Project project2;
    FecruUser user1;
    FecruUser user2;
    Review review1;


    @Before
    public void setUp() {
        // Fixture setup runs in an explicit transaction because the test class itself is not
        // transactional.
        txTemplate.execute(new TxCallback<Void>() {
            @Override
            public Void doInTransaction(TransactionStatus txn) throws Exception {
                permissionScheme = Generators.generatePermissionScheme();
                // The scheme is stored first because both projects are generated against it.
                permissionSchemeDAO.add(permissionScheme);
                project1 = Generators.generateProject(permissionScheme, "PROJA");
                projectDAO.add(project1);
                project2 = Generators.generateProject(permissionScheme, "PROJB");
                projectDAO.add(project2);
                user1 = Generators.generateUser();
                userDAO.create(user1);
                user2 = Generators.generateUser();
                userDAO.create(user2);
                // review1 belongs to project2, so it never shows up in listings for project1; this
                // is why the single-record test can expect a page size of exactly 1.
                review1 = Generators.generateReview(project2, user2, false, true);
                reviewDAO.add(review1);
                // Adds an extra perma id history entry to the parent review after it has been
                // added, while still inside the same transaction.
                review1.getPermaIdHistory().add(new ReviewPermaId(review1, "ELO", 1));
                return null;
            }
        });
    }

    @Test
    public void testIsThisTestingWhatItShould() throws Exception {
        // Confirms the other tests reach DefaultReviewDataManager through the proxy the context
        // wraps it in, not a bare instance or some other implementation.
        assertThat(AopUtils.isAopProxy(reviewDataManager), is(true));
        assertThat(((Advised) reviewDataManager).getTargetSource().getTarget(), instanceOf(DefaultReviewDataManager.class));
    }

    @Test
    public void testAddAndListOneCoreReviewData() throws Exception {
        CoreReviewData coreReviewDataCreated = generateCoreReviewData(project1, user1, review1);

        reviewDataManager.createReviewFrom(coreReviewDataCreated);

        // Only one record exists for project1 at this point, so the default page request must
        // return exactly that record.
        final Page<CoreReviewData> pageOfCoreReviewData = reviewDataManager.getCoreReviewDataPageForProject(project1.getProjKey(), PageRequest.createDefault());
        assertThat(pageOfCoreReviewData.getSize(), is(1));

        final CoreReviewData coreReviewDataRead = pageOfCoreReviewData.getValues().iterator().next();
        // A different instance shows the value came back from storage rather than the input object
        // being handed back.
        assertThat(coreReviewDataCreated, not(sameInstance(coreReviewDataRead)));
        // The generator assigns an id before creation, so this holds whether or not the manager
        // sets one.
        assertThat(coreReviewDataCreated.id, not(nullValue()));

        //force null id for comparison of rest of values
        CoreReviewData coreReviewDataCreatedNoId = new CoreReviewData.Builder().copy(coreReviewDataCreated).id(null).build();
        CoreReviewData coreReviewDataReadNoId = new CoreReviewData.Builder().copy(coreReviewDataRead).id(null).build();
        // assertReflectionEquals compares every remaining field by reflection, so any field
        // changed by the round trip fails the test.
        assertReflectionEquals(coreReviewDataCreatedNoId, coreReviewDataReadNoId);
    }

    @Test
    public void testAddManyAndPage() throws Exception {

        List<CoreReviewData> coreReviewDataCreatedList = Lists.newArrayList();

        // Records are created one call at a time here, unlike the bulk path tested in testAddBulk.
        for (int i = 0; i < 200; i++) {
            CoreReviewData coreReviewDataCreated = generateCoreReviewData(project1, user1, review1);
            reviewDataManager.createReviewFrom(coreReviewDataCreated);
            coreReviewDataCreatedList.add(coreReviewDataCreated);
        }

        // The read values are paired with creation-list entries from index 20 upward, so the test
        // assumes results come back in creation order starting at offset 20.
        final Page<CoreReviewData> page20To70 = reviewDataManager.getCoreReviewDataPageForProject(project1.getProjKey(), PageRequest.create(20, 70));
        // Index into coreReviewDataCreatedList; it advances once per value read, so the nth value
        // read is compared with entry 20 + n.
        int i = 20;
        for(final CoreReviewData coreReviewDataRead : page20To70.getValues()){
            //force null id for comparison of rest of values
            CoreReviewData coreReviewDataCreatedNoId = new CoreReviewData.Builder().copy(coreReviewDataCreatedList.get(i++)).id(null).build();
            CoreReviewData coreReviewDataReadNoId = new CoreReviewData.Builder().copy(coreReviewDataRead).id(null).build();
            assertReflectionEquals(coreReviewDataCreatedNoId, coreReviewDataReadNoId);
        }
    }

    @Test
    public void testAddManyAndIterate() throws Exception {

        List<CoreReviewData> coreReviewDataCreatedList = Lists.newArrayList();

        for (int i = 0; i < 200; i++) {
            CoreReviewData coreReviewDataCreated = generateCoreReviewData(project1, user1, review1);
            reviewDataManager.createReviewFrom(coreReviewDataCreated);
            coreReviewDataCreatedList.add(coreReviewDataCreated);
        }

        // Starts at index 0 and compares each element to the creation list in order; if the
        // iterable yielded more than the 200 created records, the index would run past the list
        // and throw.
        final Iterable<CoreReviewData> all = reviewDataManager.getCoreReviewDataIterableForProject(project1.getProjKey(), PageRequest.create(0, 30));
        int i = 0;
        for(final CoreReviewData coreReviewDataRead : all){
            //force null id for comparison of rest of values
            CoreReviewData coreReviewDataCreatedNoId = new CoreReviewData.Builder().copy(coreReviewDataCreatedList.get(i++)).id(null).build();
            CoreReviewData coreReviewDataReadNoId = new CoreReviewData.Builder().copy(coreReviewDataRead).id(null).build();
            assertReflectionEquals(coreReviewDataCreatedNoId, coreReviewDataReadNoId);
        }
    }

    @Test
    public void testAddBulk() throws Exception {

        List<CoreReviewData> coreReviewDataCreatedList = Lists.newArrayList();

        // All 200 records are built first without being stored, so the single createReviewsFrom
        // call below is the only write.
        for (int i = 0; i < 200; i++) {
            CoreReviewData coreReviewDataCreated = generateCoreReviewData(project1, user1, review1);
            coreReviewDataCreatedList.add(coreReviewDataCreated);
        }

        reviewDataManager.createReviewsFrom(coreReviewDataCreatedList);
        // Starting at 0 with 200 covers every record just created, and the loop expects them back
        // in insertion order.
        final Page<CoreReviewData> page0To200 = reviewDataManager.getCoreReviewDataPageForProject(project1.getProjKey(), PageRequest.create(0, 200));

        int i = 0;
        for(final CoreReviewData coreReviewDataRead : page0To200.getValues()){
            //force null id for comparison of rest of values
            CoreReviewData coreReviewDataCreatedNoId = new CoreReviewData.Builder().copy(coreReviewDataCreatedList.get(i++)).id(null).build();
            CoreReviewData coreReviewDataReadNoId = new CoreReviewData.Builder().copy(coreReviewDataRead).id(null).build();
            assertReflectionEquals(coreReviewDataCreatedNoId, coreReviewDataReadNoId);
        }
    }

    @Test
    public void testAddOnlyPermaIdSetHistoryNull() throws Exception {
        // Keeps the generated permId but clears the history, to check what the manager fills in.
        CoreReviewData coreReviewDataCreated = new CoreReviewData.Builder().copy(generateCoreReviewData(project1, user1, review1))
                .permaIdHistory(null).build();
        assertThat (coreReviewDataCreated.permId, is (notNullValue()));
        assertThat (coreReviewDataCreated.permaIdHistory, is (nullValue()));

        reviewDataManager.createReviewFrom(coreReviewDataCreated);
        final CoreReviewData coreReviewDataRead = reviewDataManager.getCoreReviewDataPageForProject(project1.getProjKey(), PageRequest.createDefault())
                .getValues().iterator().next();

        assertThat (coreReviewDataRead.permId, is (coreReviewDataCreated.permId));
        // The stored history is filled in even though none was given, and its first entry is the
        // current perma id.
        assertThat (coreReviewDataRead.permaIdHistory, is (notNullValue()));
        assertThat (coreReviewDataRead.permaIdHistory.get(0), is (coreReviewDataCreated.permId));
    }

    @Test
    public void testAddOnlyHistorySetPermaIdNull() throws Exception {
        // Keeps the one-entry history but clears permId, to check the manager derives the current
        // id from it.
        CoreReviewData coreReviewDataCreated = new CoreReviewData.Builder().copy(generateCoreReviewData(project1, user1, review1))
                .permId(null).build();
        assertThat (coreReviewDataCreated.permId, is (nullValue()));
        assertThat (coreReviewDataCreated.permaIdHistory, is (notNullValue()));

        reviewDataManager.createReviewFrom(coreReviewDataCreated);
        final CoreReviewData coreReviewDataRead = reviewDataManager.getCoreReviewDataPageForProject(project1.getProjKey(), PageRequest.createDefault())
                .getValues().iterator().next();

        // The current perma id comes back as the first history entry that was supplied.
        assertThat (coreReviewDataRead.permId, is (coreReviewDataCreated.permaIdHistory.get(0)));
        assertThat (coreReviewDataRead.permaIdHistory.get(0), is (coreReviewDataCreated.permaIdHistory.get(0)));
    }

    @Test
    public void testAddBothSetButHistoryWithNoCurrent() throws Exception {
        // The history holds a key for project2 while permId is for project1; their project
        // prefixes differ, so the two strings can never be equal.
        final CoreReviewData coreReviewDataCreated = new CoreReviewData.Builder().copy(generateCoreReviewData(project1, user1, review1))
                .permaIdHistory(ImmutableList.of(generatePermaIdKey(project2).toString()))
                .permId(generatePermaIdKey(project1).toString())
                .build();

        assertThat (coreReviewDataCreated.permId, is (notNullValue()));
        assertThat (coreReviewDataCreated.permaIdHistory, is (notNullValue()));
        assertThat (coreReviewDataCreated.permId, is (not (coreReviewDataCreated.permaIdHistory.get(0))));

        reviewDataManager.createReviewFrom(coreReviewDataCreated);
        // The record is listed under project1 even though its history holds a project2 key,
        // because its project comes from projectKey set by the generator.
        final CoreReviewData coreReviewDataRead = reviewDataManager.getCoreReviewDataPageForProject(project1.getProjKey(), PageRequest.createDefault())
                .getValues().iterator().next();

        assertThat (coreReviewDataRead.permId, is (coreReviewDataCreated.permId));
        // The stored history contains both the supplied entry and the current perma id, so the
        // manager adds the current id when the history lacks it; order is not checked.
        assertThat (coreReviewDataRead.permaIdHistory, containsInAnyOrder(coreReviewDataCreated.permId, coreReviewDataCreated.permaIdHistory.get(0)));
    }
}
