/*
 * Exercises FishQuery in four ways: parsing aggregate return clauses and printing them back,
 * aggregating a fixed set of mock revisions through ReturnClauseAggregator, validating which
 * non-aggregate fields may be returned beside a group by, and round-tripping settings through
 * makeQueryString and parse. setUp runs before every test and installs a DummyReviewManager
 * through the static DefaultReviewManager.set. The shared revisions and expectedResults fixtures
 * are public static, so other code can reuse them together with doParse and createFullQuery.
 */
package com.evbevex.fisheye.search.query;

import com.atlassian.fisheye.util.MockTestFileRevision;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.util.DummyReviewManager;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.search.aggregation.ReturnClauseAggregator;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.Matchers;
import org.hamcrest.core.Is;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FishQueryTest {
    @Before
    public void setUp() throws Exception {
        // Because this is a static setter, the dummy manager stays installed for every test in the
        // class, including the ones that parse queries and aggregate revisions.
        DefaultReviewManager.set(new DummyReviewManager());
    }

    /**
     * FishQuery.parse reports problems by adding messages to the supplied list. The errors are
     * printed before the assertion so that a failure under the given id also shows the query and
     * the messages that caused it.
     */
    public static FishQuery doParse(String id, String query) {
        List<String> errors = new ArrayList<String>();
        FishQuery fq = FishQuery.parse(query, errors);
        if (!errors.isEmpty()) {
            System.out.println("On Query: " + query);
            System.out.println("Errors: " + errors);
        }
        Assert.assertTrue(id, errors.isEmpty());
        return fq;
    }

    /**
     * Builds every supported aggregate expression in a fixed order: 4 operators times 3 numeric
     * fields gives 12, then 6 count fields and 7 count-distinct fields, 25 in total. The order
     * matters because the joined text is compared verbatim with the parsed clause printed back.
     * The 25 entries match the 25 keys in expectedResults.
     */
    private static List<String> createAggregateFields() {

        List<String> calcFields = Lists.newLinkedList();
        List<String> numOp = Lists.newArrayList("max", "min", "average", "sum");
        List<String> numFields = Lists.newArrayList("linesAdded", "linesRemoved", "totalLines");
        List<String> countFields = Lists.newArrayList("revisions", "isBinary", "isAdded", "isDeleted", "isCopied", "isMoved");
        List<String> countDistinctFields = Lists.newArrayList("path", "dir", "author", "date", "csid", "tags", "reviews");
        for (String op : numOp) {
            for (String field : numFields) {
                calcFields.add(op + "(" + field + ")");
            }
        }
        for (String field : countFields) {
            calcFields.add("count(" + field + ")");
        }

        for (String field : countDistinctFields) {
            calcFields.add("count(distinct " + field + ")");
        }
        return calcFields;
    }

    private static String createAllAggregateFields() {

        // The ", " separator must match the separator the printed ReturnClause uses, or the
        // verbatim comparison in doTestAggregateClauses fails.
        return Joiner.on(", ").join(createAggregateFields());
    }

    /**
     * Only the return clause varies; the where and group-by parts are fixed, so the same query
     * serves both the parsing test and the aggregation test.
     */
    private static String createFullQuery(String allAggregateFields) {
        StringBuilder builder = new StringBuilder();
        builder.append("select revisions where path like a.txt group by dir return ");
        builder.append(allAggregateFields);
        return builder.toString();
    }

    public static String createFullQuery() {
        return createFullQuery(createAllAggregateFields());
    }

    /**
     * Each row pairs a query body with a return clause. The test appends " return " and the clause
     * to the body, then expects the parsed return clause to print back exactly as the second
     * element. The last row's trailing space after "directory" checks that the parser tolerates
     * it.
     */
    private static String[][] EXAMPLE_AGGREGATE_QUERIES = new String[][]{

            {"select revisions where path like a.txt group by dir",
                    "count(revisions), max(linesAdded)"},
            {"select revisions where date in [2008-10-10, 2008-12-12]",
                    "count(revisions)"},
            {"select revisions where date in [2008-10-10, 2008-12-12]",
                    "count(revisions), count(isBinary), count(isAdded), count(isDeleted)"},
            {"select revisions where date in [2008-10-10, 2008-12-12]",
                    "count(revisions), sum(linesAdded), sum(linesRemoved), average(totalLines)"},
            {"select revisions where date in [2008-10-10, 2008-12-12]",
                    "count(revisions), average(linesAdded), max(linesRemoved), min(totalLines)"},
            {"select revisions where date in [2008-10-10, 2008-12-12]",
                    "count(revisions), count(distinct path), count(distinct author), count(distinct csid), count(distinct tags), count(distinct reviews)"},
            {"select revisions where date in [2008-10-10, 2008-12-12] group by changeset",
                    "count(revisions), count(distinct path), sum(linesAdded), sum(linesRemoved)"},
            {"select revisions where date in [2008-10-10, 2008-12-12] group by file",
                    "count(revisions), sum(linesAdded), sum(linesRemoved)"},
            {"select revisions where date in [2008-10-10, 2008-12-12]",
                    "count(revisions), count(isBinary), count(isAdded), average(totalLines)"},
            {"select revisions where date in [2008-10-10, 2008-12-12] group by directory ",
                    "count(revisions), count(isBinary), count(isAdded), average(totalLines)"},

            };

    @Test
    public void testCalculatesParsing() throws Exception {
        for (int i = 0; i < EXAMPLE_AGGREGATE_QUERIES.length; i++) {
            String[] strings = EXAMPLE_AGGREGATE_QUERIES[i];
            StringBuilder builder = new StringBuilder();
            builder.append(strings[0]);
            // A null second element would produce a query with no return clause, although every
            // current row supplies one.
            if (strings[1] != null) {
                builder.append(" return ");
                builder.append(strings[1]);
            }
            String query = builder.toString();
            // The id carries the row index and the full query, so an assertion failure points
            // straight at the offending row.
            doTestAggregateClauses("EXAMPLE_AGGREGATE_QUERIES[" + i + "]:" + query, query, strings[1]);
        }

        String allCalcFields = createAllAggregateFields();
        doTestAggregateClauses("All possible fields", createFullQuery(allCalcFields), allCalcFields);

    }




    /**
     * Printing the parsed clause into a buffer and comparing it with the original text checks both
     * parsing and formatting, including field order and spacing.
     */
    private void doTestAggregateClauses(String id, String query, String returnClause) {
        FishQuery fq = doParse(id, query);
        StringBuffer sb = new StringBuffer();
        fq.getReturnClause().toString(sb);
        Assert.assertEquals(id, returnClause, sb.toString());
    }

    /**
     * The positional numbers are lines added, lines removed and total lines; the expected maxima
     * 87, 45 and 132 each appear in exactly one of those positions. Duplicates are deliberate:
     * foobar/g.txt appears twice, revisions share changeset ids, and several rows carry multiple
     * tags or reviews. This exercises both counting every row and counting distinct values.
     */
    public static final FileRevision[] revisions = new FileRevision[]{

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


    /**
     * Keys are the column names the aggregator reports, so count(revisions) appears as
     * "countRevision". Averages are truncated integers over the 23 revisions: 379/23 ≈ 16.48 gives
     * 16, 297/23 ≈ 12.91 gives 12, and 1856/23 ≈ 80.70 gives 80. Because the values are boxed
     * Integers, a result of another numeric type would fail assertEquals.
     */
    public static final Map<String, Object> expectedResults = new HashMap<String, Object>() {{
        put("maxLinesAdded", 87);
        put("maxLinesRemoved", 45);
        put("maxTotalLines", 132);
        put("minLinesAdded", 0);
        put("minLinesRemoved", 0);
        put("minTotalLines", 0);
        put("averageLinesAdded", 16);
        put("averageLinesRemoved", 12);
        put("averageTotalLines", 80);
        put("sumLinesAdded", 379);
        put("sumLinesRemoved", 297);
        put("sumTotalLines", 1856);
        // count is the number of revisions -- easy enough to count them...
        put("countRevision", revisions.length);
        put("countIsBinary", 2);
        put("countIsAdded", 4);
        put("countIsDeleted", 2);
        // Plain count, so both foobar/g.txt rows count: f.txt plus g.txt twice gives 3.
        put("countIsCopied", 3);
        put("countIsMoved", 2);

        // Distinct values: foobar/g.txt is counted once, giving 3 paths under foo and 9 under
        // foobar. Tags and reviews count every value in a row's list, giving foo, foobar, blah,
        // wibble and flob, and reviews 1 to 4.
        put("countPath", 12);
        put("countDir", 2);
        put("countAuthor", 5);
        put("countDate", 5);
        put("countCsid", 7);
        put("countTags", 5);
        put("countReviews", 4);


    }};

    @Test
    public void testCalculateAggregation() throws Exception {

        // Only the return clause is used. Each revision is fed straight to the aggregator, so the
        // where and group-by parts of the query do not filter or split the input here.
        ReturnClause clause = doParse("all clauses", createFullQuery()).getReturnClause();

        ReturnClauseAggregator aggregator = new ReturnClauseAggregator(clause);
        for (FileRevision rev : revisions) {
            aggregator.aggregate(rev);
        }

        Map<ReturnClause.Field, Object> results = aggregator.getCurrentResults();

        // The size check, together with the containsKey check on each result, ensures the
        // aggregator produced exactly the expected set of columns, not a superset or subset.
        Assert.assertEquals(expectedResults.size(), results.size());
        for (Map.Entry<ReturnClause.Field, Object> entry : results.entrySet()) {
            ReturnClause.Field field = entry.getKey();
            Object result = entry.getValue();
            Assert.assertTrue(field.getColumnName(), expectedResults.containsKey(field.getColumnName()));
            Assert.assertEquals(field.getColumnName(), expectedResults.get(field.getColumnName()), result);
        }

    }

    @Test
    public void testValidateErrors() throws Exception {
        // With aggregates present, each non-aggregate return field must be allowed by at least one
        // group-by. "directory" is reported as "dir" in the messages. Matchers.contains requires
        // the error list to hold exactly that one message, so its wording must match character for
        // character.
        Assert.assertThat("query with no aggregates is always fine",
                parseAndGetErrors("select revisions group by directory return author"),
                Is.is(Matchers.<String>empty()));

        Assert.assertThat("query with a single group by and aggregates can return non-aggregate values allowed by FishQuery.GroupBy.nonAggregateFields",
                parseAndGetErrors("select revisions group by changeset return date, author, sum(linesAdded)"),
                Is.is(Matchers.<String>empty()));

        Assert.assertThat("query with a single group by and aggregates must not return values not allowed by FishQuery.GroupBy.nonAggregateFields",
                parseAndGetErrors("select revisions group by directory return author, sum(linesAdded)"),
                Matchers.contains("error parsing query: return field \"author\" not compatible with aggregates and group by \"dir\"; valid non-aggregates: [dir]"));

        Assert.assertThat("query with a single group by and aggregates must not return values not allowed by FishQuery.GroupBy.nonAggregateFields",
                parseAndGetErrors("select revisions group by changeset return dir, sum(linesAdded)"),
                Matchers.contains("error parsing query: return field \"dir\" not compatible with aggregates and group by \"changeset\"; valid non-aggregates: [date, csid, author, comment]"));

        Assert.assertThat("query with multiple group bys and aggregates can return non-aggregate values allowed by any of the group bys",
                parseAndGetErrors("select revisions group by directory, changeset return dir, author, sum(linesAdded)"),
                Is.is(Matchers.<String>empty()));


    }

    /**
     * Unlike doParse, this returns the error list without asserting on it, so tests can expect
     * specific errors.
     */
    private List<String> parseAndGetErrors(final String query) {
        List<String> errors = new ArrayList<>();
        FishQuery.parse(query, errors);
        return errors;
    }

    /**
     * Each round-trip test sets a value on an empty FishQuery, serializes it with makeQueryString
     * and parses the text again, so a setting only survives if both the writer and the parser
     * handle it.
     */
    @Test
    public void testParsingExcludeMerges() {
        // Prepare a FishQuery w/ exclude merges set to true
        final FishQuery fishQuery = new FishQuery();
        fishQuery.setExcludeMerges(true);

        // Serialize the query back into a string
        final String fishQuerySerialized = fishQuery.makeQueryString();

        // Parse the string back into a FishQuery
        final FishQuery fishQueryDeserialized = FishQuery.parse(fishQuerySerialized, Lists.<String>newArrayList());

        // Confirm that exclude merges was correctly saved/restored
        Assert.assertThat(fishQueryDeserialized.isExcludeMerges(), Matchers.equalTo(true));
    }

    @Test
    public void testParsingLimitOffsetDuration() {
        // Prepare a FishQuery w/ limit offset and duration set
        final FishQuery fishQuery = new FishQuery();
        fishQuery.setLimit(50, 100);

        // Serialize the query back into a string
        final String fishQuerySerialized = fishQuery.makeQueryString();

        // Parse the string back into a FishQuery
        final FishQuery fishQueryDeserialized = FishQuery.parse(fishQuerySerialized, Lists.<String>newArrayList());

        // Confirm that limit offset and duration were loaded correctly
        Assert.assertThat(fishQueryDeserialized.getLimitOffset(), Matchers.equalTo(50));
        Assert.assertThat(fishQueryDeserialized.getLimitDuration(), Matchers.equalTo(100));
    }

    @Test
    public void testParsingLimitDurationOnly() {
        // Prepare a FishQuery w/ duration but without limit set
        final FishQuery fishQuery = new FishQuery();
        // A null offset is written so that it parses back as 0, while the duration of 100 is still
        // kept.
        fishQuery.setLimit(null, 100);

        // Serialize the query back into a string
        final String fishQuerySerialized = fishQuery.makeQueryString();

        // Parse the string back into a FishQuery
        final FishQuery fishQueryDeserialized = FishQuery.parse(fishQuerySerialized, Lists.<String>newArrayList());

        // Confirm that duration was loaded correctly
        Assert.assertThat(fishQueryDeserialized.getLimitOffset(), Matchers.equalTo(0));
        Assert.assertThat(fishQueryDeserialized.getLimitDuration(), Matchers.equalTo(100));
    }
}
