/*
 * Runs an EyeQL query for revisions tagged test_label in the "label" dump and checks that exactly
 * one revision, test/test2.txt at revision 4, carries the label.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.search.SearchResults;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class LabelTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "label";
    }

    @Test
    public void testSlurp() throws Exception
    {
        String query = "select revisions from dir / where tagged = test_label";

        SearchResults collator = testHarness.evaluateQuery(query);

        // Iteration starts at result index 0, and each item is collected into a raw list.
        SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);

        List revs = new ArrayList();
        while (results.hasNext())
        {
            FileRevision rev = results.nextItem();
            revs.add(rev);
        }
        Assert.assertEquals("result size incorrect", 1, revs.size());

        FileRevision rev = (FileRevision) revs.get(0);
        // RevInfoKey.toString gives path@revision without a leading slash.
        Assert.assertEquals("incorrect revision", "test/test2.txt@4", rev.getRevInfoKey().toString());
    }
}
