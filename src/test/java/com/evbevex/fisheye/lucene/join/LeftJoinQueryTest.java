/*
 * Tests LeftJoinQuery, which limits left-index documents to those whose "pk" value appears as "fk"
 * in a chosen set of right-index documents. Each test builds two small in-memory indexes and runs
 * a right-side query to get a BitSet of matching right documents. It wraps that BitSet in each of
 * the two RightJoinEnum implementations and adds a LeftJoinQuery on "pk" as a MUST clause to a
 * copy of a left query. The expected "pk" values are then compared as a multiset. The test methods
 * cover 1:1, N:1, 1:N and N:M key layouts, plus duplicate right-side matches.
 */
package com.evbevex.fisheye.lucene.join;

import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.LuceneHelper;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Assert;
import org.junit.Test;

public class LeftJoinQueryTest {
    /**
     * JUnit 4 creates a new test instance for each test method, so each test fills its own fresh
     * pair of directories through setupDocs.
     */
    private RAMDirectory leftDir = new RAMDirectory();
    private RAMDirectory rightDir = new RAMDirectory();

    @Test
    public void test1to1() throws Exception {
        // pk 2 and pk 3 share the name "jim", so a name query alone cannot tell them apart and the
        // join has to decide.
        String[][][] leftDocs = {{{"pk", "1"}, {"type", "r"}, {"name", "matt"}},
                {{"pk", "2"}, {"type", "r"}, {"name", "jim"}},
                {{"pk", "3"}, {"type", "r"}, {"name", "jim"}},};

        // Ages 10 cover fk 1 and 2, and age 20 covers fk 3, so "age:10" selects the key set {1,
        // 2}.
        String[][][] rightDocs = {{{"fk", "1"}, {"age", "10"}},
                {{"fk", "2"}, {"age", "10"}},
                {{"fk", "3"}, {"age", "20"}},};

        setupDocs(leftDir, leftDocs);
        setupDocs(rightDir, rightDocs);
        //left part
        IndexReader leftReader = IndexReader.open(leftDir);
        IndexSearcher leftSearcher = new IndexSearcher(leftReader);
        //right part
        IndexReader rightReader = IndexReader.open(rightDir);

        BooleanQuery leftQ = new BooleanQuery();

        leftQ.add(new TermQuery(new Term("name", "jim")), BooleanClause.Occur.MUST);
        // name:jim gives pk {2, 3}, and age:10 gives fk {1, 2}, so the intersection is pk 2 alone.
        subtest(new String[]{"2"}, leftSearcher, leftQ, rightReader, new TermQuery(new Term("age", "10")));
        leftQ = new BooleanQuery();
        leftQ.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        subtest(new String[]{"1", "2"}, leftSearcher, leftQ, rightReader, new TermQuery(new Term("age", "10")));
        leftQ = new BooleanQuery();
        // An empty left query leaves the join clause as the only MUST clause, so the result is
        // exactly the joined keys {1, 2}.
        subtest(new String[]{"1", "2"}, leftSearcher, leftQ, rightReader, new TermQuery(new Term("age", "10")));
    }

    /**
     * Runs the right query once and feeds the same BitSet to both enum implementations, so both
     * must produce an identical left result for the same input.
     */
    private void subtest(String[] expectedPKs, IndexSearcher leftSearcher, BooleanQuery leftq, IndexReader rightReader, Query rightq) throws IOException {
        BitSet bs;
        bs = LuceneHelper.collectMatchingDocuments(new IndexSearcher(rightReader), rightq, null);

        assertQueryResults(new DocumentRightJoinEnum(rightReader, "fk", bs), leftSearcher, leftq, expectedPKs);
        assertQueryResults(new BitSetRightJoinEnum(rightReader, "fk", bs), leftSearcher, leftq, expectedPKs);
    }

