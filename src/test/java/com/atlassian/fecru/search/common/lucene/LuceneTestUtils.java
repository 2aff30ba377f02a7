/*
 * Provides an assertion that indexes one text into a fresh in-memory index, builds a query through
 * a caller-supplied QueryProvider and checks whether that query finds the document. The String
 * overload wraps the text in a StringReader and delegates to the Reader overload.
 */
package com.atlassian.fecru.search.common.lucene;

import com.evbevex.fisheye.lucene.LuceneHelper;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;

import static org.junit.Assert.assertEquals;

public class LuceneTestUtils
{
    public static void assertSearchMatch(Analyzer analyzer, QueryProvider queryProvider, String inputContents,  String queryString, boolean expectedFind) throws IOException
    {
        Reader input = new StringReader(inputContents);
        assertSearchMatch(analyzer, queryProvider, input, queryString, expectedFind);
    }

    public static void assertSearchMatch(Analyzer analyzer, QueryProvider queryProvider, Reader input,  String queryString, boolean expectedFind) throws IOException
    {
        RAMDirectory dir = new RAMDirectory();
        IndexWriter writer = new DefaultIndexWriterFactory().create(dir, analyzer, true);
        Document inDoc = new Document();
        // The text goes into a field named "contents", the same name passed to the QueryProvider
        // below.
        inDoc.add(LuceneHelper.Text("contents", input));
        writer.addDocument(inDoc);
        writer.close();

        // The provider gets the same analyzer used for indexing, so it can analyze queryString the
        // way the contents were.
        Query q = queryProvider.get(analyzer, "contents", queryString);
        IndexSearcher searcher = new IndexSearcher(IndexReader.open(dir));
        TopDocs hits = searcher.search(q, 2);
        // totalHits counts every match regardless of the requested limit of 2, so exactly one hit
        // is required when expectedFind is true and none otherwise.
        if (expectedFind)
            assertEquals(1, hits.totalHits);
        else
            assertEquals(0, hits.totalHits);
        // The input Reader, consumed during indexing, is closed once the assertion passes.
        input.close();
    }

    public static interface QueryProvider
    {
        Query get(Analyzer analyzer, String fieldName, String queryString);
    }
}
