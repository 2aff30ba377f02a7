/*
 * Tests, run against the sanity1 repositories, for mapping user accounts to committer names. setUp
 * runs the FishEye setup before the superclass setup, and tearDown removes user "a" and then
 * reverses that order in a finally block. Most tests start from addUsers, which deletes every
 * licensed user and every mapping. It then creates users a, b and c, each mapped in RepA, cvs and
 * cvs2 to its name doubled, and returns the expected user → repository → committer map. The tests
 * compare the manager's lookups in both directions against that map, or against users and mappings
 * they add themselves.
 */
package com.atlassian.fisheye.dbtest;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.cvsrep.FisheyeSanityTestBase;
import com.evbevex.fisheye.model.CommitterDisplayDetails;
import com.evbevex.fisheye.model.CommitterUserMapping;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.util.RepositoryUtil;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class UserCommitterMappingTest extends FisheyeSanityTestBase {

    private UserManager um;
    private CommitterUserMappingManager manager;
    private RepositoryManager repositoryManager;


    /**
     * Selects the repository set the superclass setup loads.
     */
    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();
    }

    @After
    @Override
    public void tearDown() throws Exception {
        // The finally block makes sure the session is closed and both teardowns run even when
        // deleting user "a" throws.
        try {
            FecruUser user = um.getLicensedUser("a");
            if (user != null) {
                um.deleteUserFully("a");
            }
        } finally {
            HibernateUtil.closeSession();
            super.tearDown();
            fisheyeTearDown();
        }
    }

    @Before
    @Override
    public void setUp() throws Exception {
        // FishEye setup runs before the superclass setup; tearDown calls them in the reverse
        // order.
        fisheyeSetUp();
        super.setUp();
        um = (UserManager) SpringContext.getComponentByClass(UserManager.class);
        manager = (CommitterUserMappingManager) SpringContext.getComponent(CommitterUserMappingManager.class, "committerUserMappingManager");
        repositoryManager = (RepositoryManager) SpringContext.getComponentByClass(RepositoryManager.class);
    }

    @Test
    public void testMappingUserToCommitter() throws DbException, LicensePolicyException {
        // For each licensed user, every expected repository must be a key in the user's multimap
        // with the expected committer first. Checked keys are removed, so the final empty check
        // proves there are no extra repositories. For example, "b" expects RepA, cvs and cvs2 each
        // mapped to "bb". This relies on addUsers having deleted every other licensed user, so
        // each name should have an entry in expected.
        Map<String, Map<String, String>> expected = addUsers();
        for (String user : um.getAllLicensedUsernames()) {
            Multimap<String, String> hibMappings = manager.getExplicitCommittersForUser(user);
            Map<String, String> mappings = expected.get(user);
            for (Map.Entry<String, String> entry : mappings.entrySet()) {
                Assert.assertTrue(entry.getKey(), hibMappings.containsKey(entry.getKey()));
                Assert.assertEquals(hibMappings.get(entry.getKey()).iterator().next(), entry.getValue());
                hibMappings.removeAll(entry.getKey());
            }
            Assert.assertTrue(hibMappings.isEmpty());
        }
    }

    @Test
    public void testMappingCommitterToUser() throws DbException, LicensePolicyException {
        Map<String, Map<String, String>> expected = addUsers();
        System.out.println("expected: " + expected);
        System.out.println("manager.findAll(): " + manager.findAll());
        // Each mapping removes its repository from its user's expected map and compares the
        // removed committer. For example, (a, cvs, aa) removes "cvs" and leaves RepA and cvs2.
        // Users whose map empties are dropped, so the final check proves every expected mapping
        // came back.
        for (CommitterUserMapping mapping : manager.findAll()) {
            System.out.println("Mapping " + mapping);
            Assert.assertEquals(mapping.getCommitterName(), expected.get(mapping.getUserName()).remove(mapping.getRepositoryName()));
            if (expected.get(mapping.getUserName()).size() == 0) expected.remove(mapping.getUserName());
        }
        Assert.assertTrue("Should be empty: " + expected, expected.isEmpty());
    }

    @Test
    public void testDeletingMapping() throws DbException, LicensePolicyException {
        addUsers();

        // Committer "aa" in cvs resolves to user "a" only through the mapping from addUsers;
        // deleting it by user, repository and committer removes it.
        Assert.assertNotNull(manager.getUserForCommitter("cvs", "aa"));
        manager.delete("a", "cvs", "aa");
        Assert.assertNull(manager.getUserForCommitter("cvs", "aa"));
    }

    @Test
    public void testDeletingMappingForUser() throws LicensePolicyException, DbException {
        addUsers();

        Assert.assertFalse(manager.getExplicitCommittersForUser("a").isEmpty());
        // Deletion is per user: the mappings of "b" and "c" must survive.
        Assert.assertTrue(manager.deleteAllForUser("a"));
        Assert.assertTrue(manager.getExplicitCommittersForUser("a").isEmpty());
        Assert.assertFalse(manager.getExplicitCommittersForUser("b").isEmpty());
        Assert.assertFalse(manager.getExplicitCommittersForUser("c").isEmpty());
    }

    @Test
    public void testUpdateMapping() throws LicensePolicyException, DbException {
        addUsers();

        Assert.assertNotNull(manager.getUserForCommitter("cvs", "aa"));

        // The old mapping matches one that addUsers created for "a" in cvs.
        CommitterUserMapping oldMapping = new CommitterUserMapping("a", "cvs", "aa");
        CommitterUserMapping newMapping = new CommitterUserMapping("zebra", "cvs2", "zz");

        manager.updateMapping(oldMapping, newMapping);

        Assert.assertNull(manager.getUserForCommitter("cvs", "aa"));
        // User "zebra" is created only after the update, so the mapping was stored before its user
        // existed and resolves once the user is added.
        userPermissionsTestRule.addFisheyeUser("zebra", "zebra", "zebra");

        Assert.assertNotNull(manager.getUserForCommitter("cvs2", "zz"));
        Assert.assertEquals("zebra", manager.getUserForCommitter("cvs2", "zz").getUsername());
    }

    private Map<String, Map<String, String>> addUsers() throws DbException, LicensePolicyException {
        Map<String, Map<String, String>> added = new HashMap<>();

        // Deletes every licensed user and every mapping first, so the returned map describes the
        // full mapping state.
        for (String user : um.getAllLicensedUsernames()) {
            um.deleteUserFully(user);
        }

        for (CommitterUserMapping mapping : manager.findAll()) {
            manager.delete(mapping.getUserName(), mapping.getRepositoryName(), mapping.getCommitterName());
        }

        for (String name : new String[]{"a", "b", "c"}) {
            Map<String, String> mappings = new HashMap<>();
            added.put(name, mappings);
            userPermissionsTestRule.addFisheyeUser(name, name, name);
            // Each committer name is the username doubled, for example "a" becomes "aa", so it
            // differs from every username and can resolve only through the explicit mapping.
            manager.addMapping(name, "RepA", name + name);
            manager.addMapping(name, "cvs", name + name);
            manager.addMapping(name, "cvs2", name + name);
            mappings.put("RepA", name + name);
            mappings.put("cvs", name + name);
            mappings.put("cvs2", name + name);
        }
        return added;
    }


    @Test
    public void testGetUserForCommitter() throws LicensePolicyException, DbException {
        addUsers();
        // "implicit" has no mapping; the lookup in "rep" is expected to find the user whose
        // username equals the committer name.
        userPermissionsTestRule.addFisheyeUser("implicit", "I am implicit", "implicit");
        FecruUser obtained = manager.getUserForCommitter("rep", "implicit");
        Assert.assertNotNull(obtained);
        Assert.assertTrue(obtained.getUsername().equals("implicit"));
        Assert.assertTrue(obtained.getDisplayName().equals("I am implicit"));

        obtained = manager.getUserForCommitter("cvs", "aa");
        Assert.assertNotNull(obtained);
        Assert.assertTrue(obtained.getUsername().equals("a"));

        // Even after a user named "aa" exists, committer "aa" in cvs still resolves to "a", so the
        // explicit mapping wins over a user with the same name.
        userPermissionsTestRule.addFisheyeUser("aa", "aa", "aa");
        obtained = manager.getUserForCommitter("cvs", "aa");
        Assert.assertNotNull(obtained);
        Assert.assertTrue(obtained.getUsername().equals("a"));
        Assert.assertTrue(obtained.getDisplayName().equals("a"));
        // Removes user "a" here; the null check in tearDown then skips deleting it again.
        um.deleteUserFully(obtained.getUsername());
    }

    @Test
    public void testUserListConstruction() throws Exception {
        FecruUser userBlah = userPermissionsTestRule.addFisheyeUser("blah", "Bald Balh", "blah");
        FecruUser userTony = userPermissionsTestRule.addFisheyeUser("tony", "Toe Knee", "tony");
        FecruUser userBonnie = userPermissionsTestRule.addFisheyeUser("bonnie", "Bonnie McFishFace", "bonnie");

        // The assertions index committers up to position 4, so the cvs repository must have at
        // least five committers.
        List<String> committers = RepositoryUtil.getCommittersInRep(repositoryManager.getRepository("cvs"));
        // Bonnie is mapped to the first two committers and Tony to the third. "blah" has no
        // mapping and is expected to pair with its user by matching name, and committers.get(4) is
        // expected without any user.
        manager.addMapping("bonnie", "cvs", committers.get(0));
        manager.addMapping("bonnie", "cvs", committers.get(1));
        manager.addMapping("tony", "cvs", committers.get(2));

        List<CommitterDisplayDetails> list = manager.constructUserListFromCommitters("cvs", committers);
        CommitterDisplayDetails expected = CommitterDisplayDetails.createFrom(committers.get(0), userBonnie);
        Assert.assertTrue(list.contains(expected));
        expected = CommitterDisplayDetails.createFrom(committers.get(1), userBonnie);
        Assert.assertTrue(list.contains(expected));
        expected = CommitterDisplayDetails.createFrom(committers.get(2), userTony);
        Assert.assertTrue(list.contains(expected));
        expected = CommitterDisplayDetails.createFrom("blah", userBlah);
        Assert.assertTrue(list.contains(expected));
        expected = CommitterDisplayDetails.createFrom(committers.get(4));
        Assert.assertTrue(list.contains(expected));

        um.deleteUserFully("tony");
        um.deleteUserFully("blah");
        um.deleteUserFully("bonnie");
    }

    @Test
    public void testGetCommittersForUserInRep() throws LicensePolicyException, DbException {
        List<String> committers = RepositoryUtil.getCommittersInRep(repositoryManager.getRepository("cvs"));

        String committer1 = committers.get(0);
        String committer2 = committers.get(1);

        // The user object is built locally from committer1's name and passed straight to the
        // implicit lookup.
        FecruUser user = new FecruUser(committer1);
        userPermissionsTestRule.addFisheyeUser(committer1, committer1, committer1);

        // User committer1 is mapped explicitly to committer2. The explicit list should then hold
        // only committer2, and the implicit list only the same-name committer1.
        manager.addMapping(committer1, "cvs", committer2);

        List<String> implicitCommitters = manager.getImplicitCommittersForUserInRep("cvs", user);
        List<String> explicitCommitters = manager.getExplicitCommittersForUserInRep("cvs", user.getUsername());

        Assert.assertFalse(explicitCommitters.contains(committer1));
        Assert.assertTrue(explicitCommitters.contains(committer2));
        Assert.assertTrue(implicitCommitters.contains(committer1));
        Assert.assertFalse(implicitCommitters.contains(committer2));
    }
}
