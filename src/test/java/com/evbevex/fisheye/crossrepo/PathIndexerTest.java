/*
 * Exercises PathDocBatch, which turns file revisions of one repository into path documents and
 * removes duplicates in memory, and PathDocBatchWriterAction, which writes such a batch into a
 * Lucene IndexWriter. A test either inspects the batch directly (entries, size, deduplicated
 * count) or performs the action, commits, and reads the index back through getDao or getDoc.
 * Physical paths go through an SVN logical path matcher, and the expected paths show a leading
 * /trunk/ removed. The file type passed to makeFileRevision decides whether an entry is a FILE (1)
 * or a DIR (2). When the same path is added again, the newer changeset wins both in the batch and
 * in the index.
 */
package com.evbevex.fisheye.crossrepo;

import com.atlassian.fecru.search.index.service.DocInfoManager;
import com.evbevex.crucible.util.DummyEventPublisher;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.crossrepo.PathIndexer.PathDocBatch;
import com.evbevex.fisheye.crossrepo.PathIndexer.PathDocBatchWriterAction;
import com.evbevex.fisheye.lucene.writer.DefaultIndexWriterFactory;
import com.evbevex.fisheye.rep.DummyChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.fisheye.svn.SvnLogicalPathMatcher;
import com.evbevex.fisheye.web.admin.actions.svn.SvnSymbolicHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.RAMDirectory;
import org.hamcrest.Matcher;
import org.junit.Before;
import org.junit.Test;

import static com.atlassian.fisheye.bucket.TimeZoneVariables.hoursToDate;
import static com.atlassian.fisheye.bucket.TimeZoneVariables.reduceMillisToHours;
import static com.evbevex.fisheye.crossrepo.PathDocInfo.CONVERTER;
import static com.google.common.collect.Lists.newArrayList;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

public class PathIndexerTest {

    /**
     * A path query with no restrictions, used to fetch every path document the tests have written.
     */
    private final Query allPathDocsQuery = PathQueryBuilder.newPathCrossRepoQueryBuilder().build();

    private IndexWriter indexWriter;
    private PathDocBatch pathDocBatch;
    private SvnLogicalPathMatcher svnLogicalPathMatcher;
    /**
     * JUnit 4 creates a new test instance for each test method, so each test gets its own cache.
     */
    private PathIndexerCache pathCache = new PathIndexerCache(new DummyEventPublisher());

    @Before
    public void setUp() throws Exception {
        // An in-memory directory gives every test an empty index, which the assertion at the end
        // of setUp checks.
        RAMDirectory ramDirectory = new RAMDirectory();

        indexWriter = new DefaultIndexWriterFactory()
                .create(ramDirectory, null, true);

        SvnSymbolicHelper symHelper = new SvnSymbolicHelper();
        symHelper.setAutorules(true);
        // Automatic rules are turned on before the helper is converted to its XML bean, so the
        // matcher built from it carries them. Tests then rely on "/trunk/" being dropped from the
        // indexed paths.
        svnLogicalPathMatcher = new SvnLogicalPathMatcher(symHelper.toXmlBean());

        assertThat("index is empty on set up", indexWriter.numDocs(), is(0));
    }

    @Test
    public void testStoreSingleFile() throws Exception {
        pathDocBatch = new PathDocBatch("repoA", svnLogicalPathMatcher);
        // The file sits directly under /trunk, so only one document is written and no parent
        // directory document is added.
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/file.txt", 1), new TestChangeSet("cs:12", "repoA", new Date()));

        PathDocBatchWriterAction action = new PathDocBatchWriterAction(pathDocBatch, null, pathCache);
        action.perform(indexWriter);

        indexWriter.commit();

        assertThat("1 document written", indexWriter.numDocs(), is(1));

        // getDao opens its reader over the writer after the commit, so the written document is
        // visible to findDoc.
        PathDocInfo fileDoc = getDao().findDoc(PathQueryBuilder.generateFilenameQuery("file.txt"), PathDocInfo.CONVERTER);
        assertThat(fileDoc, new PathDocInfoMatcher.Builder()
                .withPath("file.txt")
                .withRepository("repoA")
                .build());
    }

