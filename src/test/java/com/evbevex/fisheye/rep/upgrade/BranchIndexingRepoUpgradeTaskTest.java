/*
 * Seeds the metadata part of a fresh cross-repository Lucene index with two branch documents for
 * rep1 (abc and ced) and one changeset document. It then runs BranchIndexingRepoUpgradeTask
 * against a deep-stubbed engine whose revision cache reports only branch abc. Afterwards it reads
 * the same index back and checks that one branch document remains, for abc, and that the changeset
 * document is still there.
 */
package com.evbevex.fisheye.rep.upgrade;

import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.crossrepo.BranchDoc;
import com.evbevex.fisheye.crossrepo.BranchDocInfo;
import com.evbevex.fisheye.crossrepo.BranchQueryBuilder;
import com.evbevex.fisheye.crossrepo.ChangesetDoc;
import com.evbevex.fisheye.crossrepo.ChangesetDocInfo;
import com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class BranchIndexingRepoUpgradeTaskTest {
    private static final String REP_NAME = "rep1";
    private File tempDir;
    private CrossRepLuceneIndex index;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own directory, so documents never carry over between runs.
        tempDir = Files.createTempDir();
        index = new CrossRepLuceneIndex(tempDir);
    }

    @After
    public void tearDown() throws Exception {
        // The connection is closed before the directory is deleted so no index files are still
        // held open.
        index.getConnection().close();
        FileUtils.deleteQuietly(tempDir);
    }

    @Test
    public void testUpgradeRepository() throws Exception {
        // The documents are committed inside this writer callback before the upgrade runs, so the
        // task sees them.
        index.getConnection().withWriter(CrossRepLuceneIndexes.METADATA, (IndexWriter writer) -> {
            TestDocInfoManager manager = new TestDocInfoManager(writer, null);
            manager.addDoc(BranchDocInfo.fromBranchDoc(new BranchDoc(REP_NAME, null, 0L, "abc", BranchState.ACTIVE, -1L, -1L)));
            // Branch ced has no counterpart in the stubbed getBranches result, unlike abc.
            manager.addDoc(BranchDocInfo.fromBranchDoc(new BranchDoc(REP_NAME, null, 0L, "ced", BranchState.ACTIVE, -1L, -1L)));
            manager.addDoc(new ChangesetDocInfo(ChangesetDoc.fromChangeSet(FisheyeTestUtil.mockChangeSet(REP_NAME, "cs1", "test")), false));
            manager.commit();
            return null;
        });

        // Deep stubs let chained calls such as getInternalRevisionCache().getBranches() be stubbed
        // directly without building each intermediate mock.
        RepositoryEngine engine = Mockito.mock(RepositoryEngine.class, Mockito.RETURNS_DEEP_STUBS);
        Mockito.when(engine.getCrossRepLuceneIndex()).thenReturn(index);
        // The cache reports a single branch, abc; this is the set the index is expected to end up
        // matching.
        Mockito.when(engine.getInternalRevisionCache().getBranches()).thenReturn(ImmutableSet.of(new Branch("abc")));
        Mockito.when(engine.getInternalRevisionCache().getRepositoryName()).thenReturn(REP_NAME);
        // The name is stubbed on both the cache and the status path, so either one yields rep1.
        Mockito.when(engine.getStatus().getRepositoryName()).thenReturn(REP_NAME);

        BranchIndexingRepoUpgradeTask task = new BranchIndexingRepoUpgradeTask();
        task.doUpgrade(engine);

        index.getConnection().withIndexReader(CrossRepLuceneIndexes.METADATA, (IndexReader reader) -> {
            // A read-only manager: no writer is given because this phase only counts and finds
            // documents.
            TestDocInfoManager manager = new TestDocInfoManager(null, reader);
            // only the branch doc for branch abc should remain
            Assert.assertThat(manager.countDocs(BranchQueryBuilder.queryByDocType()), Matchers.equalTo(1));
            // Both assertions use the same doc-type query, so together they pin the one remaining
            // branch document to abc.
            Assert.assertThat(((BranchDocInfo) manager.findDoc(BranchQueryBuilder.queryByDocType(), BranchDocInfo.CONVERTER)).getBranch(), Matchers.equalTo("abc"));

            // changesets should have been retained untouched
            Assert.assertThat(manager.countDocs(ChangesetQueryBuilder.newBuilder(REP_NAME).changesetsOnly().build()), Matchers.equalTo(1));
            // The callback must return a value, so null is returned.
            return null;
        });
    }
}
