/*
 * Unit tests for a listener that forwards Crowd authentication events to a mocked
 * AutoGroupAdderListener and decides whether to publish a UserListChangedEvent. For each of the
 * two event types, the tests cover three cases: the user already holds the licensed global
 * permission, the delegate leaves the user's groups unchanged, and the delegate adds a group.
 * Group changes are simulated by re-stubbing GroupMembershipManager.getGroupsForUser from inside
 * the delegate's answer. The listener therefore reads an empty list before delegating and, in the
 * change case, a one-group list afterwards. Only the change case expects a publish.
 */
package com.atlassian.fecru.user.crowd.event.listener;

import com.atlassian.crowd.core.event.listener.AutoGroupAdderListener;
import com.atlassian.crowd.event.user.UserAuthenticatedEvent;
import com.atlassian.crowd.event.user.UserAuthenticationSucceededEvent;
import com.atlassian.crowd.model.user.User;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.license.LicenseManager;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fecru.user.UserListChangedEvent;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.evbevex.fisheye.user.GroupMembershipManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.runners.MockitoJUnitRunner;
import org.mockito.stubbing.Answer;

import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.argThat;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class FeCruAutoGroupAdderListenerTest
{
    /**
     * Rebuilt before every test, so each test starts with fresh mocks injected by
     * MockitoJUnitRunner.
     */
    private FeCruAutoGroupAdderListener feCruAutoGroupAdderListener;

    @Mock
    private AutoGroupAdderListener autoGroupAdderListener;

    @Mock
    private EventPublisher eventPublisher;

    @Mock
    private GlobalPermissionManager globalPermissionManager;

    @Mock
    private GroupMembershipManager groupMembershipManager;

    @Before
    public void setUp() throws Exception
    {
        // The constructor wires all four mocks in, so every collaborator call in a test can be
        // stubbed or verified.
        feCruAutoGroupAdderListener = new FeCruAutoGroupAdderListener(autoGroupAdderListener, eventPublisher,
                globalPermissionManager, groupMembershipManager);
    }

    @Test
    public void fecruAutoGroupAdderListenerDelegatesEvents() throws Exception
    {
        // Both event types go through the same listener instance to check that each one is
        // forwarded.
        UserAuthenticatedEvent userAuthenticatedEvent = mock(UserAuthenticatedEvent.class);

        UserAuthenticationSucceededEvent userAuthenticationSucceededEvent = mock(UserAuthenticationSucceededEvent.class);
        // Each event carries its user through a different getter: getUser for
        // UserAuthenticatedEvent and getRemotePrincipal for UserAuthenticationSucceededEvent. Both
        // are stubbed so the listener gets a non-null user from either event.
        when(userAuthenticatedEvent.getUser()).thenReturn(mock(User.class));
        when(userAuthenticationSucceededEvent.getRemotePrincipal()).thenReturn(mock(User.class));

        feCruAutoGroupAdderListener.handleEvent(userAuthenticatedEvent);
        feCruAutoGroupAdderListener.handleEvent(userAuthenticationSucceededEvent);

        // times(1) with eq pins the exact event instance, so forwarding twice or forwarding a copy
        // would fail the test.
        verify(autoGroupAdderListener, times(1)).handleEvent(eq(userAuthenticatedEvent));
        verify(autoGroupAdderListener, times(1)).handleEvent(eq(userAuthenticationSucceededEvent));
    }

    @Test
    public void whenUserAuthenticatedEventAndUserIsLicensedBeforeUserListChangedEventNotPublished() throws Exception
    {
        // Given
        UserAuthenticatedEvent event = mock(UserAuthenticatedEvent.class);

        // The same name string is used to stub both the permission check and the group lookup, so
        // those stubs match only when the listener passes the user's name.
        String username = "username";
        User user = mock(User.class);
        when(user.getName()).thenReturn(username);
        when(event.getUser()).thenReturn(user);

        // Returning true means the user was licensed before the event, and the test expects no
        // publish at all in that case. The group lookup is not stubbed here.
        when(globalPermissionManager.hasPermission(eq(username), eq(LicenseManager.getLicensedGlobalPermissionType())))
                .thenReturn(true);

        // When
        feCruAutoGroupAdderListener.handleEvent(event);

        // Then
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void whenUserAuthenticatedEventAndUserGroupsCountDoesntChangeUserListChangedEventNotPublished()
            throws Exception
    {
        // Given
        UserAuthenticatedEvent event = mock(UserAuthenticatedEvent.class);

        String username = "username";
        User user = mock(User.class);
        when(user.getName()).thenReturn(username);
        when(event.getUser()).thenReturn(user);

        // Returning false makes the listener go on to compare the user's groups before and after
        // delegating.
        when(globalPermissionManager.hasPermission(username, LicenseManager.getLicensedGlobalPermissionType()))
                .thenReturn(false);
        // This is the group list seen before the delegate runs.
        when(groupMembershipManager.getGroupsForUser(username)).thenReturn(Collections.<GroupName>emptyList());

        // The answer runs when the listener delegates the event, which is the point where groups
        // would be added.
        doAnswer(new Answer<Void>()
        {
            @Override
            public Void answer(InvocationOnMock invocation)
            {
                // Re-stubbing with another empty list keeps the before and after lookups equal: 0
                // groups and 0 groups, so nothing should be published.
                when(groupMembershipManager.getGroupsForUser(username)).thenReturn(Collections.<GroupName>emptyList());
                return null;
            }
        }).when(autoGroupAdderListener).handleEvent(any(UserAuthenticatedEvent.class));

        // When
        feCruAutoGroupAdderListener.handleEvent(event);

        // Then
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void whenUserAuthenticatedEventAndUserGroupsCountChangesUserListChangedEventPublished() throws Exception
    {
        // Given
        UserAuthenticatedEvent event = mock(UserAuthenticatedEvent.class);

        String username = "username";
        User user = mock(User.class);
        when(user.getName()).thenReturn(username);
        when(event.getUser()).thenReturn(user);

        when(globalPermissionManager.hasPermission(username, LicenseManager.getLicensedGlobalPermissionType()))
                .thenReturn(false);
        // Before delegation the user has 0 groups.
        when(groupMembershipManager.getGroupsForUser(username)).thenReturn(Collections.<GroupName>emptyList());

        doAnswer(new Answer<Void>()
        {
            @Override
            public Void answer(InvocationOnMock invocation)
            {
                // After delegation the lookup returns 1 group. This models the delegate adding the
                // user to a group, and the count going from 0 to 1 should trigger one publish.
                when(groupMembershipManager.getGroupsForUser(username)).thenReturn(
                        Arrays.asList(GroupName.create("group")));
                return null;
            }
        }).when(autoGroupAdderListener).handleEvent(any(UserAuthenticatedEvent.class));

        // When
        feCruAutoGroupAdderListener.handleEvent(event);

        // Then
        verify(eventPublisher, times(1)).publish(argThat(instanceOf(UserListChangedEvent.class)));
    }

    @Test
    public void whenUserAuthenticationSucceededEventAndUserIsLicensedBeforeUserListChangedEventNotPublished()
            throws Exception
    {
        // Given
        UserAuthenticationSucceededEvent event = mock(UserAuthenticationSucceededEvent.class);

        String username = "username";
        User user = mock(User.class);
        when(user.getName()).thenReturn(username);
        // UserAuthenticationSucceededEvent exposes its user through getRemotePrincipal, so that
        // getter is stubbed instead of getUser.
        when(event.getRemotePrincipal()).thenReturn(user);

        when(globalPermissionManager.hasPermission(eq(username), eq(LicenseManager.getLicensedGlobalPermissionType())))
                .thenReturn(true);

        // When
        feCruAutoGroupAdderListener.handleEvent(event);

        // Then
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void whenUserAuthenticationSucceededEventAndUserGroupsCountDoesntChangeUserListChangedEventNotPublished()
            throws Exception
    {
        // Given
        UserAuthenticationSucceededEvent event = mock(UserAuthenticationSucceededEvent.class);

        String username = "username";
        User user = mock(User.class);
        when(user.getName()).thenReturn(username);
        when(event.getRemotePrincipal()).thenReturn(user);

        when(globalPermissionManager.hasPermission(username, LicenseManager.getLicensedGlobalPermissionType()))
                .thenReturn(false);
        when(groupMembershipManager.getGroupsForUser(username)).thenReturn(Collections.<GroupName>emptyList());

        doAnswer(new Answer<Void>()
        {
            @Override
            public Void answer(InvocationOnMock invocation)
            {
                // Both lookups return empty lists, so the count stays at 0 and nothing should be
                // published.
                when(groupMembershipManager.getGroupsForUser(username)).thenReturn(Collections.<GroupName>emptyList());
                return null;
            }
        }).when(autoGroupAdderListener).handleEvent(any(UserAuthenticatedEvent.class));

        // When
        feCruAutoGroupAdderListener.handleEvent(event);

        // Then
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void whenUserAuthenticationSucceededEventAndUserGroupsCountChangesUserListChangedEventPublished()
            throws Exception
    {
        // Given
        UserAuthenticationSucceededEvent event = mock(UserAuthenticationSucceededEvent.class);

        String username = "username";
        User user = mock(User.class);
        when(user.getName()).thenReturn(username);
        when(event.getRemotePrincipal()).thenReturn(user);

        when(globalPermissionManager.hasPermission(username, LicenseManager.getLicensedGlobalPermissionType()))
                .thenReturn(false);
        when(groupMembershipManager.getGroupsForUser(username)).thenReturn(Collections.<GroupName>emptyList());

        doAnswer(new Answer<Void>()
        {
            @Override
            public Void answer(InvocationOnMock invocation)
            {
                // The count goes from 0 before delegation to 1 after it, so exactly one
                // UserListChangedEvent is expected.
                when(groupMembershipManager.getGroupsForUser(username)).thenReturn(
                        Arrays.asList(GroupName.create("group")));
                return null;
            }
        }).when(autoGroupAdderListener).handleEvent(any(UserAuthenticationSucceededEvent.class));

        // When
        feCruAutoGroupAdderListener.handleEvent(event);

        // Then
        verify(eventPublisher, times(1)).publish(argThat(instanceOf(UserListChangedEvent.class)));
    }
}
