/*
 * Indexes six documents whose "f" field holds aaa, aab, aab, aac, aac and bbb. It then checks that
 * TermDocVistor.visitTermDocs walks the terms from aab to aac and every document of each. The
 * visitor counts both kinds of callback and always returns true so the walk runs to the end of the
 * range. The expected counts of 2 terms and 4 documents show the range includes both ends and
 * excludes aaa and bbb.
 */
package com.evbevex.fisheye.lucene;

import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;
import com.evbevex.fisheye.rep.DbException;

import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class TermDocVistorTest {

    private RAMDirectory d;
    private IndexReader reader;


    @Before
    public void setUp() throws Exception {
        d = new RAMDirectory();
        IndexWriter w = new DefaultIndexWriterFactory().create(d, new StandardAnalyzer(LuceneConnection.VERSION), true);
        
        Document doc = new Document();
        doc.add(LuceneHelper.Keyword("f", "aaa"));
        w.addDocument(doc);

        doc = new Document();
        doc.add(LuceneHelper.Keyword("f", "aab"));
        w.addDocument(doc);

        doc = new Document();
        doc.add(LuceneHelper.Keyword("f", "aab"));
        w.addDocument(doc);

        doc = new Document();
        doc.add(LuceneHelper.Keyword("f", "aac"));
        w.addDocument(doc);

        doc = new Document();
        doc.add(LuceneHelper.Keyword("f", "aac"));
        w.addDocument(doc);

        doc = new Document();
        doc.add(LuceneHelper.Keyword("f", "bbb"));
        w.addDocument(doc);

        // The writer is closed before the reader is opened, so all six documents are visible to
        // it.
        w.close();

        reader = IndexReader.open(d);
    }

    @Test
    public void testVisitingWithEnd() throws Exception {
        class MyVisitor implements TermDocVistor.Visitor {
            int termCount, docCount;
            public boolean visitTerm(Term t) throws IOException, DbException {
                termCount++;
                return true;
            }

            public boolean visitDoc(int docId) throws IOException, DbException {
                docCount++;
                return true;
            }
        }

        MyVisitor v = new MyVisitor();
        // Trace of the expected counts: the term aab gives 2 documents and aac gives 2, so
        // termCount is 2 and docCount is 4.
        TermDocVistor.visitTermDocs(reader, new Term("f", "aab"), new Term("f", "aac"), v);
        Assert.assertEquals(2, v.termCount);
        Assert.assertEquals(4, v.docCount);
    }
}
