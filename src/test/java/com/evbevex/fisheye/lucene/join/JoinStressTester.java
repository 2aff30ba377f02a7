/*
 * Stress-tests `LeftJoinQuery` on two generated indexes linked by key fields. A deterministic walk
 * over (n, m, key) writes n left documents carrying "pk" and m right documents carrying "fk" for
 * each generated pk. `setUp` either reopens those indexes from the temp directory or builds them
 * in RAM and copies them to disk, and must run before `test1to1`, whose subtests use the readers
 * and searchers it opens. Each subtest selects right documents into a `BitSet`, joins them to the
 * left index and prints build and count times; only the first subtest asserts a count.
 */
package com.evbevex.fisheye.lucene.join;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.LuceneHelper;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;
import com.evbevex.fisheye.util.Timer;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Assert;

public class JoinStressTester {
    private IndexReader rightReader;
    private IndexSearcher rightSearcher;
    private IndexReader leftReader;
    private IndexSearcher leftSearcher;

    /**
     * Callback for the key-space walk: `visit` fires once per pk, then `visitLeft` n times and
     * `visitRight` m times when left/right visiting is on.
     */
    static interface KeySpaceVisitor {
        public void visit(String pk, int key, int n, int m) throws IOException;

        public void visitLeft(String pk, int key, int n, int m) throws IOException;

        public void visitRight(String pk, int key, int n, int m) throws IOException;
    }

    // this is an 'abstract' function that enumerates all values in the key
    // space for the tests.

    public static final int NKEYS = 100;
    public static final int NTIMES_L = 3;
    /**
     * The m bound is 10200; with n capped at 3 only n = 0, 1, 2 occur, matching the "3-10200"
     * timer label.
     */
    public static final int NTIMES_R = 102 * NKEYS;


    /**
     * Three nested loops: n, then m with a growing step, then every key below NKEYS. The pk
     * "n-m_key" is unique per triple, so a pk has exactly n left and m right documents.
     */
    static void visitKeyspace(KeySpaceVisitor v, boolean visitLeftRight, Timer t) throws IOException {
        long t0 = System.currentTimeMillis();
        // A progress mark is written at most once per 10000 ms of wall time, and only when a timer
        // is given.
        long pause = 10000;
        if (t != null) t.mark("generating 3-10200");

        int nskip = 1;
        for (int n = 0; n < NTIMES_L; n += nskip) { // n refers to the number of 'left' items per 'right' item
            if (n == 10) nskip = 11;
            else if (n > 150) nskip = n;

            int mskip = 1;
            for (int m = 0; m < NTIMES_R; m += mskip) { // m refers to the number of 'right' items
                // The step is set after m is used: m runs 0..10, then steps by 11 (21, 32, ...,
                // 153). Past 150 the step becomes m itself, doubling m: 306, 612, ..., 4896, 9792;
                // the next value, 19584, ends the loop.
                if (m == 10) mskip = 11;
                else if (m > 150) mskip = m;
                String rel = n + "-" + m;               // err on the side of it only beeing unique for a particular n,m
                long t1 = System.currentTimeMillis();
                if (t != null && t0 + pause < t1) {
                    t.mark("currently at " + rel);
                    t0 = t1;
                }
                // for any combination of n and m, vary the key:
                for (int key = 0; key < NKEYS; key++) {
                    String pk = rel + "_" + key;
                    v.visit(pk, key, n, m);
                    // With `visitLeftRight` false only `visit` is called, so no documents are
                    // produced for a pk.
                    if (visitLeftRight) {
                        for (int i = 0; i < n; i++) {
                            v.visitLeft(pk, key, n, m);
                        }

                        for (int i = 0; i < m; i++) {
                            v.visitRight(pk, key, n, m);
                        }
                    }
                }
            }
        }
    }

    public void setUp() throws Exception {
        leftFile = new File(FisheyeTestUtil.getTmpDir(), "joinstresstest-leftdir");
        rightFile = new File(FisheyeTestUtil.getTmpDir(), "joinstresstest-righttdir");

        // Indexes are rebuilt only when either directory is absent; an existing pair is reused as
        // is, so changing the key-space generator needs both directories removed first.
        if (leftFile.isDirectory() && rightFile.isDirectory()) {
            leftDir = FSDirectory.open(leftFile);
            rightDir = FSDirectory.open(rightFile);
        } else {
            makeIndices();
        }
        rightReader = IndexReader.open(rightDir);
        rightSearcher = new IndexSearcher(rightReader);

        leftReader = org.apache.lucene.index.IndexReader.open(leftDir);
        leftSearcher = new IndexSearcher(leftReader);
    }

