/*
 * Writes Lucene documents for file revisions: insertNew stores the commit comment and
 * indexContents stores the file text. Both methods tag the document with the revision id as a
 * keyword and with each ancestor directory of the file's path. Because both kinds of document
 * share the revid term, deleteDocumentsForRevid removes them together in one call.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.lucene.LuceneHelper;
import com.evbevex.fisheye.rep.DbException;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

public class CommonIndexer {
    public void insertNew(IndexWriter index, int revid, CommonFileRevisionInput ri) throws DbException {
        try {
            Document doc = new Document();
            doc.add(LuceneHelper.Keyword("revid", Integer.toString(revid)));
            doc.add(LuceneHelper.UnStored("comment", ri.getComment()));
            addParentPaths(doc, ri.getPath());

            index.addDocument(doc);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Deletes every document whose revid keyword equals the id, so the comment and contents
     * documents of that revision go at once. Deletion goes through an IndexReader, not the
     * IndexWriter used for adding.
     */
    public void deleteDocumentsForRevid(IndexReader reader, int revid) throws IOException {
        Term t = new Term("revid", Integer.toString(revid));
        reader.deleteDocuments(t);
    }

    public void indexContents(IndexWriter writer, int revid, CommonFileRevisionInput ri, Reader in) throws DbException {
        try {
            Document doc = new Document();
            doc.add(LuceneHelper.Keyword("revid", Integer.toString(revid)));
            addParentPaths(doc, ri.getPath());
            Field contents = LuceneHelper.Text("contents", in);
            doc.add(contents);
            writer.addDocument(doc);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; the l suffixes keep the product in long arithmetic.
     */
    public static final long MAX_HEAD_BYTES = 5l * 1024l * 1024l;


    /**
     * Walks upward from the file's immediate parent, adding one parentpaths term per level until a
     * root is reached. The do-while always adds at least the direct parent, even for a file that
     * sits just under the root.
     */
    private void addParentPaths(Document doc, Path path) {
        Path parent = path;
        do {
            parent = parent.getParent();
            doc.add(LuceneHelper.Indexed("parentpaths", parent.getPath()));
        } while (!parent.isRoot());
    }


}
