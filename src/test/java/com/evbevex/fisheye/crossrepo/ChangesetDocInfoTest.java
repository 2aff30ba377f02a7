/*
 * Checks that changesets written to an in-memory index can be found again by id, committer,
 * comment text and path. Each test wraps TestChangeSet objects into ChangesetDocInfo documents
 * through addDoc, commits the manager, and only then counts or fetches documents with queries from
 * ChangesetQueryBuilder. setUp replaces the manager before every test, so documents and counts
 * never carry over from one test to the next.
 */
package com.evbevex.fisheye.crossrepo;

import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DummyChangeSet;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static com.atlassian.fecru.search.index.service.LuceneTestUtil.newRAMDocInfoManager;
import static com.evbevex.fisheye.crossrepo.ChangesetDocInfo.CONVERTER;
import static com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder.newBuilder;
import static com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder.newCrossRepoBuilder;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

public class ChangesetDocInfoTest {
    TestDocInfoManager<ChangesetDocInfo> dao;

    @Before
    public void setUp() throws Exception {
        dao = newRAMDocInfoManager();
    }

    @Test
    public void testSearch_authorsCaseInsensitive() throws Exception {
        addDoc(dao, new TestChangeSet("csid1", "Jane Roe <jroe@mail.example>", "commit log message", "someRepo"),
                false);
        addDoc(dao, new TestChangeSet("csid2", "another author", "commit log message", "someRepo"), false);
        addDoc(dao, new TestChangeSet("csid3", "jane", "commit log message", "someRepo"), false);
        dao.commit();
        int sameCase = dao.countDocs(newCrossRepoBuilder().changesetsOnly().withCommitter("Jane Roe <jroe@mail.example>").build());
        int lowerCase = dao.countDocs(newCrossRepoBuilder().changesetsOnly().withCommitter("jane roe <jroe@mail.example>").build());
        int upperCase = dao.countDocs(newCrossRepoBuilder().changesetsOnly().withCommitter("JANE ROE <JROE@MAIL.EXAMPLE>").build());
        assertEquals(1, sameCase);
        assertEquals(1, lowerCase);
        assertEquals(1, upperCase);
    }

    /**
     * Passes isUpdate straight through to ChangesetDocInfo; every call in these tests passes
     * false.
     */
    private void addDoc(final TestDocInfoManager<ChangesetDocInfo> dao, final TestChangeSet changeSet, boolean isUpdate) throws IOException {
        dao.addDoc(new ChangesetDocInfo(ChangesetDoc.fromChangeSet(changeSet), isUpdate));
    }

    @Test
    public void testIndexChangeset() throws Exception {
        addDoc(dao, new TestChangeSet("csid", "author", "commit log message", "someRepo"), false);
        dao.commit();

        assertThat("lookup by changeset id", dao.countDocs(newCrossRepoBuilder().changesetsOnly().withChangeSetId("csid").build()), is(1));
        assertThat("lookup by commit log message", dao.countDocs(newCrossRepoBuilder().changesetsOnly().withCommentMatching("message", false).build()), is(1));
        assertThat("lookup by changeset author", dao.countDocs(newCrossRepoBuilder().changesetsOnly().withCommitter("author").build()), is(1));
        // TestChangeSet always reports /dirA/dir1/build.xml and /dirA/dir2/README.txt, so ancestor
        // directories /dirA and /dirA/dir1 match while /dirA/dirX matches nothing. These path
        // queries are scoped to "someRepo" by newBuilder rather than built cross-repository.
        assertThat("should find our changeset on path /dirA", dao.countDocs(newBuilder("someRepo").changesetsOnly().onPath(new Path("/dirA")).build()), is(1));
        assertThat("should find our changeset on path /dirA/dir1", dao.countDocs(newBuilder("someRepo").changesetsOnly().onPath(new Path("/dirA/dir1")).build()), is(1));
        assertThat("should not find our changeset on path /dirA/dirX", dao.countDocs(newBuilder("someRepo").changesetsOnly().onPath(new Path("/dirA/dirX")).build()), is(0));
    }

    @Test
    public void testQueryMatchesNonPhraseComments() throws Exception {
        addDoc(dao, new TestChangeSet("csid1", "Jane Roe <jroe@mail.example>", "commit", "someRepo"), false);
        addDoc(dao, new TestChangeSet("csid2", "Jane Roe <jroe@mail.example>", "commit log message", "someRepo"), false);
        addDoc(dao, new TestChangeSet("csid3", "Jane Roe <jroe@mail.example>", "log", "someRepo"), false);
        addDoc(dao, new TestChangeSet("csid4", "another author", "commit message", "someRepo"), false);
        addDoc(dao, new TestChangeSet("csid5", "Jane Roe <jroe@mail.example>", "message is is is is a thing thing or commit", "someRepo"), false);
        dao.commit();

        // With false the text must appear as a phrase, with the words adjacent and in order. Only
        // csid4 qualifies: csid2 has "log" between the words and csid5 has them the other way
        // round.
        List<ChangesetDocInfo> phraseMatches =
                ImmutableList.copyOf(dao.findDocs(newCrossRepoBuilder().withCommentMatching("commit message", false).build(), CONVERTER, 10));
        // With true, single words also match, so csid2, csid5 and csid1 join csid4 and csid3
        // ("log" only) stays out. The asserted order puts the exact phrase first, then both words
        // in the shorter comment (csid2), then both words in the longer one (csid5), then the
        // single word (csid1).
        List<ChangesetDocInfo> phraseAndWordMatches =
                ImmutableList.copyOf(dao.findDocs(newCrossRepoBuilder().withCommentMatching("commit message", true).build(), CONVERTER, 10));

        assertThat(phraseMatches, hasSize(1));
        assertThat(phraseMatches.get(0).getChangesetId(), equalTo("csid4"));

        assertThat(phraseAndWordMatches, hasSize(4));
        assertThat(phraseAndWordMatches.get(0).getChangesetId(), equalTo("csid4"));
        assertThat(phraseAndWordMatches.get(1).getChangesetId(), equalTo("csid2"));
        assertThat(phraseAndWordMatches.get(2).getChangesetId(), equalTo("csid5"));
        assertThat(phraseAndWordMatches.get(3).getChangesetId(), equalTo("csid1"));
    }


    static class TestChangeSet extends DummyChangeSet {
        /**
         * The date is set to the current time because these tests never query by date.
         */
        TestChangeSet(String csid, String author, String comment, String repoName) {
            setId(csid);
            setAuthor(author);
            setComment(comment);
            setRepName(repoName);
            setDate(new Date().getTime());
        }

        /**
         * Returns the same two paths for every instance, whatever arguments it was built with, so
         * the path assertions hold for any changeset in this test.
         */
        @Override
        public Iterable<Path> getPaths() {
            return Arrays.asList(new Path("/dirA/dir1/build.xml"),
                    new Path("/dirA/dir2/README.txt"));
        }
    }

}
