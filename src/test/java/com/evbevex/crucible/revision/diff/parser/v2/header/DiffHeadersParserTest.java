/*
 * Checks DiffHeadersParser.matchHeader on single "---" or "+++" header lines. The path is expected
 * to be the text up to the tab, and the revision is the number inside "(revision N)" or, when that
 * group is absent, the raw text after the tab. The boolean argument is passed true for "---" lines
 * and false for "+++" lines. A bare marker with no path is expected to yield null.
 */
package com.evbevex.crucible.revision.diff.parser.v2.header;

import org.junit.Assert;
import org.junit.Test;

public final class DiffHeadersParserTest
{
    @Test
    public void testMatchFishEyeSvnHeader()
    {
        // The middle "(.../name)" group must be skipped; only the trailing "(revision N)" group
        // supplies the revision.
        final String fishEyeSvnHeader = "--- trunk/src/content/WEB-INF/jsp/crucible/admin/project/projectdelete.jsp\t(.../projectdelete.jsp)\t(revision 19812)";
        final RevisionHeader header = DiffHeadersParser.matchHeader(true, fishEyeSvnHeader);
        Assert.assertNotNull(header);
        Assert.assertEquals("trunk/src/content/WEB-INF/jsp/crucible/admin/project/projectdelete.jsp", header.getPath());
        Assert.assertEquals("19812", header.getRevision());
    }

    @Test
    public void testSvnHeader()
    {
        final String svnHeader = "--- src/content/WEB-INF/tags/review/diffLine.tag\t(revision 20398)";
        final RevisionHeader header = DiffHeadersParser.matchHeader(true, svnHeader);
        Assert.assertNotNull(header);
        Assert.assertEquals("src/content/WEB-INF/tags/review/diffLine.tag", header.getPath());
        Assert.assertEquals("20398", header.getRevision());
    }

    @Test
    public void testSvnHeaderTimestamp()
    {
        final String svnHeaderTimestamp = "+++ src/content/WEB-INF/tags/review/diffLine.tag\tThu Sep 25 16:55:04 EST 2008";
        final RevisionHeader header = DiffHeadersParser.matchHeader(false, svnHeaderTimestamp);
        Assert.assertNotNull(header);
        Assert.assertEquals("src/content/WEB-INF/tags/review/diffLine.tag", header.getPath());
        Assert.assertEquals("Thu Sep 25 16:55:04 EST 2008", header.getRevision());
    }

    @Test
    public void testSvnHeaderFilenameWithSpaces()
    {
        // Spaces belong to the path; only the tab separates it from the revision group.
        final String svnHeaderSpaces = "--- Filename With Spaces.txt\t(revision 24081)";
        final RevisionHeader header = DiffHeadersParser.matchHeader(true, svnHeaderSpaces);
        Assert.assertNotNull(header);
        Assert.assertEquals("Filename With Spaces.txt", header.getPath());
        Assert.assertEquals("24081", header.getRevision());
    }

    @Test
    public void testSvnInvalidHeader()
    {
        // Only a CRLF follows the marker, so no header is found and null is expected rather than
        // an empty path.
        final String svnInvalidHeader = "---\r\n";
        final RevisionHeader header = DiffHeadersParser.matchHeader(true, svnInvalidHeader);
        Assert.assertNull(header);
    }
}
