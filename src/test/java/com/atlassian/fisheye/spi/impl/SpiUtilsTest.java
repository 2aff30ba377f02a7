/*
 * Exercises DefaultSPIUtils, which turns a repository handle into a per-SCM data object and runs
 * operations against a named repository. setUp wires a mocked handle that reports the name "test",
 * an enabled config, a running state description and completed initial indexing, and makes the
 * repository manager return that handle for that name. Each conversion test picks an ScmType and
 * stubs the matching type-specific config getter. It then checks both the shared fields and the
 * subclass-specific ones, so the configured SCM type decides which data class comes back. The last
 * test checks that withRepository asks for a permission check and hands the engine to the caller's
 * function.
 */
package com.atlassian.fisheye.spi.impl;

import com.atlassian.crucible.spi.impl.DefaultSPIUtils;
import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.fisheye.spi.data.CvsRepositoryData;
import com.atlassian.fisheye.spi.data.GitRepositoryData;
import com.atlassian.fisheye.spi.data.HgRepositoryData;
import com.atlassian.fisheye.spi.data.P4RepositoryData;
import com.atlassian.fisheye.spi.data.RepositoryDataFE;
import com.atlassian.fisheye.spi.data.SvnRepositoryData;
import com.evbevex.crucible.revision.source.SourceFactory;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.CvsRepType;
import com.evbevex.fisheye.config1.GitRepType;
import com.evbevex.fisheye.config1.HgRepType;
import com.evbevex.fisheye.config1.P4RepType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.SvnRepType;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.google.common.base.Function;

import java.math.BigInteger;

