/*
 * Indexes two file paths into an in-memory Lucene index, each stored as a single untokenized term,
 * and runs AntGlobQuery patterns against that field. The tests pin down matches for ?, * and ** in
 * various positions, a leading ** that reaches both paths, a pattern without wildcards that must
 * equal the whole path, and a toString that mirrors the term. Each test gets a fresh directory and
 * searcher from setUp, which tearDown releases.
 */
package com.atlassian.fecru.search.common.lucene;

import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;

import java.io.IOException;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.apache.lucene.document.Field.Index.NOT_ANALYZED;
import static org.apache.lucene.document.Field.Store.YES;
import static org.junit.Assert.assertEquals;

public class AntGlobQueryTest
{
    /**
     * Field holding the full path; every query in this class targets it.
     */
    private static final String PATH = "field";
    private static final String ID = "id";

    /**
     * JUnit makes a new instance per test method, so each test gets its own RAMDirectory and no
     * index state is shared.
     */
    private Directory indexRamDir = new RAMDirectory();
    private IndexSearcher searcher;


    @Before
    public void setUp() throws Exception
    {
        // KeywordAnalyzer, like NOT_ANALYZED on the field, keeps each path as one term, so
        // patterns are compared against the whole path.
        final IndexWriter writer = new DefaultIndexWriterFactory().create(indexRamDir, new KeywordAnalyzer(), true);

        addPath(writer, "/src/AntGlobQueryTest.java");
        addPath(writer, "/src/test/AntGlobQueryTest.java");

        // The writer is closed before the reader opens so that both documents are visible to the
        // searcher.
        writer.close();
        searcher = new IndexSearcher(IndexReader.open(indexRamDir));
    }

    private void addPath(IndexWriter writer, String path) throws IOException
    {
        Document document = new Document();
        document.add(new Field(PATH, path, YES, NOT_ANALYZED));
        document.add(new Field(ID, Integer.toString(path.hashCode()), YES, NOT_ANALYZED));
        writer.addDocument(document);
    }

    @After
    public void tearDown() throws Exception
    {
        com.atlassian.fecru.search.LuceneTestUtils.close(searcher, indexRamDir);
    }

    @Test
    public void testAntGlobMatching() throws Exception
    {
        // Only "/src/test/AntGlobQueryTest.java" fits: * takes "est" in the directory part and ?
        // takes the "e" of "Test", while the other path has no directory starting with t.
        AntGlobQuery query = new AntGlobQuery(new Term(PATH, "/src/t*/AntGlobQueryT?st.java"));
        TopDocs docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/test/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));

        // A ** after a literal prefix inside a segment gives the same single hit.
        query = new AntGlobQuery(new Term(PATH, "/src/t**/AntGlobQueryT?st.java"));
        docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/test/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));
    }

    @Test
    public void testLiteralMatching() throws Exception
    {
        AntGlobQuery query = new AntGlobQuery(new Term(PATH, "/src/test/AntGlobQueryTest.java"));
        TopDocs docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/test/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));
    }

    @Test
    public void testPatternStartWithAntGlob() throws Exception
    {
        AntGlobQuery query = new AntGlobQuery(new Term(PATH, "**/AntGlobQueryTest.java"));
        // Both paths match, so two hits are requested; the assertions expect them in the order the
        // documents were added.
        TopDocs docs = searcher.search(query, 2);
        assertEquals(2, docs.totalHits);
        assertEquals("/src/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));
        assertEquals("/src/test/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[1].doc).get(PATH));
    }

    @Test
    public void testFirstWildcard() throws Exception
    {
        // Wildcards may sit early or late in the pattern; here ? replaces the leading "A" and *
        // replaces the "ry" of "Query".
        AntGlobQuery query = new AntGlobQuery(new Term(PATH, "/src/?ntGlobQue*Test.java"));
        TopDocs docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));

        query = new AntGlobQuery(new Term(PATH, "/src/AntGlobQue*Test.j?va"));
        docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));
    }

    @Test
    public void testOnlyOneWildcard() throws Exception
    {
        // A single ?, or a single * standing for one character, still matches, here in place of
        // the "A".
        AntGlobQuery query = new AntGlobQuery(new Term(PATH, "/src/?ntGlobQueryTest.java"));
        TopDocs docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));

        query = new AntGlobQuery(new Term(PATH, "/src/*ntGlobQueryTest.java"));
        docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));
    }

    @Test
    public void testNoWildcard() throws Exception
    {
        AntGlobQuery query = new AntGlobQuery(new Term(PATH, "/src/AntGlobQueryTest.java"));
        TopDocs docs = searcher.search(query, 1);
        assertEquals(1, docs.totalHits);
        assertEquals("/src/AntGlobQueryTest.java", searcher.doc(docs.scoreDocs[0].doc).get(PATH));

        // A literal pattern equal to no indexed path gives zero hits and an empty scoreDocs array.
        query = new AntGlobQuery(new Term(PATH, "/src/test.java"));
        docs = searcher.search(query, 1);
        assertEquals(0, docs.totalHits);
        assertEquals(0, docs.scoreDocs.length);
    }

    @Test
    public void testCoverage() throws Exception
    {
        // toString must equal the term's own toString, "field:pattern", with nothing added by the
        // query.
        final Term term = new Term("field", "pattern");
        final AntGlobQuery query = new AntGlobQuery(term);
        assertEquals(term.toString(), query.toString());
    }
}
