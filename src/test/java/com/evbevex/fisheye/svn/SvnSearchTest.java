/*
 * Runs search queries against the repository loaded from the search dump and checks the size,
 * order and revision ids of the results. Each test calls the inherited evaluateQuery, which passes
 * the query text to the harness that SvnTestBase.setUp builds before every test, so each test
 * queries a freshly imported copy of the same data. The cases cover author, comment (match, exact,
 * regex and negated), date and p4-specific filters, plus paging with limit/offset in both the
 * keyword form and the comma form. Results are read through RevisionResultsIterator from index 0,
 * either by taking the first items in order or by scanning them all in assertResultContains.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.search.SearchResults;

import org.junit.Assert;
import org.junit.Test;

public class SvnSearchTest extends SvnTestBase {

    /**
     * findDump tries this path against the workspace directory first, and only then falls back to
     * the dumps directory.
     */
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/search.dump";
    }

    @Test
    public void testAuthorSearch() throws Exception {
        // Double quotes delimit the author value, and the from dir clause limits the search to
        // /trunk.
        SearchResults collator = evaluateQuery("select revisions from dir /trunk where author = \"tester\"" );

        int size = collator.size();
        // Exactly one revision under /trunk is expected from this author, and the next assertion
        // requires it to be changeset 3.
        Assert.assertEquals( "Result set incorrect size", 1, size );

        // Iteration starts at index 0, so the first nextItem call returns the first (here the
        // only) result.
        SearchResults.RevisionResultsIterator results = collator.iterateRevisions( 0 );
        FileRevision rev;

        rev = results.nextItem();
        Assert.assertEquals( "Incorrect revision returned", "3", rev.getChangeSetId() );

        // The second author has two expected revisions, and their order is not asserted, so
        // assertResultContains scans the whole result set for each one.
        collator = evaluateQuery("select revisions from dir /trunk where author = \"sampleuser\"" );

        size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 2, size );

        // Paths are given without a leading slash, because that is how getPath().getPath() is
        // compared; the first check finds the trunk directory itself at revision 1 and the second
        // finds the file at revision 2.
        assertResultContains( collator, "trunk", "1" );
        assertResultContains( collator, "trunk/test.txt", "2" );
    }

    @Test
    public void testP4SpecificTestEmpty() throws Exception {
        // A p4-specific field is queried against this svn repository, and the test expects no
        // matches at all.
        SearchResults collator = evaluateQuery("select revisions from dir /trunk where p4:jobid = \"blah\"" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 0, size );

        // Single quotes delimit the regex here, and there is no from dir clause; even with the
        // comment regex or-ed in, the expected result is still empty.
        collator = evaluateQuery ("select revisions where p4:jobid = \"JFEP-123\" or comment =~ 'JFEP-[0-9]+'");
        size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 0, size );
    }

    /**
     * Passes if any result has the given path and has both its revision and its changeset id equal
     * to rev; otherwise it fails with a message naming the path and rev. It opens a new iterator
     * at index 0 on every call, so each check is independent of the others and of result order. A
     * result whose revision string differs from its changeset id can never match.
     */
    private void assertResultContains( SearchResults collator, String path, String rev ) throws Exception {
        SearchResults.RevisionResultsIterator i = collator.iterateRevisions( 0 );
        while ( i.hasNext() ) {
            FileRevision fi = i.nextItem();
            // The Path object is unwrapped to its string before comparing, so the path argument
            // must use the same form, for example trunk/test.txt.
            if ( fi.getPath().getPath().equals( path ) &&
                 fi.getRevision().equals( rev ) &&
                 fi.getChangeSetId().equals( rev ) ) {
                return;
            }
        }
        // This line is reached only after every result has been checked without a match.
        Assert.fail( "Could not find " + path + " " + rev );
    }

    @Test
    public void testCommentMatch() throws Exception {
        FileRevision rev;

        // matches does not require the whole comment to be equal: testCommentExactMatch shows
        // changeset 3's comment is "Updated with second", and "Updated" still finds it.
        SearchResults collator = evaluateQuery("select revisions from dir /trunk where comment matches \"Updated\"" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 1, size );

        // The iterator is used inline; only its first item is read, which is enough because the
        // size was already asserted to be 1.
        rev = collator.iterateRevisions( 0 ).nextItem();
        Assert.assertEquals( "Incorrect revision returned", "3", rev.getChangeSetId() );
    }

    @Test
    public void testCommentExactMatch() throws Exception {
        FileRevision rev;

        // = compares against the full comment text and returns the same changeset 3 that the
        // looser matches search found.
        SearchResults collator = evaluateQuery( "select revisions from dir /trunk where comment = \"Updated with second\"" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 1, size );

        rev = collator.iterateRevisions( 0 ).nextItem();
        Assert.assertEquals( "Incorrect revision returned", "3", rev.getChangeSetId() );
    }

    @Test
    public void testNotClause() throws Exception {        
        // not inverts the exact comparison, so the three expected revisions are those under /trunk
        // whose comment is not exactly that text.
        SearchResults collator = evaluateQuery( "select revisions from dir /trunk where not comment = \"Updated with second\"" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 3, size );
    }

    @Test
    public void testCommentRegexMatch() throws Exception {
        FileRevision rev;

        // Each [at] class accepts either letter, so Updated, Uptaded, Updaaed and Updtted would
        // all pass, and .* lets any trailing text through; only changeset 3 is expected.
        SearchResults collator = evaluateQuery( "select revisions from dir /trunk where comment =~ \"Upd[at][at]ed.*\"" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 1, size );

        rev = collator.iterateRevisions( 0 ).nextItem();
        Assert.assertEquals( "Incorrect revision returned", "3", rev.getChangeSetId() );
    }

    @Test
    public void testSimpleDateSearch() throws Exception {
        FileRevision rev;

        // The date literal is unquoted and carries an explicit zone offset, and dir / searches
        // from the repository root; two revisions are expected, and in the default order changeset
        // 3 comes first.
        SearchResults collator = evaluateQuery("select revisions from dir / where date > 2005-08-08T16:36:00+1000" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 2, size );

        rev = collator.iterateRevisions( 0 ).nextItem();
        Assert.assertEquals( "Incorrect revision returned", "3", rev.getChangeSetId() );
    }

    @Test
    public void testRangeDateSearch() throws Exception {
        FileRevision rev;

        // Both bounds are strict, and the upper bound equals the lower bound of
        // testSimpleDateSearch, so the two searches cover disjoint ranges; only changeset 2 is
        // expected here.
        SearchResults collator = evaluateQuery("select revisions from dir / "
                + "where date > 2005-08-08T16:35:00+1000 and date < 2005-08-08T16:36:00+1000" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 1, size );

        rev = collator.iterateRevisions( 0 ).nextItem();
        Assert.assertEquals( "Incorrect revision returned", "2", rev.getChangeSetId() );
    }

    @Test
    public void testNoDir() throws Exception {
        // Without a from dir clause the same comment search still yields exactly one result,
        // changeset 3.
        SearchResults collator = evaluateQuery("select revisions where comment matches \"Updated\"" );

        int size = collator.size();
        Assert.assertEquals( "Result set incorrect size", 1, size );

        FileRevision rev;
        rev = collator.iterateRevisions( 0 ).nextItem();
        Assert.assertEquals( "Incorrect revision returned", "3", rev.getChangeSetId() );
    }

    @Test
    public void testLimit_Duration() throws Exception {
        // check that limits are doing the right thing

        SearchResults collator = evaluateQuery("select revisions limit 0");
        // A limit of 0 gives an empty result, not an unbounded one.
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

        // With a limit of 1 the result is revision 1, and the later cases show revisions 1, 2, 3…
        // in sequence, so the default order is ascending by revision.
        collator = evaluateQuery("select revisions limit 1");
        Assert.assertEquals( "Result set incorrect size", 1, collator.size() );
        SearchResults.RevisionResultsIterator resultsIterator = collator.iterateRevisions(0);
        // getRevID returns an int, so these checks compare numbers, unlike the string changeset
        // ids used in the tests above.
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());

        collator = evaluateQuery("select revisions limit 3");
        Assert.assertEquals( "Result set incorrect size", 3, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 2, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());

        collator = evaluateQuery("select revisions limit 6");
        Assert.assertEquals( "Result set incorrect size", 6, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 2, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());

        // A limit far above the data is capped at the seven revisions the repository holds, and no
        // error is raised.
        collator = evaluateQuery("select revisions limit 60000");
        Assert.assertEquals( "Result set incorrect size", 7, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 2, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 7, resultsIterator.nextItem().getRevID());

    }

    @Test
    public void testLimit_Duration_Offset_Offset() throws Exception {
        // check that limits are doing the right thing

        SearchResults collator = evaluateQuery("select revisions limit 0 offset 0");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

        // A limit of 0 still wins even when there is an offset.
        collator = evaluateQuery("select revisions limit 0 offset 4");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

        collator = evaluateQuery("select revisions limit 1 offset 0");
        Assert.assertEquals( "Result set incorrect size", 1, collator.size() );
        SearchResults.RevisionResultsIterator resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());

        // The offset skips revisions 1 to 3, so the single result is revision 4.
        collator = evaluateQuery("select revisions limit 1 offset 3");
        Assert.assertEquals( "Result set incorrect size", 1, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());

        // Two items after skipping three: revisions 4 and 5.
        collator = evaluateQuery("select revisions limit 2 offset 3");
        Assert.assertEquals( "Result set incorrect size", 2, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());

        collator = evaluateQuery("select revisions limit 6 offset 0");
        Assert.assertEquals( "Result set incorrect size", 6, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 2, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());

        // An offset of 7 equals the total of seven revisions, so nothing is left to return.
        collator = evaluateQuery("select revisions limit 10 offset 7");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

        collator = evaluateQuery("select revisions limit 60000 offset 0");
        Assert.assertEquals( "Result set incorrect size", 7, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 2, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 7, resultsIterator.nextItem().getRevID());

        // An offset far beyond the data gives an empty result rather than an error.
        collator = evaluateQuery("select revisions limit 60000 offset 60000");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

    }

    @Test
    public void testLimit_Offset_Comma_Duration() throws Exception {
        // now we do the SQL limit,offset syntax tests
        // shows that the ordering is preserved

        SearchResults test = evaluateQuery("select revisions order by date desc");

        // The first six items of the date-descending query are pulled here only so that their
        // dates are printed below.
        SearchResults.RevisionResultsIterator testIt = test.iterateRevisions(0);
        FileRevision revision0 = testIt.nextItem();
        FileRevision revision1 = testIt.nextItem();
        FileRevision revision2 = testIt.nextItem();
        FileRevision revision3 = testIt.nextItem();
        FileRevision revision4 = testIt.nextItem();
        FileRevision revision5 = testIt.nextItem();

        System.out.println(revision0.getDate());
        System.out.println(revision1.getDate());
        System.out.println(revision2.getDate());
        System.out.println(revision3.getDate());
        System.out.println(revision4.getDate());
        System.out.println(revision5.getDate());

        // In the comma form the first number is the offset and the second is the count, so 0,0
        // asks for nothing.
        SearchResults collator = evaluateQuery("select revisions limit 0,0");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

        // Spaces around the comma are accepted; the count is 0, so the result is empty whatever
        // the offset.
        collator = evaluateQuery("select revisions limit 4 , 0");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

        // Offset 0, count 1: the same single revision 1 as limit 1.
        collator = evaluateQuery("select revisions limit 0, 1");
        Assert.assertEquals( "Result set incorrect size", 1, collator.size() );
        SearchResults.RevisionResultsIterator resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());

        // Offset 3, count 1 gives revision 4, matching limit 1 offset 3 above.
        collator = evaluateQuery("select revisions limit 3 ,1");
        Assert.assertEquals( "Result set incorrect size", 1, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());

        // Ascending date order skips two results and takes four: revisions 3, 4, 5 and 6, so date
        // order agrees with revision order here.
        collator = evaluateQuery("select revisions order by date asc limit 2,4");
        Assert.assertEquals( "Result set incorrect size", 4, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());        

        // In descending date order the first three results are expected to start 7, 6, and the
        // third is only required to be one of revisions 1 to 5.
        collator = evaluateQuery("select revisions order by date desc limit 0,3");
        Assert.assertEquals( "Result set incorrect size", 3, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 7, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());
        int thirdResult = resultsIterator.nextItem().getRevID();
        Assert.assertTrue("Incorrect revision returned", thirdResult >= 1 && thirdResult <= 5);

        collator = evaluateQuery("select revisions limit 0, 6");
        Assert.assertEquals( "Result set incorrect size", 6, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 2, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());

        // Offset 7 skips all seven revisions, so the count of 10 has nothing to take.
        collator = evaluateQuery("select revisions limit 7, 10");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

        // A count far above the data is capped at seven; the checks below read the first six in
        // ascending order.
        collator = evaluateQuery("select revisions limit 0, 60000");
        Assert.assertEquals( "Result set incorrect size", 7, collator.size() );
        resultsIterator = collator.iterateRevisions(0);
        Assert.assertEquals("Incorrect revision returned", 1, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 2, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 3, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 4, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 5, resultsIterator.nextItem().getRevID());
        Assert.assertEquals("Incorrect revision returned", 6, resultsIterator.nextItem().getRevID());

        // Both numbers exceed the data, so the result is empty rather than an error.
        collator = evaluateQuery("select revisions limit 60000, 60000");
        Assert.assertEquals( "Result set incorrect size", 0, collator.size() );

    }
}