import org.junit.Before;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class SpiUtilsTest
{
    /**
     * Shared name returned by the handle and matched by the repository manager stub; every
     * conversion test asserts that it reappears on the result.
     */
    private static final String REPOSITORY_NAME = "test";

    private RepositoryHandle repositoryHandle;
    private RepositoryEngine repositoryEngine;
    private RepositoryConfig repositoryConfig;
    private RepositoryStatus repositoryStatus;
    private RepositoryType repositoryType;
    private DefaultSPIUtils spiUtils;
    private SPIUserUtils spiUserUtils;
    private RootConfig rootConfig;
    private SourceFactory sourceFactory;
    private RepositoryManager repositoryManager;

    @Before
    public void setUp() throws Exception
    {
        repositoryHandle = mock(RepositoryHandle.class);
        repositoryEngine = mock(RepositoryEngine.class);
        repositoryManager = mock(RepositoryManager.class);
        repositoryConfig = mock(RepositoryConfig.class);
        repositoryStatus = mock(RepositoryStatus.class);
        repositoryType = mock(RepositoryType.class);
        spiUserUtils = mock(SPIUserUtils.class);
        rootConfig = mock(RootConfig.class);
        sourceFactory = mock(SourceFactory.class);

        when(repositoryHandle.getName()).thenReturn(REPOSITORY_NAME);
        when(repositoryHandle.getCfg()).thenReturn(repositoryConfig);
        when(repositoryHandle.getStatus()).thenReturn(repositoryStatus);
        // The handle reports its state as a description string. Returning RUNNING's own
        // description lets the tests assert that the converter maps it back to the RUNNING enum
        // value.
        when(repositoryHandle.getStateDescription()).thenReturn(RepositoryDataFE.RepositoryState.RUNNING.getDescription());
        // The enabled flag and initial Crucible indexing are both stubbed true, which is what each
        // test expects back from isEnabled and isFinishedFullSlurp.
        when(repositoryConfig.isEnabled()).thenReturn(true);
        // All per-SCM settings come from this one mocked RepositoryType. Each test stubs only the
        // getter for its own SCM, leaving the other getters returning null.
        when(repositoryConfig.getRepositoryTypeConfig()).thenReturn(repositoryType);
        when(repositoryStatus.isInitialCrucibleIndexingComplete()).thenReturn(true);
        // eq limits the stub to the exact name, so any other name gets Mockito's default null
        // handle.
        when(repositoryManager.getRepository(eq(REPOSITORY_NAME))).thenReturn(repositoryHandle);
        // withEngine is made to run its function at once against the mock engine and return the
        // result, so code that goes through the handle sees a plain synchronous call. The raw
        // Function matcher is why the unchecked cast below is needed.
        when(repositoryHandle.withEngine(any(Function.class))).thenAnswer((InvocationOnMock invocation) -> {
            final Function<RepositoryEngine, Object> operation = (Function<RepositoryEngine, Object>) invocation.getArguments()[0];
            return operation.apply(repositoryEngine);
        });

        // spiUserUtils is a mock, so the permission check reached through withRepository does
        // nothing here; only the fact that it was called can be verified.
        spiUtils = new DefaultSPIUtils(rootConfig, sourceFactory, spiUserUtils, null, repositoryManager);
    }

    @Test
    public void testCreateRepositoryDataObject_CVS() throws Exception
    {
        final CvsRepType cvsRepository = mock(CvsRepType.class);

        // The configured SCM type selects the data class. It must agree with the getter stubbed
        // next, because that getter is the only one that returns a non-null type-specific config.
        when(repositoryConfig.getRepositoryType()).thenReturn(ScmType.CVS);
        when(repositoryType.getCvs()).thenReturn(cvsRepository);
        when(cvsRepository.getDir()).thenReturn("test.dir");

        final RepositoryDataFE repositoryData = spiUtils.createRepositoryDataFEFrom(repositoryHandle);
        // The subclass check shows that the CVS branch was taken; the cast in the last assertion
        // depends on it.
        assertTrue(repositoryData instanceof CvsRepositoryData);
        assertEquals(REPOSITORY_NAME, repositoryData.getName());
        assertEquals(RepositoryDataFE.RepositoryState.RUNNING, repositoryData.getState());
        assertEquals(true, repositoryData.isEnabled());
        assertEquals(true, repositoryData.isFinishedFullSlurp());

        assertEquals("test.dir", ((CvsRepositoryData) repositoryData).getDir());
    }

    @Test
    public void testCreateRepositoryDataObject_SVN() throws Exception
    {
        final SvnRepType svnRepository = mock(SvnRepType.class);

        when(repositoryConfig.getRepositoryType()).thenReturn(ScmType.SVN);
        when(repositoryType.getSvn()).thenReturn(svnRepository);
        when(svnRepository.getPath()).thenReturn("test.path");
        when(svnRepository.getUrl()).thenReturn("test.url");

        final RepositoryDataFE repositoryData = spiUtils.createRepositoryDataFEFrom(repositoryHandle);
        assertTrue(repositoryData instanceof SvnRepositoryData);
        assertEquals(REPOSITORY_NAME, repositoryData.getName());
        assertEquals(RepositoryDataFE.RepositoryState.RUNNING, repositoryData.getState());
        assertEquals(true, repositoryData.isEnabled());
        assertEquals(true, repositoryData.isFinishedFullSlurp());

        // SVN carries both a path and a URL, and each is copied across unchanged.
        assertEquals("test.path", ((SvnRepositoryData) repositoryData).getPath());
        assertEquals("test.url", ((SvnRepositoryData) repositoryData).getUrl());
    }

    @Test
    public void testCreateRepositoryDataObject_Hg() throws Exception
    {
        final HgRepType hgRepository = mock(HgRepType.class);

        when(repositoryConfig.getRepositoryType()).thenReturn(ScmType.HG);
        when(repositoryType.getHg()).thenReturn(hgRepository);
        // Mercurial is described only by its location string.
        when(hgRepository.getLocation()).thenReturn("test.location");

        final RepositoryDataFE repositoryData = spiUtils.createRepositoryDataFEFrom(repositoryHandle);
        assertTrue(repositoryData instanceof HgRepositoryData);
        assertEquals(REPOSITORY_NAME, repositoryData.getName());
        assertEquals(RepositoryDataFE.RepositoryState.RUNNING, repositoryData.getState());
        assertEquals(true, repositoryData.isEnabled());
        assertEquals(true, repositoryData.isFinishedFullSlurp());

        assertEquals("test.location", ((HgRepositoryData) repositoryData).getLocation());
    }

    @Test
    public void testCreateRepositoryDataObject_P4() throws Exception
    {
        final P4RepType p4Repository = mock(P4RepType.class);

        when(repositoryConfig.getRepositoryType()).thenReturn(ScmType.P4);
        when(repositoryType.getPerforce()).thenReturn(p4Repository);
        when(p4Repository.getPath()).thenReturn("test.path");
        // The port is a BigInteger and is checked below through intValue as 1.
        when(p4Repository.getPort()).thenReturn(BigInteger.ONE);
        // isSetPort is also stubbed true, so this covers the case where a port is present in the
        // config.
        when(p4Repository.isSetPort()).thenReturn(true);
        when(p4Repository.getServer()).thenReturn("test.server");

        final RepositoryDataFE repositoryData = spiUtils.createRepositoryDataFEFrom(repositoryHandle);
        assertTrue(repositoryData instanceof P4RepositoryData);
        assertEquals(REPOSITORY_NAME, repositoryData.getName());
        assertEquals(RepositoryDataFE.RepositoryState.RUNNING, repositoryData.getState());
        assertEquals(true, repositoryData.isEnabled());
        assertEquals(true, repositoryData.isFinishedFullSlurp());

        assertEquals("test.path", ((P4RepositoryData) repositoryData).getPath());
        assertEquals(1, ((P4RepositoryData) repositoryData).getPort().intValue());
        assertEquals("test.server", ((P4RepositoryData) repositoryData).getServer());
    }

    @Test
    public void testCreateRepositoryDataObject_GIT() throws Exception
    {
        final GitRepType gitRepository = mock(GitRepType.class);

        when(repositoryConfig.getRepositoryType()).thenReturn(ScmType.GIT);
        when(repositoryType.getGit()).thenReturn(gitRepository);
        // Git carries both a location and a path, unlike Mercurial, which has only a location.
        when(gitRepository.getLocation()).thenReturn("test.location");
        when(gitRepository.getPath()).thenReturn("test.path");

        final RepositoryDataFE repositoryData = spiUtils.createRepositoryDataFEFrom(repositoryHandle);
        assertTrue(repositoryData instanceof GitRepositoryData);
        assertEquals(REPOSITORY_NAME, repositoryData.getName());
        assertEquals(RepositoryDataFE.RepositoryState.RUNNING, repositoryData.getState());
        assertEquals(true, repositoryData.isEnabled());
        assertEquals(true, repositoryData.isFinishedFullSlurp());

        assertEquals("test.location", ((GitRepositoryData) repositoryData).getLocation());
        assertEquals("test.path", ((GitRepositoryData) repositoryData).getPath());
    }

    @Test
    public void testWithRepository() throws Exception
    {
        // A mocked function, so apply returns null and the test only counts calls.
        final Function<RepositoryEngine, Void> repoOperation = mock(Function.class);

        // Resolves through the repository manager stub and the withEngine answer from setUp, so
        // the mocked function is applied to the mock engine.
        spiUtils.withRepository(REPOSITORY_NAME, repoOperation);

        // Access is checked by repository name on the user utilities, exactly once per call.
        verify(spiUserUtils, times(1)).requireUserHasPermissionToAccess(eq(REPOSITORY_NAME));
        // The operation runs once; these verifies do not check its order relative to the
        // permission check.
        verify(repoOperation, times(1)).apply(any(RepositoryEngine.class));
    }

}
