/*
 * Tests that DefaultEncodedContentProvider caches content and creates its files correctly. A
 * second read of the same CrucibleRevision or UploadItem must be served from the cache, never from
 * Source or the upload file again. createAndPopulateFileIfAbsent must call its ContentWriter only
 * when the file is absent, and only once even when 20 threads call it at the same time, with every
 * caller seeing the finished write. MockitoJUnitRunner fills the @Mock fields.
 */
package com.evbevex.crucible.revision.managers;

import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.revision.managers.DefaultEncodedContentProvider.ContentWriter;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.upload.UploadItem;
import com.evbevex.crucible.upload.UploadManager;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.util.Disposer;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.google.common.collect.Lists.newArrayList;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultEncodedContentProviderTest {

    /**
     * One provider instance per test, so anything it caches on the first call is still there for
     * the second call in the same test.
     */
    DefaultEncodedContentProvider encodedContentProvider = new DefaultEncodedContentProvider();
    
    @Mock
    private DefaultEncodedContentProvider.ContentWriter contentWriter;

    @Mock
    private Source source;

    @Mock
    private IndexedLineReader indexedLineReader;

    @Mock
    private UploadManager uploadManager;

    private Disposer disposer = new Disposer();

    @Test
    public void testGetCachedEncodedFileContents() throws Exception {
        CrucibleRevision cruRev = new CrucibleRevision();
        cruRev.setId(1);
        // The stub matches only a null second argument and this exact disposer.
        when(source.getFileContents(cruRev, null, disposer)).thenReturn(indexedLineReader);
        // The first readline gives one line and the second gives null, which marks end of content.
        when(indexedLineReader.readline()).thenReturn("hi\n").thenReturn(null);

        IndexedLineReader cachedLineReader = encodedContentProvider.getCachedEncodedFileContents(cruRev, source, disposer);
        Assert.assertEquals("hi\n", cachedLineReader.readline());
        Assert.assertEquals(null, cachedLineReader.readline());

        // Re-stubbed to throw, so if the second request reached the source again the test would
        // fail. Passing proves the cached copy was used.
        when(source.getFileContents(cruRev, null, disposer)).thenThrow(new RuntimeException("should not be called again!"));

        cachedLineReader = encodedContentProvider.getCachedEncodedFileContents(cruRev, source, disposer);
        Assert.assertEquals("hi\n", cachedLineReader.readline());
        Assert.assertEquals(null, cachedLineReader.readline());

    }

    @Test
    public void testGetContentFromUploadItem() throws Exception {
        File testFile = FisheyeTestUtil.createTempFile("testFile");
        // The content is written in ISO-8859-1, and the same charset name is set on the item below
        // so it decodes the same way.
        Files.write("test file content\nyay\n", testFile, Charsets.ISO_8859_1);
        // An anonymous subclass overrides getItemFile to point at the temp file, so no
        // UploadManager is involved.
        UploadItem uploadItem = new UploadItem() {
            @Override
            public File getItemFile() {
                return testFile;
            }
        };
        uploadItem.setId(6);
        uploadItem.setCharset(Charsets.ISO_8859_1.name());
        IndexedLineReader cachedLineReader = encodedContentProvider.getContent(uploadItem, disposer);
        Assert.assertEquals("test file content\n", cachedLineReader.readline());
        Assert.assertEquals("yay\n", cachedLineReader.readline());
        Assert.assertEquals(null, cachedLineReader.readline());

        // and one more time - delete the file to ensure cache got used
        testFile.delete();
        // The backing file was deleted just above, so these reads can only succeed from the
        // provider's cache.
        cachedLineReader = encodedContentProvider.getContent(uploadItem, disposer);
        Assert.assertEquals("test file content\n", cachedLineReader.readline());
        Assert.assertEquals("yay\n", cachedLineReader.readline());
        Assert.assertEquals(null, cachedLineReader.readline());
    }


    @Test
    public void testCreateAndPopulateFileWhenAbsent() throws Exception {
        File testFile = new File(FisheyeTestUtil.createTempDir("encodedcontenttest"),"foo");
        // The file does not exist in the fresh temp directory, so the writer must be called with
        // exactly this file.
        encodedContentProvider.createAndPopulateFileIfAbsent(testFile, contentWriter);
        verify(contentWriter).writeContent(testFile);
    }

    @Test
    public void testCreateAndPopulateFileWhenPresent() throws Exception {
        File testFile = new File(FisheyeTestUtil.createTempDir("encodedcontenttest"),"foo");
        // Creating the file first means the provider must see it as present.
        testFile.createNewFile();
        encodedContentProvider.createAndPopulateFileIfAbsent(testFile, contentWriter);
        // Any call on the writer would fail this check, so an existing file must not be rewritten.
        verifyNoMoreInteractions(contentWriter);

    }


    /**
     * Check that if we call createAndPopulate with a slow content writer that calls to writeContent only calls
     * the writeContent call once which writes contents to the file (and that doing so completes)
     * before returning.
     */
    @Test
    public void testCreateAndPopulateFileIfPresentConcurrency() throws Exception {
        File testFile = new File(FisheyeTestUtil.createTempDir("encodedcontenttest"),"foo");
        // Counts the writer calls that start, the writer calls that finish, and the callers that
        // return successfully.
        final AtomicLong callsToWriteContent = new AtomicLong(0);
        final AtomicLong completeWritesOfContent = new AtomicLong(0);
        final AtomicLong completeCallsToCreateAndPopulate = new AtomicLong(0);
        ContentWriter slowCountingContentWriter = new ContentWriter() {
            @Override
            public void writeContent(File cacheFile) {
                // expect only to be called once
                assertEquals("should only get called once", 1, callsToWriteContent.incrementAndGet());
                try {
                    // The 200 ms sleep keeps the write in progress long enough for the other
                    // threads to race against it.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException("thread was interrupted", e);
                }
                assertEquals("should only complete once", 1, completeWritesOfContent.incrementAndGet());
            }
        };

        // now prep 20 calls to createAndPopulate

        ArrayList<Callable<Void>> createAndPopulateCalls = newArrayList();
        for (int i = 0; i < 20 ; i++) {
            createAndPopulateCalls.add(new Callable<Void>() {
                @Override
                public Void call() {
                    encodedContentProvider.createAndPopulateFileIfAbsent(testFile, slowCountingContentWriter);
                    // Checked right after the call returns: a caller that lost the race must have
                    // waited until the single write finished, not returned early.
                    assertEquals("expected to only call writeContent once", 1, callsToWriteContent.longValue());
                    assertEquals("should always have completely written content exactly once by return",
                            1, completeWritesOfContent.get());
                    completeCallsToCreateAndPopulate.incrementAndGet();
                    return null;
                }
            });
        }
        // Twenty threads for twenty tasks, so every call can run at once instead of queueing.
        ExecutorService executorService = Executors.newFixedThreadPool(20);
        List<Future<Void>> futures = executorService.invokeAll(createAndPopulateCalls);
        for (Future<Void> future : futures) {
            // get rethrows any assertion failure from a worker, wrapped in ExecutionException, so
            // it fails the test.
            future.get();
        }
        assertEquals("expected to only call writeContent once", 1, callsToWriteContent.longValue());
        assertEquals("that call should complete once", 1, completeWritesOfContent.get());
        // All twenty callers must reach the end of call() without an assertion failing.
        assertEquals("should be 20 complete calls to createAndGet", 20, completeCallsToCreateAndPopulate.get());
    }
}
