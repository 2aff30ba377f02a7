/*
 * Writes and removes Lucene documents for file revisions through a LuceneConnection, where index 0
 * holds revision metadata and index 1 holds file contents. setConnection must be called before any
 * other method. Each write runs inside the connection's writer action and is followed by
 * flushWriter. Deletions walk a set of revision ids against a reader that allows deletes.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.impl.CommonFileRevisionInput;
import com.evbevex.fisheye.rep.impl.CommonIndexer;
import com.evbevex.fisheye.util.Timer;
import com.evbevex.fisheye.util.bitset.SortedIntSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

public class RepositoryIndexer {
    private LuceneConnection connection;
    private boolean failFast;

    public void forceClose() {
        connection.close();
    }

    public void indexContent(final FileRevision revision, final Reader content, Charset encoding) throws IOException, DbException {
        connection.withWriter(1, new LuceneConnection.WriterAction() {
            public void perform(IndexWriter idx) {
                // A failure on one revision is logged and skipped, so its contents are simply not
                // indexed; with failFast set, the failure is rethrown unchecked instead. The
                // reader is closed here in every case, so callers must not reuse it.
                try {
                    CommonIndexer indexer = new CommonIndexer();
                    indexer.indexContents(idx, revision.getRevID(), (CommonFileRevisionInput) revision, content);
                } catch (Exception e) {
                    Logs.APP_LOG.warn("could not index contents of "
                            + revision.getPath() + " "
                            + revision.getRevision() + ". " +
                            "Revision contents not indexed", e);

                    if (failFast) throw new RuntimeException(e);
                } finally {
                    IOHelper.close(content);
                }
            }
        });
        connection.flushWriter();
    }

    public void indexContent(FileRevision revision, File contentFile, Charset encoding) throws IOException, DbException {
        FileInputStream contents = null;
        try {
            contents = new FileInputStream(contentFile);
            // The given charset decodes the bytes. The stream is closed here as well, so it is
            // closed even if indexContent fails before the writer action closes the reader.
            Reader in = new BufferedReader(new InputStreamReader(contents, encoding));
            indexContent(revision, in, encoding);
        } finally {
            IOHelper.close(contents);
        }
    }

    public void setConnection(LuceneConnection connection) {
        this.connection = connection;
    }

    public void indexBatch(final List<? extends FileRevision> revisions) throws DbException {
        Timer timer = new Timer("Indexing metadata batch sized " + revisions.size());
        connection.withWriter(0, new LuceneConnection.WriterAction() {
            public void perform(IndexWriter idx0) throws DbException {
                CommonIndexer indexer = new CommonIndexer();
                for (FileRevision revInfo : revisions) {
                    // Every revision must be a CommonFileRevisionInput; any other type fails the
                    // cast and ends the batch.
                    CommonFileRevisionInput commonRevInfo = (CommonFileRevisionInput) revInfo;
                    indexer.insertNew(idx0, revInfo.getRevID(), commonRevInfo);
                }
            }
        });
        connection.flushWriter();
        timer.end();
    }

    public void deleteContent(SortedIntSet outdatedRevIds) throws DbException {
        deleteDocuments(1, outdatedRevIds);
    }

    public void deleteMetaData(SortedIntSet revids) throws DbException {
        deleteDocuments(0, revids);
    }

    @SneakyThrows
    private void deleteDocuments(int index, final SortedIntSet revids) throws DbException {
        connection.withReaderAndDeletes(index, new LuceneConnection.ReaderAction() {
            public void perform(IndexReader reader) throws IOException {
                CommonIndexer cidx = new CommonIndexer();
                // Walks the set ids in ascending order. For the set {3, 7} this visits 3, then 7,
                // then nextSetBit(8) returns -1 and the loop ends.
                for (int revid = revids.nextSetBit(0);
                         revid >= 0;
                         revid = revids.nextSetBit(revid + 1)) {
                    cidx.deleteDocumentsForRevid(reader, revid);
                }
            }
        });
    }

    public void setFailFast(boolean failFast) {
        this.failFast = failFast;
    }
}
