/*
 * Checks a CrowdService wrapper against a Mockito mock of the service it delegates to. Group
 * lookups by name reach the delegate lowercased. Groups coming back from the delegate are
 * rewrapped as GroupName, or as GroupNameWithAttributes when they carry attributes. Every other
 * call is checked to reach the delegate with the same arguments. Mockito compares arguments with
 * equals, so many checks rebuild a separate user or group equal to the one passed in.
 */
package com.atlassian.fecru.user.crowd;

import com.atlassian.crowd.embedded.api.Attributes;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.GroupWithAttributes;
import com.atlassian.crowd.embedded.api.Query;
import com.atlassian.crowd.embedded.impl.DelegatingGroupWithAttributes;
import com.atlassian.crowd.embedded.impl.DelegatingUserWithAttributes;
import com.atlassian.crowd.embedded.impl.ImmutableAttributes;
import com.atlassian.crowd.embedded.impl.ImmutableGroup;
import com.atlassian.crowd.embedded.impl.ImmutableUser;
import com.atlassian.fecru.user.GroupName;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.junit.Before;
import org.junit.Test;

import static com.atlassian.fecru.user.GroupName.create;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class NormalizingCrowdServiceTest {

    private NormalizingCrowdService normalizingCrowdService;
    private CrowdService crowdServiceMock;

    @Before
    public void setUp() {
        crowdServiceMock = mock(CrowdService.class);
        // The wrapper is built through its factory around a new mock in each test, so recorded
        // calls never carry over between tests.
        normalizingCrowdService = NormalizingCrowdService.create(crowdServiceMock);
    }

    @Test
    public void testGetGroup() throws Exception {
        // "User1" reaches the delegate as "user1", which shows that the name is lowercased before
        // delegation.
        normalizingCrowdService.getGroup("User1");

        verify(crowdServiceMock).getGroup("user1");
    }

    @Test
    public void testGetGroupWithAttributes() throws Exception {
        // The same lowercasing applies to the attribute-carrying lookup.
        normalizingCrowdService.getGroupWithAttributes("User1");

        verify(crowdServiceMock).getGroupWithAttributes("user1");
    }

    @Test
    public void testSearch() throws Exception {
        // Query is generic, so the raw mock needs an unchecked cast to Query<Group>.
        @SuppressWarnings("unchecked")
        Query<Group> query = mock(Query.class);
        // The delegate returns two mixed-case names and one lowercase name, in this order.
        when(crowdServiceMock.search(query)).thenReturn(ImmutableList.<Group>of(new ImmutableGroup("Group1"), new ImmutableGroup("Group2"), new ImmutableGroup("group3")));

        Iterable<Group> result = normalizingCrowdService.search(query);

        verify(crowdServiceMock).search(query);
        // contains requires the same count and order. Each result must equal the GroupName created
        // from the lowercase form of the matching delegate name.
        assertThat(result, contains((Group) create("group1"), create("group2"), create("group3")));
        // Only the first element's type is checked, but it must be a GroupName and not the
        // ImmutableGroup the delegate returned.
        assertThat(result.iterator().next(), instanceOf(GroupName.class));
    }

    @Test
    public void testAddGroup() throws Exception {
        // The stub matches only if the wrapper passes the delegate a group equal to create("g1").
        when(crowdServiceMock.addGroup(create("g1"))).thenReturn(new ImmutableGroup("g1"));

        Group result = normalizingCrowdService.addGroup(create("g1"));

        verify(crowdServiceMock).addGroup(create("g1"));
        assertThat(result.getName(), equalTo("g1"));
        // Even though the delegate returns an ImmutableGroup, the caller receives a GroupName.
        assertThat(result, instanceOf(GroupName.class));
    }

    @Test
    public void testUpdateGroup() throws Exception {
        when(crowdServiceMock.updateGroup(create("g1"))).thenReturn(new ImmutableGroup("g1"));

        Group result = normalizingCrowdService.updateGroup(create("g1"));

        verify(crowdServiceMock).updateGroup(create("g1"));
        assertThat(result.getName(), equalTo("g1"));
        assertThat(result, instanceOf(GroupName.class));
    }

    @Test
    public void testAuthenticate() throws Exception {
        // The arguments are already lowercase, so this test shows forwarding, not any change to
        // the name.
        normalizingCrowdService.authenticate("user1", "pass1");

        verify(crowdServiceMock).authenticate("user1", "pass1");

    }

    @Test
    public void testGetUser() throws Exception {
        normalizingCrowdService.getUser("user1");

        verify(crowdServiceMock).getUser("user1");
    }

    @Test
    public void testGetRemoteUser() throws Exception {
        normalizingCrowdService.getRemoteUser("user1");

        verify(crowdServiceMock).getRemoteUser("user1");

    }

    @Test
    public void testGetUserWithAttributes() throws Exception {
        // A hand-built Attributes with two keys. k1 holds two values, k2 holds one, and any other
        // key gives null from either getter.
        Attributes attributes = new Attributes() {
            @Nullable
            @Override
            public Set<String> getValues(String key) {
                switch (key) {
                    case "k1":
                        return ImmutableSet.of("v1a", "v1b");
                    case "k2":
                        return ImmutableSet.of("v2");
                }
                return null;
            }

            @Nullable
            @Override
            public String getValue(String key) {
                switch (key) {
                    case "k1":
                        return "v1a";
                    case "k2":
                        return "v2";
                }
                return null;
            }

            @Override
            public Set<String> getKeys() {
                return ImmutableSet.of("k1", "k2");
            }

            @Override
            public boolean isEmpty() {
                // This is fixed at false, matching the two keys that are always present.
                return false;
            }
        };
        // The delegate's group is named "g1" although it was looked up as "group1". The later name
        // check shows where the result's name comes from.
        when(crowdServiceMock.getGroupWithAttributes("group1")).thenReturn(new DelegatingGroupWithAttributes(new ImmutableGroup("g1"), attributes));

        GroupWithAttributes groupWithAttributes = normalizingCrowdService.getGroupWithAttributes("group1");

        // "group1" is already lowercase, so the delegate receives it unchanged.
        verify(crowdServiceMock).getGroupWithAttributes("group1");


        // The result is rewrapped in the nested GroupNameWithAttributes type. Keys and
        // multi-valued entries still come through from the delegate's attributes.
        assertThat(groupWithAttributes, instanceOf(NormalizingCrowdService.GroupNameWithAttributes.class));
        assertThat(groupWithAttributes.getKeys(), containsInAnyOrder("k1", "k2"));
        assertThat(groupWithAttributes.getValues("k1"), containsInAnyOrder("v1a", "v1b"));
        // The name is taken from the delegate's group ("g1"), not from the argument of the lookup.
        assertThat(groupWithAttributes.getName(), equalTo("g1"));

    }

    @Test
    public void testIsUserMemberOfGroup() throws Exception {
        // The name-based membership check is forwarded with both names unchanged. Both are already
        // lowercase, so no change to them would show here.
        normalizingCrowdService.isUserMemberOfGroup("user1", "group1");

        verify(crowdServiceMock).isUserMemberOfGroup("user1", "group1");
    }

    @Test
    public void testIsUserMemberOfGroup1() throws Exception {
        // These are newly built user and group objects. The check below passes only if the
        // delegate receives objects equal to them.
        normalizingCrowdService.isUserMemberOfGroup(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));

        verify(crowdServiceMock).isUserMemberOfGroup(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));
    }

    @Test
    public void testIsGroupMemberOfGroup() throws Exception {
        // Both group names are already lowercase, so this only shows that they are forwarded in
        // the same order.
        normalizingCrowdService.isGroupMemberOfGroup("group1", "group2");

        verify(crowdServiceMock).isGroupMemberOfGroup("group1", "group2");
    }

    @Test
    public void testIsGroupMemberOfGroup1() throws Exception {
        normalizingCrowdService.isGroupMemberOfGroup(new ImmutableGroup("group1"), new ImmutableGroup("group2"));

        verify(crowdServiceMock).isGroupMemberOfGroup(new ImmutableGroup("group1"), new ImmutableGroup("group2"));
    }

    @Test
    public void testAddUser() throws Exception {
        // The password argument is forwarded along with the user.
        normalizingCrowdService.addUser(new ImmutableUser(1, "user1", null, "email", true), "pass1");

        verify(crowdServiceMock).addUser(new ImmutableUser(1, "user1", null, "email", true), "pass1");
    }

    @Test
    public void testAddUserWithAttributes() throws Exception {
        // A user wrapped with an empty attribute set is forwarded as it is and matched by
        // equality.
        normalizingCrowdService.addUser(new DelegatingUserWithAttributes(new ImmutableUser(1, "user1", null, "email", true), new ImmutableAttributes()), "pass1");

        verify(crowdServiceMock).addUser(new DelegatingUserWithAttributes(new ImmutableUser(1, "user1", null, "email", true), new ImmutableAttributes()), "pass1");
    }

    @Test
    public void testUpdateUser() throws Exception {
        normalizingCrowdService.updateUser(new ImmutableUser(1, "user1", null, "email", true));

        verify(crowdServiceMock).updateUser(new ImmutableUser(1, "user1", null, "email", true));

    }

    @Test
    public void testRenameUser() throws Exception {
        // Both the user and the new name "user2" must reach the delegate.
        normalizingCrowdService.renameUser(new ImmutableUser(1, "user1", null, "email", true), "user2");

        verify(crowdServiceMock).renameUser(new ImmutableUser(1, "user1", null, "email", true), "user2");
    }

    @Test
    public void testUpdateUserCredential() throws Exception {
        normalizingCrowdService.updateUserCredential(new ImmutableUser(1, "user1", null, "email", true), "pass2");

        verify(crowdServiceMock).updateUserCredential(new ImmutableUser(1, "user1", null, "email", true), "pass2");
    }

    @Test
    public void testSetUserAttribute() throws Exception {
        normalizingCrowdService.setUserAttribute(new ImmutableUser(1, "user1", null, "email", true), "k1", "v1");

        verify(crowdServiceMock).setUserAttribute(new ImmutableUser(1, "user1", null, "email", true), "k1", "v1");
    }

    @Test
    public void testSetUserAttribute1() throws Exception {
        // The set-valued form of setUserAttribute must forward the whole set of two values.
        normalizingCrowdService.setUserAttribute(new ImmutableUser(1, "user1", null, "email", true), "k1", ImmutableSet.of("v1", "v2"));

        verify(crowdServiceMock).setUserAttribute(new ImmutableUser(1, "user1", null, "email", true), "k1", ImmutableSet.of("v1", "v2"));
    }

    @Test
    public void testRemoveUserAttribute() throws Exception {
        normalizingCrowdService.removeUserAttribute(new ImmutableUser(1, "user1", null, "email", true), "k1");

        verify(crowdServiceMock).removeUserAttribute(new ImmutableUser(1, "user1", null, "email", true), "k1");

    }

    @Test
    public void testRemoveAllUserAttributes() throws Exception {
        // Only the user is passed, and it must reach the delegate unchanged.
        normalizingCrowdService.removeAllUserAttributes(new ImmutableUser(1, "user1", null, "email", true));

        verify(crowdServiceMock).removeAllUserAttributes(new ImmutableUser(1, "user1", null, "email", true));
    }

    @Test
    public void testRemoveUser() throws Exception {
        normalizingCrowdService.removeUser(new ImmutableUser(1, "user1", null, "email", true));

        verify(crowdServiceMock).removeUser(new ImmutableUser(1, "user1", null, "email", true));
    }

    @Test
    public void testSetGroupAttribute() throws Exception {
        // The single-value form of setGroupAttribute is forwarded with the group, key and value.
        normalizingCrowdService.setGroupAttribute(new ImmutableGroup("group1"), "k1", "v1");

        verify(crowdServiceMock).setGroupAttribute(new ImmutableGroup("group1"), "k1", "v1");
    }

    @Test
    public void testSetGroupAttribute1() throws Exception {
        // The set form must forward both values to the delegate.
        normalizingCrowdService.setGroupAttribute(new ImmutableGroup("group1"), "k1", ImmutableSet.of("v1", "v2"));

        verify(crowdServiceMock).setGroupAttribute(new ImmutableGroup("group1"), "k1", ImmutableSet.of("v1", "v2"));
    }

    @Test
    public void testRemoveGroupAttribute() throws Exception {
        normalizingCrowdService.removeGroupAttribute(new ImmutableGroup("group1"), "k1");

        verify(crowdServiceMock).removeGroupAttribute(new ImmutableGroup("group1"), "k1");
    }

    @Test
    public void testRemoveAllGroupAttributes() throws Exception {
        normalizingCrowdService.removeAllGroupAttributes(new ImmutableGroup("group1"));

        verify(crowdServiceMock).removeAllGroupAttributes(new ImmutableGroup("group1"));
    }

    @Test
    public void testRemoveGroup() throws Exception {
        // The removed group is matched by equality to a separately built "group1".
        normalizingCrowdService.removeGroup(new ImmutableGroup("group1"));

        verify(crowdServiceMock).removeGroup(new ImmutableGroup("group1"));
    }

    @Test
    public void testAddUserToGroup() throws Exception {
        normalizingCrowdService.addUserToGroup(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));

        verify(crowdServiceMock).addUserToGroup(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));
    }

    @Test
    public void testAddGroupToGroup() throws Exception {
        // The argument order matters: group2 first, then group1, and the delegate must see the
        // same order.
        normalizingCrowdService.addGroupToGroup(new ImmutableGroup("group2"), new ImmutableGroup("group1"));

        verify(crowdServiceMock).addGroupToGroup(new ImmutableGroup("group2"), new ImmutableGroup("group1"));
    }

    @Test
    public void testRemoveUserFromGroup() throws Exception {
        normalizingCrowdService.removeUserFromGroup(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));

        verify(crowdServiceMock).removeUserFromGroup(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));
    }

    @Test
    public void testRemoveGroupFromGroup() throws Exception {
        // Same argument order as in the add test, now for removal.
        normalizingCrowdService.removeGroupFromGroup(new ImmutableGroup("group2"), new ImmutableGroup("group1"));

        verify(crowdServiceMock).removeGroupFromGroup(new ImmutableGroup("group2"), new ImmutableGroup("group1"));
    }

    @Test
    public void testIsUserDirectGroupMember() throws Exception {
        // The direct-membership check for a user is forwarded with both objects.
        normalizingCrowdService.isUserDirectGroupMember(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));

        verify(crowdServiceMock).isUserDirectGroupMember(new ImmutableUser(1, "user1", null, "email", true), new ImmutableGroup("group1"));
    }

    @Test
    public void testIsGroupDirectGroupMember() throws Exception {
        // The direct-membership check for a group keeps its argument order: group2, then group1.
        normalizingCrowdService.isGroupDirectGroupMember(new ImmutableGroup("group2"), new ImmutableGroup("group1"));

        verify(crowdServiceMock).isGroupDirectGroupMember(new ImmutableGroup("group2"), new ImmutableGroup("group1"));
    }

    @Test
    public void testGetCapabilitiesForNewUsers() throws Exception {
        // A call with no arguments, checked only for reaching the delegate once.
        normalizingCrowdService.getCapabilitiesForNewUsers();

        verify(crowdServiceMock).getCapabilitiesForNewUsers();
    }



}
