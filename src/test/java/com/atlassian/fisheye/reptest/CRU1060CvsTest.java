/*
 * Checks how the revision cache orders revisions of one CVS file,
 * CRU-715/CreditCardDisplayFormat.java, and how tag comparisons in the query language select its
 * revisions. The test loads five revisions through getRevision. It then pairs them in assertBefore
 * and assertAfter, which ask the engine's RevisionCache for isBefore or isAfter on the two
 * revision IDs. Trunk revisions must precede the branch revisions that grow from them, a revision
 * is never before or after itself, and revisions on two separate branches are unordered.
 * assertQueryContains then runs tag queries restricted to the same file.
 */
package com.atlassian.fisheye.reptest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchResults;

import org.junit.Assert;
import org.junit.Test;

public final class CRU1060CvsTest extends RepSanityTestBase {
    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();
    }


    @Test
    public void testBeforeAfterAndTagging() throws Exception {
        FileRevision r1_5 = getRevision("1.5");
        FileRevision r1_3 = getRevision("1.3");
        FileRevision r1_3_16_1 = getRevision("1.3.16.1");
        FileRevision r1_1 = getRevision("1.1");
        FileRevision r1_1_2_3 = getRevision("1.1.2.3");

        assertBefore(r1_1, r1_5, true);
        assertBefore(r1_1, r1_3, true);
        assertBefore(r1_1, r1_1, false);
        assertBefore(r1_5, r1_1, false);
        assertBefore(r1_3, r1_1, false);

        assertAfter(r1_5, r1_1, true);
        assertAfter(r1_5, r1_3, true);
        assertAfter(r1_5, r1_5, false);
        assertAfter(r1_1, r1_5, false);
        assertAfter(r1_3, r1_5, false);

        // revisions on branches compared with trunk revisions
        assertBefore(r1_1, r1_3_16_1, true);
        assertAfter(r1_3_16_1, r1_3, true);

        assertBefore(r1_1, r1_1_2_3, true);
        assertAfter(r1_1_2_3, r1_1, true);

        assertBefore(r1_3, r1_3_16_1, true);
        assertAfter(r1_3_16_1, r1_3, true);

        // revisions on two different branches are neither before nor after each other
        assertBefore(r1_3_16_1, r1_1_2_3, false);
        assertBefore(r1_1_2_3, r1_3_16_1, false);
        assertAfter(r1_3_16_1, r1_1_2_3, false);
        assertAfter(r1_1_2_3, r1_3_16_1, false);


        assertQueryContains(new String[]{"1.1", "1.1.2.1", "1.1.2.2"}, "tagged < merge_point_VOUCHERS_TO_MAIN");
        assertQueryContains(new String[]{"1.1", "1.1.2.1", "1.1.2.2", "1.1.2.3"}, "tagged <= merge_point_VOUCHERS_TO_MAIN");

        assertQueryContains(new String[]{"1.1", "1.2", "1.3", "1.4"}, "tagged < build-MAIN-637");

        // Every revision except 1.1 is later than this tag, across trunk and both branches.
        assertQueryContains(new String[]{"1.2", "1.3", "1.4", "1.5", "1.1.2.1", "1.1.2.2", "1.1.2.3", "1.3.16.1"}, "tagged > VOUCHER_REFUNDS$BP");
    }

    /**
     * The size check plus one containment check per expected revision makes the match exact, as
     * long as expectedRevs has no duplicates; the where text follows an "and", so it must be a
     * complete condition.
     */
    private void assertQueryContains(String[] expectedRevs, String where) throws Exception {
        SearchResults searchResults = doQuery("select revisions where path like CreditCardDisplayFormat.java and " + where);
        assertResultsSize(expectedRevs.length, searchResults);
        for (String expectedRev : expectedRevs) {
            assertResultsContain("CRU-715/CreditCardDisplayFormat.java", expectedRev, searchResults);
        }
    }

    private void assertBefore(FileRevision a, FileRevision b, boolean expected) throws Exception {
        RevisionCache cache = engine.getRevisionCache();
        Assert.assertEquals(expected, cache.isBefore(a.getRevID(), b.getRevID()));
    }

    private void assertAfter(FileRevision a, FileRevision b, boolean expected) throws Exception {
        RevisionCache cache = engine.getRevisionCache();
        Assert.assertEquals(expected, cache.isAfter(a.getRevID(), b.getRevID()));
    }

    /**
     * Fails the test here if the cache has no such revision, instead of letting a later call throw
     * a NullPointerException.
     */
    private FileRevision getRevision(String rev) throws DbException {
        RevisionCache cache = engine.getRevisionCache();
        FileRevision ri = cache.getFileRevision(new RevInfoKey(new Path("CRU-715/CreditCardDisplayFormat.java"), rev));
        Assert.assertNotNull(ri);
        return ri;
    }


}
