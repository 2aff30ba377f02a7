/*
 * Test helpers that create scratch files, directories and InfinityDB stores under the workspace's
 * output/tmp directory, compare files, parse queries, render file histories to images, check
 * search results, and build Mockito mocks of change sets, revisions, engines, repository handles,
 * managers and resolvers. The mock builders chain: mockRepoHandle goes through
 * RepoHandleMockBuilder, which falls back to mockEngine for its engine, and mockRepoManager and
 * mockChangeSetResolver index the mocks they are given by name or id. Every helper is static, and
 * none shares state with another apart from the files it leaves on disk.
 */
package com.evbevex.fisheye;

import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.cvsrep.CvsScmConfig;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.cvsrep.RcsFileHistoryFactory;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.InfinityDbUtil;
import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetResolver;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.search.query.FishQuery;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.vis.BranchTable;
import com.evbevex.fisheye.vis.DrawContext;
import com.evbevex.fisheye.vis.DrawContextMetrics;
import com.evbevex.fisheye.vis.Graph;
import com.evbevex.fisheye.vis.HistoryRenderer;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.infinitydb.InfinityDB;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.Matchers;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.argThat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Utility class to assist with writing fisheye test cases. Accumulates common functions shared
 * across more than one test case.
 */
public class FisheyeTestUtil {
    /**
     * Returns the output/tmp directory. Creates it if it doesn't exist.
     *
     * @return the directory
     */
    public static File getTmpDir() {
        // The result of mkdirs is ignored, so an existing directory is fine, and a directory that
        // cannot be created surfaces only later, when a file is created in it.
        File f = new File(FisheyeTestEnv.WORKSPACE_DIR, "output/tmp");
        f.mkdirs();
        return f;
    }

    /**
     * Creates a temporary file within 'basedir' and returns it.
     *
     * @param prefix  prefix to the file name
     * @param basedir base directory
     * @return a temporary file
     * @throws IOException on error
     */
    public static File createTempFile(String prefix, File basedir) throws IOException {
        // File.createTempFile rejects prefixes shorter than three characters, so short prefixes
        // are padded with underscores, e.g. "a" becomes "a__" and "ab" becomes "ab_".
        while (prefix.length() < 3) { // don't want temp files with short prefix..
            prefix = prefix + "_";
        }
        // A null suffix makes File.createTempFile use ".tmp", and the call creates an empty file
        // with a unique name in basedir.
        return File.createTempFile(prefix, null, basedir);
    }

    /**
     * Creates a temporary file within output/tmp and returns it.
     *
     * @param prefix prefix to the file name
     * @return a temporary file
     * @throws IOException on error
     */
    public static File createTempFile(String prefix) throws IOException {
        return createTempFile(prefix, getTmpDir());
    }

    /**
     * Creates a temporary directory within output/tmp and returns it.
     *
     * @param prefix prefix to use
     * @return a temporary directory
     * @throws IOException on error
     */
    public static File createTempDir(String prefix) throws IOException {
        // The temp file only reserves a unique name. Deleting it and creating a directory at the
        // same path gives a directory with that unique name.
        File d = createTempFile(prefix);
        d.delete();
        d.mkdirs();
        return d;
    }

