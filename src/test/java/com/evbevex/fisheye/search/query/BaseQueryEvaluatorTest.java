/*
 * Runs query strings through the inherited testHarness and checks the rows the evaluator returns.
 * The tests cover plain revision listing, limit/offset paging, grouping by file, directory,
 * changeset, author, author plus directory, day and month, sum and count aggregates, narrowing
 * with from dir and where, and merge exclusion. Most tests join a column-name array into the
 * return clause, copy the rows from iterateData(0) into a list, and compare them with Hamcrest
 * contains, so both the order and the number of rows matter. The nested ResultRowMatcher checks a
 * row by position, one matcher per column, and rejects rows that have extra columns. The expected
 * figures agree across tests: 29 revisions, 255 lines added and 128 removed in total.
 */
package com.evbevex.fisheye.search.query;

import com.atlassian.fisheye.git.GitTestBase;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.search.SearchResults;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.junit.Test;

import static com.evbevex.fisheye.search.query.BaseQueryEvaluatorTest.ResultRowMatcher.row;
import static com.google.common.base.Preconditions.checkArgument;
import static org.hamcrest.Matchers.arrayContaining;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.emptyArray;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

/**
 * Test methods hold only local state. Each one issues a query through the inherited testHarness
 * and asserts on what comes back.
 */
public class BaseQueryEvaluatorTest extends GitTestBase {
    public BaseQueryEvaluatorTest() {
        // The argument selects what the base class prepares. Every hash, date, path and line count
        // asserted below depends on that setup, so changing it means recomputing all of them.
        super("eyeqlgroupby");
    }

    @Test
    public void testAllRevisionsNoAggregation() throws Exception {
        // Iterators.size drains the iterator, so 29 is the full unpaged number of revision rows.
        // Other tests cross-check it: the per-author counts 15 + 6 + 8 and the per-day counts both
        // add up to 29.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions return revision");
        assertEquals(29, Iterators.size(searchResults.iterateData(0)));
    }

