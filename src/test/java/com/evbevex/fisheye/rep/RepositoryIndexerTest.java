/*
 * Unit tests check that the repository indexer publishes a content-indexing event for each
 * revision and hands the content to the common indexer through a Lucene writer. The Lucene
 * connection is a mock whose withWriter call runs the given action at once against a mock
 * IndexWriter. That lets the tests verify exactly what indexContents received. Two tests install
 * an event handler that reads the content, either as a reader or as a file, while the event is
 * being published. They expect the original text to reach the handler and a BufferedReader to
 * reach the indexer.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fisheye.event.ContentIndexingEvent;
import com.atlassian.util.concurrent.atomic.AtomicReference;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.lucene.LuceneConnection.WriterAction;
import com.evbevex.fisheye.lucene.LuceneIndexes;
import com.evbevex.fisheye.rep.impl.CommonIndexer;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.function.Consumer;

import org.apache.lucene.index.IndexWriter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.isA;
import static org.mockito.Matchers.isNull;
import static org.mockito.Matchers.same;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class RepositoryIndexerTest {
    @Mock
    EventPublisher eventPublisher;
    @Mock
    CommonIndexer indexer;
    @Mock
    IndexWriter indexWriter;
    @Mock
    LuceneConnection<LuceneIndexes> luceneConnection;

    RepositoryIndexer repositoryIndexer;

    @Before
    public void setUp() throws Exception {
        // Creates the application temp directory and its parents before each test; mkdirs returns
        // false, without failing, when the directory already exists.
        AppConfig.getTempDir().mkdirs();
        repositoryIndexer = new RepositoryIndexer(indexer,
                luceneConnection, mock(RepositoryConfig.class), eventPublisher);

        // Argument index 1 is the WriterAction, so every withWriter call runs the action at once
        // with the shared mock writer and returns the action's result.
        when(luceneConnection.withWriter(any(LuceneIndexes.class), any(WriterAction.class))).thenAnswer(invocation ->
                ((WriterAction) invocation.getArguments()[1]).perform(indexWriter));

    }

    @Test
    public void testIndexContent_shouldPublishEvent() throws Exception {
        StringReader content = new StringReader("");
        SvnRevInfo rev = new SvnRevInfo();
        repositoryIndexer.indexContent(rev, content);

        // The check matches by equals on the event, so the published event must carry this
        // revision, this reader and a null third value.
        verify(eventPublisher).publish(new ContentIndexingEvent(rev, content, null));
        // No handler reads the content here, so the indexer is expected to get the very same
        // reader that was passed in.
        verify(indexer).indexContents(indexWriter, rev.getRevID(), rev, content, null);
    }

    @Test
    public void testIndexContent_shouldCopyToAFileWhenContentRetrieved() throws Exception {
        String contents = "foobar";
        StringReader contentReader = new StringReader(contents);
        final AtomicReference<String> readContent = new AtomicReference<>();
        SvnRevInfo rev = new SvnRevInfo();
        // The handler runs inside publish, before indexContent goes on to indexing, because the
        // stubbed publish calls the consumer directly.
        setupEventHandler((event) -> {
            event.withContent((reader) -> {
                try {
                    readContent.set(CharStreams.toString(reader));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        });

        repositoryIndexer.indexContent(rev, contentReader);
        // After a handler has consumed the content, the indexer is expected to get some
        // BufferedReader rather than the original StringReader.
        verify(indexer).indexContents(same(indexWriter), eq(rev.getRevID()), same(rev), isA(BufferedReader.class), isNull(String.class));
        assertThat(readContent.get(), equalTo("foobar"));
    }

    @Test
    public void testIndexContent_shouldCopyToAFileWhenFileRetrieved() throws Exception {
        String contents = "barbar";
        StringReader contentReader = new StringReader(contents);
        final AtomicReference<String> readContent = new AtomicReference<>();
        SvnRevInfo rev = new SvnRevInfo();
        setupEventHandler((event) -> {
            event.withFile((file) -> {
                try {
                    // Reading with the event's own charset should give back the exact text that
                    // was passed in.
                    readContent.set(Files.toString(file.file, file.charset));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        });

        repositoryIndexer.indexContent(rev, contentReader);
        verify(indexer).indexContents((IndexWriter) same(indexWriter), eq(rev.getRevID()), same(rev), isA(BufferedReader.class), isNull(String.class));
        assertThat(readContent.get(), equalTo("barbar"));
    }

    /**
     * Replaces the default no-op publish with one that hands every ContentIndexingEvent to the
     * consumer, on the calling thread.
     */
    protected void setupEventHandler(final Consumer<ContentIndexingEvent> eventConsumer) {
        doAnswer((invocation) -> {
            ContentIndexingEvent event = (ContentIndexingEvent) invocation.getArguments()[0];
            eventConsumer.accept(event);
            return null;
        }).when(eventPublisher).publish(any(ContentIndexingEvent.class));
    }

}
