/*
 * Tests DiffMatcher.matchHeader on Subversion-style "---" and "+++" file header lines, checking
 * the extracted path and revision text. It also tests matchSection on "@@" hunk headers, including
 * ones that omit a line count.
 */
package com.evbevex.crucible.revision.diff.parser.v1.unified;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DiffMatcherTest {

    /**
     * The path ends at the first tab. The parenthesised relative path is skipped, and 19812 is
     * taken from "(revision 19812)".
     */
    private final String fishEyeSvnHeader = "--- trunk/src/content/WEB-INF/jsp/crucible/admin/project/projectdelete.jsp\t(.../projectdelete.jsp)\t(revision 19812)";
    private final String svnHeader = "--- src/content/WEB-INF/tags/review/diffLine.tag\t(revision 20398)";
    /**
     * On this "+++" line, called with false, the timestamp after the tab is returned unchanged as
     * the revision.
     */
    private final String svnHeaderTimestamp = "+++ src/content/WEB-INF/tags/review/diffLine.tag\tThu Sep 25 16:55:04 EST 2008";
    /**
     * Spaces belong to the path, which runs up to the tab.
     */
    private final String svnHeaderSpaces = "--- Filename With Spaces.txt\t(revision 24081)";
    /**
     * A bare "---" followed only by CRLF must give null rather than an empty header.
     */
    private final String svnInvalidHeader = "---\r\n";

    @Test
    public void testMatchFishEyeSvnHeader() {
        final RevisionHeader header = DiffMatcher.matchHeader(true, fishEyeSvnHeader);
        assertNotNull(header);
        assertEquals("trunk/src/content/WEB-INF/jsp/crucible/admin/project/projectdelete.jsp", header.getPath());
        assertEquals("19812", header.getRevision());
    }

    @Test
    public void testSvnHeader() {
        final RevisionHeader header = DiffMatcher.matchHeader(true, svnHeader);
        assertNotNull(header);
        assertEquals("src/content/WEB-INF/tags/review/diffLine.tag", header.getPath());
        assertEquals("20398", header.getRevision());
    }

    @Test
    public void testSvnHeaderTimestamp() {
        final RevisionHeader header = DiffMatcher.matchHeader(false, svnHeaderTimestamp);
        assertNotNull(header);
        assertEquals("src/content/WEB-INF/tags/review/diffLine.tag", header.getPath());
        assertEquals("Thu Sep 25 16:55:04 EST 2008", header.getRevision());
    }

    @Test
    public void testSvnHeaderFilenameWithSpaces() {
        final RevisionHeader header = DiffMatcher.matchHeader(true, svnHeaderSpaces);
        assertNotNull(header);
        assertEquals("Filename With Spaces.txt", header.getPath());
        assertEquals("24081", header.getRevision());
    }

    @Test
    public void testSvnInvalidHeader() {
        final RevisionHeader header = DiffMatcher.matchHeader(true, svnInvalidHeader);
        assertNull(header);
    }

    @Test
    public void testMatchSection() throws Exception {

        assertSection(DiffMatcher.matchSection("@@ -2 +1 @@"), 2, 1, 1, 1);
        assertSection(DiffMatcher.matchSection("@@ -1,5 +3 @@"), 1, 5, 3, 1);
        assertSection(DiffMatcher.matchSection("@@ -1 +10,5 @@"), 1, 1, 10, 5);
        assertSection(DiffMatcher.matchSection("@@ -1,72 +1,27 @@"), 1, 72, 1, 27);
    }

    /**
     * Arguments follow the hunk order: from start, from length, to start, to length.
     */
    public void assertSection(SectionHeader section, Integer fromStart, Integer fromLength, Integer toStart, Integer toLength) {
        assertEquals(fromStart, section.getFromLine());
        assertEquals(fromLength, section.getNumberFromLines());
        assertEquals(toStart, section.getToLine());
        assertEquals(toLength, section.getNumberToLines());
    }


}