    @Test
    public void testStoreSingleFileAndItsParentFolder() throws Exception {
        pathDocBatch = new PathDocBatch("repoXXX", svnLogicalPathMatcher);
        // Only the immediate parent "dir/subdir" gets a directory document, not "dir". The count
        // of exactly two documents asserted below depends on that.
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/dir/subdir/SomeFile.java", 1), new TestChangeSet("432423", "repoXXX", new Date()));

        PathDocBatchWriterAction action = new PathDocBatchWriterAction(pathDocBatch, null, pathCache);
        action.perform(indexWriter);

        indexWriter.commit();

        assertThat("2 documents written (file and dir)", indexWriter.numDocs(), is(2));

        Iterator<PathDocInfo> docs = getDao().findDocs(allPathDocsQuery, CONVERTER, 10).iterator();
        Collection<PathDocInfo> allDocs = newArrayList(docs);

        assertThat(allDocs, hasSize(2));
        assertThat(allDocs, containsInAnyOrder(
                new PathDocInfoMatcher.Builder()
                .withPath("dir/subdir/SomeFile.java")
                .withRepository("repoXXX")
                .build(),
                new PathDocInfoMatcher.Builder()
                .withPath("dir/subdir")
                .withRepository("repoXXX")
                .build()
                ));
    }

    @Test
    public void testOnlyNewestFileStored() throws Exception {
        Calendar cal = GregorianCalendar.getInstance();
        Date laterDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date earlierDate = cal.getTime();

        pathDocBatch = new PathDocBatch("repo", svnLogicalPathMatcher);
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/README.txt", 1), new TestChangeSet("12", "repo", earlierDate));

        PathDocBatchWriterAction action = new PathDocBatchWriterAction(pathDocBatch, null, pathCache);
        action.perform(indexWriter);
        indexWriter.commit();

        // maxDoc also counts deleted documents, so a value of 1 shows nothing has been replaced
        // yet.
        assertThat("1st document written", indexWriter.maxDoc(), is(1));
        assertThat("Only one document should be present at all times", indexWriter.numDocs(), is(1));

        pathDocBatch.clear();

        pathDocBatch.addFileRevision(makeFileRevision("/trunk/README.txt", 1), new TestChangeSet("24", "repo", laterDate));

        action = new PathDocBatchWriterAction(pathDocBatch, null, pathCache);
        action.perform(indexWriter);
        indexWriter.commit();

        // The newer changeset replaces the existing document rather than adding a second one, so
        // numDocs stays at 1.
        assertThat("Only one document should be present at all times", indexWriter.numDocs(), is(1));

        PathDocInfo doc2 = getDao().findDoc(allPathDocsQuery, CONVERTER);
        assertThat("document last update date should be updated, this was newer changeset",
                doc2, new PathDocInfoMatcher.Builder().
                withPath("README.txt").
                withRepository("repo").
                build());

        // Keeps the internal document number so a later rewrite can be detected.
        ScoreDoc earlierDoc = getDoc(allPathDocsQuery);

        pathDocBatch.clear();

        // add older changeset
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/README.txt", 1), new TestChangeSet("6", "repo", earlierDate));
        action = new PathDocBatchWriterAction(pathDocBatch, null, pathCache);
        action.perform(indexWriter);
        indexWriter.commit();

        ScoreDoc laterDoc = getDoc(allPathDocsQuery);

        // Lucene appends a replaced document under a new number, so an unchanged number shows the
        // older changeset left the index untouched.
        assertThat("document shouldn't be updated, this was older changeset", earlierDoc.doc, equalTo(laterDoc.doc));
    }

    /**
     * Opens a reader straight over the writer, with deletes applied, and returns the
     * highest-scoring hit, or null when the query matches nothing.
     */
    private ScoreDoc getDoc(Query query) throws IOException {
        IndexSearcher searcher = new IndexSearcher(IndexReader.open(indexWriter, true));
        TopDocs topDocs = searcher.search(query, 1);
        return topDocs.scoreDocs.length > 0 ? topDocs.scoreDocs[0] : null;
    }

