package com.evbevex.fisheye.cvsrep.search.query;

import antlr.RecognitionException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Test;

public class QueryLangTest {

    private static FishQuery parse(String query) throws Exception {
        QueryLangLexer lexer = new QueryLangLexer(new StringReader(query));
        // With the lexer in UTC, a date without an offset means midnight UTC; 2008-10-10 gives
        // 1223596800000.
        lexer.timezone = TimeZone.getTimeZone("UTC");
        return new QueryLangParser(lexer).query();
    }

    private static List<Clause> subClauses(BoolClause clause) {
        List<Clause> result = new ArrayList<Clause>();
        for (Iterator i = clause.getSubClauses(); i.hasNext();) {
            result.add((Clause) i.next());
        }
        return result;
    }

    @Test
    public void queryIsParsedIntoItsClauses() throws Exception {
        FishQuery q = parse("select revisions from dir /trunk where path like **/*.java"
                + " and author in (matt, \"fred smith\") and date in [2008-10-10, 2008-12-12T12:30:00+0100)"
                + " and comment matches \"fix bug\"");

        // The where clause always comes back as an OR of ANDs, even when there is a single AND.
        List<Clause> ors = subClauses((OrClause) q.getWhereClause());
        Assert.assertEquals(1, ors.size());
        List<Clause> ands = subClauses((AndClause) ors.get(0));
        Assert.assertEquals(4, ands.size());

        Assert.assertEquals("**/*.java", ((PathClause) ands.get(0)).getPattern());
        Assert.assertFalse(((PathClause) ands.get(0)).isInvert());

        Iterator authors = ((AuthorsClause) ands.get(1)).getAuthors();
        Assert.assertEquals("matt", authors.next());
        Assert.assertEquals("fred smith", authors.next());
        Assert.assertFalse(authors.hasNext());

        DateRangeClause dates = (DateRangeClause) ands.get(2);
        Assert.assertEquals(1223596800000L, dates.getMinDate().longValue()); // 2008-10-10T00:00:00Z
        // "[" makes the lower bound inclusive, and ")" makes the upper bound exclusive.
        Assert.assertTrue(dates.isMinInclusive());
        // The +0100 offset moves 12:30 local time to 11:30 UTC.
        Assert.assertEquals(1229081400000L, dates.getMaxDate().longValue()); // 2008-12-12T11:30:00Z
        Assert.assertFalse(dates.isMaxInclusive());

        Assert.assertEquals("fix bug", ((CommentClause) ands.get(3)).getMatch());
    }

    @Test
    public void dateFollowedByABlankAndAWordIsADate() throws Exception {
        // The blank ends the date, so "and author = matt" is parsed as a second clause.
        FishQuery q = parse("select revisions where date > 2008-10-10 and author = matt");

        List<Clause> ands = subClauses((AndClause) subClauses((OrClause) q.getWhereClause()).get(0));
        Assert.assertEquals(2, ands.size());
        Assert.assertTrue(ands.get(0) instanceof DateClause);
    }

    @Test
    public void badQueryIsRefusedWithTheParsersError() throws Exception {
        try {
            parse("select revisions where path like");
            Assert.fail("query without a path pattern parsed");
        } catch (RecognitionException e) {
            Assert.assertEquals(1, e.getLine());
            Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("unexpected token"));
        }
        try {
            parse("select revisions where date > someday");
            Assert.fail("a word parsed as a date");
        } catch (RecognitionException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("someday"));
        }
        try {
            // The job id pattern is a lone "*", which has nothing before it to repeat.
            parse("select revisions where p4:jobid =~ *");
            Assert.fail("a malformed job id pattern parsed");
        } catch (RecognitionException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("Dangling"));
        }
    }
}
