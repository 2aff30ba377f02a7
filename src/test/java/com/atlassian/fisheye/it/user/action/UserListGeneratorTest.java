/*
 * Checks the user-list generators against the sanity CVS test instance. setUp loads that instance
 * and fetches the managers from the Spring context. testGenerator wipes every user and committer
 * mapping, then builds a global list, which it expects to be empty. It then builds repository
 * lists for "cvs" while adding committer mappings one at a time. Every run calls getEveryone, then
 * completeUserData, then a display-name sort, and only then checks the size. tearDown undoes setUp
 * in reverse order: permission rule, Hibernate session, Disposer, test instances.
 */
package com.atlassian.fisheye.it.user.action;

import com.atlassian.fecru.user.UserPermissionsTestRule;
import com.atlassian.fisheye.activity.ActivitySearchMonitor;
import com.atlassian.fisheye.user.action.userlistgenerator.GlobalUserListGenerator;
import com.atlassian.fisheye.user.action.userlistgenerator.RepUserListGenerator;
import com.atlassian.fisheye.user.action.userlistgenerator.UserListGenerator;
import com.atlassian.fisheye.user.action.view.PersonDO;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.model.CommitterUserMapping;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.FishEyePathInfo;
import com.evbevex.fisheye.web.TableDisplayData;
import com.evbevex.fisheye.web.util.RepositoryUtil;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class UserListGeneratorTest {
    
    private CommitterUserMappingManager committerMappingManager;
    private UserManager userManager;
    private RepositoryManager repManager;
    private ReviewManager reviewManager;
    private UserPermissionsTestRule userPermissionsTestRule;

    @Before
    public void setUp() throws Exception {
        // Pushed here and popped in tearDown; the two calls bracket each test and must stay
        // paired.
        Disposer.pushThreadInstance();
        // cvs
        TestFishEyeInstances.loadSanity1();

        // Each manager is fetched from the Spring context by class after the sanity instance has
        // been loaded, and is shared by the whole test method.
        committerMappingManager = (CommitterUserMappingManager) SpringContext.getComponentByClass(CommitterUserMappingManager.class);
        userManager = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        repManager = (RepositoryManager) SpringContext.getComponentByClass(RepositoryManager.class);
        reviewManager = (ReviewManager) SpringContext.getComponentByClass(ReviewManager.class);

        // The permission rule is created as a Spring component, not declared as a JUnit rule, so
        // its before and after must be driven by hand from setUp and tearDown.
        userPermissionsTestRule = (UserPermissionsTestRule) SpringContext.createComponent(UserPermissionsTestRule.class);
        userPermissionsTestRule.before();
    }

    @After
    public void tearDown() throws Exception {
        // Teardown runs in the reverse order of setUp, so the rule is finished before the session
        // and Disposer go away.
        userPermissionsTestRule.after();
        HibernateUtil.closeSession();
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
    }

    @Test
    public void testGenerator() throws Exception {
        // Starts from a blank slate by removing every enabled user and every committer mapping, so
        // no leftover user or mapping can change the counts asserted below.
        for (String user : userManager.getAllEnabledUsernames()) {
            userManager.deleteUserFully(user);
        }
        for (CommitterUserMapping mapping : committerMappingManager.findAll()) {
            committerMappingManager.delete(mapping.getUserName(),
                    mapping.getRepositoryName(),
                    mapping.getCommitterName()
            );
        }

        // The same comparator, getComp(false), is applied after each of the four runs before the
        // size is checked.
        TableDisplayData.ColumnComparators sortMethod = TableDisplayData.ColumnComparators.DISPLAY_NAME;

        ActivitySearchMonitor monitor = new ActivitySearchMonitor();
        Principal currentUser = Principal.Anonymous.ANON;
        @SuppressWarnings("UnusedAssignment") FishEyePathInfo pi = new FishEyePathInfo((String) null);
        List<RepositoryHandle> reps = RepositoryUtil.repositories(currentUser);

        // Global generator over the repositories that RepositoryUtil returns for the anonymous
        // principal; with no users left, the test expects zero people.
        UserListGenerator generator = new GlobalUserListGenerator(reviewManager, userManager, committerMappingManager, monitor, currentUser, reps, false);

        List<PersonDO> people = generator.getEveryone();
        generator.completeUserData(people);
        Collections.sort(people, sortMethod.getComp(false));
        Assert.assertEquals(0, people.size());

        // The path info is re-pointed at the "cvs" repository and its engine is initialised before
        // RepUserListGenerator receives it.
        pi = new FishEyePathInfo("cvs");
        RepositoryHandle handle = repManager.getRepository("cvs");
        reps = Collections.singletonList(handle);
        pi.initEngine(handle);

        // With no users or mappings, the repository list is expected to hold 21 people.
        generator = new RepUserListGenerator(reviewManager, userManager, committerMappingManager, monitor, currentUser, pi, reps, false);

        people = generator.getEveryone();
        generator.completeUserData(people);
        Collections.sort(people, sortMethod.getComp(false));
        Assert.assertEquals(21, people.size());

        String username = "testuser";
        // Adds a user and maps it to one committer; the count is still expected to be 21.
        userPermissionsTestRule.addFisheyeUser(username, "Alex Sample", "alex@sample.example");
        committerMappingManager.addMapping(username, "cvs", "alex");

        // A fresh generator is built for each check instead of reusing the previous one.
        generator = new RepUserListGenerator(reviewManager, userManager, committerMappingManager, monitor, currentUser, pi, reps, false);

        people = generator.getEveryone();
        generator.completeUserData(people);
        Collections.sort(people, sortMethod.getComp(false));
        Assert.assertEquals(21, people.size());

        // Mapping a second committer to the same user is expected to drop the count by one, from
        // 21 to 20.
        committerMappingManager.addMapping(username, "cvs", "jordan");

        generator = new RepUserListGenerator(reviewManager, userManager, committerMappingManager, monitor, currentUser, pi, reps, false);

        people = generator.getEveryone();
        generator.completeUserData(people);
        Collections.sort(people, sortMethod.getComp(false));
        Assert.assertEquals(20, people.size());

        // Removes the user this test added.
        userManager.deleteUserFully(username);
    }
}
