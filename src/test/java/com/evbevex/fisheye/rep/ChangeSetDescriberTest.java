/*
 * Checks the one-line summaries that ChangeSetDescriber.describe builds from a change set's file
 * revisions. Each test fills a TestChangeSet with revisions from small factory methods, and
 * compares the result with the expected text. Each factory overrides one flag on a
 * DummyFileRevision: added, dead, copy, move or metadata-only. The binary-and-modify factory
 * overrides two. The expected strings use "file" for exactly one revision and "files" for zero or
 * three.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.fisheye.StoppableVisitor;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChangeSetDescriberTest
{
    /**
     * Change set backed by one fixed list: the file list, the revision count and the visitor walk
     * all read that same list, so describe sees the same revisions whichever access path it takes.
     */
    private static class TestChangeSet extends DummyChangeSet<FileRevision> 
    {
        private List<FileRevision> revisions;

        private TestChangeSet(List<FileRevision> revisions)
        {
            this.revisions = revisions;
        }

        @Override
        public List<FileRevision> getFileRevisions()
        {
            return revisions;
        }

        /**
         * A constant zero makes every instance tie on the secondary sort; ordering plays no part
         * in these tests.
         */
        public int compareSecondarySort(ChangeSet bound)
        {
            return 0;
        }

        @Override
        public Set<Integer> getReviewIds() throws DbException
        {
            // None of these tests supplies review ids, so null is returned rather than a set.
            return null;
        }

        @Override
        public int getRevisionInfosCount()
        {
            return revisions.size();
        }

        /**
         * Calls visit on each revision in list order; the visitor's result is not checked, so
         * every revision is visited however the visitor responds.
         */
        public void visitRevisions(StoppableVisitor<FileRevision> visitor) throws DbException
        {
            for (FileRevision revision : revisions)
            {
                visitor.visit(revision);
            }
        }
    };

    @Test
    public void testDescribeNoFiles() throws Exception
    {
        // An empty list must still produce a phrase, and the expected text uses the plural noun
        // for a count of zero.
        ChangeSet cs = new TestChangeSet(new ArrayList<FileRevision>());
        assertEquals("No files description is incorrect",
                "changed 0 files", ChangeSetDescriber.describe(cs));
    }

    @Test
    public void testDescribeAddedOneFile() throws Exception
    {
        // A single added revision expects the singular "file", in contrast to the three-file cases
        // below.
        java.util.List<FileRevision> revs = Lists.newArrayList(createAddFileRevision());
        ChangeSet cs = new TestChangeSet(revs);
        assertEquals("One file description is incorrect",
                "added 1 file", ChangeSetDescriber.describe(cs));
    }

    private FileRevision createAddFileRevision()
    {
        // Only isAdded is overridden; every other flag keeps whatever DummyFileRevision returns.
        return new DummyFileRevision()
        {
            @Override
            public boolean isAdded()
            {
                return true;
            }
        };
    }

    @Test
    public void testDescribeAddedFiles() throws Exception
    {
        java.util.List<FileRevision> revs = Lists.newArrayList(createAddFileRevision(), createAddFileRevision(), createAddFileRevision());
        ChangeSet cs = new TestChangeSet(revs);
        assertEquals("Added files description is incorrect",
                "added 3 files", ChangeSetDescriber.describe(cs));
    }

    private FileRevision createDeleteFileRevision()
    {
        // A revision is reported as deleted through isDead, not through a separate delete flag.
        return new DummyFileRevision()
        {
            @Override
            public boolean isDead()
            {
                return true;
            }
        };
    }

    @Test
    public void testDescribeDeletedFiles() throws Exception
    {
        java.util.List<FileRevision> revs = Lists.newArrayList(createDeleteFileRevision(), createDeleteFileRevision(), createDeleteFileRevision());
        ChangeSet cs = new TestChangeSet(revs);
        assertEquals("Added files description is incorrect",
                "deleted 3 files", ChangeSetDescriber.describe(cs));

    }

    private FileRevision createCopiedFileRevision()
    {
        return new DummyFileRevision()
        {
            @Override
            public boolean isCopy()
            {
                return true;
            }
        };
    }

    @Test
    public void testDescribeCopiedFiles() throws Exception
    {
        java.util.List<FileRevision> revs = Lists.newArrayList(createCopiedFileRevision(), createCopiedFileRevision(), createCopiedFileRevision());
        ChangeSet cs = new TestChangeSet(revs);
        assertEquals("Added files description is incorrect",
                "copied 3 files", ChangeSetDescriber.describe(cs));
    }

    private FileRevision createMovedFileRevision()
    {
        return new DummyFileRevision()
        {
            @Override
            public boolean isMove()
            {
                return true;
            }
        };
    }

    private FileRevision createMetadataOnlyChangeFileRevision()
    {
        return new DummyFileRevision()
        {
            @Override
            public boolean isMetadataOnlyChange()
            {
                return true;
            }
        };
    }

    @Test
    public void testDescribeMovedFiles() throws Exception
    {
        java.util.List<FileRevision> revs = Lists.newArrayList(createMovedFileRevision(), createMovedFileRevision(), createMovedFileRevision());
        ChangeSet cs = new TestChangeSet(revs);
        assertEquals("Added files description is incorrect",
                "moved 3 files", ChangeSetDescriber.describe(cs));
    }

    private FileRevision createUpdatedFileRevision()
    {
        // Both isBinary and isModify are set, and the tests expect the verb "updated" for such
        // revisions.
        return new DummyFileRevision()
        {
            @Override
            public boolean isBinary()
            {
                return true;
            }

            @Override
            public boolean isModify()
            {
                return true;
            }
        };
    }

    @Test
    public void testDescribeUpdatedFiles() throws Exception
    {
        java.util.List<FileRevision> revs = Lists.newArrayList(createUpdatedFileRevision(), createUpdatedFileRevision(), createUpdatedFileRevision());
        ChangeSet cs = new TestChangeSet(revs);
        assertEquals("Added files description is incorrect",
                "updated 3 files", ChangeSetDescriber.describe(cs));
    }

    private FileRevision createModifiedFileRevision()
    {
        return new DummyFileRevision()
        {
            @Override
            public boolean isModify()
            {
                return true;
            }
        };
    }


    @Test
    public void testDescribeMetadataOnlyChangeset() throws Exception
    {
        // Two metadata-only revisions expect their own phrase, with the count placed after "for"
        // instead of before "files".
        java.util.List<FileRevision> revs = Lists.newArrayList(createMetadataOnlyChangeFileRevision(),
                createMetadataOnlyChangeFileRevision());
        ChangeSet cs = new TestChangeSet(revs);
        assertEquals("Added files description is incorrect",
                "updated metadata for 2 files", ChangeSetDescriber.describe(cs));
    }

}
