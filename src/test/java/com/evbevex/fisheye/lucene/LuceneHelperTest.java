/*
 * Tests LuceneHelper's timestamp formatting and its collectSearchResultsInBatches paging over an
 * in-memory index. setUp creates only the writer. Each search test must call generate first, which
 * adds the documents, commits and opens indexSearcher from the writer. collectIdsInBatches then
 * feeds the built criteria to the helper. Its callback reads the stored id and reports whether
 * collection should continue.
 */
package com.evbevex.fisheye.lucene;

import com.google.common.base.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LuceneHelperTest {

    public static final String ID = "id";
    public static final String EVEN = "even";

    /**
     * Each document stores its number in "id" and docId % 2 in "even". A TermQuery on even "0"
     * therefore selects the even ids. Both fields are not analyzed, so the query terms must match
     * exactly.
     */
    private Function<Integer, Document> documentProvider = docId -> {
        Document document = new Document();
        document.add(new Field(ID, String.valueOf(docId), Field.Store.YES, Field.Index.NOT_ANALYZED));
        document.add(new Field(EVEN, String.valueOf(docId % 2), Field.Store.YES, Field.Index.NOT_ANALYZED));
        return document;
    };

    private IndexWriter indexWriter;
    private IndexSearcher indexSearcher;
    private IndexWriterConfig writerConfig;

    @Before
    public void setUp() throws Exception {
        // A new RAMDirectory per test keeps documents from one test out of the next.
        RAMDirectory directory = new RAMDirectory();
        writerConfig = new IndexWriterConfig(Version.LUCENE_36, new KeywordAnalyzer());
        indexWriter = new IndexWriter(directory, writerConfig);
    }

    /**
     * Adds documents for ids first through limit - 1, so 0 to 1000 gives 1000 documents, 500 of
     * them even. The searcher is opened only after commit so it sees all of them.
     */
    private void generate(Function<Integer, Document> documentSupplier, int first, int limit) throws IOException {
        for (int i = first; i < limit; i++) {
            Document document = documentSupplier.apply(i);
            indexWriter.addDocument(document);
        }

        indexWriter.commit();
        indexSearcher = new IndexSearcher(indexWriter.getReader());
    }

    @Test
    public void testFormatTimestamp() throws Exception {
        // Calendar months are zero-based, so 3 is April. The milliseconds are set so that the
        // comparison also covers sub-second output.
        Calendar c = new GregorianCalendar(2011, 3, 7, 9, 17, 36);
        c.set(Calendar.MILLISECOND, 523);

        Assert.assertEquals(LuceneHelper.getTimestampFormat().format(c.getTime()), LuceneHelper.formatTimestamp(c.getTime()));
    }

    @Test
    public void testCollectSearchResultsInBatches_withoutSort() throws Exception {
        generate(documentProvider, 0, 1000);

        // A limit of 5 with batch size 2 is not a whole number of batches, yet exactly five ids
        // are expected, in index order.
        List<Integer> ids = collectIdsInBatches(new CollectInBatchesCriteriaBuilder()
                .query(new TermQuery(new Term(EVEN, "0")))
                .limit(5)
                .batchSize(2)
                .build());

        Assert.assertThat(ids, Matchers.contains(0, 2, 4, 6, 8));
    }

    @Test
    public void testCollectSearchResultsInBatches_withSort() throws Exception {
        generate(documentProvider, 0, 1000);

        // The sort parses "id" as an int with reverse set to true. Among the even ids 0 to 998, it
        // puts the largest first.
        List<Integer> ids = collectIdsInBatches(
                new CollectInBatchesCriteriaBuilder()
                        .query(new TermQuery(new Term(EVEN, "0")))
                        .sort(new Sort(new SortField(ID, SortField.INT, true)))
                        .limit(5)
                        .batchSize(2)
                        .build());

        Assert.assertThat(ids, Matchers.contains(998, 996, 994, 992, 990));
    }

    @Test
    public void testCollectSearchResultsInBatches_withoutLimitButWithPredicate() throws Exception {
        generate(documentProvider, 0, 1000);

        // No limit is set, so only the callback can stop collection. Ids 0 to 10 continue but fail
        // the filter. Ids 12 to 18 are collected. At 20 the callback returns false.
        List<Integer> ids = collectIdsInBatches(
                new CollectInBatchesCriteriaBuilder()
                        .query(new TermQuery(new Term(EVEN, "0")))
                        .batchSize(2)
                        .collectFilter(Matchers.greaterThan(10))
                        .continuePredicate(Matchers.lessThan(20))
                        .build());

        // collection starts on 12
        // 20 and on are filtered
        Assert.assertThat(ids, Matchers.contains(12, 14, 16, 18));
    }

    private List<Integer> collectIdsInBatches(CollectInBatchesCriteria criteria) throws IOException {
        final ArrayList<Integer> ids = new ArrayList<>();
        // The callback's return value is how the helper learns whether to fetch more. A document
        // that fails the continue predicate is not collected even if it passes the filter.
        LuceneHelper.collectSearchResultsInBatches(indexSearcher, criteria.getQuery(), criteria.getSort(), criteria.getLimit(), criteria.getBatchSize(), ((searcher, scoreDoc) -> {
            Document document = searcher.doc(scoreDoc.doc);

            int id = Integer.parseInt(document.get("id"));
            // A null matcher means no restriction, so tests that set neither collect every id they
            // are given.
            boolean continues = criteria.getContinuePredicate() == null || criteria.getContinuePredicate().matches(id);
            if (continues && (criteria.getCollectFilter() == null || criteria.getCollectFilter().matches(id))) {
                ids.add(id);
            }

            return continues;
        }));
        return ids;
    }

    /**
     * Fluent builder for CollectInBatchesCriteria. An unset limit stays null, and an unset
     * batchSize stays 0.
     */
    private static class CollectInBatchesCriteriaBuilder {
        private Query query;
        private Sort sort;
        private Integer limit;
        private int batchSize;
        private Matcher<Integer> collectFilter;
        private Matcher<Integer> continuePredicate;

        public CollectInBatchesCriteriaBuilder query(Query query) {
            this.query = query;
            return this;
        }

        public CollectInBatchesCriteriaBuilder sort(Sort sort) {
            this.sort = sort;
            return this;
        }

        public CollectInBatchesCriteriaBuilder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public CollectInBatchesCriteriaBuilder batchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        public CollectInBatchesCriteriaBuilder collectFilter(Matcher<Integer> collectFilter) {
            this.collectFilter = collectFilter;
            return this;
        }

        public CollectInBatchesCriteriaBuilder continuePredicate(Matcher<Integer> continuePredicate) {
            this.continuePredicate = continuePredicate;
            return this;
        }

        public CollectInBatchesCriteria build() {
            return new CollectInBatchesCriteria(query, sort, limit, batchSize, collectFilter, continuePredicate);
        }
    }

    /**
     * Holds the values passed to collectSearchResultsInBatches, plus the two matchers that only
     * the test's callback uses.
     */
    private static class CollectInBatchesCriteria {
        private final Query query;
        private final Sort sort;
        private final Integer limit;
        private final int batchSize;
        private final Matcher<Integer> collectFilter;
        private final Matcher<Integer> continuePredicate;

        private CollectInBatchesCriteria(Query query, Sort sort, Integer limit, int batchSize, Matcher<Integer> collectFilter, Matcher<Integer> continuePredicate) {
            this.query = query;
            this.sort = sort;
            this.limit = limit;
            this.batchSize = batchSize;
            this.collectFilter = collectFilter;
            this.continuePredicate = continuePredicate;
        }

        public Query getQuery() {
            return query;
        }

        public Sort getSort() {
            return sort;
        }

        public Integer getLimit() {
            return limit;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public Matcher<Integer> getCollectFilter() {
            return collectFilter;
        }

        public Matcher<Integer> getContinuePredicate() {
            return continuePredicate;
        }
    }
}
