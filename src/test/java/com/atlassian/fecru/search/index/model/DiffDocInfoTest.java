/*
 * Indexes four revisions of one file's diffs into an in-memory Lucene index and checks
 * DiffDocInfo.queryByAddedOrRemoved. It checks which revisions match, which fields CONVERTER reads
 * back, and the query text with and without a time bucket. A separate test checks that a document
 * with null fields survives an index round trip with default directory and filename values.
 */
package com.atlassian.fecru.search.index.model;

import com.atlassian.fecru.search.common.api.QuickSearchTimeBucket;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.common.lucene.LuceneHighlighter;
import com.atlassian.fecru.search.index.service.LuceneTestUtil;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.atlassian.fisheye.bucket.TimeZoneVariables;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DiffDocInfoTest
{
    /**
     * setUp reassigns this before each test, so every test starts from the same four committed
     * documents. testDocWithNullFields declares its own local manager instead and does not see
     * them.
     */
    TestDocInfoManager<DiffDocInfo> dao;

    @Before
    public void setUp() throws Exception
    {
        dao = LuceneTestUtil.newRAMDocInfoManager();

        // This file is added.
        //  revision 1, added 1 line, removed 0 lines
        //  revision 2, added 1 line, removed 1 line
        //  revision 3, added 0 lines, removed 1 line
        //  revision 4, added 2 lines, removed 0 lines
        dao.addDoc(makeDiffDoc("1 line of added text", null,                 "path/to/a/file1.txt", "1234", 1234, 1));
        // Revision 2 removes the exact text that revision 1 added, so it matches the phrase
        // through its removed text only.
        dao.addDoc(makeDiffDoc("Another line of added text", "1 line of added text", "path/to/a/file1.txt", "1235", 1235, 2));
        // A null added text is passed on as a null reader by makeReader.
        dao.addDoc(makeDiffDoc(null, "1 line of added text",                  "path/to/a/file1.txt", "1236", 1236, 3));
        // Neither line here contains the exact phrase "1 line of added text", so this is the one
        // revision the query must not find.
        dao.addDoc(makeDiffDoc("2 lines of added text\n line 2 of added text", null,       "path/to/a/file1.txt", "1237", 1237, 4));

        // Documents can be searched only after this commit.
        dao.commit();
    }

    @Test
    public void testQueryByAddedOrRemoved() throws Exception
    {
        final String userQuery = "1 line of added text";

        final Query query = DiffDocInfo.queryByAddedOrRemoved(userQuery, SearchScope.builder().withRepositories(new RepositoryHandle[0]).build());

        final int count = dao.countDocs(query);
        // The three matches are revisions 1 (added), 2 (removed) and 3 (removed).
        Assert.assertEquals(3, count);

        // The limit of 10 is above the 3 expected hits. The assertions below expect hits in
        // changeset order 1234, 1235, 1236.
        Iterator<DiffDocInfo> info = dao.findDocs(query, DiffDocInfo.CONVERTER, 10).iterator();
        DiffDocInfo diff1 = info.next();
        Assert.assertEquals("1234", diff1.getCsid());
        Assert.assertEquals(null, diff1.getCvsFileRevision());
        // The stored path "path/to/a/file1.txt" comes back split into "/path/to/a" and
        // "file1.txt". The int revision 1234 comes back as the string "1234". The key joins the
        // doctype, the slash-prefixed path and the revision as
        // "difftext_/path/to/a/file1.txt@1234".
        Assert.assertEquals("/path/to/a", diff1.getDirPath());
        Assert.assertEquals("file1.txt", diff1.getFilename());
        Assert.assertEquals("1234", diff1.getRevId());
        Assert.assertEquals(new Term("key", "difftext_/path/to/a/file1.txt@1234"), diff1.getKeyTerm());

        DiffDocInfo diff2 = info.next();
        Assert.assertEquals("1235", diff2.getCsid());

        DiffDocInfo diff3 = info.next();
        Assert.assertEquals("1236", diff3.getCsid());

        // Once custom scoring is stripped, the query is one required clause: an addedText phrase
        // boosted by 2.0, or a removedText phrase. An empty repository array adds no further
        // clause.
        Assert.assertThat(LuceneHighlighter.removeCustomScoring(query).toString(),
                Matchers.equalTo("+(addedText:\"" + userQuery + "\"^2.0 removedText:\"" + userQuery + "\")"));
    }

    @Test
    public void testQueryByAddedOrRemoved_withBucket()
    {
        final String userQuery = "foo";

        final SearchScope scope = SearchScope.builder().withTimeBucket(QuickSearchTimeBucket.LAST_MONTH).build();
        // The expected lower bound is derived the same way: the bucket's start in milliseconds,
        // reduced to hours. The range is open at the top ("*"), and it becomes a second required
        // clause.
        final int startTime = TimeZoneVariables.reduceMillisToHours(scope.getTimeBucket().getStartTime().getMillis());
        final Query query = DiffDocInfo.queryByAddedOrRemoved(userQuery, scope);

        Assert.assertThat(LuceneHighlighter.removeCustomScoring(query).toString(),
                Matchers.equalTo("+(addedText:\"" + userQuery + "\"^2.0 removedText:\"" + userQuery + "\") " +
                        "+lastModified:[" + startTime + " TO *]"));
    }

    @Test
    public void testDocWithNullFields() throws IOException
    {
        TestDocInfoManager<DiffDocInfo> dao = LuceneTestUtil.newRAMDocInfoManager();

        // The arguments are null added and removed readers, the root path, a null changeset,
        // revision 1, timestamp 2 and a null CVS revision.
        DiffDocInfo doc = new DiffDocInfo(null, null, com.evbevex.fisheye.Path.ROOT, null, 1, 2, null);
        Assert.assertEquals(null, doc.getCsid());
        Assert.assertEquals(null, doc.getCvsFileRevision());
        Assert.assertEquals("/", doc.getDirPath()); // Default value
        Assert.assertEquals("", doc.getFilename());  // Default value

        dao.addDoc(doc);
        dao.commit();

        // This manager holds only the one document, so a match on doctype "difftext" must return
        // it.
        DiffDocInfo result = dao.findDoc(new TermQuery(new Term("doctype", "difftext")), DiffDocInfo.CONVERTER);
        Assert.assertEquals(doc.getFilename(), result.getFilename());
        Assert.assertEquals(doc.getDirPath(), result.getDirPath());
        Assert.assertEquals(doc.getCsid(), result.getCsid());
        Assert.assertEquals(doc.getCvsFileRevision(), result.getCvsFileRevision());
    }

    /**
     * Wraps each non-null text in a StringReader, since DiffDocInfo takes readers rather than
     * strings.
     */
    private DiffDocInfo makeDiffDoc(String added, String removed, String path, String csid, int revid, long timestamp, String cvsrevision)
    {
        return new DiffDocInfo(makeReader(added), makeReader(removed), new Path(path), csid, revid, timestamp, cvsrevision);
    }

    /**
     * Serves both the added and the removed text: null stays null, and any other string becomes a
     * reader over it.
     */
    private StringReader makeReader(String removed)
    {
        return removed != null ? new StringReader(removed) : null;
    }

    /**
     * Passes a null CVS revision, which is why every document from setUp reads back null for it.
     */
    private DiffDocInfo makeDiffDoc(String added, String removed, String path, String csid, int revid, long timestamp)
    {
        return makeDiffDoc(added, removed, path, csid, revid, timestamp, null);
    }
}
