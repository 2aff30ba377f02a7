/*
 * Changes each revision property of revision 8 in turn, directly in the Subversion repository
 * through a JavaHL client, then rescans just that revision with updateRevisions and checks that
 * the cache shows the new value. The stages run in a fixed order on one repository, so each stage
 * sees the edits made before it. The author stage also checks that the date kept its first value,
 * which holds only because svn:date is changed last.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.svn.Svn2RepositoryEngine;
import com.atlassian.fisheye.svn.Svn2Scanner;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.util.ISO8601DateHelper;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.SVNClient;
import org.apache.subversion.javahl.types.Revision;
import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that changed revision properties (comment, author, date) are picked
 * up when a revision that has been seen before is scanned again.
 */
public class UpdateRevPropTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/basic.dump";
    }

    @Test
    public void testUpdate()
            throws DbException, ClientException, RepositoryClientException, ISO8601DateHelper.InvalidDateException, LicensePolicyException {

        Path path = new Path("trunk/test.txt");
        final RevInfoKey toTest = new RevInfoKey(path, "8");
        RevInfoKey toTest1 = new RevInfoKey(path, "6");
        Svn2RepositoryEngine engine = getEngine();

        final Svn2Scanner scanner = (Svn2Scanner) engine.getScanner();
        SvnScmConfig svnConfig = (SvnScmConfig) engine.getCfg().getScmConfig();
        final String repoURL = svnConfig.getRepoUrl();
        ISVNClient client = new SVNClient();

        ChangeSet changeSet = cache.getChangeSet(toTest.getRev());
        // Taken before any edit, so that the author stage can show that a rescan did not move the
        // date.
        long originalDate = changeSet.getDate();

        FileRevision rev = cache.getFileRevision(toTest);

        final String newComment = "Updated comment";
        client.setRevProperty(repoURL, "svn:log", new Revision.Number(8L), newComment, null, true);
        // Both bounds are 8, so only the edited revision is scanned again before the cache is
        // read.
        scanner.updateRevisions("8", "8");
        rev = cache.getFileRevision(toTest);
        // The comment is checked on the file revision and again on the changeset, so both views of
        // revision 8 must pick up the change.
        Assert.assertEquals("Incorrect rev level updated comment",
                newComment, rev.getComment());

        changeSet = cache.getChangeSet("8");
        Assert.assertEquals("Incorrect updated comment",
                newComment, changeSet.getComment());


        final String newAuthor = "tony";
        client.setRevProperty(repoURL, "svn:author", new Revision.Number(8L), newAuthor, null, true);
        scanner.updateRevisions("8", "8");
        rev = cache.getFileRevision(toTest);
        Assert.assertEquals("Incorrect updated author",
                newAuthor, rev.getAuthor());
        changeSet = cache.getChangeSet("8");
        Assert.assertEquals("Incorrect updated author",
                newAuthor, changeSet.getAuthor());
        Assert.assertEquals("date updated without being set",
                originalDate, changeSet.getDate());

        final String newDateString = "2005-07-20T08:48:35.046875Z";
        // The expected value comes from the same helper, so the fractional seconds .046875 are
        // parsed the same way on both sides; getTime turns the Date into epoch milliseconds.
        final long newDate = ISO8601DateHelper.parseAsUTC(newDateString).getTime();
        client.setRevProperty(repoURL, "svn:date", new Revision.Number(8L), newDateString, null, true);
        scanner.updateRevisions("8", "8");
        rev = cache.getFileRevision(toTest);
        // At this stage only the file revision's date is checked, not the changeset's.
        Assert.assertEquals("Incorrect updated date",
                newDate, rev.getDate());
    }
}
