/*
 * Test helpers for Lucene indexes: writeDocuments fills a Directory with one single-field document
 * per row, and close shuts any number of resources while ignoring failures, so cleanup code can
 * pass nulls or resources that are already closed.
 */
package com.atlassian.fecru.search;

import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;

import java.io.Closeable;
import java.io.IOException;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.Directory;
import org.junit.Assert;

public class LuceneTestUtils
{
    public static void writeDocuments(Directory directory, String[][] documentData, boolean store, boolean analyse, boolean termVector) throws IOException
    {

        IndexWriter writer = new DefaultIndexWriterFactory().create(directory, new WhitespaceAnalyzer(LuceneConnection.VERSION), true);

        for (String[] fieldData : documentData)
        {
            // Each row must be exactly a field name followed by its value; any other length fails
            // the test before the row is added.
            Assert.assertEquals(2, fieldData.length);

            Document document = new Document();

            Field.Store stored = store ? Field.Store.YES : Field.Store.NO;
            // When analyse is false the whole value becomes one indexed term and
            // WhitespaceAnalyzer does not split it, so a query must match the full string.
            Field.Index indexed = analyse ? Field.Index.ANALYZED_NO_NORMS : Field.Index.NOT_ANALYZED_NO_NORMS;
            Field.TermVector vector = termVector ? Field.TermVector.WITH_POSITIONS_OFFSETS : Field.TermVector.NO;

            Field field = new Field(fieldData[0], fieldData[1], stored, indexed, vector);

            document.add(field);

            writer.addDocument(document);
        }

        // Closing the writer commits the added documents, so readers opened on the directory
        // afterwards can see them.
        writer.close();
    }

    public static void close(Closeable... closeables)
    {
        if (closeables != null && closeables.length > 0)
        {
            for (Closeable closeable : closeables)
            {
                if (closeable != null)
                {
                    try
                    {
                        // Both exception types are swallowed so that one failing resource does not
                        // stop the rest of the array from being closed.
                        closeable.close();
                    }
                    catch (AlreadyClosedException e)
                    {
                        // noop
                    }
                    catch (IOException e)
                    {
                        // noop
                    }
                }
            }
        }
    }
}
