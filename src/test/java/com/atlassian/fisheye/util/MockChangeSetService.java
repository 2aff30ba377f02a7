/*
 * Keeps an in-memory graph of change sets for tests and serves it through the change set service
 * interface. A test builds a MockChangeSet with mockChangeset, chains branch, parents and file
 * revision calls on it, then registers it with addChangeSet. addChangeSet files it by id, appends
 * it to the global and per-branch orders, and records which earlier change sets gain it as a next
 * cross-branch commit. A parent must be registered before a child names it, and parents must be
 * set before file revisions are built from strings. Iteration, lookup and branch queries all read
 * these shared maps and lists.
 */
package com.atlassian.fisheye.util;

import com.atlassian.crucible.spi.data.FisheyeReviewItemData;
import com.atlassian.fecru.util.ListIterable;
import com.atlassian.fisheye.StoppableVisitor;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetImpl;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.IndexableFileRevision;
import com.evbevex.fisheye.rep.Position;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.BaseTestChangeSetService;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class MockChangeSetService extends BaseTestChangeSetService<ChangeSet>
{
    /**
     * Registered change sets by id. parents() and updateCrossBranchNextHeads look parents up here,
     * so each parent has to be added first.
     */
    private Map<String, MockChangeSet> changeSets = new HashMap<String, MockChangeSet>();
    /**
     * File revisions by revID. Filled both by fileRevisions and by the parent lookups inside
     * createBasicFileRevisionFor.
     */
    private Map<Integer, FileRevision> revisionsById = Maps.newHashMap();
    /**
     * Maps an earlier change set id to later change set ids that count as its next cross-branch
     * commits, as filled in by updateCrossBranchNextHeads.
     */
    private Multimap<String, String> crossBranchNextHeads = HashMultimap.create();
    /**
     * Change sets in the order addChangeSet received them, which both iterators walk as the
     * topological order.
     */
    private List<ChangeSet> topologicalOrder = new ArrayList<ChangeSet>();
    private Map<String, List<ChangeSet>> branchTopologicalOrder = new HashMap<String, List<ChangeSet>>();

    /**
     * Static, so positions keep rising across every service instance in the JVM. Each
     * MockChangeSet takes the next value when it is constructed, not when it is added.
     */
    private static int NEXT_CS_POSITION = 0;

    @Override
    public ChangeSet getChangeSet(String csId) throws DbException
    {
        return changeSets.get(csId);
    }

    @Override
    public ListIterable<ChangeSet> getChangeSets(final ChangeSet startPosition) throws DbException
    {
        return new ListIterable<ChangeSet>()
        {
            @Override
            public ListIterator<ChangeSet> iterator()
            {
                // Forward iteration starts at the first change set not before startPosition.
                // iteratorFromEnd ignores startPosition and starts past the last element, for
                // walking backwards.
                return initIterator(topologicalOrder, startPosition);
            }

            public ListIterator<ChangeSet> iteratorFromEnd()
            {
                return topologicalOrder.listIterator(topologicalOrder.size());
            }
        };
    }

    @Override
    public ListIterable<ChangeSet> getChangeSetsOnBranch(final String branchName, final ChangeSet startPosition) throws DbException
    {
        return new ListIterable<ChangeSet>()
        {
            @Override
            public ListIterator<ChangeSet> iterator()
            {
                // The branch must already hold at least one change set added through addChangeSet;
                // an unknown branch has no list here.
                return initIterator(branchTopologicalOrder.get(branchName), startPosition);
            }

            public ListIterator<ChangeSet> iteratorFromEnd()
            {
                final List<ChangeSet> list = branchTopologicalOrder.get(branchName);
                return branchTopologicalOrder.get(branchName).listIterator(list.size());
            }
        };
    }

    @Override
    public ChangeSet getLatestChangesetOnBranch(String branchName) throws DbException
    {
        // Requires that addChangeSet has put at least one change set on this branch, since the
        // last entry of its list is taken.
        final List<ChangeSet> changeSets = branchTopologicalOrder.get(branchName);
        return changeSets.get(changeSets.size() - 1);
    }

    public Branch getBranch(String branchName)
    {
        return new Branch(branchName, getLatestChangesetOnBranch(branchName).getId(), BranchState.ACTIVE);
    }

    public FileRevision findFileRevision(int revId)
    {
        return revisionsById.get(revId);
    }

    /**
     * Finds the file revision with a path, starting from a specific change set.
     */
    public FileRevision findFileRevision(final Path path, String csId)
    {
        // Returns null when csId is not registered. Otherwise it searches depth-first: first the
        // change set itself, then each parent in getParents order, stopping at the first match.
        // For C with parents A and B that both touch the path, A's revision is returned.
        FileRevision fileRevision = null;
        final ChangeSet changeSet = getChangeSet(csId);
        if (changeSet != null)
        {
            // First see if we find it in this changeset.
            fileRevision = Iterables.find(changeSet.getFileRevisions(),
                    new Predicate<FileRevision>()
                    {
                        public boolean apply(FileRevision revision)
                        {
                            return path.equals(revision.getPath());
                        }
                    }, null);

            if (fileRevision == null)
            {
                // Now scan the parents.
                for (String parentCsId : changeSet.getParents())
                {
                    fileRevision = findFileRevision(path, parentCsId);
                    if (fileRevision != null)
                    {
                        break;
                    }
                }
            }
        }
        return fileRevision;
    }

    /**
     * Leaves the iterator positioned so that next() returns the first change set not before start.
     * For order A, B, C and start B, A is passed, B is read and stepped back over, so next()
     * yields B. If every element is before start, the iterator ends up at the end.
     */
    private ListIterator<ChangeSet> initIterator(List<ChangeSet> mockChangeSets, ChangeSet start)
    {
        ListIterator<ChangeSet> iterator = mockChangeSets.listIterator();
        while (iterator.hasNext())
        {
            ChangeSet cs = iterator.next();
            if (!cs.isBefore(start))
            {
                iterator.previous();
                break;
            }
        }
        return iterator;
    }

    public MockChangeSet mockChangeset(String csid)
    {
        return new MockChangeSet(csid);
    }

    /**
     * Call this after branches and parents are set on the change set, because branch membership
     * and parent ids are read only here.
     */
    public void addChangeSet(MockChangeSet cs)
    {
        changeSets.put(cs.getId(), cs);
        topologicalOrder.add(cs);
        for (String branch : cs.branches)
        {
            if (!branchTopologicalOrder.containsKey(branch))
                branchTopologicalOrder.put(branch, new ArrayList<ChangeSet>());
            branchTopologicalOrder.get(branch).add(cs);
        }
        updateCrossBranchNextHeads(cs);
    }

    private void updateCrossBranchNextHeads(MockChangeSet cs)
    {
        //The earliest of the cs's parents
        ChangeSet earliestParent = null;
        // Every parent id must already be registered; a missing one gives a null parentCs, and the
        // isBefore call on it fails.
        List<String> parentIds = cs.getParents();
        for (String parent : parentIds)
        {
            final ChangeSet parentCs = changeSets.get(parent);
            if (earliestParent == null || parentCs.isBefore(earliestParent))
                earliestParent = parentCs;
        }
        //Any commit before this one on other branches has this commit as the next cross-branch head
        for (ChangeSet existingCs : topologicalOrder)
        {
            // Example: A, B and C are added in that order, then D is added with parent A. The
            // earliest parent is A. B and C are after A, before D and not parents, so each records
            // D. A itself is skipped because it is a parent.
            if (!parentIds.contains(existingCs.getId()) && existingCs.isAfter(earliestParent) && existingCs.isBefore(cs))
            {
                crossBranchNextHeads.put(existingCs.getId(), cs.getId());
            }
        }
    }

    /**
     * A change set built by the test and tied to this service. parents() writes child links into
     * registered parents, fileRevisions writes into revisionsById, and cross-branch lookups read
     * the service's map.
     */
    public class MockChangeSet extends ChangeSetImpl
    {
        private Set<String> branches = new HashSet<String>();
        private final int position;
        private List<String> parents = Collections.emptyList();
        private List<String> children = new ArrayList<String>();
        private List<FileRevision> fileRevisions = Collections.emptyList();

        public MockChangeSet(String csId)
        {
            setId(csId);
            // The position follows construction order. Creating change sets in a different order
            // than adding them therefore makes position order and topologicalOrder differ.
            this.position = NEXT_CS_POSITION++;
        }

        @Override
        public List<String> getParents()
        {
            return parents;
        }

        public List<String> getChildren()
        {
            return children;
        }

        @Override
        public Set<String> getNextCrossBranchCommits()
        {
            // Returns a copy of the recorded ids, or an empty set if none were recorded.
            if (crossBranchNextHeads.containsKey(getId()))
                return new HashSet<String>(crossBranchNextHeads.get(getId()));
            else
                return Collections.emptySet();
        }

        @Override
        public List<FileRevision> getFileRevisions()
        {
            return fileRevisions;
        }

        public void visitRevisions(StoppableVisitor visitor) throws DbException
        {
            for (FileRevision revision : fileRevisions)
            {
                // Stops at the first revision the visitor rejects.
                if (!visitor.visit(revision))
                    return;
            }

        }

        @Override
        public String toString()
        {
            return getId();
        }

        public MockChangeSet branch(String branch)
        {
            this.branches.add(branch);
            return this;
        }

        @Override
        public Set<String> getBranches()
        {
            return branches;
        }

        @Override
        public Position getPosition()
        {
            return new Position(new long[]{position});
        }

        /**
         * Replaces any earlier parent list. Each parent id must already be registered through
         * addChangeSet, because that parent's child list is updated here.
         */
        public MockChangeSet parents(String... parents)
        {
            this.parents = Arrays.asList(parents);

            for (String parent : parents)
            {
                changeSets.get(parent).addChild(getId());
            }
            return this;
        }

        public MockChangeSet fileRevisions(FileRevision... fileRevisions)
        {
            // Replaces the revision list and indexes every revision by revID. Each one must be an
            // IndexableFileRevision, and two with the same revID in one call make Maps.uniqueIndex
            // throw.
            this.fileRevisions = Arrays.asList(fileRevisions);
            revisionsById.putAll(Maps.uniqueIndex(this.fileRevisions, new Function<FileRevision, Integer>()
            {
                @Override
                public Integer apply(FileRevision revision)
                {
                    return ((IndexableFileRevision)revision).getRevID();
                }
            }));
            return this;
        }

        public MockChangeSet fileRevisions(String... files)
        {
            // Builds one basic revision per path, each with zero line counts and with both
            // revision and change set id set to this change set's id.
            return fileRevisions(Iterables.toArray(Iterables.transform(Arrays.asList(files), new Function<String, FileRevision>()
            {
                @Override
                public FileRevision apply(String file)
                {
                    return createBasicFileRevisionFor(file);
                }
            }), FileRevision.class));
        }

        /**
         * Replaces the revision list with a single revision flagged by the given commit type.
         * Other commit types set no flag, so the revision reports isModify as true.
         */
        public MockChangeSet fileRevision(String file, FisheyeReviewItemData.CommitType commitType)
        {
            MockTestFileRevision fileRevision = createBasicFileRevisionFor(file);
            switch (commitType)
            {
                case Added:
                    fileRevision.added();
                    break;
                case Deleted:
                    fileRevision.deleted();
                    break;
                case Moved:
                    fileRevision.moved();
                    break;
                case Copied:
                    fileRevision.copied();
                default:
            }
            return fileRevisions(fileRevision);
        }

        private MockTestFileRevision createBasicFileRevisionFor(final String file)
        {
            // The change set date is formatted down to a day and parsed back by the revision, so
            // the time of day is dropped and the revision carries midnight of that day.
            final MockTestFileRevision revision = new MockTestFileRevision(file, getId(), getAuthor(), new SimpleDateFormat("yyyy/MM/dd").format(new Date(getDate())), getId(), 0, 0, 0);
            // Ancestors are the revisions of the same path found from each parent by
            // findFileRevision; parents without one are filtered out.
            Iterable<RevInfoKey> ancestryRevKeys = Iterables.transform(getParents(), new Function<String, RevInfoKey>()
            {
                @Override
                @Nullable
                public RevInfoKey apply(@Nullable String parentCsId)
                {
                    FileRevision parentRevision = findFileRevision(revision.getPath(), parentCsId);
                    if (parentRevision != null)
                    {
                        revisionsById.put(parentRevision.getRevID(), parentRevision);
                    }
                    return parentRevision != null ? parentRevision.getRevInfoKey() : null;
                }
            });
            // The transform is lazy, so copyOf is the point where the parent lookups run and their
            // revisions are put into revisionsById.
            ImmutableList<RevInfoKey> ancestors = ImmutableList.copyOf((Iterable<RevInfoKey>) Iterables.filter(ancestryRevKeys, Predicates.<RevInfoKey>notNull()));
            revision.setAncestors(ancestors);
            return revision;
        }

        void addChild(String csId)
        {
            children.add(csId);
        }
    }

}
