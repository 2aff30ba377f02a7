/*
 * Indexes two changeset comments by different users on one changeset into an in-memory document
 * manager. The test then checks that a per-user query finds exactly one comment for each user.
 * setUp builds a TestChangeSet and two ChangesetComment objects with ids set by hand. It wraps
 * each as a ChangesetCommentDocInfo and commits once. The test builds cross-repository comment
 * queries with ChangesetQueryBuilder and reads back only the comment id through ID_ONLY_CONVERTER.
 */
package com.evbevex.fisheye.crossrepo;

import com.atlassian.fecru.search.index.service.LuceneTestUtil;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.model.ChangesetComment;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DummyChangeSet;

import java.util.Arrays;
import java.util.Date;

import org.apache.lucene.search.Query;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ChangesetCommentDocInfoTest {

    TestDocInfoManager<ChangesetCommentDocInfo> dao;

    @Before
    public void setUp() throws Exception {
        // A fresh in-memory manager per test, so no documents carry over between runs.
        dao = LuceneTestUtil.newRAMDocInfoManager();

        // prepare a changeset
        final ChangeSet changeSet = new TestChangeSet("abcdef001", "someone", "fake changeset", "someRepo");

        // Joe's comment
        final ChangesetComment joesComment = new ChangesetComment(new FecruUser("joe"), changeSet.getRepName(),
                changeSet.getId(), "some comment", null, false, false);

        // some fake id bearing no relation to comment internal id
        joesComment.setId(13);

        // The document is built from both the changeset and the comment's info, so it links the
        // comment to its changeset.
        dao.addDoc(new ChangesetCommentDocInfo(
                ChangesetCommentDoc.fromChangeSetComment(changeSet, joesComment.toInfo())));

        // Alex's comment
        final ChangesetComment alexesComment = new ChangesetComment(new FecruUser("alex"), changeSet.getRepName(),
                changeSet.getId(), "another comment", null, false, false);

        // some fake id bearing no relation to comment internal id
        alexesComment.setId(21);

        dao.addDoc(new ChangesetCommentDocInfo(
                ChangesetCommentDoc.fromChangeSetComment(changeSet, alexesComment.toInfo())));

        // Commit comes once, after both adds and before any test queries.
        dao.commit();
    }

    @Test
    public void testIndexChangesetComment() throws Exception {
        final Query joesCommentsQuery = ChangesetQueryBuilder.newCrossRepoBuilder()
                .changesetCommentsOnly()
                .commentsByUser("joe")
                .build();

        Assert.assertThat("Exactly one joe's comment found",
                          dao.countDocs(joesCommentsQuery),
                          Matchers.is(1));

        // The id was set as the int 13 but is read back as the string "13".
        Assert.assertThat("joe's comment id matches",
                          dao.findDoc(joesCommentsQuery, ChangesetCommentDocInfo.ID_ONLY_CONVERTER).getChangesetCommentId(),
                          Matchers.is("13"));

        final Query alexesCommentsQuery = ChangesetQueryBuilder.newCrossRepoBuilder()
                .changesetCommentsOnly()
                .commentsByUser("alex")
                .build();

        Assert.assertThat("Exactly one alex'es comment found",
                          dao.countDocs(alexesCommentsQuery),
                          Matchers.is(1));

        Assert.assertThat("alex'es comment id matches",
                          dao.findDoc(alexesCommentsQuery, ChangesetCommentDocInfo.ID_ONLY_CONVERTER).getChangesetCommentId(),
                          Matchers.is("21"));
    }


    /**
     * Fills the DummyChangeSet fields through setters and fixes the changeset's paths to a single
     * file.
     */
    static class TestChangeSet extends DummyChangeSet {

        TestChangeSet(final String csid, final String author, final String comment, final String repoName) {
            super();
            setId(csid);
            setAuthor(author);
            setComment(comment);
            setRepName(repoName);
            // The date is taken from the current time, so nothing in the test depends on a
            // particular date.
            setDate(new Date().getTime());
        }

        @Override
        public Iterable<Path> getPaths() {
            return Arrays.asList(new Path("/dirA/dir1/build.xml"));
        }
    }
}
