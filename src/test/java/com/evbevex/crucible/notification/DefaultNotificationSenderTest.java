/*
 * Tests that DefaultNotificationSender.processNotification switches email delivery off for a
 * notification whose recipient cannot receive it. The sender is built from mocks plus a real
 * DummyTxTemplate. mockNotification builds a notification whose email schedule reads IMMEDIATE,
 * whose user is the given recipient, and whose event reports whether Crucible is needed. Each test
 * expects setEmail(DISABLE) to be called exactly once. The three cases are a null recipient, a
 * disabled recipient, and a recipient without permissions.
 */
package com.evbevex.crucible.notification;

import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.UserProfileManager;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.user.UserManager;

import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.fisheye.user.permissions.GlobalPermissionType.FISHEYE_AND_CRUCIBLE;
import static com.evbevex.crucible.notification.DeliverySchedule.DISABLE;
import static com.evbevex.crucible.notification.DeliverySchedule.IMMEDIATE;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultNotificationSenderTest {

    @Mock
    private NotificationManager notificationManager;

    @Mock
    private GlobalPermissionManager globalPermissionManager;

    @Mock
    private Mailer mailer;

    @Mock
    private RootConfig rootConfig;

    @Mock
    private UserProfileManager userProfileManager;

    @Mock
    private EffectiveUserProvider effectiveUserProvider;

    @Mock
    private UserManager userManager;

    @Mock
    private CurrentSessionProvider currentSessionProvider;

    /**
     * A real template rather than a mock, handed to the sender as its transaction template.
     */
    private TxTemplate txTemplate = new DummyTxTemplate();

    private DefaultNotificationSender notificationProcessor;


    @Before
    public void setUp() throws Exception {
        notificationProcessor = new DefaultNotificationSender(notificationManager, globalPermissionManager,
                mailer, rootConfig, userProfileManager, effectiveUserProvider, userManager, currentSessionProvider, txTemplate);
    }

    @Test
    public void testProcessNotificationWithNullRecipient() {
        // A null recipient leaves the sender nobody to mail.
        Notification notification = mockNotification(null, false);

        notificationProcessor.processNotification(notification);

        verify(notification, times(1)).setEmail(DISABLE);
    }

    @Test
    public void testProcessNotificationWhenRecipientNotEnabled() {
        // A spy keeps the real FecruUser, including its username, while isEnabled is overridden to
        // report a disabled account.
        FecruUser notEnabled = spy(new FecruUser("recipient1"));
        when(notEnabled.isEnabled()).thenReturn(false);

        Notification notification = mockNotification(notEnabled, false);

        notificationProcessor.processNotification(notification);

        verify(notification, times(1)).setEmail(DISABLE);
    }

    @Test
    public void testProcessNotificationWhenRecipientDoestHavePermissions() {
        FecruUser fisheyeOnly = spy(new FecruUser("recipient2"));
        FecruUser fecruUser = spy(new FecruUser("recipient2"));
        when(fisheyeOnly.isEnabled()).thenReturn(true);
        when(fecruUser.isEnabled()).thenReturn(true);
        // Unstubbed boolean calls on a Mockito mock return false, so every permission query here
        // answers false, whichever set of permission types is passed.
        when(globalPermissionManager.hasPermissions("recipient2", EnumSet.of(GlobalPermissionType.FISHEYE_USER))).thenReturn(false);
        when(globalPermissionManager.hasPermissions("recipient3", FISHEYE_AND_CRUCIBLE)).thenReturn(false);
        // Both notifications share the same enabled recipient and differ only in whether the event
        // needs Crucible, so the permission check is tested on both branches.
        Notification notificationWithoutCru = mockNotification(fisheyeOnly, false);
        Notification notificationWithCru = mockNotification(fisheyeOnly, true);

        notificationProcessor.processNotification(notificationWithoutCru);
        notificationProcessor.processNotification(notificationWithCru);

        verify(notificationWithoutCru, times(1)).setEmail(DISABLE);
        verify(notificationWithCru, times(1)).setEmail(DISABLE);
    }

    /**
     * getEmail returns IMMEDIATE so each notification starts with email on; the tests check that
     * processing switches it to DISABLE.
     */
    private Notification mockNotification(FecruUser User, boolean needCrucible) {
        Notification notification = mock(Notification.class);
        NotificationEvent event = mock(NotificationEvent.class);
        when(notification.getEvent()).thenReturn(event);
        when(notification.getEmail()).thenReturn(IMMEDIATE);
        when(notification.getUser()).thenReturn(User);
        when(event.needsCrucible()).thenReturn(needCrucible);
        return notification;
    }
}