    @Test
    public void testEmptyLogicalPathsIndexedAsPhysical() throws Exception {
        pathDocBatch = new PathDocBatch("repository", svnLogicalPathMatcher);
        pathDocBatch.addFileRevision(makeFileRevision("/branches/iterativeReviewsBranch", 2),
                new TestChangeSet("9600c2a5c015b8873a0067e2883a8c4d27ab8674", "repository", new Date()));
        PathDocBatchWriterAction action = new PathDocBatchWriterAction(pathDocBatch, null, pathCache);
        action.perform(indexWriter);
        indexWriter.commit();

        PathDocInfo doc = getDao().findDoc(allPathDocsQuery, CONVERTER);

        assertThat(doc, new PathDocInfoMatcher.Builder()
                .withPath("branches/iterativeReviewsBranch")
                .withRepository("repository")
                .build());
    }

    @Test
    public void testInMemoryDeduplicated() throws Exception {
        Calendar cal = GregorianCalendar.getInstance();
        Date laterDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date earlierDate = cal.getTime();

        pathDocBatch = new PathDocBatch("repo", svnLogicalPathMatcher);
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/dir/README.txt", 1), new TestChangeSet("12", "repo", earlierDate));

        PathDocInfoMatcher earlierFilePathMatcher = new PathDocInfoMatcher.Builder()
                .withPath("dir/README.txt")
                .withRepository("repo")
                .withDate(isRoundedDate(earlierDate))
                .withType(PathDoc.Type.FILE)
                .build();
        PathDocInfoMatcher earlierParentDirMatcher = new PathDocInfoMatcher.Builder()
                .withPath("dir")
                .withRepository("repo")
                .withDate(isRoundedDate(earlierDate))
                .withType(PathDoc.Type.DIR)
                .build();
        // The batch is iterable over its entries, so it can be matched directly. Adding one file
        // yields two entries: the file and its parent "dir".
        assertThat("right paths in batch", pathDocBatch, containsInAnyOrder(earlierFilePathMatcher, earlierParentDirMatcher));
        assertThat("2 paths in the batch", pathDocBatch.getSize(), is(2));
        assertThat("no deduplication yet", pathDocBatch.getDeduplicatedCount(), is(0));

        // The later changeset replaces both entries with the later date. Each replaced path adds 1
        // to the deduplicated count, giving 2.
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/dir/README.txt", 1), new TestChangeSet("24", "repo", laterDate));
        PathDocInfoMatcher laterFilePathMatcher = new PathDocInfoMatcher.Builder()
                .withPath("dir/README.txt")
                .withRepository("repo")
                .withDate(isRoundedDate(laterDate))
                .withType(PathDoc.Type.FILE)
                .build();
        PathDocInfoMatcher laterParentDirMatcher = new PathDocInfoMatcher.Builder()
                .withPath("dir")
                .withRepository("repo")
                .withDate(isRoundedDate(laterDate))
                .withType(PathDoc.Type.DIR)
                .build();
        assertThat("right paths in batch - with later dates", pathDocBatch, containsInAnyOrder(laterFilePathMatcher, laterParentDirMatcher));
        assertThat("still 2 paths in the batch", pathDocBatch.getSize(), is(2));
        assertThat("2 deduplicated paths", pathDocBatch.getDeduplicatedCount(), is(2));

        // The earlier changeset leaves the later entries in place but still raises the
        // deduplicated count by 2, to 4. The count records repeated paths whether or not they
        // replaced anything.
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/dir/README.txt", 1), new TestChangeSet("12", "repo", earlierDate));
        assertThat("right paths in batch - with later dates", pathDocBatch, containsInAnyOrder(laterFilePathMatcher, laterParentDirMatcher));
        assertThat("still 2 paths in the batch", pathDocBatch.getSize(), is(2));
        assertThat("4 deduplicated paths", pathDocBatch.getDeduplicatedCount(), is(4));
    }

