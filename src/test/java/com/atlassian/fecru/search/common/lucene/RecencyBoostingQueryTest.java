/*
 * Tests RecencyBoostingQuery, which ranks path documents by how recently they were modified. setUp
 * indexes file paths with last-modified times given in hours since the epoch, including zero,
 * negative and Integer.MAX_VALUE, and opens a reader over the committed index. The tests check the
 * log scoring formula exactly, check that a wildcard path search returns newest first, and check
 * that a far-future time is still found and scores as a number. A final test checks that the
 * wrapped query can be read back.
 */
package com.atlassian.fecru.search.common.lucene;

import com.atlassian.fecru.search.index.service.LuceneTestUtil;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.atlassian.fisheye.bucket.TimeZoneVariables;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.crossrepo.PathDoc;
import com.evbevex.fisheye.crossrepo.PathDocInfo;
import com.google.common.collect.Iterators;

import java.util.Iterator;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.function.CustomScoreProvider;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Before;
import org.junit.Test;

import static com.evbevex.fisheye.crossrepo.PathQueryBuilder.newPathCrossRepoQueryBuilder;
import static com.evbevex.fisheye.crossrepo.PathQueryBuilder.queryWithRecencyBoost;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

public final class RecencyBoostingQueryTest
{
    /**
     * Zero tolerance: the logarithmic scores must match exactly.
     */
    private static final int DELTA = 0;
    private TestDocInfoManager<PathDocInfo> dao;
    private IndexReader reader;

    @Before public void setUp() throws Exception
    {
        RAMDirectory dir = new RAMDirectory();
        dao = LuceneTestUtil.newRAMDocInfoManager(dir);
        
        dao.updateDoc( makePathDoc("src/never.txt", 0) );
        dao.updateDoc( makePathDoc("src/negative.txt", -1) );
        // Two paths are written twice each, and testDocumentsAreBoosted expects six distinct
        // paths, so the later update replaces the earlier document for the same path.
        dao.updateDoc( makePathDoc("src/negative.txt", -100) );
        dao.updateDoc( makePathDoc("src/10-hours.txt", 10) );
        dao.updateDoc( makePathDoc("src/100-hours.txt", 100) );
        dao.updateDoc( makePathDoc("src/1000.txt", 1000) );
        dao.updateDoc( makePathDoc("src/1000.txt", 2000) );
        // Integer.MAX_VALUE hours puts this file far in the future, to test overflow and NaN in
        // the boost.
        dao.updateDoc( makePathDoc("src/FromTheFuture.java", Integer.MAX_VALUE) );

        dao.commit();

        reader = IndexReader.open(dir);
    }

    private PathDocInfo makePathDoc(String path, int hoursSinceEpoch)
    {
        return PathDocInfo.fromPathDoc(new PathDoc(new Path(path), PathDoc.Type.FILE,
                TimeZoneVariables.hoursToDate(hoursSinceEpoch)), "repo");
    }

    @Test public void testLogBoostingStrategy()
    {
        // The cases fit score(age, scale) = 1 / log10(age / scale + 3): age 0 gives 1/log10(3),
        // age 7 gives 1/log10(10) = 1, age 97 gives 1/2, and 9997 gives 1/4.
        assertEquals(1.0/(Math.log10(3)), RecencyBoostingQuery.LOG_STRATEGY.score(0, 1), DELTA);
        assertEquals(1.0/(Math.log10(4)), RecencyBoostingQuery.LOG_STRATEGY.score(1, 1), DELTA);
        assertEquals(1.0, RecencyBoostingQuery.LOG_STRATEGY.score(7, 1), DELTA);
        assertEquals(0.5, RecencyBoostingQuery.LOG_STRATEGY.score(97, 1), DELTA);
        assertEquals(1.0/3.0, RecencyBoostingQuery.LOG_STRATEGY.score(997, 1), DELTA);
        assertEquals(1.0/4.0, RecencyBoostingQuery.LOG_STRATEGY.score(9997, 1), DELTA);

        // The age is divided by the scale first: 10/10 + 3 = 4 and 3000/1000 + 3 = 6.
        assertEquals(1.0/(Math.log10(4)), RecencyBoostingQuery.LOG_STRATEGY.score(10, 10), DELTA);
        assertEquals(1.0/(Math.log10(4)), RecencyBoostingQuery.LOG_STRATEGY.score(1000, 1000), DELTA);
        assertEquals(1.0/(Math.log10(6)), RecencyBoostingQuery.LOG_STRATEGY.score(3000, 1000), DELTA);
    }

    @Test public void testDocumentsAreBoosted() throws Exception
    {
        // Newest first, so the future file ranks top and the negative time ranks below hour zero.
        String[] expectedPaths =
        {
            "src/FromTheFuture.java",
            "src/1000.txt",
            "src/100-hours.txt",
            "src/10-hours.txt",
            "src/never.txt",
            "src/negative.txt"
        };
        int numResults = 0;
        // At most 10 results are requested, more than the six indexed paths, so the limit does not
        // cut the count.
        Iterator<PathDocInfo> results = dao.findDocs( newPathCrossRepoQueryBuilder().queryByPath("/src/**").build(),
                                 PathDocInfo.CONVERTER, 10).iterator();
        while( results.hasNext() )
        {
            PathDocInfo infoDoc = results.next();
            assertEquals( expectedPaths[numResults], infoDoc.getPath() );
            numResults++;
        }
        assertEquals( 6, numResults );
    }

    @Test public void testFutureDocsFound() throws Exception
    {
        Query query = newPathCrossRepoQueryBuilder().queryByPath("src/FromTheFuture.java").build();
        Iterator<PathDocInfo> docs = dao.findDocs( query, PathDocInfo.CONVERTER, 10 ).iterator();

        assertThat( Iterators.getOnlyElement(docs).getPath(), equalTo("src/FromTheFuture.java") );
    }

    @Test public void testFutureDocsReturnScore() throws Exception
    {
        // The builder with no path is used only to get a score provider bound to the reader.
        RecencyBoostingQuery q = queryWithRecencyBoost(newPathCrossRepoQueryBuilder().build());
        CustomScoreProvider recencyBoostingScoreProvider = q.getCustomScoreProvider(reader);

        Query query = newPathCrossRepoQueryBuilder().queryByPath("FromTheFuture.java").build();
        ScoreDoc futureDoc = new IndexSearcher(reader).search(query, 1).scoreDocs[0];

        // Both the sub-query and value-source scores are 0.5, so the result depends only on the
        // future document's recency factor, which must not turn into NaN.
        Float futureDocScore = recencyBoostingScoreProvider.customScore(futureDoc.doc, 0.5f, 0.5f);
        assertFalse( futureDocScore.isNaN() );
    }

    @Test public void testGetOriginalQuery() throws Exception
    {
        // Given
        Query q = new WildcardQuery(new Term("path", "Test.*"));
        // The arguments are the wrapped query, a scale of 1 and the name of the last-modified
        // field; getOriginalQuery must return that wrapped query unchanged.
        RecencyBoostingQuery rbq = new RecencyBoostingQuery(q, 1, "lastModified");

        // Then
        assertEquals(q, rbq.getOriginalQuery());
    }

}