    /**
     * Recursively deletes all files and folders within the directory specified.
     *
     * @param dir the directory to delete
     */
    public static void deleteDir(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read, and the loop guard
        // then skips straight to the final delete.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                // Subdirectories are emptied recursively before their own delete, because
                // File.delete removes only empty directories.
                deleteDir(file);
            } else {
                file.delete();
                // After each file is deleted, the directory is scanned again and any entry whose
                // name contains ".nfs" is reported. Such entries are what an NFS mount leaves in
                // place of a file that was removed while still open, and they would stop the
                // directory from being deleted.
                File[] nowfiles = dir.listFiles();
                for (int j = 0; nowfiles != null && j < nowfiles.length; j++) {
                    if (nowfiles[j].getName().contains(".nfs")) {
                        System.out.println("!! when trying to delete, " + file + " found a turn " + nowfiles[j]);
                    }
                }
            }
        }
        // The boolean results of every delete are ignored, so anything that could not be removed
        // stays behind silently and dir itself then remains.
        dir.delete();
    }

    /**
     * Recursively lists all files and folders within the directory specified.
     *
     * @param out the stream to print to
     * @param dir the directory to list
     */
    public static void listDir(PrintStream out, File dir) {
        // Each directory is printed before its contents, and files are printed with their size in
        // bytes. Entries come in whatever order listFiles returns them.
        out.println(dir);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                listDir(out, file);
            } else {
                out.println(file + " " + file.length() + "b");
            }
        }
    }

    /**
     * The reserved temp file is deleted so that the path is free before createIfNeccessary is
     * called on it. The path is returned, not an opened database.
     */
    public static File createTempDB(String prefix) throws IOException {
        File f = FisheyeTestUtil.createTempFile(prefix);
        f.delete();
        InfinityDbUtil.createIfNeccessary(f);
        return f;
    }

    /**
     * Same setup as createTempDB with a "misc" prefix, but the database is opened with the flag
     * set to true. The caller must close the returned database.
     */
    public static InfinityDB createTempDBForWrite() throws IOException {
        File f = FisheyeTestUtil.createTempFile("misc");
        f.delete();
        InfinityDbUtil.createIfNeccessary(f);
        return InfinityDB.open(f.getAbsolutePath(), true);
    }

    /**
     * Same setup as createTempDBForWrite, but returns an InfinityDbHandle over the file instead of
     * an opened InfinityDB.
     */
    public static InfinityDbHandle createTempDBHandleForWrite() throws IOException {
        File f = FisheyeTestUtil.createTempFile("misc");
        f.delete();
        InfinityDbUtil.createIfNeccessary(f);
        return new InfinityDbHandle(f);
    }

    /**
     * Helper method to parse the RCS file for a given path relative to the workspace directory.
     *
     * @param path the path to parse
     * @return the built history
     * @throws IOException                reading the file
     * @throws RCSParser.ParseException   parsing the history
     */
    public static RcsFileHistoryFactory.Result parseTestRcsFile(Path path) throws IOException, RCSParser.ParseException {
        // RCS archive files carry a ",v" suffix, so a path such as "a/Foo.java" is read from
        // "a/Foo.java,v" under the workspace directory.
        File f = new File(FisheyeTestEnv.WORKSPACE_DIR, path.getPath() + ",v");
        BufferedRandomAccessInputStream in = new BufferedRandomAccessInputStream(f);
        return RcsFileHistoryFactory.createHistory(in, CvsScmConfig.DEFAULT_CVS_ENCODING, path);
    }

    /**
     * Assert that two files have identical contents.
     *
     * @param f1 the first file
     * @param f2 the second file
     * @throws IOException reading the files
     */
    public static void assertByteIdentical(File f1, File f2) throws IOException {
        // Comparing lengths first fails fast with a clear message. Because the lengths then match,
        // both streams reach -1 on the same iteration, and the loop ends after comparing that
        // final -1.
        assertEquals(f1.length(), f2.length());
        InputStream in1 = null;
        InputStream in2 = null;
        try {
            in1 = new BufferedInputStream(new FileInputStream(f1));
            in2 = new BufferedInputStream(new FileInputStream(f2));
            int c1;
            do {
                c1 = in1.read();
                int c2 = in2.read();
                assertEquals(c1, c2);
            } while (c1 != -1);
        } finally {
            IOHelper.close(in1);
            IOHelper.close(in2);
        }
    }

    /**
     * Compares two text files using a Reader which decodes the files according to the
     * respective given character set.  Method is useful for testing chars in different
     * encoding.
     *
     * @param f1  file 1
     * @param cs1 char set of the 1st file
     * @param f2  file 2
     * @param cs2 char set of the 2nd file
     * @throws IOException on error
     */
    public static void assertCharIdentical(File f1, Charset cs1, File f2, Charset cs2) throws IOException {
        Reader in1 = null;
        Reader in2 = null;
        try {
            in1 = new BufferedReader(new InputStreamReader(new FileInputStream(f1), cs1));
            in2 = new BufferedReader(new InputStreamReader(new FileInputStream(f2), cs2));
            // off counts decoded characters, not bytes, so the failure message locates the first
            // differing character in either encoding.
            for (int off = 0; true; off++) {
                int c1 = in1.read();
                int c2 = in2.read();
                // When f1 ends, f2 must end too. If f2 ends first, c2 is -1 against a real c1 and
                // the next assert fails, e.g. f1 "ab" against f2 "a" fails "at offset 1".
                if (c1 == -1) {
                    assertEquals(c1, c2);
                    return;
                }
                assertEquals("at offset " + off, c1, c2);
            }
        } finally {
            IOHelper.close(in1);
            IOHelper.close(in2);
        }
    }

    public static FishQuery parseQuery(String query) {
        List<String> errors = new ArrayList<String>();
        // FishQuery.parse reports problems by adding them to the list. They are printed one per
        // line, and then the assert fails the test if there is any, so only error-free queries are
        // returned.
        FishQuery fq = FishQuery.parse(query, errors);
        for (String s : errors) {
            System.out.println("Error: " + s);
        }
        assertEquals("Errors in query: " + errors, 0, errors.size());
        return fq;
    }

    /**
     * Generates an image for the given {@link FileHistory}.
     */
    public static BufferedImage drawHistory(FileHistory history) {
        // The graph and the branch table must both be collated before the renderer uses them.
        // computeBounds then sizes the image before anything is drawn.
        Graph graph = new Graph(history);
        graph.collate();
        BranchTable branchTable = new BranchTable(graph);
        branchTable.collate();
        DrawContextMetrics metrics = new DrawContextMetrics();
        HistoryRenderer renderer = new HistoryRenderer(history, graph, branchTable, metrics);
        Dimension size = renderer.computeBounds();
        // TYPE_INT_RGB has no alpha channel, so areas the renderer does not paint stay black.
        BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.addRenderingHints(hints);
        DrawContext ctx = new DrawContext(g, metrics);
        renderer.draw(ctx);
        // Releases the Graphics2D. The image keeps what was drawn.
        g.dispose();
        return img;
    }

    /**
     * Pass -1 as expectedSize to skip the size check. Every id in changeSetIds must appear among
     * the returned revisions' change set ids, but this is checked only when the collator reports a
     * nonzero size.
     */
    public static void assertSearchResults(SearchResults collator, int expectedSize, String query, int[] changeSetIds) throws Exception {
        final int size = collator.size();
        // Iteration starts at result index 0, so every revision is collected.
        final SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);

        final Map<String, FileRevision> revs = new HashMap<String, FileRevision>();
        while (results.hasNext()) {
            FileRevision rev = results.nextItem();
            // Revisions are keyed by change set id, so several revisions from one change set
            // collapse into one entry, with the last one kept.
            revs.put(rev.getChangeSetId(), rev);
        }

        if (expectedSize != -1) {
            assertEquals("Result size of query '" + query + "' not correct", expectedSize, size);
        }
        if (size != 0) {
            for (int changeSetId : changeSetIds) {
                // Ids are compared as decimal strings, e.g. 42 matches a revision whose
                // getChangeSetId() returns "42".
                assertTrue("Result of query '" + query + "' does not contain expected revision: " + changeSetId, revs.containsKey(Integer.toString(changeSetId)));
            }
        }
    }

    public static ChangeSet mockChangeSet(String rep, String csid, String commitmsg) {
        // Defaults the author to "author1", the timestamp to the current time and the branches to
        // none.
        return mockChangeSet(rep, csid, "author1", commitmsg, System.currentTimeMillis());
    }

    public static ChangeSet mockChangeSet(String rep, String csid, String author, String commitmsg, long timestamp, String... branches) {
        // Uses no revisions and no review ids.
        return mockChangeSet(rep, csid, author, commitmsg, timestamp, Collections.<FileRevision>emptyList(), Collections.<Integer>emptyList(), branches);
    }

    public static ChangeSet mockChangeSet(String rep, String csid, String author, String commitmsg, long timestamp,
                                          Iterable<? extends FileRevision> revisions, String... branches) {
        return mockChangeSet(rep, csid, author, commitmsg, timestamp, revisions, Collections.<Integer>emptyList(), branches);
    }

    /**
     * Stubs only the getters listed below. Any other method returns Mockito's default, such as
     * null, false or 0. revisions is iterated twice, once to copy and once to count, so it must be
     * re-iterable. The Guava copies reject null elements.
     */
    public static ChangeSet mockChangeSet(String rep, String csid, String author, String commitmsg, long timestamp,
                                          Iterable<? extends FileRevision> revisions, Iterable<Integer> reviewIds,
                                          String... branches) {
        ChangeSet cs = mock(ChangeSet.class);
        when(cs.getRepName()).thenReturn(rep);
        when(cs.getId()).thenReturn(csid);
        // The cross-repository id joins the two values with a colon, e.g. rep "repo1" and csid
        // "123" give "repo1:123".
        when(cs.getCrossRepoId()).thenReturn(rep + ":" + csid);
        when(cs.getAuthor()).thenReturn(author);
        when(cs.getComment()).thenReturn(commitmsg);
        when(cs.getDate()).thenReturn(timestamp);
        when(cs.getDateValue()).thenReturn(new Date(timestamp));
        when(cs.getPaths()).thenReturn(Collections.emptyList());
        when(cs.getBranches()).thenReturn(branches != null ? ImmutableSet.copyOf(branches) : Collections.<String>emptySet());
        // The first branch given counts as the change set's branch. With no branches, getBranch
        // returns null.
        when(cs.getBranch()).thenReturn(branches != null && branches.length > 0 ? branches[0] : null);
        // isInBranch answers true only for names in branches. Any other name falls back to
        // Mockito's default, false.
        when(cs.isInBranch(argThat(Matchers.isIn(branches)))).thenReturn(true);
        when(cs.getRevisionsIterable()).thenReturn(ImmutableList.copyOf(revisions));
        when(cs.getReviewIds()).thenReturn(ImmutableSet.copyOf(reviewIds));
        // The count is derived from revisions, so it always agrees with getRevisionsIterable.
        when(cs.getRevisionInfosCount()).thenReturn(Iterables.size(revisions));
        return cs;
    }

    public static FileRevision mockRevision(String revision, String path) {
        // CommonFileRevision is mocked so the result can serve wherever a FileRevision is
        // expected. Unstubbed getters, such as getChangeSetId, return null.
        CommonFileRevision rev = mock(CommonFileRevision.class);
        Path pathObj = new Path(path);
        when(rev.getPath()).thenReturn(pathObj);
        // The diff key uses the same path with a "before:" prefix on the revision, e.g. revision
        // "1.2" gives "before:1.2".
        when(rev.getDiffRevision()).thenReturn(new RevInfoKey(pathObj, "before:" + revision));
        when(rev.getRevision()).thenReturn(revision);
        when(rev.getRevInfoKey()).thenReturn(new RevInfoKey(pathObj, revision));
        return rev;
    }

    public static RepositoryEngine mockEngine(String name) {
        // Only getName is stubbed. Every other call returns Mockito's default.
        RepositoryEngine engine = mock(RepositoryEngine.class);
        when(engine.getName()).thenReturn(name);
        return engine;
    }

    public static RepoHandleMockBuilder createRepositoryHandleMockBuilder(String repositoryName) {
        return new RepoHandleMockBuilder(repositoryName);
    }

    public static RepositoryHandle mockRepoHandle(String name) throws RepositoryHandle.StateException {
        // Builds with the builder defaults: SVN, running, enabled, no display name and an engine
        // named after the repository.
        return createRepositoryHandleMockBuilder(name).build();
    }

    public static RepositoryHandle mockRepoHandle(String name, ScmType scmType) throws RepositoryHandle.StateException {
        return createRepositoryHandleMockBuilder(name).setScmType(scmType).build();
    }

    public static RepositoryManager mockRepoManager(RepositoryHandle... handles) {
        RepositoryManager manager = mock(RepositoryManager.class);
        // Maps.uniqueIndex throws IllegalArgumentException when two handles report the same name.
        // It keeps the handles' order for getHandleMap and getHandles.
        final Map<String, RepositoryHandle> repos = Maps.uniqueIndex(Arrays.asList(handles),
                new Function<RepositoryHandle, String>() {
                    @Override
                    public String apply(RepositoryHandle handle) {
                        return handle.getName();
                    }
                });
        when(manager.getRepository(anyString())).thenAnswer(new Answer<RepositoryHandle>() {
            @Override
            public RepositoryHandle answer(InvocationOnMock invocation) {
                // The lookup is answered at call time from the captured map, so an unknown name
                // returns null. String.valueOf turns a null argument into "null".
                return repos.get(String.valueOf(invocation.getArguments()[0]));
            }
        });
        when(manager.getHandleMap()).thenReturn(ImmutableMap.copyOf(repos));
        when(manager.getHandles()).thenReturn(ImmutableList.copyOf(repos.values()));
        return manager;
    }

    public static ChangeSetResolver<ChangeSet> mockChangeSetResolver(ChangeSet... changeSets) {
        // Indexes the change sets by getId(). Duplicate ids throw IllegalArgumentException, and
        // the resolver returns null for an id it does not hold.
        final Map<String, ChangeSet> changeSetMap = Maps.uniqueIndex(Arrays.asList(changeSets),
                new Function<ChangeSet, String>() {
                    @Override
                    public String apply(ChangeSet changeSet) {
                        return changeSet.getId();
                    }
                });
        return changeSetMap::get;
    }

    /**
     * Collects the settings for one mocked RepositoryHandle. The fields default to SVN, running
     * and enabled, with no display name, and build() turns them into stubs. Setters return the
     * builder so calls can be chained.
     */
    public static class RepoHandleMockBuilder {
        private final String name;
        private String displayName;
        private ScmType scmType = ScmType.SVN;
        private boolean running = true;
        private boolean enabled = true;
        private RepositoryEngine repoEngine;

        private RepoHandleMockBuilder(String name) {
            this.name= name;
        }

        public RepoHandleMockBuilder setScmType(ScmType scmType) {
            this.scmType = scmType;
            return this;
        }

        public RepoHandleMockBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public RepoHandleMockBuilder setRunning(boolean running) {
            this.running = running;
            return this;
        }

        public RepoHandleMockBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public RepoHandleMockBuilder setRepositoryEngine(RepositoryEngine repoEngine) {
            this.repoEngine = repoEngine;
            return this;
        }

        public RepositoryHandle build() throws RepositoryHandle.StateException {
            // With no engine set, build() creates one named after the repository and stores it in
            // the field, so later builds from the same builder reuse it.
            if (null == repoEngine) {
                repoEngine = mockEngine(name);
            }

            RepositoryHandle handle = mock(RepositoryHandle.class);
            // Deep stubs make chained calls on the config return further mocks instead of null.
            RepositoryConfig config = mock(RepositoryConfig.class, RETURNS_DEEP_STUBS);

            when(handle.getName()).thenReturn(name);
            when(handle.getDisplayName()).thenReturn(displayName);
            when(handle.isRunning()).thenReturn(running);
            when(handle.getCfg()).thenReturn(config);
            when(config.isEnabled()).thenReturn(enabled);
            // acquireEngine is fixed to the engine held at build time.
            when(handle.acquireEngine()).thenReturn(repoEngine);
            when(handle.withEngine(any(Function.class))).thenAnswer(new Answer<Object>() {
                @Override
                public Object answer(InvocationOnMock invocation) {
                    // withEngine reads the builder's repoEngine field at each call, so an engine
                    // set on the builder after build() is seen here but not by acquireEngine. The
                    // result of the function is returned as is.
                    return ((Function<RepositoryEngine, Object>) invocation.getArguments()[0]).apply(repoEngine);
                }
            });
            when(config.getRepositoryType()).thenReturn(scmType);

            return handle;
        }
    }
}
