/*
 * Tests two behaviours of ChangeSetImpl through a subclass whose id, date, repository name,
 * position and revision list come straight from its constructors. The first is whether a change
 * set counts as metadata-only. The second is how change sets order by date and by position. The
 * metadata tests build revisions with the CommonFileRevisionTest factories, and every one except
 * the empty-set case runs only when DETECT_METADATA_REVISION_CHANGES is on. The ordering tests
 * fill in just the fields that dateCompare or compareTo read.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.fisheye.StoppableVisitor;
import com.atlassian.fisheye.Visitor;
import com.evbevex.crucible.CrucibleSysProps;
import com.evbevex.fisheye.rep.impl.CommonFileRevisionTest.TestFileRevision;
import com.google.common.base.Predicate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Test;

import static com.evbevex.fisheye.rep.impl.CommonFileRevisionTest.newAddedRevision;
import static com.evbevex.fisheye.rep.impl.CommonFileRevisionTest.newBinaryRevision;
import static com.evbevex.fisheye.rep.impl.CommonFileRevisionTest.newDeletedRevision;
import static com.evbevex.fisheye.rep.impl.CommonFileRevisionTest.newModifiedRevision;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

public class ChangeSetImplTest
{
    /**
     * Each constructor sets only its own fields and leaves the rest null or zero, so an instance
     * suits only the tests that read those fields.
     */
    public static class TestChangeSetImpl extends ChangeSetImpl<TestFileRevision>
    {
        private List<TestFileRevision> revisions;
        private String id;
        private long date;
        private String repName;
        private Position position;

        public TestChangeSetImpl(List<TestFileRevision> revisions)
        {
            this.revisions = revisions;
        }

        public TestChangeSetImpl(Position position)
        {
            this.position = position;
        }

        public TestChangeSetImpl(String id, long date, String repName)
        {
            this.id = id;
            this.date = date;
            this.repName = repName;
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public long getDate()
        {
            return date;
        }

        @Override
        public String getRepName()
        {
            return repName;
        }

        @Override
        public Position getPosition()
        {
            return position;
        }

        /**
         * Walks the list in order and calls visit on each revision, with no early exit.
         */
        public void visitRevisions(StoppableVisitor<FileRevision> visitor) throws DbException
        {
            for (TestFileRevision revision : revisions)
            {
                visitor.visit(revision);
            }
        }

        /**
         * Visits a revision first and only then tests its revision id against breakCondition, so
         * the matching revision is still visited. For example, ids 1, 2, 3 with a condition true
         * for 2 visit 1 and 2, then stop.
         */
        public void visitRevisions(Visitor<FileRevision> visitor, Predicate<Integer> breakCondition)
                throws DbException
        {
            for (TestFileRevision revision : revisions)
            {
                visitor.visit(revision);
                if (breakCondition.apply(revision.getRevID()))
                {
                    break;
                }
            }
        }

    }

    @Test
    public void testIsNotMetadataChangeIfNoChangesets()
    {
        // With no revisions the result must be false: an empty change set is not metadata-only,
        // and this check needs no system property.
        TestChangeSetImpl cs = new TestChangeSetImpl(Collections.<TestFileRevision>emptyList());
        assertFalse(cs.isMetadataOnlyChange());
    }

    @Test
    public void testIsNonTextualIfOnlyModifiedRevisionWithNoTextualChanges()
    {
        // assumeTrue marks the test as skipped, not failed, when metadata detection is switched
        // off.
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        // A modified revision from the factory has no changed lines, so on its own it makes the
        // set metadata-only.
        assertTrue(new TestChangeSetImpl(Arrays.asList(newModifiedRevision())).isMetadataOnlyChange());
    }

    @Test
    public void testIsNonMetadataChangeIfLinesChanged()
    {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        TestFileRevision revision = newModifiedRevision();
        // One added line is enough to turn the modification into a textual change.
        revision.setLinesAdded(1);

        assertFalse(new TestChangeSetImpl(Arrays.asList(revision)).isMetadataOnlyChange());
    }

    @Test
    public void testIsNonMetadataChangeIfAddedRevision()
    {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        assertFalse(new TestChangeSetImpl(Arrays.asList(newAddedRevision())).isMetadataOnlyChange());
    }

    @Test
    public void testIsNonMetadataChangeIfDeletedRevision()
    {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        assertFalse(new TestChangeSetImpl(Arrays.asList(newDeletedRevision())).isMetadataOnlyChange());
    }

    @Test
    public void testIsNonMetadataChangeIfBinaryRevision()
    {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        assertFalse(new TestChangeSetImpl(Arrays.asList(newBinaryRevision())).isMetadataOnlyChange());
    }

    @Test
    public void testIsNotMetadataChangeIfAtLeastOneNonMetadataRevision()
    {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        // Each pair below joins a plain modification with one revision that changes content or the
        // file itself: added lines, an add, a delete or a binary file. Any one such revision must
        // make the whole set non-metadata.
        TestFileRevision revision1 = newModifiedRevision();
        revision1.setLinesAdded(1);
        assertFalse(new TestChangeSetImpl(Arrays.asList(revision1, newModifiedRevision())).isMetadataOnlyChange());

        assertFalse(new TestChangeSetImpl(Arrays.asList(newAddedRevision(), newModifiedRevision())).isMetadataOnlyChange());

        assertFalse(new TestChangeSetImpl(Arrays.asList(newDeletedRevision(), newModifiedRevision())).isMetadataOnlyChange());

        assertFalse(new TestChangeSetImpl(Arrays.asList(newBinaryRevision(), newModifiedRevision())).isMetadataOnlyChange());
    }

    @Test
    public void testIsMetadataChangeIfOneModificationWithoutLinesChanged()
    {
        assumeTrue(CrucibleSysProps.DETECT_METADATA_REVISION_CHANGES);

        TestChangeSetImpl cs = new TestChangeSetImpl(Arrays.asList(newModifiedRevision()));
        assertTrue(cs.isMetadataOnlyChange());
    }

    @Test
    public void testDateCompareDifferentDates()
    {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy/MM/dd");
        // Both change sets share a repository. The later day compares as 1 and the earlier as -1.
        ChangeSet cs1 = new TestChangeSetImpl("A", formatter.parseMillis("2011/01/20"), "TEST");
        ChangeSet cs2 = new TestChangeSetImpl("B", formatter.parseMillis("2011/01/19"), "TEST");
        assertEquals("Primary ChangesetImpl sort should be based on date: cs1 should be after cs2", 1, cs1.dateCompare(cs2));
        assertEquals("Primary ChangesetImpl sort should be based on datecs1 should be before cs2", -1, cs2.dateCompare(cs1));

        cs1 = new TestChangeSetImpl("A", formatter.parseMillis("2011/01/20"), "TEST");
        cs2 = new TestChangeSetImpl("B", formatter.parseMillis("2011/01/20"), "TEST");
        // On the same day in the same repository, the ids decide the order: "A" sorts before "B".
        assertEquals("Secondary ChangesetImpl sort should be based on csid if same repo: cs1 should be before cs2", -1, cs1.dateCompare(cs2));
        assertEquals("Secondary ChangesetImpl sort should be based on csid if same repo: cs1 should be after cs2", 1, cs2.dateCompare(cs1));

        // With the same day and the same id, only the repository name is left to decide: "TEST_a"
        // sorts before "TEST_b".
        cs1 = new TestChangeSetImpl("A", formatter.parseMillis("2011/01/20"), "TEST_a");
        cs2 = new TestChangeSetImpl("A", formatter.parseMillis("2011/01/20"), "TEST_b");
        assertEquals("Secondary ChangesetImpl sort should be based on RepName: cs1 should be before cs2", -1, cs1.dateCompare(cs2));
        assertEquals("Secondary ChangesetImpl sort should be based on RepName: cs1 should be after cs2", 1, cs2.dateCompare(cs1));

    }

    @Test
    public void testNaturalOrdering() throws Exception
    {
        Position position = Position.initial();
        // createBefore yields a position that precedes the one passed in, so cs1 holds the earlier
        // position and must sort before cs2.
        Position positionEarlier = Position.createBefore(position);
        ChangeSet cs1 = new TestChangeSetImpl(positionEarlier);
        ChangeSet cs2 = new TestChangeSetImpl(position);

        assertEquals("Same position is equal to itself", 0, cs1.compareTo(cs1));
        assertEquals("Earlier positioned changeset is before a later positioned changeset", -1, cs1.compareTo(cs2));
        assertEquals("Later positioned changeset is after an earlier positioned changeset", 1, cs2.compareTo(cs1));
    }
}