    /**
     * Builds the full left query and checks the hits against expectedPKs as a multiset: the count
     * must match and each expected value must be used up once.
     */
    private void assertQueryResults(RightJoinEnum rightEnum, IndexSearcher leftSearcher, BooleanQuery bq, String[] expectedPKs) throws IOException {
        BooleanQuery leftq;
        LeftJoinQuery ljq;
        TopDocs h;
        // BooleanQuery.clone copies the clause list, so the join clause goes on the copy. Adding
        // it to bq directly would leave the first enum's clause in the query when subtest calls
        // this a second time.
        leftq = (BooleanQuery) bq.clone();
        ljq = new LeftJoinQuery("pk", rightEnum);
        leftq.add(ljq, BooleanClause.Occur.MUST);
        // 1000 is far above the handful of documents in any of these indexes, so no hit is cut
        // off.
        h = leftSearcher.search(leftq, 1000);
        Assert.assertEquals(expectedPKs.length, h.scoreDocs.length);
        List<String> expected = new ArrayList<String>(Arrays.asList(expectedPKs));
        for (int i = 0; i < h.scoreDocs.length; i++) {
            Document doc = leftSearcher.doc(h.scoreDocs[i].doc);
            String pk = doc.get("pk");
            Assert.assertNotNull(pk);
            Assert.assertTrue(pk, expected.contains(pk));
            // List.remove(Object) drops only one occurrence, so an expectation of "1", "1" needs
            // two separate hits with pk 1.
            expected.remove(pk);
        }
        // Together with the length check, this empty list shows that hits and expectations match
        // one for one.
        Assert.assertTrue(expected.isEmpty());
    }

