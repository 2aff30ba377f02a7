/*
 * Checks that SearchResultsExplorer computes the right per-row statistics (line counts, flags and
 * distinct counts) over a fixed set of mock file revisions, ungrouped, grouped by changeset, and
 * grouped by directory then changeset. For each grouping, getResultsFor sorts the revisions by a
 * group key, marks where each group starts, and wraps them in SimpleSearchResults backed by an
 * in-memory MockRevisionCache. runTestForGrouping then walks the explorer's tabular rows and
 * compares every cell with an expected-value table. Each row's expected values sit at the row's
 * position in that table.
 */
package com.evbevex.fisheye.web;

import com.atlassian.fisheye.util.MockTestFileRevision;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.util.DummyReviewManager;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DummyRevisionCache;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.search.SimpleSearchResults;
import com.evbevex.fisheye.search.query.FishQuery;
import com.evbevex.fisheye.search.query.FishQueryTest;
import com.evbevex.fisheye.web.paging.TotalCountAwarePagingCalculator;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SearchResultsExplorerTest {
    /**
     * Column names as reported by CellDetail.getColumnName(); they are also the keys of the
     * expected-value maps, so a column the explorer emits must have an entry here or the lookup in
     * runTestForGrouping fails with a NullPointerException.
     */
    private static final String MAX_LINES_ADDED = "maxLinesAdded";
    private static final String MAX_LINES_REMOVED = "maxLinesRemoved";
    private static final String MAX_TOTAL_LINES = "maxTotalLines";
    private static final String MIN_LINES_ADDED = "minLinesAdded";
    private static final String MIN_LINES_REMOVED = "minLinesRemoved";
    private static final String MIN_TOTAL_LINES = "minTotalLines";
    private static final String AVERAGE_LINES_ADDED = "averageLinesAdded";
    private static final String AVERAGE_LINES_REMOVED = "averageLinesRemoved";
    private static final String AVERAGE_TOTAL_LINES = "averageTotalLines";
    private static final String SUM_LINES_ADDED = "sumLinesAdded";
    private static final String SUM_LINES_REMOVED = "sumLinesRemoved";
    private static final String SUM_TOTAL_LINES = "sumTotalLines";
    private static final String COUNT_REVISION = "countRevision";
    private static final String COUNT_IS_BINARY = "countIsBinary";
    private static final String COUNT_IS_ADDED = "countIsAdded";
    private static final String COUNT_IS_DELETED = "countIsDeleted";
    private static final String COUNT_IS_COPIED = "countIsCopied";
    private static final String COUNT_IS_MOVED = "countIsMoved";
    private static final String COUNT_PATH = "countPath";
    private static final String COUNT_AUTHOR = "countAuthor";
    private static final String COUNT_DATE = "countDate";
    private static final String COUNT_CSID = "countCsid";
    private static final String COUNT_TAGS = "countTags";
    private static final String COUNT_REVIEWS = "countReviews";
    private static final String COUNT_DIR = "countDir";

    /**
     * DefaultReviewManager.set is a static call, so this replaces the review manager for
     * everything that reads it, not just this test, before each test method runs.
     */
    @Before
    public void setUp() throws Exception {
        DefaultReviewManager.set(new DummyReviewManager());
    }

    /**
     * Sorts the caller's array in place, then returns the revision ids in that sorted order.
     * Arrays.sort on objects is stable, so revisions with equal keys keep their relative order.
     * The in-place sort matters: groupStarts is called afterwards on the same array and relies on
     * it already being in key order.
     */
    private IntList revisionIntList(FileRevision[] revisions, Function<FileRevision, String> selector) {
        Comparator<FileRevision> comparator = (o1, o2) -> selector.apply(o1).compareTo(selector.apply(o2));
        Arrays.sort(revisions, comparator);

        IntArrayList al = new IntArrayList();
        for (FileRevision revision : revisions) {
            al.add(revision.getRevID());
        }
        return al;
    }

    /**
     * Returns an array parallel to the sorted revisions in which only the first index of each run
     * of equal keys holds the key; every other slot stays null. For changeset grouping the sorted
     * keys "345" x6 then "346" x5 give non-null entries at indexes 0 and 6. group starts as null,
     * so index 0 is always marked, because equals(null) is false.
     */
    private Object[] groupStarts(FileRevision[] revisions, Function<FileRevision, String> selector) {
        Object[] groups = new Object[revisions.length];
        String group = null;
        for (int i = 0; i<revisions.length; i++) {
            String currentGroup = selector.apply(revisions[i]);
            if (!currentGroup.equals(group)) {
                groups[i] = currentGroup;
                group = currentGroup;
            }
        }
        return groups;
    }

    /**
     * Builds an explorer whose results contain every given revision. With no grouping the sort key
     * is the revision string. Otherwise it is each GroupBy value joined with ":", in the set's
     * iteration order (insertion order for ImmutableSet), for example "foo:345" for DIRECTORY then
     * CHANGESET.
     */
    private SearchResultsExplorer getResultsFor(FileRevision[] revisions, Set<FishQuery.GroupBy> groupBys) {
        FishQuery fq = FishQueryTest.doParse("all", FishQueryTest.createFullQuery());
        fq.setGroupBy(groupBys);

        Function<FileRevision, String> selector = from -> {
            if (groupBys.isEmpty()) {
                return from.getRevision();
            } else {
                return groupBys.stream().map(g -> groupByValueForRevision(from, g)).collect(Collectors.joining(":"));
            }
        };
        // Must run before groupStarts because it reorders the array that groupStarts scans.
        IntList revIds = revisionIntList(revisions, selector);
        Object[] groups = groupStarts(revisions, selector);

        // Ungrouped results get null group starts rather than the array, which would mark a new
        // group at every change of revision string.
        SearchResults results = new SimpleSearchResults(new MockRevisionCache(revisions), fq, "test",
                revIds, groupBys.isEmpty() ? null : groups);
        SearchResultsExplorer explorer = new SearchResultsExplorer(results);
        // Page number 1, with both sizes taken from the explorer's own size. The row count
        // assertion in runTestForGrouping expects the iterator to yield every group.
        explorer.setPagingCalculator(
                TotalCountAwarePagingCalculator.getPagingCalculator(1,
                        explorer.getSize(), explorer.getSize()));
        return explorer;
    }

    /**
     * Directory grouping uses the parent path of the file, so foo/a.txt and foo/c.txt share a
     * group. Any other GroupBy value is rejected with IllegalArgumentException, so adding one to
     * the expectations needs a case here too.
     */
    private static String groupByValueForRevision(FileRevision from, FishQuery.GroupBy groupBy) {
        switch (groupBy) {
            case DIRECTORY:
                return from.getPath().getParent().getPath();
            case CHANGESET:
                return from.getChangeSetId();
            default:
                throw new IllegalArgumentException("Grouping not supported: " + groupBy);
        }
    }

    /**
     * The three number arguments are lines added, lines removed and total lines. For changeset 345
     * the added values 12+9+12+87+30+30 give the expected sum of 180, and the removed values
     * 3+22+3+3+0+0 give 31. foobar/g.txt appears twice, so ungrouped there are 23 revisions over
     * 12 distinct paths.
     */
    @Test
    public void testCalculates() throws Exception {
        FileRevision[] revisions = new FileRevision[]{
                new MockTestFileRevision("foo/a.txt", "23", "matt", "2010/01/12", "345", 12, 3, 99).tags("foo"),
                new MockTestFileRevision("foo/a.txt", "24", "matt", "2010/01/12", "346", 2, 30, 71).tags("foobar"),
                new MockTestFileRevision("foo/a.txt", "25", "matt", "2010/01/12", "347", 9, 3, 77),
                new MockTestFileRevision("foo/a.txt", "26", "wilma", "2010/01/13", "348", 55, 8, 124),

                new MockTestFileRevision("foo/b.txt", "23", "matt", "2010/01/12", "345", 9, 22, 56).tags("foo"),
                new MockTestFileRevision("foo/b.txt", "24", "matt", "2010/01/12", "346", 34, 34, 56),

                new MockTestFileRevision("foo/c.txt", "25", "matt", "2010/01/12", "345", 12, 3, 99).tags("foo").reviews(1),
                new MockTestFileRevision("foo/c.txt", "26", "matt", "2010/01/12", "346", 12, 3, 99).reviews(1),
                new MockTestFileRevision("foo/c.txt", "27", "fred", "2010/01/14", "349", 12, 3, 99).reviews(1, 2),

                new MockTestFileRevision("foobar/a.txt", "23", "matt", "2010/01/12", "345", 87, 3, 98).tags("foo", "foobar"),
                new MockTestFileRevision("foobar/a.txt", "27", "fred", "2010/01/14", "349", 25, 12, 111),
                new MockTestFileRevision("foobar/a.txt", "29", "barney", "2010/01/15", "350", 44, 23, 132).tags("blah", "wibble", "flob"),

                new MockTestFileRevision("foobar/b.txt", "23", "matt", "2010/01/12", "345", 30, 0, 30).added().tags("foo"),
                new MockTestFileRevision("foobar/b.txt", "30", "matt", "2010/01/12", "346", 0, 30, 0).deleted(),

                new MockTestFileRevision("foobar/c.txt", "23", "matt", "2010/01/12", "345", 30, 0, 30).added().tags("foo"),
                new MockTestFileRevision("foobar/c.txt", "30", "matt", "2010/01/12", "346", 0, 30, 0).deleted(),

                new MockTestFileRevision("foobar/d.txt", "30", "dino", "2010/01/16", "351", 0, 0, 99).moved().reviews(2, 3),
                new MockTestFileRevision("foobar/e.txt", "30", "dino", "2010/01/16", "351", 0, 0, 99).moved(),
                new MockTestFileRevision("foobar/f.txt", "30", "dino", "2010/01/16", "351", 0, 0, 99).copied(),
                new MockTestFileRevision("foobar/g.txt", "30", "dino", "2010/01/16", "351", 0, 0, 99).copied().reviews(4),
                new MockTestFileRevision("foobar/g.txt", "30", "dino", "2010/01/16", "351", 0, 0, 99).copied(),

                new MockTestFileRevision("foobar/i.jpg", "30", "dino", "2010/01/16", "351", 3, 45, 90).added().binary(),
                new MockTestFileRevision("foobar/j.jpg", "30", "dino", "2010/01/16", "351", 3, 45, 90).added().binary(),
        };

        // Keyed by grouping, then by column name. Each array holds one expected value per row in
        // sorted key order, and its length (checked via countRevision) is the expected number of
        // rows.
        Map<Set<FishQuery.GroupBy>, Map<String, int[]>> expectedGroupResults = new HashMap<Set<FishQuery.GroupBy>, Map<String, int[]>>() {{
            put(ImmutableSet.of(), new HashMap<String, int[]>() {{
                // With no grouping there is a single summary row over all 23 revisions.
                put(MAX_LINES_ADDED, new int[]{87});
                put(MAX_LINES_REMOVED, new int[]{45});
                put(MAX_TOTAL_LINES, new int[]{132});

                put(MIN_LINES_ADDED, new int[]{0});
                put(MIN_LINES_REMOVED, new int[]{0});
                put(MIN_TOTAL_LINES, new int[]{0});

                // Averages are integer-truncated: 379 lines added over 23 revisions is 16.47,
                // expected as 16.
                put(AVERAGE_LINES_ADDED, new int[]{16});
                put(AVERAGE_LINES_REMOVED, new int[]{12});
                put(AVERAGE_TOTAL_LINES, new int[]{80});

                put(SUM_LINES_ADDED, new int[]{379});
                put(SUM_LINES_REMOVED, new int[]{297});
                put(SUM_TOTAL_LINES, new int[]{1856});

                put(COUNT_REVISION, new int[]{revisions.length});
                put(COUNT_IS_BINARY, new int[]{2});
                put(COUNT_IS_ADDED, new int[]{4});
                put(COUNT_IS_DELETED, new int[]{2});
                put(COUNT_IS_COPIED, new int[]{3});
                put(COUNT_IS_MOVED, new int[]{2});
                put(COUNT_PATH, new int[]{12});
                put(COUNT_AUTHOR, new int[]{5});
                put(COUNT_DATE, new int[]{5});
                put(COUNT_CSID, new int[]{7});
                put(COUNT_TAGS, new int[]{5});
                put(COUNT_REVIEWS, new int[]{4});
                put(COUNT_DIR, new int[]{2});
            }});

            // Changeset keys sort as strings 345 to 351, giving 7 rows. The revision counts
            // 6+5+1+1+2+1+7 add up to all 23 revisions. Row 0's average added is 180/6=30 and its
            // average removed 31/6 truncates to 5.
            put(ImmutableSet.of(FishQuery.GroupBy.CHANGESET), new HashMap<String, int[]>() {{
                put(MAX_LINES_ADDED, new int[]{87, 34, 9, 55, 25, 44, 3});
                put(MAX_LINES_REMOVED, new int[]{22, 34, 3, 8, 12, 23, 45});
                put(MAX_TOTAL_LINES, new int[]{99, 99, 77, 124, 111, 132, 99});
                put(MIN_LINES_ADDED, new int[]{9, 0, 9, 55, 12, 44, 0});
                put(MIN_LINES_REMOVED, new int[]{0, 3, 3, 8, 3, 23, 0});
                put(MIN_TOTAL_LINES, new int[]{30, 0, 77, 124, 99, 132, 90});
                put(AVERAGE_LINES_ADDED, new int[]{30, 9, 9, 55, 18, 44, 0});
                put(AVERAGE_LINES_REMOVED, new int[]{5, 25, 3, 8, 7, 23, 12});
                put(AVERAGE_TOTAL_LINES, new int[]{68, 45, 77, 124, 105, 132, 96});
                put(SUM_LINES_ADDED, new int[]{180, 48, 9, 55, 37, 44, 6});
                put(SUM_LINES_REMOVED, new int[]{31, 127, 3, 8, 15, 23, 90});
                put(SUM_TOTAL_LINES, new int[]{412, 226, 77, 124, 210, 132, 675});
                put(COUNT_REVISION, new int[]{6, 5, 1, 1, 2, 1, 7});
                put(COUNT_IS_BINARY, new int[]{0, 0, 0, 0, 0, 0, 2});
                put(COUNT_IS_ADDED, new int[]{2, 0, 0, 0, 0, 0, 2});
                put(COUNT_IS_DELETED, new int[]{0, 2, 0, 0, 0, 0, 0});
                put(COUNT_IS_COPIED, new int[]{0, 0, 0, 0, 0, 0, 3});
                put(COUNT_IS_MOVED, new int[]{0, 0, 0, 0, 0, 0, 2});
                put(COUNT_PATH, new int[]{6, 5, 1, 1, 2, 1, 6});
                put(COUNT_AUTHOR, new int[]{1, 1, 1, 1, 1, 1, 1});
                put(COUNT_DATE, new int[]{1, 1, 1, 1, 1, 1, 1});
                put(COUNT_CSID, new int[]{1, 1, 1, 1, 1, 1, 1});
                put(COUNT_TAGS, new int[]{2, 1, 0, 0, 0, 3, 0});
                put(COUNT_REVIEWS, new int[]{1, 1, 0, 0, 2, 0, 3});
                put(COUNT_DIR, new int[]{2, 2, 1, 1, 2, 1, 1});
            }});

            // Keys such as "foo:345" sort before every "foobar:..." key because ':' orders before
            // 'b'. That gives five foo rows (345, 346, 347, 348, 349) then five foobar rows (345,
            // 346, 349, 350, 351). Row 6, foobar:346, holds only the two deleted revisions with 0
            // added and 30 removed each.
            put(ImmutableSet.of(FishQuery.GroupBy.DIRECTORY, FishQuery.GroupBy.CHANGESET), new HashMap<String, int[]>() {{
                put(MAX_LINES_ADDED, new int[]{12, 34, 9, 55, 12, 87, 0, 25, 44,  3});
                put(MAX_LINES_REMOVED, new int[]{22, 34, 3, 8, 3, 3, 30, 12, 23,  45});
                put(MAX_TOTAL_LINES, new int[]{99, 99, 77, 124, 99, 98, 0, 111, 132, 99 });
                put(MIN_LINES_ADDED, new int[]{9, 2, 9, 55, 12, 30, 0, 25, 44,  0});
                put(MIN_LINES_REMOVED, new int[]{3, 3, 3, 8, 3, 0, 30, 12, 23, 0 });
                put(MIN_TOTAL_LINES, new int[]{56, 56, 77, 124, 99, 30, 0, 111, 132, 90 });
                put(AVERAGE_LINES_ADDED, new int[]{11, 16, 9, 55, 12, 49, 0, 25, 44, 0 });
                put(AVERAGE_LINES_REMOVED, new int[]{9, 22, 3, 8, 3, 1, 30, 12, 23, 12 });
                put(AVERAGE_TOTAL_LINES, new int[]{84, 75, 77, 124, 99, 52, 0, 111, 132, 96 });
                put(SUM_LINES_ADDED, new int[]{33, 48, 9, 55, 12, 147, 0, 25, 44, 6 });
                put(SUM_LINES_REMOVED, new int[]{28, 67, 3, 8, 3, 3, 60, 12, 23, 90 });
                put(SUM_TOTAL_LINES, new int[]{254, 226, 77, 124, 99, 158, 0, 111, 132, 675 });
                put(COUNT_REVISION, new int[]{3, 3, 1, 1, 1, 3, 2, 1,  1, 7 });
                put(COUNT_IS_BINARY, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2 });
                put(COUNT_IS_ADDED, new int[]{0, 0, 0, 0, 0, 2, 0, 0, 0, 2});
                put(COUNT_IS_DELETED, new int[]{0, 0, 0, 0, 0, 0, 2, 0, 0, 0});
                put(COUNT_IS_COPIED, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 3});
                put(COUNT_IS_MOVED, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2});
                put(COUNT_PATH, new int[]{3, 3, 1, 1, 1, 3, 2, 1,  1, 6});
                put(COUNT_AUTHOR, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1,1});
                put(COUNT_DATE, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1,1});
                put(COUNT_CSID, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1,1});
                put(COUNT_TAGS, new int[]{1, 1, 0, 0, 0, 2, 0, 0, 3, 0});
                put(COUNT_REVIEWS, new int[]{1, 1, 0, 0, 2, 0, 0, 0, 0, 3});
                put(COUNT_DIR, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1,1});
            }});

        }};

        // HashMap iteration order is unspecified. This is harmless because each grouping re-sorts
        // the shared array and builds a fresh explorer.
        for (Map.Entry<Set<FishQuery.GroupBy>, Map<String, int[]>> expectedGroupResult : expectedGroupResults.entrySet()) {
            runTestForGrouping(revisions, expectedGroupResult.getValue(), expectedGroupResult.getKey());
        }
    }

    /**
     * rowCount is 1-based while iterating, so rowCount-1 indexes the expected array for the
     * current row. The assertion message names the grouping, row group values and column so a
     * failing cell can be located.
     */
    private void runTestForGrouping(FileRevision[] revisions, Map<String, int[]> stringMap, Set<FishQuery.GroupBy> groupBy) throws Exception {
        SearchResultsExplorer explorer = getResultsFor(revisions, groupBy);
        SearchResultsExplorer.TabularRowDetailIterator rows = explorer.getTabularRows();
        int rowCount = 0;
        while (rows.hasNext()) {
            rowCount++;
            SearchResultsExplorer.RowDetail row = rows.next();
            for (SearchResultsExplorer.CellDetail cell : row.getColumns()) {
                Assert.assertEquals(
                        "groupBy:" + groupBy + ";group:" + row.getGroupByValues() + ";cell:" + cell.getColumnName(),
                        stringMap.get(cell.getColumnName())[rowCount-1],
                        cell.getAsInt());
            }
        }
        // Also catches the explorer producing fewer rows than expected, which the per-cell loop
        // alone would not notice.
        Assert.assertEquals("groupBy:" + groupBy, stringMap.get(COUNT_REVISION).length, rowCount);
    }

    /**
     * Revision cache backed only by the revisions handed to the constructor, keyed by revision id.
     * If two revisions share an id, the later one replaces the earlier in the map.
     */
    private static class MockRevisionCache extends DummyRevisionCache {

        private Map<Integer, FileRevision> revisions = Maps.newHashMap();

        private MockRevisionCache(FileRevision[] revisions) {
            for (FileRevision revision : revisions) {
                this.revisions.put(revision.getRevID(), revision);
            }
        }

        @Override
        public FileRevision getFileRevision(int revid) throws DbException {
            // Returns null for an id that was never added.
            return revisions.get(revid);
        }

        @Override
        public FileRevision getFileRevision(int revid, boolean lazy) throws DbException {
            // The lazy flag has no effect here; both overloads read the same map.
            return getFileRevision(revid);
        }

        /**
         * Path-based lookup is not supported by this cache and always returns null.
         */
        @Override
        public FileRevision findFileRevision(Path path, String revision) throws DbException {
            return null;
        }
    }
}
