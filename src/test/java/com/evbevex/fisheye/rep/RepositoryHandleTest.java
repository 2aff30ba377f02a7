/*
 * Mockito tests for RepositoryHandle.run when starting a repository fails. setUp stubs an enabled
 * config that hands out a deep-stubbed engine, and each test makes one step throw. Both tests
 * check that run yields no true result, that the handle is not running afterwards, and what
 * happened to the engine. The engine must be force-closed once when it was created, and left
 * untouched when its creation itself failed.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.upgrade.UpgradeManager;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.SpringContext;

import java.util.NoSuchElementException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Answers;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;
import org.springframework.context.ApplicationContext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyLong;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class RepositoryHandleTest {
    @Mock
    private RepositoryConfig config;
    @Mock
    private UpgradeManager upgradeManager;
    @Mock
    private IndexingContext indexingContext;
    @Mock
    private PassivateManager passivateManager;
    @Mock
    private ApplicationContext applicationContext;
    @Mock
    private EventPublisher eventPublisher;
    /**
     * Deep stubs make chained calls on the engine return mocks instead of null, so run can get
     * past the engine calls that come before the failure.
     */
    @Mock(answer = Answers.RETURNS_DEEP_STUBS)
    private RepositoryEngine repositoryEngine;

    private RepositoryHandle repositoryHandle;

    @Before
    public void setUp() throws Exception {
        // The static application context is set before the handle is built, so any lookup through
        // SpringContext finds the mock.
        SpringContext.setApplicationContext(applicationContext);
        when(indexingContext.getEventPublisher()).thenReturn(eventPublisher);
        when(config.getStatus()).thenReturn(new RepositoryStatus("status"));
        when(config.isEnabled()).thenReturn(true);
        when(config.getName()).thenReturn("repo-key");
        when(config.getDisplayName()).thenReturn("repo-name");
        when(config.createRepositoryEngine(any(UpgradeManager.class), any(IndexingContext.class)))
                .thenReturn(repositoryEngine);

        repositoryHandle = new RepositoryHandle(config, indexingContext, passivateManager);
    }

    @Test
    public void testRunThrowsEx_EngineIsClosedAndRepoNotRunning() throws Exception {
        final NoSuchElementException toBeThrown = new NoSuchElementException("some ex");
        // The failure comes after the engine exists: any cache size passed to it throws this
        // exception.
        doThrow(toBeThrown).when(repositoryEngine).setDesiredInfDbCacheSize(anyLong());

        // result starts false, so assertFalse holds whether run throws or returns false; the catch
        // only checks that the same instance came out.
        boolean result = false;
        try {
            result = repositoryHandle.run(config);
        } catch (NoSuchElementException e) {
            assertSame(toBeThrown, e);
        }

        assertFalse(result);
        assertFalse(repositoryHandle.isRunning());
        verify(repositoryEngine, times(1)).forceClose();
    }

    @Test
    public void testRunCreateEngineThrowsEx_EngineIsClosedAndRepoNotRunning() throws Exception {
        final NoSuchElementException toBeThrown = new NoSuchElementException("some ex");
        // Overrides the setUp stub, so the failure happens before any engine exists.
        when(config.createRepositoryEngine(any(UpgradeManager.class), any(IndexingContext.class)))
                .thenThrow(toBeThrown);

        boolean result = false;
        try {
            result = repositoryHandle.run(config);
        } catch (NoSuchElementException e) {
            assertSame(toBeThrown, e);
        }

        assertFalse(result);
        assertFalse(repositoryHandle.isRunning());
        // No engine was handed out, so the mock must see no call at all, including forceClose.
        verifyZeroInteractions(repositoryEngine);
    }
}
