/*
 * Checks how revisions of one Java file compare across trunk and two branches, and how tag
 * comparisons in queries select revisions. getRevision turns a changeset and an optional branch
 * name into a FileRevision from the cache. assertBefore and assertAfter compare the rev IDs
 * through cache.isBefore and cache.isAfter. assertQueryContains adds the file filter to a tag
 * condition and checks which changesets the query returns.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class CRU1060SvnTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/CRU1060.dump";
    }

    @Test
    public void testBeforeAfterAndTagging() throws Exception {

        // r172, r23 and r2 are on trunk; r162 is on branch br-6168 and r21 is on branch
        // unlabeled-1.2.2.
        FileRevision r172 = getRevision("172", null);
        FileRevision r23 = getRevision("23", null);
        FileRevision r162 = getRevision("162", "br-6168");

        FileRevision r2 = getRevision("2", null);
        FileRevision r21 = getRevision("21", "unlabeled-1.2.2");

        {
            assertBefore(r2, r172, true);
            assertBefore(r2, r23, true);
            // The comparison is strict: a revision is neither before nor after itself.
            assertBefore(r2, r2, false);

            assertBefore(r172, r2, false);
            assertBefore(r23, r2, false);

            assertAfter(r172, r2, true);
            assertAfter(r172, r23, true);
            assertAfter(r172, r172, false);

            assertAfter(r2, r172, false);
            assertAfter(r23, r172, false);

            // Across branches, r162 counts as after trunk's r2 and r23, and r21 as after r2.
            assertBefore(r2, r162, true);
            assertAfter(r162, r23, true);

            assertBefore(r2, r21, true);
            assertAfter(r21, r2, true);

            assertBefore(r23, r162, true);
            assertAfter(r162, r23, true);

            // r162 and r21 are on different branches, and neither is before or after the other.
            // The ordering is therefore partial and does not simply follow the changeset numbers.
            assertBefore(r162, r21, false);
            assertBefore(r21, r162, false);
            assertAfter(r162, r21, false);
            assertAfter(r21, r162, false);

        }
        {
            // The only difference from the next line's <= case is changeset 21, the one the
            // inclusive comparison adds.
            assertQueryContains(new int[]{18, 19, 20, 2}, "tagged < merge_point_VOUCHERS_TO_MAIN");
            assertQueryContains(new int[]{18, 19, 20, 21, 2}, "tagged <= merge_point_VOUCHERS_TO_MAIN");
            assertQueryContains(new int[]{2, 23, 164}, "tagged < build-MAIN-637");
            assertQueryContains(new int[]{23, 164, 172, 21, 20, 19, 18, 162, 39, 25, 26, 27, 30, 31, 32, 34, 37}, "tagged > build-MAIN-516");

        }
    }

    private void assertQueryContains(int[] changeSetIds, String where) throws Exception {
        // The caller's condition is joined with "and", so where must be a complete condition on
        // its own.
        String ql = "select revisions where path like CreditCardDisplayFormat.java and " + where;

        // The array length is passed along with the ids themselves.
        assertContainsRevs(ql, changeSetIds.length, changeSetIds);
    }

    private void assertBefore(FileRevision a, FileRevision b, boolean expected) throws Exception {
        Assert.assertEquals(expected, cache.isBefore(a.getRevID(), b.getRevID()));
    }

    private void assertAfter(FileRevision a, FileRevision b, boolean expected) throws Exception {
        Assert.assertEquals(expected, cache.isAfter(a.getRevID(), b.getRevID()));
    }

    private FileRevision getRevision(String rev, String br)
            throws DbException {
        String p;
        // A null br means trunk; otherwise the path is branches/<br>.
        if (br != null) {
            p = "branches/" + br;
        } else {
            p = "trunk";
        }
        p += "/CreditCardDisplayFormat.java";

        FileRevision ri = cache.getFileRevision(new RevInfoKey(new Path(p), rev));
        // Fails the test at once if the cache has no revision for that path and changeset.
        Assert.assertNotNull(ri);
        return ri;

    }

}