    @Test
    public void testNto1() throws Exception {
        // pk 1 and pk 2 each appear on two left documents, so one right key must select several
        // left documents.
        String[][][] leftDocs = {{{"pk", "1"}, {"type", "r"}, {"name", "matt"}},
                {{"pk", "1"}, {"type", "r"}, {"name", "matty"}},
                {{"pk", "2"}, {"type", "r"}, {"name", "jim"}},
                {{"pk", "2"}, {"type", "r"}, {"name", "jimy"}},
                {{"pk", "3"}, {"type", "r"}, {"name", "jim"}},};

        String[][][] rightDocs = {{{"fk", "1"}, {"age", "10"}},
                {{"fk", "2"}, {"age", "10"}},
                {{"fk", "3"}, {"age", "20"}},};

        setupDocs(leftDir, leftDocs);
        setupDocs(rightDir, rightDocs);
        //left part
        IndexReader leftReader = IndexReader.open(leftDir);
        IndexSearcher leftSearcher = new IndexSearcher(leftReader);
        //right part
        IndexReader rightReader = IndexReader.open(rightDir);

        BooleanQuery bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("name", "jim")), BooleanClause.Occur.MUST);
        // "jimy" is a different keyword from "jim", so only the pk 2 "jim" document and the pk 3
        // document match the name, and pk 3 fails the age join.
        subtest(new String[]{"2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "10")));
        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        // All five left documents have type r, and fk {1, 2} matches both copies of pk 1 and of pk
        // 2, giving four hits.
        subtest(new String[]{"1", "1", "2", "2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "10")));
        bq = new BooleanQuery();
        subtest(new String[]{"1", "1", "2", "2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "10")));
    }

    @Test
    public void test1toN() throws Exception {
        String[][][] leftDocs = {{{"pk", "1"}, {"type", "r"}, {"name", "matt"}},
                {{"pk", "2"}, {"type", "r"}, {"name", "jim"}},
                {{"pk", "3"}, {"type", "r"}, {"name", "jim"}},};

        // fk 1 and fk 3 each have two right documents with different ages, so the chosen age
        // decides which keys survive.
        String[][][] rightDocs = {{{"fk", "1"}, {"age", "10"}},
                {{"fk", "1"}, {"age", "20"}},
                {{"fk", "2"}, {"age", "10"}},
                {{"fk", "3"}, {"age", "20"}},
                {{"fk", "3"}, {"age", "30"}}};

        setupDocs(leftDir, leftDocs);
        setupDocs(rightDir, rightDocs);
        //left part
        IndexReader leftReader = IndexReader.open(leftDir);
        IndexSearcher leftSearcher = new IndexSearcher(leftReader);
        //right part
        IndexReader rightReader = IndexReader.open(rightDir);

        BooleanQuery bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("name", "jim")), BooleanClause.Occur.MUST);
        subtest(new String[]{"2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "10")));
        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        subtest(new String[]{"1", "2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "10")));
        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        // age:20 matches one fk 1 document and one fk 3 document, so pk 1 and pk 3 each come back
        // once.
        subtest(new String[]{"1", "3"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "20")));
        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        // Only the second fk 3 document has age 30, so only pk 3 joins.
        subtest(new String[]{"3"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "30")));
    }

    @Test
    public void testNtoM() throws Exception {
        // Both sides repeat keys here: left has pk 1 and pk 3 twice, and right has fk 1 and fk 3
        // twice.
        String[][][] leftDocs = {{{"pk", "1"}, {"type", "r"}, {"name", "matt"}},
                {{"pk", "1"}, {"type", "r"}, {"name", "matty"}},
                {{"pk", "2"}, {"type", "r"}, {"name", "jim"}},
                {{"pk", "3"}, {"type", "r"}, {"name", "jim"}},
                {{"pk", "3"}, {"type", "r"}, {"name", "jimy"}},};

        String[][][] rightDocs = {{{"fk", "1"}, {"age", "10"}},
                {{"fk", "1"}, {"age", "20"}},
                {{"fk", "2"}, {"age", "10"}},
                {{"fk", "3"}, {"age", "20"}},
                {{"fk", "3"}, {"age", "30"}}};

        setupDocs(leftDir, leftDocs);
        setupDocs(rightDir, rightDocs);
        //left part
        IndexReader leftReader = IndexReader.open(leftDir);
        IndexSearcher leftSearcher = new IndexSearcher(leftReader);
        //right part
        IndexReader rightReader = IndexReader.open(rightDir);

        BooleanQuery bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("name", "jim")), BooleanClause.Occur.MUST);
        subtest(new String[]{"2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "10")));

        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("name", "jim")), BooleanClause.Occur.MUST);
        // age:20 yields fk {1, 3}; of the two "jim" documents only pk 3 is in that set, and "jimy"
        // is excluded by name.
        subtest(new String[]{"3"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "20")));

        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        subtest(new String[]{"1", "1", "2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "10")));

        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        // fk {1, 3} selects both left copies of pk 1 and both of pk 3, so there are four hits from
        // two keys.
        subtest(new String[]{"1", "1", "3", "3"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "20")));

        bq = new BooleanQuery();
        bq.add(new TermQuery(new Term("type", "r")), BooleanClause.Occur.MUST);
        subtest(new String[]{"3", "3"}, leftSearcher, bq, rightReader, new TermQuery(new Term("age", "30")));
    }

    @Test
    public void testBitSetJoinCoverage() throws Exception {
        // Checks that repeated right matches for one key do not multiply left hits. type:b matches
        // three right documents, all with fk 2, and pk 2 must still come back exactly once.
        String[][][] leftDocs = {{{"pk", "1"}, {"name", "matt"}},
                {{"pk", "2"}, {"name", "matt"}},};

        String[][][] rightDocs = {{{"fk", "1"}, {"type", "a"}, {"name", "matt"}},
                {{"fk", "2"}, {"type", "b"}, {"name", "matt"}},
                {{"fk", "1"}, {"type", "a"}, {"name", "matt"}},
                {{"fk", "2"}, {"type", "b"}, {"name", "matt"}},
                {{"fk", "1"}, {"type", "a"}, {"name", "matt"}},
                {{"fk", "2"}, {"type", "b"}, {"name", "matt"}},};
        setupDocs(leftDir, leftDocs);
        setupDocs(rightDir, rightDocs);
        //left part
        IndexReader leftReader = IndexReader.open(leftDir);
        IndexSearcher leftSearcher = new IndexSearcher(leftReader);
        //right part
        IndexReader rightReader = IndexReader.open(rightDir);

        BooleanQuery bq = new BooleanQuery();
        subtest(new String[]{"2"}, leftSearcher, bq, rightReader, new TermQuery(new Term("type", "b")));
    }

    /**
     * Writes each document as keyword fields built from its name/value pairs. Closing the writer
     * is what lets the readers opened afterwards see the added documents.
     */
    void setupDocs(RAMDirectory dir, String[][][] docs) throws Exception {
        IndexWriter w = new DefaultIndexWriterFactory().create(dir, new StandardAnalyzer(LuceneConnection.VERSION), true);
        for (String[][] doc : docs) {
            Document document = new Document();
            for (String[] row : doc) {
                document.add(LuceneHelper.Keyword(row[0], row[1]));
            }
            w.addDocument(document);
        }
        w.close();
    }
}
