/*
 * Base for project-search tests: subclasses fill an in-memory Lucene index with writeDocs, then
 * query it through withIndexSearcher, which opens a new reader on each call and closes the
 * searcher afterwards. MockProjectSearcherReviewItemIndexer supplies a review item indexer whose
 * security constraint matches every document, so queries built with it are not filtered by
 * permissions.
 */
package com.atlassian.fecru.search.reviews;

import com.atlassian.crucible.activity.lucene.DefaultReviewItemIndexer;
import com.atlassian.fecru.search.LuceneTestUtils;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.evbevex.fisheye.lucene.FreeTextAnalyzer;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Assert;

public abstract class ProjectSearcherTestBase
{

    /**
     * Shared by writeDocs and withIndexSearcher; each test instance gets its own RAM directory.
     */
    protected Directory indexDirectory = new RAMDirectory();

    protected void writeDocs(Document... documents) throws IOException
    {
        IndexWriter writer = new DefaultIndexWriterFactory().create(indexDirectory, new FreeTextAnalyzer(), true);
        for (Document doc : documents)
        {
            writer.addDocument(doc);
        }
        // The commit makes the added documents visible to readers opened afterwards, such as the
        // one withIndexSearcher creates.
        writer.commit();
    }

    protected <T> T withIndexSearcher(final LuceneConnection.IndexSearcherAction<T> action)
    {
        IndexSearcher indexSearcher = null;
        try
        {
            // A reader opened here sees everything committed by writeDocs calls made so far.
            indexSearcher = new IndexSearcher(IndexReader.open(indexDirectory));
            return action.perform(indexSearcher);
        }
        catch (IOException e)
        {
            // Assert.fail throws, so an IO failure ends the test here and the trailing return null
            // only satisfies the compiler.
            Assert.fail(e.getMessage());
        }
        finally
        {
            LuceneTestUtils.close(indexSearcher);
        }

        return null;
    }

    protected static class MockProjectSearcherReviewItemIndexer extends DefaultReviewItemIndexer
    {
        protected MockProjectSearcherReviewItemIndexer()
        {
            this(null);
        }

        protected MockProjectSearcherReviewItemIndexer(EffectiveUserProvider effectiveUserProvider)
        {
            // Only the effective user provider is passed through; every other dependency is null.
            super(null, null, null, effectiveUserProvider, null, null, null, null);
        }

        @Override
        public Query queryForSecurityConstraint() {
            return new MatchAllDocsQuery();
        }
    }
}
