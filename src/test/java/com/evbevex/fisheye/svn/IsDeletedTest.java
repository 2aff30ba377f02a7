/*
 * Runs a query that selects revisions marked as deleted, grouped by changeset. It expects exactly
 * one group whose first revision is trunk/dir1/test.txt in changeset 3.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.search.SearchResults;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests the query engine to insure the qualifier works
 */
public class IsDeletedTest extends SvnTestBase {
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/isdeleted.dump";
    }


    @Test
    public void testIsDeleted() throws Exception {
        // evaluateQuery is inherited from SvnTestBase. Because of group by changeset, size counts
        // groups rather than single revisions.
        SearchResults collator = evaluateQuery("select revisions from dir / where is deleted group by changeset");
        int size = collator.size();
        Assert.assertEquals("Result set incorrect size", 1, size);
        // Iterates the revisions of group 0, the only group expected. The first item must be the
        // deleted file.
        SearchResults.RevisionResultsIterator iterator = collator.iterateRevisions(0);
        FileRevision fr = iterator.nextItem();
        Assert.assertEquals("Incorrect revision returned", "3", fr.getChangeSetId());
        Assert.assertEquals("Incorrect path returned", new Path("trunk/dir1/test.txt"), fr.getPath());
    }
}