    private void makeIndices() throws Exception {
        leftFile.mkdirs();
        rightFile.mkdirs();

        Timer t = new Timer("setup: ");

        leftDir = FSDirectory.open(leftFile);
        rightDir = FSDirectory.open(rightFile);
        // Documents are first written to RAM directories, each merged to a single segment, then
        // copied into the on-disk directories.
        Directory ld = new RAMDirectory();
        Directory rd = new RAMDirectory();

        IndexWriter lw = new DefaultIndexWriterFactory().create(ld, new StandardAnalyzer(LuceneConnection.VERSION), true);
        IndexWriter rw = new DefaultIndexWriterFactory().create(rd, new StandardAnalyzer(LuceneConnection.VERSION), true);
        class MyKeySpaceVisitor implements KeySpaceVisitor {
            /**
             * Counters are only reported in the timer mark after the walk.
             */
            int ldocs = 0, rdocs = 0;

            public void visit(String pk, int key, int n, int m) throws IOException {
            }

            public void visitLeft(String pk, int key, int n, int m) throws IOException {
                Document d = new Document();
                d.add(LuceneHelper.Keyword("pk", pk));
                d.add(LuceneHelper.Keyword("n", "" + n));
                d.add(LuceneHelper.Keyword("m", "" + m));
                d.add(LuceneHelper.Keyword("key", "" + key));
                lw.addDocument(d);
                ldocs++;
            }

            public void visitRight(String pk, int key, int n, int m) throws IOException {
                Document d = new Document();
                d.add(LuceneHelper.Keyword("fk", pk));
                d.add(LuceneHelper.Keyword("n", "" + n));
                d.add(LuceneHelper.Keyword("m", "" + m));
                d.add(LuceneHelper.Keyword("key", "" + key));
                rw.addDocument(d);
                rdocs++;
            }
        }
        MyKeySpaceVisitor v = new MyKeySpaceVisitor();
        visitKeyspace(v, true, t);
        t.mark("created RAM index, ldocs=" + v.ldocs + " rdocs=" + v.rdocs);
        lw.forceMerge(1, true);
        lw.close();
        rw.forceMerge(1, true);
        rw.close();

        copyInto(ld, leftDir);
        copyInto(rd, rightDir);

        t.mark("created disk dirs at " + leftFile + " and " + rightFile);
    }

    private void copyInto(Directory src, Directory dest) throws Exception {
        IndexWriter w = new DefaultIndexWriterFactory().create(dest, new StandardAnalyzer(LuceneConnection.VERSION), true);
        // `addIndexes` copies the whole RAM index into the freshly created disk index through the
        // writer.
        w.addIndexes(new IndexReader[]{IndexReader.open(src)});
        w.close();
    }

    File leftFile, rightFile;
    Directory leftDir, rightDir;

    public void test1to1() throws Exception {
        class MyKeySpaceVisitor implements KeySpaceVisitor {
            public void visit(String pk, int key, int n, int m) throws IOException {
                // Limits the subtests to key 0 of each n,m pair.
                if (key != 0) return;
                subtests(pk, n, m, key); // check for any combination of n and m.
            }

            public void visitLeft(String pk, int key, int n, int m) throws IOException {
            }

            public void visitRight(String pk, int key, int n, int m) throws IOException {
            }
        }
        MyKeySpaceVisitor v = new MyKeySpaceVisitor();

        // The three fixed cases cover n, m of 0,0, 1,1 and 2,9792, the largest m the walk
        // produces. Running them twice prints two sets of timings per case.
        for (int i = 0; i < 2; i++) {
            subtests("0-0_0", 0, 0, 0); // the 'routine' cases.
            subtests("1-1_0", 1, 1, 0);
            subtests("2-9792_0", 2, 9792, 0);
        }
    }

    private void subtests(String pk, int n, int m, int key) throws IOException {
        System.out.println("for " + pk);
        subtest1(pk, n, m);
        subtest2(key);
        subtest3(m);
    }

    private void subtest1(String pk, int n, int m) throws IOException {
        long t0 = System.currentTimeMillis();
        // Selects the right documents whose fk equals this pk; there are m of them.
        BitSet bs = LuceneHelper.collectMatchingDocuments(rightSearcher, new TermQuery(new Term("fk", pk)), null);
        Query q = new LeftJoinQuery("pk", rightReader, "fk", bs);
        long t1 = System.currentTimeMillis();
        int count = LuceneHelper.countMatchingDocuments(leftSearcher, q);
        long t2 = System.currentTimeMillis();
        // With no right document selected the join must match nothing; otherwise it must match all
        // n left documents sharing the pk.
        if (m == 0) Assert.assertEquals(0, count);
        else Assert.assertEquals(n, count);
        System.out.println(" 1 times " + (t1 - t0) + " " + (t2 - t1));
    }

    /**
     * Selects every right document with the given key, across all n,m pairs, so the join is much
     * larger than in subtest1; its count is not asserted.
     */
    private void subtest2(int key) throws IOException {
        TermQuery keyq = new TermQuery(new Term("key", "" + key));
        long t0 = System.currentTimeMillis();
        BitSet bs = LuceneHelper.collectMatchingDocuments(rightSearcher, keyq, null);
        Query q = new LeftJoinQuery("pk", rightReader, "fk", bs);
        long t1 = System.currentTimeMillis();
        int count = LuceneHelper.countMatchingDocuments(leftSearcher, q);
        long t2 = System.currentTimeMillis();
        System.out.println(" 2 times " + (t1 - t0) + " " + (t2 - t1));
    }

    private void subtest3(int m) throws IOException {
        // and now another variation on 2. search by m instead of key
        TermQuery keyq = new TermQuery(new Term("m", "" + m));
        long t0 = System.currentTimeMillis();
        BitSet bs = LuceneHelper.collectMatchingDocuments(rightSearcher, keyq, null);
        Query q = new LeftJoinQuery("pk", rightReader, "fk", bs);
        long t1 = System.currentTimeMillis();
        int count = LuceneHelper.countMatchingDocuments(leftSearcher, q);
        // The count is taken only so that the timing covers the work of running the query.
        long t2 = System.currentTimeMillis();
        System.out.println(" 3 times " + (t1 - t0) + " " + (t2 - t1));
    }

}
