package com.evbevex.fisheye.rep.impl;

import com.atlassian.fisheye.db.FileRevisionDAO;
import com.evbevex.fisheye.LicenseEnforcer;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetImpl;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.emptyIterable;
import static org.junit.Assert.assertThat;

public class CommonChangeSetDAOUnitTest
{
    private CommonChangeSetDAO dao;

    /**
     * Minimal concrete change set; toString returns the id so that matcher failures print readable
     * ids.
     */
    private static class MyChangeSet  extends ChangeSetImpl<FileRevision>
    {
        protected MyChangeSet()
        {

        }

        public MyChangeSet(final String csid, final ChangeSetDAO<FileRevision, MyChangeSet> dao, final FileRevisionDAO<FileRevision> summaryLoader)
        {
            super(csid, dao, summaryLoader);
        }

        /**
         * Every change set ties on secondary sort.
         */
        public int compareSecondarySort(final ChangeSet bound)
        {
            return 0;
        }

        @Override
        public Set<Integer> getReviewIds() throws DbException
        {
            return null;
        }

        @Override
        public String toString() {
            return getId();
        }
    }

    private static class MyChangeSetDAO extends CommonChangeSetDAO<FileRevision, MyChangeSet, CommonStringTables>
    {
        public MyChangeSetDAO(final InfinityDbHandle dbh, final CommonStringTables stringTables, final FileRevisionDAO<FileRevision> summaryLoader, final LicenseEnforcer licenseEnforcer)
        {
            // The first superclass argument is passed as null; the remaining collaborators are
            // forwarded unchanged.
            super(null, dbh, stringTables, summaryLoader, licenseEnforcer);
        }

        @Override
        public MyChangeSet createChangeSet(final String cs)
        {
            // Each created change set is bound to this DAO and has no summary loader.
            return new MyChangeSet(cs, this, null);
        }
    }

    /**
     * Membership here is what exists reports; a repeated entry changes nothing because only
     * contains is used.
     */
    private static List<String> csIdsThatExist = ImmutableList.of("B", "F", "G", "H", "F1", "H1", "F1", "D1");
    /**
     * Child to parent edges. Example: resolveParents("E") walks E, D, C, none indexed, to B, which
     * is; resolveParents("A") reaches Z, which is not indexed and has no parents, so the result is
     * empty.
     */
    private static ImmutableMultimap<String,String> csidParents = ImmutableMultimap.<String, String>builder()
            .put("I", "H")
            .put("I", "H1")
            .put("I", "H2")
            .put("I", "I")
            .put("H1", "G")
            .put("H2", "G")
            .put("H", "G")
            .put("G", "F")
            .put("F1", "E1")
            .put("F", "E")
            .put("E", "D")
            .put("E1", "D")
            .put("E1", "D1")
            .put("D1", "C1")
            .put("C1", "B")
            .put("C1", "Z")
            .put("C1", "C1")
            .put("D", "C")
            .put("C", "B")
            .put("B", "A")
            .put("A", "Z")
            .build();

    /**
     * All database collaborators are null; the three overrides below are the only data source the
     * tests use.
     */
    private static class ResolveParentChangesetDAO extends MyChangeSetDAO
    {
        public ResolveParentChangesetDAO()
        {
            super(null, null, null, null);
        }

        public boolean exists(String csId)
        {
            return csIdsThatExist.contains(csId);
        }

        public List<String> loadParentIds(String csId)
        {
            return ImmutableList.copyOf(csidParents.get(csId));
        }

        public List<String> loadChildIds(String csId) throws DbException {

            // Inverting the multimap turns it into parent to children, so descendants are found by
            // following edges downward.
            return ImmutableList.copyOf(csidParents.inverse().get(csId));
        }
    }

    @Before
    public void setUp() throws Exception
    {
        dao = new ResolveParentChangesetDAO();
    }

    @Test
    public void testResolveParent_loop() throws Exception
    {
        assertThat(resolveParents("I"), containsInAnyOrder("H", "H1", "G"));
        // C1 reaches B directly; Z has no parents and the self-edge adds nothing.
        assertThat(resolveParents("C1"), containsInAnyOrder("B"));
    }

    @Test
    public void testResolveParent_parentExists() throws Exception
    {
        // Parent changeset exists in indexed changesets
        assertThat(resolveParents("H"), contains("H"));
        // An indexed id resolves to itself, not to a parent.
        assertThat(resolveParents("G"), contains("G"));
        assertThat(resolveParents("F"), contains("F"));
    }

    @Test
    public void testResolveParent_parentDoesntExist() throws Exception
    {
        // Ancestors don't exist in indexed changesets, so best match should be 'B'
        assertThat(resolveParents("E"), contains("B"));
        assertThat(resolveParents("D"), contains("B"));
        assertThat(resolveParents("C"), contains("B"));
        assertThat(resolveParents("B"), contains("B"));
    }

    @Test
    public void testResolveParent_noParent() throws Exception
    {
        // A's only parent Z is neither indexed nor has parents, so nothing is found.
        assertThat(resolveParents("A"), emptyIterable());
    }

    @Test
    public void testResolveParent_multipleParents() throws Exception
    {
        assertThat(resolveParents("I"), containsInAnyOrder("H", "H1", "G"));

        // Multiple parents (one exists)
        assertThat(resolveParents("E1"), containsInAnyOrder("B", "D1"));

        assertThat(resolveParents("C1"), containsInAnyOrder("B"));
    }

    @Test
    public void testIterateAncestors() throws Exception {
        // contains() checks order as well, so these expectations fix the traversal order, and an
        // indexed start id such as F1 is included.
        final Collection<String> ancestorsOfI = ImmutableList.copyOf(dao.iterateAncestors("I"));
        final Collection<String> ancestorsOfF1 = ImmutableList.copyOf(dao.iterateAncestors("F1"));

        // Ancestors of I include all ascendants directly above I in graph.  B is reachable as a parent too.
        assertThat(ancestorsOfI, contains("H", "H1", "G", "F", "B"));
        assertThat(ancestorsOfF1, contains("F1", "D1", "B"));
    }

    @Test
    public void testIterateDescendants() throws Exception {
        // D is not indexed so it is left out, while F1 is reached through E1, which also has D as
        // a parent.
        final Collection<String> descendantsOfD = ImmutableList.copyOf(dao.iterateDescendants("D"));
        final Collection<String> descendantsOfB = ImmutableList.copyOf(dao.iterateDescendants("B"));
        // H2's only child is I, which is not indexed, so the result is empty.
        final Collection<String> descendantsOfH2 = ImmutableList.copyOf(dao.iterateDescendants("H2"));
        // F1 has no children, so only F1 itself, which is indexed, is returned.
        final Collection<String> descendantsOfF1 = ImmutableList.copyOf(dao.iterateDescendants("F1"));

        // Descendants of D include all ascendants directly under D in graph
        assertThat(descendantsOfD, contains("F", "F1", "G", "H1", "H"));

        assertThat(descendantsOfB, contains("B", "D1", "F1", "F", "G", "H1", "H"));

        // H2 has no descendants
        assertThat(descendantsOfH2, empty());

        // F1 has no descendants
        assertThat(descendantsOfF1, contains("F1"));
    }
    
    /**
     * Thin wrapper so the assertions read as resolveParents calls.
     */
    private Collection<String> resolveParents(final String parentCsId)
    {
        return dao.resolveParent(parentCsId);
    }
}