    /**
     * Stored dates are kept at hour resolution, so the expected date goes through the same
     * millisecond-to-hours conversion and back before comparing.
     */
    private Matcher<Date> isRoundedDate(Date date) {
        return is(hoursToDate(reduceMillisToHours(date.getTime())));
    }

    @Test
    public void testPathTypeMayChange() throws Exception {
        Calendar cal = GregorianCalendar.getInstance();
        Date laterDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date earlierDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, -2);
        Date evenEarlierDate = cal.getTime();

        pathDocBatch = new PathDocBatch("repo", svnLogicalPathMatcher);
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/something", 1), new TestChangeSet("12", "repo", earlierDate));

        PathDocInfoMatcher earlierPathMatcher = new PathDocInfoMatcher.Builder()
                .withPath("something")
                .withRepository("repo")
                .withDate(isRoundedDate(earlierDate))
                .withType(PathDoc.Type.FILE)
                .build();
        assertThat("path is a file", pathDocBatch, contains(earlierPathMatcher));


        // The older changeset says DIR but is ignored, so the entry stays a FILE with the earlier
        // date.
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/something", 2), new TestChangeSet("6", "repo", evenEarlierDate));
        assertThat("path is still a file, that was older change", pathDocBatch, contains(earlierPathMatcher));

        // The newest changeset turns the entry into a DIR and moves its date to the later one.
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/something", 2), new TestChangeSet("24", "repo", laterDate));

        PathDocInfoMatcher laterPathMatcher = new PathDocInfoMatcher.Builder()
                .withPath("something")
                .withRepository("repo")
                .withDate(isRoundedDate(laterDate))
                .withType(PathDoc.Type.DIR)
                .build();
        assertThat("path is now a dir", pathDocBatch, contains(laterPathMatcher));
    }

    @Test
    public void testClear() throws Exception {
        pathDocBatch = new PathDocBatch("repo", svnLogicalPathMatcher);
        Date date = new Date();
        pathDocBatch.addFileRevision(makeFileRevision("/trunk/README.txt", 1), new TestChangeSet("12", "repo", date));
        assertThat("1 path in the batch", pathDocBatch.getSize(), is(1));
        assertThat("no deduplication yet", pathDocBatch.getDeduplicatedCount(), is(0));

        pathDocBatch.addFileRevision(makeFileRevision("/trunk/README.txt", 1), new TestChangeSet("12", "repo", date));
        assertThat("still 1 path in the batch", pathDocBatch.getSize(), is(1));
        assertThat("1 deduplicated path", pathDocBatch.getDeduplicatedCount(), is(1));

        pathDocBatch.clear();

        assertThat("batch is empty", pathDocBatch.getSize(), is(0));
        assertThat("batch is empty", pathDocBatch.isEmpty(), is(true));
        assertThat("no deduplicated paths", pathDocBatch.getDeduplicatedCount(), is(0));

    }

    /**
     * Sets only the path and the file type. The tests use 1 for files and 2 for directories.
     */
    private FileRevision makeFileRevision(String path, int fileType) {
        TestFileRevision fr = new TestFileRevision();
        fr.setPath(new Path(path));
        fr.setFileType(fileType);
        return fr;
    }

    /**
     * Builds a new manager whose reader is opened over the writer at call time, so call it after
     * the writes it needs to see.
     */
    public DocInfoManager<PathDocInfo> getDao() throws IOException {
        return new DocInfoManager<PathDocInfo>(indexWriter, IndexReader.open(indexWriter, true));
    }

    /**
     * Carries only an id, a repository name and a date. The date is what decides which duplicate
     * wins.
     */
    static class TestChangeSet extends DummyChangeSet {
        TestChangeSet(String csid, String repoName, Date date) {
            setId(csid);
            setRepName(repoName);
            setDate(date.getTime());
        }
    }

    static class TestFileRevision extends CommonFileRevision {
    }
}