    @Test
    public void testRevisionsNoAggregationWithLimit() throws Exception {
        // These names serve both as the query's return columns and as labels in ResultRowMatcher
        // failure text, so their order must match the order of the matchers in each expected row.
        String[] columnNames = {"path", "dir", "revision", "author", "date", "csid", "totalLines", "linesAdded", "linesRemoved",
                "isAdded", "isDeleted", "isCopied", "isMoved", "tags"};
        // Joining gives "path, dir, revision, ..." so the query returns columns in exactly the
        // array's order, which is the index order row() checks them in.
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Offset 3 skips three revision rows and limit 5 keeps the next five. The first changeset
        // has four revisions (the 2015-04-09 day row counts 4), so the window starts at that
        // changeset's last revision and then moves into the second changeset.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions return " + selectAll + " limit 5 offset 3");
        // Copying into a list drains the iterator once, so the same rows can be matched and also
        // counted below.
        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // contains requires exactly these rows in this order. The flag columns come back as the
        // strings "true" and "false", the line counts as Integer (equalTo(0) would not equal a
        // Long), dates as Instant, and tags as an array checked element by element in order. The
        // last row has no tags and so expects an empty array.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(new Path("folder2/file_2_2.txt"))),
                        is(equalTo(new Path("folder2"))),
                        is(equalTo("976c535b00d9fc801d20246d326b248310f011a1")),
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 4, 9, 11, 23, 16, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo("976c535b00d9fc801d20246d326b248310f011a1")),
                        is(equalTo(0)),
                        is(equalTo(0)),
                        is(equalTo(0)),
                        is(equalTo("true")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(arrayContaining("april", "initial"))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_1.txt"))),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 5, 26, 11, 29, 36, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo(10)),
                        is(equalTo(5)),
                        is(equalTo(14)),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(arrayContaining("may"))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_2.txt"))),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 5, 26, 11, 29, 36, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo(41)),
                        is(equalTo(0)),
                        is(equalTo(30)),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(arrayContaining("april2016", "may"))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_3.txt"))),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 5, 26, 11, 29, 36, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo(7)),
                        is(equalTo(7)),
                        is(equalTo(0)),
                        is(equalTo("true")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(arrayContaining("april2016", "may"))),
                row(columnNames,
                        is(equalTo(new Path("folder2/file_2_1.txt"))),
                        is(equalTo(new Path("folder2"))),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 5, 26, 11, 29, 36, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo(0)),
                        is(equalTo(0)),
                        is(equalTo(8)),
                        is(equalTo("false")),
                        is(equalTo("true")),
                        is(equalTo("false")),
                        is(equalTo("false")),
                        is(emptyArray()))
        ));

        // Gives a plain size failure for paging errors, next to the per-row mismatch text from
        // contains.
        assertEquals(5, resultRows.size());
    }

    @Test
    public void testGroupByFileWithAggregationAndLimit() throws Exception {
        // Pairs the path group key with three sum aggregates, so each output row stands for one
        // file instead of one revision.
        String[] columnNames = {"path", "sum(totalLines)", "sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Limit and offset count file groups here: three groups are skipped and the next five
        // returned, each summed over every revision of that file.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by file return " + selectAll + " limit 5 offset 3");

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // Groups come out in the evaluator's emission order, not alphabetically
        // (folder2/file_2_2.txt comes before folder1/file_1_3.txt), and contains pins that order.
        // For folder2/file_2_2.txt, 13 lines were added and 13 removed.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(new Path("folder2/file_2_2.txt"))),
                        is(equalTo(13)),
                        is(equalTo(13)),
                        is(equalTo(13))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_3.txt"))),
                        is(equalTo(35)),
                        is(equalTo(28)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(new Path("folder2/file_2_1_moved.txt"))),
                        is(equalTo(8)),
                        is(equalTo(8)),
                        is(equalTo(8))),
                row(columnNames,
                        is(equalTo(new Path("folder2_copied/file_2_1_moved.txt"))),
                        is(equalTo(15)),
                        is(equalTo(11)),
                        is(equalTo(4))),
                row(columnNames,
                        is(equalTo(new Path("folder2_copied/file_2_2.txt"))),
                        is(equalTo(43)),
                        is(equalTo(30)),
                        is(equalTo(0))))
        );
    }

    @Test
    public void testGroupByFileNoAggregationWithLimit() throws Exception {
        // There is no aggregate in the return list, so grouping by file still yields one row per
        // revision, arranged so that all revisions of a file sit together.
        String[] columnNames = {"path", "csid"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Offset and limit count revision rows here, not files. The window holds three revisions
        // of folder1/file_1_2.txt and then two of folder2/file_2_1.txt.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by file return " + selectAll + " limit 5 offset 3");

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // Within a file, the changesets run in ascending commit date, going by the dates asserted
        // in testGroupByChangeset.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_2.txt"))),
                        is(equalTo("976c535b00d9fc801d20246d326b248310f011a1"))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_2.txt"))),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07"))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_2.txt"))),
                        is(equalTo("cff7fec5725be4eab6a31275d8c0b51e6b0b5a46"))),
                row(columnNames,
                        is(equalTo(new Path("folder2/file_2_1.txt"))),
                        is(equalTo("976c535b00d9fc801d20246d326b248310f011a1"))),
                row(columnNames,
                        is(equalTo(new Path("folder2/file_2_1.txt"))),
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07"))))
        );
    }


    @Test
    public void testNoGroupByWithAggregationNoLimit() throws Exception {
        // Only aggregates are returned and there is no group by, so the whole revision set
        // collapses into a single row.
        String[] columnNames = {"sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        SearchResults searchResults = testHarness.evaluateQuery("select revisions return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // 255 and 128 are the totals over all 29 revisions. They equal the sums of the per-author
        // rows (176 + 33 + 46 and 35 + 52 + 41), of the per-directory rows and of the
        // per-changeset rows.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(255)),
                        is(equalTo(128)))));
    }

    @Test
    public void testNoGroupByWithAggregationAndLimit() throws Exception {
        String[] columnNames = {"sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Same aggregates as the previous test, but with limit 1.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions return " + selectAll + " limit 1");

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // With limit 1 the sums fall from 255/128 to 19/0. So the limit narrows the revisions that
        // are summed, not only the number of output rows.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(19)),
                        is(equalTo(0)))));
    }

    @Test
    public void testNoGroupByNoAggregationAndLimit() throws Exception {
        // With no return clause the query yields revision objects rather than a table.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions limit 2 offset 3");

        // hasTabularResults is false, so the results are read through iterateRevisions(0) instead
        // of iterateData.
        assertFalse(searchResults.hasTabularResults());
        SearchResults.RevisionResultsIterator revisionResultsIterator = searchResults.iterateRevisions(0);

        // Offset 3 lands on the fourth revision, which still belongs to the first changeset. The
        // next hit is the first revision of the second changeset, the same boundary seen in the
        // first two rows of testRevisionsNoAggregationWithLimit.
        assertThat(revisionResultsIterator.next().getRevision(), is(equalTo("976c535b00d9fc801d20246d326b248310f011a1")));
        assertThat(revisionResultsIterator.next().getRevision(), is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")));
        // Limit 2 ends the iterator after two revisions.
        assertFalse(revisionResultsIterator.hasNext());
    }

    @Test
    public void testOffsetZero() throws Exception {
        // Limit 100 is more than the 29 revisions and offset 0 skips nothing, so the count equals
        // the unpaged count in testAllRevisionsNoAggregation.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions return revision limit 100 offset 0");
        assertEquals(29, Iterators.size(searchResults.iterateData(0)));
    }

    @Test
    public void testLimitZeroWithGrouping() throws Exception {
        // Limit 0 must return zero rows; it must not be read as "no limit".
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by file return path, sum(linesAdded) limit 0");
        assertEquals(0, Iterators.size(searchResults.iterateData(0)));
    }

    @Test
    public void testFromDirWhenFileIsSelectedAndPathGlobAndFilenameAreExcluding() throws Exception {

        // from dir names a single file, and the path glob matches only paths containing "copied".
        // folder1/file_1_2.txt has no such part, so the two filters together leave nothing.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions from dir \"/folder1/file_1_2.txt\" where path like \"**/*copied*\" return path, dir, linesAdded, linesRemoved");
        assertEquals(0, Iterators.size(searchResults.iterateData(0)));

    }

    @Test
    public void testFromDirWhenFileIsSelectedNoGroupping() throws Exception {
        // These labels differ from the query's column names. That is harmless because
        // ResultRowMatcher matches by position and uses the labels only in failure text.
        String[] columnNames = {"Path", "Directory", "Lines Added", "Lines Removed"};

        // from dir with a file path narrows the results to that file's revisions. The query parses
        // even with the doubled space before return.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions from dir \"/folder1/file_1_2.txt\"  return path, dir, linesAdded, linesRemoved");
        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));

        // Three revisions of the one file: 71 lines added once, then 30 and 41 removed, which
        // makes 71 removed in total. The grouped variant below checks these sums.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_2.txt"))),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(71)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_2.txt"))),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(0)),
                        is(equalTo(30))),
                row(columnNames,
                        is(equalTo(new Path("folder1/file_1_2.txt"))),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(0)),
                        is(equalTo(41)))
        ));
    }

    @Test
    public void testFromDirWhenFileIsSelectedWithGroupping() throws Exception {
        String[] columnNames = {"Directory", "sum(Lines Added)", "LinesRemoved"};

        // Grouping the revisions of that single file by directory collapses them into one folder1
        // row.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions from dir \"/folder1/file_1_2.txt\"  group by dir  return dir, sum(linesAdded), sum(linesRemoved)");
        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));

        // 71 added is the first revision's 71, and 71 removed is 30 + 41 from the other two.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(71)),
                        is(equalTo(71)))
        ));
    }


    @Test
    public void testOffsetEqualToNumberOfRevisionsWithGrouping() throws Exception {
        // Offset 13 over file groups returns no rows, and asking for rows past the end does not
        // throw.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by file return path, sum(linesAdded) limit 5 offset 13");
        assertEquals(0, Iterators.size(searchResults.iterateData(0)));
    }

    @Test
    public void testOffsetGreaterThanNumberOfRevisionsWithGrouping() throws Exception {
        // Offset 13 with file grouping yields an empty result here as well.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by file return path, sum(linesAdded) limit 5 offset 13");
        assertEquals(0, Iterators.size(searchResults.iterateData(0)));
    }

    @Test
    public void testGroupByDirectory() throws Exception {
        String[] columnNames = {"dir", "sum(totalLines)", "sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Grouping by directory gives one row per directory. The group key is spelled directory,
        // while the returned column is dir.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by directory return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // The directory rows add up to the global totals: 174 + 29 + 41 + 4 + 7 = 255 added and 95
        // + 29 + 4 + 0 + 0 = 128 removed. folder4's 7 added matches testIncludeMerges, since this
        // query has no merge exclusion.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(227)),
                        is(equalTo(174)),
                        is(equalTo(95))),
                row(columnNames,
                        is(equalTo(new Path("folder2"))),
                        is(equalTo(29)),
                        is(equalTo(29)),
                        is(equalTo(29))),
                row(columnNames,
                        is(equalTo(new Path("folder2_copied"))),
                        is(equalTo(58)),
                        is(equalTo(41)),
                        is(equalTo(4))),
                row(columnNames,
                        is(equalTo(new Path("folder3"))),
                        is(equalTo(7)),
                        is(equalTo(4)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(new Path("folder4"))),
                        is(equalTo(12)),
                        is(equalTo(7)),
                        is(equalTo(0)))
        ));
    }

    @Test
    public void testGroupByChangeset() throws Exception {
        // author and date are not aggregated; each changeset group is expected to carry a single
        // value for each.
        String[] columnNames = {"csid", "author", "date", "sum(totalLines)", "sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by changeset return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // Thirteen changesets in ascending commit time. linesAdded sums to 255 across them (98 +
        // 33 + 21 + 71 + 21 + five 1s + three 2s), and linesRemoved to 128 (52 + 35 + 41).
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo("976c535b00d9fc801d20246d326b248310f011a1")),
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 4, 9, 11, 23, 16, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(98)),
                        is(equalTo(98)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("1839507a9912ffc39a6e126888643689674e6f07")),
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 5, 26, 11, 29, 36, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(79)),
                        is(equalTo(33)),
                        is(equalTo(52))),
                row(columnNames,
                        is(equalTo("fe59da2ecff6d96e1e699a5ff1c0d3a494a5b0c9")),
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2015, 6, 1, 11, 34, 49, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(21)),
                        is(equalTo(21)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("46fb5537c856ef6d83c4be3db018a2cc3a76964c")),
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2016, 4, 1, 12, 3, 46, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(88)),
                        is(equalTo(71)),
                        is(equalTo(35))),
                row(columnNames,
                        is(equalTo("cff7fec5725be4eab6a31275d8c0b51e6b0b5a46")),
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2016, 10, 13, 12, 6, 40, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(28)),
                        is(equalTo(21)),
                        is(equalTo(41))),
                row(columnNames,
                        is(equalTo("68eaa782cbde38e7865d01c1a56fb60784c87776")),
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2016, 11, 21, 14, 32, 34, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(1)),
                        is(equalTo(1)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("0b30747a1d52e5e2eec318984e6e9fe31eac0ef9")),
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2016, 11, 21, 18, 33, 28, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(1)),
                        is(equalTo(1)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("cd232ac3fe5185b64cb97478c2d4c71d498faa2f")),
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2016, 11, 22, 19, 35, 39, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(2)),
                        is(equalTo(1)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("db1296a382da719ffb840e133a9aceff53b3acd1")),
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2016, 11, 24, 19, 35, 26, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(3)),
                        is(equalTo(1)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("1921b984fb144f75072b7ce71fadf3642c379dde")),
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2017, 1, 4, 14, 1, 28, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(1)),
                        is(equalTo(1)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("6dd960d7c0c1756cc789bcf352bc5cbc245bec9f")),
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2017, 1, 4, 14, 2, 52, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(3)),
                        is(equalTo(2)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("92443cb4ac9ac1da2db7f41b1404ba6bf81f7564")),
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2017, 1, 4, 14, 3, 41, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(3)),
                        is(equalTo(2)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("292f6e911ecb02367fd46d82a69e46f428d2a4a8")),
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(ZonedDateTime.of(2017, 1, 4, 14, 3, 46, 0, ZoneOffset.UTC).toInstant())),
                        is(equalTo(5)),
                        is(equalTo(2)),
                        is(equalTo(0)))
        ));
    }

    @Test
    public void testGroupByAuthor() throws Exception {
        String[] columnNames = {"author", "count(revisions)", "sum(totalLines)", "sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // count(revisions) counts the rows in each group, so the three counts must add up to the
        // 29 revisions of the unaggregated query.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by author return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // Authors appear in the order of their earliest changesets in testGroupByChangeset, not
        // alphabetically. The counts are 15 + 6 + 8 = 29, and linesAdded 176 + 33 + 46 = 255.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(15)),
                        is(equalTo(198)),
                        is(equalTo(176)),
                        is(equalTo(35))),
                row(columnNames,
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(6)),
                        is(equalTo(79)),
                        is(equalTo(33)),
                        is(equalTo(52))),
                row(columnNames,
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(8)),
                        is(equalTo(56)),
                        is(equalTo(46)),
                        is(equalTo(41)))
        ));
    }

    @Test
    public void testGroupByAuthorAndDirectory() throws Exception {
        String[] columnNames = {"author", "dir", "count(revisions)", "sum(totalLines)", "sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Two group keys give one row per distinct author and directory pair.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by author, directory return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // The pairs follow the dates of their earliest changesets, so authors interleave and the
        // same author reappears further down; contains pins that order. The counts add up to 29 (5
        // + 4 + 3 + 3 + 2 + 2 + 2 + 4 + 4).
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(5)),
                        is(equalTo(141)),
                        is(equalTo(141)),
                        is(equalTo(10))),
                row(columnNames,
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(new Path("folder2"))),
                        is(equalTo(4)),
                        is(equalTo(8)),
                        is(equalTo(8)),
                        is(equalTo(21))),
                row(columnNames,
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(3)),
                        is(equalTo(58)),
                        is(equalTo(12)),
                        is(equalTo(44))),
                row(columnNames,
                        is(equalTo("Author Two <author.two@mail.example>")),
                        is(equalTo(new Path("folder2"))),
                        is(equalTo(3)),
                        is(equalTo(21)),
                        is(equalTo(21)),
                        is(equalTo(8))),
                row(columnNames,
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(new Path("folder2_copied"))),
                        is(equalTo(2)),
                        is(equalTo(21)),
                        is(equalTo(21)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(new Path("folder2_copied"))),
                        is(equalTo(2)),
                        is(equalTo(37)),
                        is(equalTo(20)),
                        is(equalTo(4))),
                row(columnNames,
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(new Path("folder1"))),
                        is(equalTo(2)),
                        is(equalTo(28)),
                        is(equalTo(21)),
                        is(equalTo(41))),
                row(columnNames,
                        is(equalTo("Author Three <author.three@mail.example>")),
                        is(equalTo(new Path("folder3"))),
                        is(equalTo(4)),
                        is(equalTo(7)),
                        is(equalTo(4)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo("Author One <author.one@mail.example>")),
                        is(equalTo(new Path("folder4"))),
                        is(equalTo(4)),
                        is(equalTo(12)),
                        is(equalTo(7)),
                        is(equalTo(0)))
        ));
    }

    @Test
    public void testAllRevisionsGroupByDay() throws Exception {
        String[] columnNames = {"day", "count(revisions)", "sum(totalLines)", "sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Grouping by day keys the rows by calendar date, which is returned as a LocalDate.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by day return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // Two single-revision changesets on 2016-11-21 merge into one row with count 2, and the
        // four changesets of 2017-01-04 into one row with count 4 (totalLines 1 + 3 + 3 + 5 = 12).
        // The day counts sum to 29.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(LocalDate.of(2015, 4, 9))),
                        is(equalTo(4)),
                        is(equalTo(98)),
                        is(equalTo(98)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2015, 5, 26))),
                        is(equalTo(6)),
                        is(equalTo(79)),
                        is(equalTo(33)),
                        is(equalTo(52))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2015, 6, 1))),
                        is(equalTo(2)),
                        is(equalTo(21)),
                        is(equalTo(21)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2016, 4, 1))),
                        is(equalTo(7)),
                        is(equalTo(88)),
                        is(equalTo(71)),
                        is(equalTo(35))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2016, 10, 13))),
                        is(equalTo(2)),
                        is(equalTo(28)),
                        is(equalTo(21)),
                        is(equalTo(41))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2016, 11, 21))),
                        is(equalTo(2)),
                        is(equalTo(2)),
                        is(equalTo(2)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2016, 11, 22))),
                        is(equalTo(1)),
                        is(equalTo(2)),
                        is(equalTo(1)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2016, 11, 24))),
                        is(equalTo(1)),
                        is(equalTo(3)),
                        is(equalTo(1)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(LocalDate.of(2017, 1, 4))),
                        is(equalTo(4)),
                        is(equalTo(12)),
                        is(equalTo(7)),
                        is(equalTo(0)))
        ));
    }

    @Test
    public void testAllRevisionsGroupByMonth() throws Exception {
        String[] columnNames = {"month", "count(revisions)", "sum(totalLines)", "sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // Grouping by month keys the rows by YearMonth.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions group by month return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        // November 2016 folds together the three November day rows: count 2 + 1 + 1 = 4,
        // totalLines 2 + 2 + 3 = 7, linesAdded 2 + 1 + 1 = 4.
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(YearMonth.of(2015, 4))),
                        is(equalTo(4)),
                        is(equalTo(98)),
                        is(equalTo(98)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(YearMonth.of(2015, 5))),
                        is(equalTo(6)),
                        is(equalTo(79)),
                        is(equalTo(33)),
                        is(equalTo(52))),
                row(columnNames,
                        is(equalTo(YearMonth.of(2015, 6))),
                        is(equalTo(2)),
                        is(equalTo(21)),
                        is(equalTo(21)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(YearMonth.of(2016, 4))),
                        is(equalTo(7)),
                        is(equalTo(88)),
                        is(equalTo(71)),
                        is(equalTo(35))),
                row(columnNames,
                        is(equalTo(YearMonth.of(2016, 10))),
                        is(equalTo(2)),
                        is(equalTo(28)),
                        is(equalTo(21)),
                        is(equalTo(41))),
                row(columnNames,
                        is(equalTo(YearMonth.of(2016, 11))),
                        is(equalTo(4)),
                        is(equalTo(7)),
                        is(equalTo(4)),
                        is(equalTo(0))),
                row(columnNames,
                        is(equalTo(YearMonth.of(2017, 1))),
                        is(equalTo(4)),
                        is(equalTo(12)),
                        is(equalTo(7)),
                        is(equalTo(0)))
        ));
    }

    @Test
    public void testIncludeMerges() throws Exception {
        // Without the exclude clause, folder4's sum counts merge revisions too. Its 7 lines added
        // equal folder4's row in testGroupByDirectory.
        testMerges(false, 7, 0);
    }

    @Test
    public void testExcludeMerges() throws Exception {
        // exclude merges removes 2 added lines from folder4, leaving 5. Removed lines stay at 0
        // either way.
        testMerges(true, 5, 0);
    }

    /**
     * Shared body for both merge tests. It builds "select revisions from dir folder4 [exclude
     * merges] return sum(linesAdded), sum(linesRemoved)" and expects exactly one aggregate row.
     */
    private void testMerges(boolean excludeMerges, int expectedLinesAdded, int expectedLinesRemoved) throws Exception {
        String[] columnNames = {"sum(linesAdded)", "sum(linesRemoved)"};
        String selectAll = Arrays.stream(columnNames).collect(Collectors.joining(", "));
        // The exclude clause goes between from dir and return. Its leading space keeps it apart
        // from folder4, which is given here without quotes or a leading slash.
        SearchResults searchResults = testHarness.evaluateQuery("select revisions from dir folder4" + (excludeMerges ? " exclude merges" : "") + " return " + selectAll);

        List<SearchResults.ResultRow> resultRows = ImmutableList.copyOf(searchResults.iterateData(0));
        assertThat(resultRows, contains(
                row(columnNames,
                        is(equalTo(expectedLinesAdded)),
                        is(equalTo(expectedLinesRemoved))))
        );
    }

    /**
     * Matches one result row by position: column i must satisfy matchers[i], and the row may not
     * have a column past the last matcher. columnNames only label descriptions and are never
     * compared with anything in the row.
     */
    static class ResultRowMatcher extends TypeSafeMatcher<SearchResults.ResultRow> {
        private final String[] columnNames;
        /**
         * A raw Matcher array so one array can hold matchers for Path, String, Integer, Instant,
         * LocalDate and array values.
         */
        private final Matcher[] matchers;

        private ResultRowMatcher(String[] columnNames, Matcher... matchers) {
            // Equal lengths let describeTo and describeMismatchSafely use the same col index for
            // columnNames and matchers. A mismatch throws IllegalArgumentException as soon as
            // row() builds the expectation.
            checkArgument(columnNames.length == matchers.length);
            this.columnNames = columnNames;
            this.matchers = matchers;
        }

        /**
         * Static factory imported statically by the tests, so expectations read as row(names,
         * matchers...).
         */
        static ResultRowMatcher row(String[] columnNames, Matcher... matchers) {
            return new ResultRowMatcher(columnNames, matchers);
        }


        @Override
        protected boolean matchesSafely(SearchResults.ResultRow row) {
            // Stops at the first column whose matcher rejects its value.
            for (int col = 0; col < matchers.length; col++) {
                if (!matchers[col].matches(row.get(col))) {
                    return false;
                }
            }
            // Length check: reading index matchers.length must throw IndexOutOfBoundsException.
            // Reaching the catch proves the row has exactly as many columns as matchers, while a
            // successful get means extra columns and therefore no match.
            try {
                row.get(matchers.length);
            } catch (IndexOutOfBoundsException expected) {
                return true;
            }
            return false;
        }

        @Override
        protected void describeMismatchSafely(SearchResults.ResultRow row, Description mismatchDescription) {
            // Reports every failing column, not just the first. Each gets its label, the matcher's
            // mismatch text and the actual value's class name, which exposes a Long where an
            // Integer was expected.
            for (int col = 0; col < matchers.length; col++) {
                if (!matchers[col].matches(row.get(col))) {
                    mismatchDescription.appendText(columnNames[col]).appendText(" ");
                    matchers[col].describeMismatch(row.get(col), mismatchDescription);
                    mismatchDescription.appendText(" (").appendText(row.get(col).getClass().getName()).appendText(")\n");
                }
            }
            // The same probe as in matchesSafely: a value at index matchers.length means the row
            // is longer than expected.
            try {
                row.get(matchers.length);
                mismatchDescription.appendText("actual row is too long, expected ").appendValue(matchers.length);
            } catch (IndexOutOfBoundsException expected) {
                // row has the expected length
            }
        }

        @Override
        public void describeTo(Description description) {
            // Prints one line per expected column, the label followed by the matcher's
            // description. This is the expected-row text a failing contains shows.
            for (int col = 0; col < matchers.length; col++) {
                description.
                        appendText(columnNames[col]).
                        appendText(" ").
                        appendDescriptionOf(matchers[col]).
                        appendText("\n");
            }
        }
    }
}
