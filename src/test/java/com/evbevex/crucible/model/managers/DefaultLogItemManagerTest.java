/*
 * Integration test for the log item manager, run in a Spring test context inside a transaction
 * that is rolled back after each test method. setUp saves a permission scheme, a project generated
 * from it, one user and one review for that user. The test builds three log items for that review
 * with LogItemBuilder, stores each through addLogItem, and checks that looking up two of their ids
 * returns just those two items, in any order.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.AbstractLogItem;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.dao.Generators;
import com.evbevex.crucible.model.dao.HibernatePermissionSchemeDAO;
import com.evbevex.crucible.model.dao.HibernateProjectDAO;
import com.evbevex.crucible.model.dao.HibernateReviewDAO;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

/**
 * Rollback after each test keeps the saved fixtures and log items from reaching later tests;
 * DirtiesContext discards the Spring context when the class finishes.
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration
@Transactional
@RunWith(value = SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultLogItemManagerTest {
    @Autowired
    private HibernateReviewDAO reviewDAO;

    @Autowired
    private FecruUserDAO userDAO;

    @Autowired
    private HibernateProjectDAO projectDAO;

    @Autowired
    private HibernatePermissionSchemeDAO permissionSchemeDAO;

    @Autowired
    private CurrentSessionProvider currentSessionProvider;

    @Autowired
    private LogItemManager logItemManager;

    private PermissionScheme permissionScheme;
    private Project project;
    private FecruUser user1;
    private Review review1;

    /**
     * The scheme is saved before the project generated from it, and the project and user before
     * the review that refers to both.
     */
    @Before
    public void setUp() throws Exception {
        permissionScheme = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme);

        project = Generators.generateProject(permissionScheme);
        projectDAO.add(project);

        user1 = Generators.generateUser();
        userDAO.create(user1);

        review1 = Generators.generateReview(project, user1);
        reviewDAO.add(review1);
    }

    @Test
    public void testGetLogItemsByIds() throws Exception {
        // Each item is stored before its id is read below; the three items are created, completed
        // and uncompleted events for the same review.
        LogItem logItem1 = LogItemBuilder.buildReviewCreated(review1, user1);
        logItemManager.addLogItem(logItem1);
        LogItem logItem2 = LogItemBuilder.buildReviewCompleted(review1, user1);
        logItemManager.addLogItem(logItem2);
        LogItem logItem3 = LogItemBuilder.buildReviewUncompleted(review1, user1);
        logItemManager.addLogItem(logItem3);

        // The third item is left out of the id list, so it must not come back.
        List<LogItem> result = logItemManager.getLogItemsByIds(ImmutableList.of(logItem1.getId(), logItem2.getId()));

        // LogItem is cast to AbstractLogItem to reach getId, so this assertion needs every
        // returned item to extend AbstractLogItem; any other implementation would throw
        // ClassCastException here.
        Assert.assertThat(Iterables.transform(result, logItem -> ((AbstractLogItem) logItem).getId()),
                Matchers.<Integer>containsInAnyOrder(logItem1.getId(), logItem2.getId()));
    }
}
