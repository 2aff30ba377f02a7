/*
 * Tests the lifecycle of DefaultNotificationScheduler against a mocked ScheduledExecutorService.
 * dbControlFactory returns a mocked DBControl, and its isRunning stub decides whether
 * applicationStarted schedules anything. A start is expected to schedule one fixed-rate task and
 * two fixed-delay tasks. stop after start must cancel the fixed-rate task's future without
 * interrupting it, and stop without start must not touch the executor.
 */
package com.evbevex.crucible.notification;

import com.atlassian.event.api.EventPublisher;
import com.evbevex.crucible.hibernate.DBControl;
import com.evbevex.crucible.hibernate.DBControlFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyLong;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultNotificationSchedulerTest {

    @Mock
    private NotificationManager notificationManager;

    @Mock
    private EventPublisher eventPublisher;

    @Mock
    private DBControlFactory dbControlFactory;

    @Mock
    private DBControl currentControl;

    @Mock
    private ScheduledExecutorService scheduledExecutorService;

    @Mock
    private NotificationSender notificationSender;

    private DefaultNotificationScheduler notificationScheduler;


    @Before
    public void setUp() throws Exception {
        notificationScheduler = new DefaultNotificationScheduler(notificationManager, eventPublisher, dbControlFactory, notificationSender, scheduledExecutorService);
        // Each test's isRunning stub on currentControl takes effect through this factory.
        when(dbControlFactory.getCurrentControl()).thenReturn(currentControl);
    }

    @Test
    public void onApplicationStartAndDbRunsStarts() throws Exception {
        when(currentControl.isRunning()).thenReturn(true);

        // The event argument is null, so only the database state stubbed above drives the outcome.
        notificationScheduler.applicationStarted(null);

        verify(scheduledExecutorService, times(1)).scheduleAtFixedRate(any(Runnable.class), anyLong(), anyLong(), any(TimeUnit.class));
        verify(scheduledExecutorService, times(2)).scheduleWithFixedDelay(any(Runnable.class), anyLong(), anyLong(), any(TimeUnit.class));
    }

    @Test
    public void onApplicationStartAndDbDoesntRunNoop() throws Exception {
        when(currentControl.isRunning()).thenReturn(false);

        notificationScheduler.applicationStarted(null);

        // No verify call comes first, so this asserts that no method of the executor was called at
        // all.
        verifyNoMoreInteractions(scheduledExecutorService);
    }

    @Test
    public void onStartStarts() throws Exception {
        // isRunning is not stubbed here and so returns false, yet scheduling is expected, so start
        // does not depend on the database check.
        notificationScheduler.start();

        verify(scheduledExecutorService, times(1)).scheduleAtFixedRate(any(Runnable.class), anyLong(), anyLong(), any(TimeUnit.class));
        verify(scheduledExecutorService, times(2)).scheduleWithFixedDelay(any(Runnable.class), anyLong(), anyLong(), any(TimeUnit.class));
    }

    @Test
    public void onStopWhenNotStartedNoop() throws Exception {
        // Calling stop on a scheduler that was never started must leave the executor untouched.
        notificationScheduler.stop();

        verifyNoMoreInteractions(scheduledExecutorService);
    }

    @Test
    public void onStopWhenStartedStops() throws Exception {
        final ScheduledFuture notificationTask = mock(ScheduledFuture.class);
        // Only the fixed-rate call returns this future; the fixed-delay calls return Mockito's
        // default null, so only this future's cancellation is checked.
        when(scheduledExecutorService.scheduleAtFixedRate(any(Runnable.class), anyLong(), anyLong(), any(TimeUnit.class))).thenReturn(notificationTask);

        notificationScheduler.start();
        notificationScheduler.stop();

        // cancel(false) lets a run already in progress finish instead of interrupting its thread.
        verify(notificationTask).cancel(false);
    }
}
