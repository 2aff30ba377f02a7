/*
 * Checks equals and hashCode across the Query3 types. subtestEquality takes a base query, an
 * independently built twin that must equal it with the same hash code, and a variant that must
 * equal neither. Each test builds a base and twin from identical arguments, then variants that
 * each change one constructor argument, such as entity class, term, attribute, bound, flag,
 * pattern or index. Each argument that a variant changes must therefore take part in that type's
 * equals.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.atlassian.fecru.search.common.lucene.LuceneUtils;
import com.evbevex.fisheye.lucene.LuceneIndexes;
import com.evbevex.fisheye.util.AntGlob;
import com.google.re2j.Pattern;
import com.infinitydb.Attribute;
import com.infinitydb.Cu;
import com.infinitydb.EntityClass;

import junit.framework.TestCase;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.search.Query;

public class Query3EqualityTest extends TestCase {

    /**
     * Two entity classes with different ids, used wherever a variant needs a different entity
     * class.
     */
    private static final EntityClass ENTITY1 = new EntityClass(1L);
    private static final EntityClass ENTITY2 = new EntityClass(2L);

    public void testBooleanQueries() {
        // t1_1 and t1_2 are separate objects with the same arguments, so q1 and q2 can only be
        // equal if clauses are compared by value.
        final TermQuery3 t1_1 = new TermQuery3(ENTITY1, "foo", null);
        final TermQuery3 t1_2 = new TermQuery3(ENTITY1, "foo", null);
        final TermQuery3 t2 = new TermQuery3(ENTITY1, "bar", null);

        final AndQuery3 q1 = new AndQuery3();
        q1.addClause(t1_1);
        q1.addClause(t2);
        final AndQuery3 q2 = new AndQuery3();
        q2.addClause(t1_2);
        q2.addClause(t2);
        final AndQuery3 q3 = new AndQuery3();
        q3.addClause(t2);
        final OrQuery3 q4 = new OrQuery3();
        q4.addClause(t1_1);
        q4.addClause(t2);

        // q3 drops a clause, and q4 holds the same clauses as q1 but is an OrQuery3, so both the
        // clause list and the query type must affect equality.
        subtestEquality(q1, q2, q3);
        subtestEquality(q1, q2, q4);
    }

    public void testAntGlobQuery() {
        final AntGlobQuery3 a = new AntGlobQuery3(ENTITY1, ENTITY2, new AntGlob("foo"));
        final AntGlobQuery3 a2 = new AntGlobQuery3(ENTITY1, ENTITY2, new AntGlob("foo"));
        // b1 changes the first entity class, b2 the second, and b3 the glob text.
        final AntGlobQuery3 b1 = new AntGlobQuery3(ENTITY2, ENTITY2, new AntGlob("foo"));
        final AntGlobQuery3 b2 = new AntGlobQuery3(ENTITY1, ENTITY1, new AntGlob("foo"));
        final AntGlobQuery3 b3 = new AntGlobQuery3(ENTITY1, ENTITY2, new AntGlob("foobar"));

        subtestEquality(a, a2, b1);
        subtestEquality(a, a2, b2);
        subtestEquality(a, a2, b3);
    }

    public void testAnyLongRangeQuery() {
        final AnyLongRangeQuery3 a = new AnyLongRangeQuery3(ENTITY1, 1L, true, 100L, true);
        final AnyLongRangeQuery3 a2 = new AnyLongRangeQuery3(ENTITY1, 1L, true, 100L, true);
        // b1 through b5 each change exactly one of the five constructor arguments, in argument
        // order.
        final AnyLongRangeQuery3 b1 = new AnyLongRangeQuery3(ENTITY2, 1L, true, 100L, true);
        final AnyLongRangeQuery3 b2 = new AnyLongRangeQuery3(ENTITY1, 2L, true, 100L, true);
        final AnyLongRangeQuery3 b3 = new AnyLongRangeQuery3(ENTITY1, 1L, false, 100L, true);
        final AnyLongRangeQuery3 b4 = new AnyLongRangeQuery3(ENTITY1, 1L, true, 101L, true);
        final AnyLongRangeQuery3 b5 = new AnyLongRangeQuery3(ENTITY1, 1L, true, 100L, false);

        subtestEquality(a, a2, b1);
        subtestEquality(a, a2, b2);
        subtestEquality(a, a2, b3);
        subtestEquality(a, a2, b4);
        subtestEquality(a, a2, b5);
    }

    public void testHasTermQuery3() {
        final HasTermQuery3 a = new HasTermQuery3(ENTITY1);
        final HasTermQuery3 a2 = new HasTermQuery3(ENTITY1);
        final HasTermQuery3 b1 = new HasTermQuery3(ENTITY2);

        subtestEquality(a, a2, b1);
    }

    public void tesTermQuery3() {
        final TermQuery3 a = new TermQuery3(ENTITY1, "foo", null);
        final TermQuery3 a2 = new TermQuery3(ENTITY1, "foo", null);
        final TermQuery3 b1 = new TermQuery3(ENTITY2, "foo", null);
        final TermQuery3 b2 = new TermQuery3(ENTITY1, "foof", null);
        // b3 swaps the null attribute for Attribute(1L), so a null and a non-null attribute must
        // compare unequal.
        final TermQuery3 b3 = new TermQuery3(ENTITY1, "foo", new Attribute(1L));

        subtestEquality(a, a2, b1);
        subtestEquality(a, a2, b2);
        subtestEquality(a, a2, b3);
    }

    public void testPerRepoLuceneJoingQuery3() throws Exception {
        // Parsed separately from the same text, so a2 holds an equal but distinct Lucene query,
        // while a1 shares q1 itself.
        final Query q1 = testLuceneQuery("foo", "bar");
        final Query q2 = testLuceneQuery("foo", "bar");

        final PerRepoLuceneJoinQuery3 a = new PerRepoLuceneJoinQuery3(q1, LuceneIndexes.CONTENT);
        final PerRepoLuceneJoinQuery3 a1 = new PerRepoLuceneJoinQuery3(q1, LuceneIndexes.CONTENT);
        final PerRepoLuceneJoinQuery3 a2 = new PerRepoLuceneJoinQuery3(q2, LuceneIndexes.CONTENT);
        final PerRepoLuceneJoinQuery3 b1 = new PerRepoLuceneJoinQuery3(testLuceneQuery("fooz", "bar"), LuceneIndexes.CONTENT);
        final PerRepoLuceneJoinQuery3 b2 = new PerRepoLuceneJoinQuery3(testLuceneQuery("foo", "barr"), LuceneIndexes.CONTENT);
        // b3 keeps q1 but targets the DIFFTEXT index, so the index must take part in equality.
        final PerRepoLuceneJoinQuery3 b3 = new PerRepoLuceneJoinQuery3(q1, LuceneIndexes.DIFFTEXT);

        subtestEquality(a, a1, b1);
        subtestEquality(a, a2, b1);
        subtestEquality(a, a2, b2);
        subtestEquality(a, a2, b3);
    }

    /**
     * The helper takes the field first, but parsePhrase is called with the text first.
     */
    private Query testLuceneQuery(final String field, final String text) throws Exception {
        return LuceneUtils.parsePhrase(text, field, new WhitespaceAnalyzer());
    }

    public void testNotQuery() {
        // x1 and x2 are equal but distinct; y1 differs only in entity class, and y2 is a different
        // Query3 type.
        final Query3 x1 = new TermQuery3(ENTITY1, "foo", null);
        final Query3 x2 = new TermQuery3(ENTITY1, "foo", null);
        final Query3 y1 = new TermQuery3(ENTITY2, "foo", null);
        final Query3 y2 = new HasTermQuery3(ENTITY2);

        final NotQuery3 a = new NotQuery3(x1);
        final NotQuery3 a1 = new NotQuery3(x1);
        final NotQuery3 a2 = new NotQuery3(x2);
        final NotQuery3 b1 = new NotQuery3(y1);
        final NotQuery3 b2 = new NotQuery3(y2);

        subtestEquality(a, a1, b1);
        subtestEquality(a, a2, b1);
        subtestEquality(a, a1, b2);
    }

    public void testRegexQuery() {
        final RegexQuery3 a = new RegexQuery3(ENTITY1, ENTITY2, Pattern.compile("foo"));
        final RegexQuery3 a1 = new RegexQuery3(ENTITY1, ENTITY2, Pattern.compile("foo"));
        final RegexQuery3 b1 = new RegexQuery3(ENTITY2, ENTITY2, Pattern.compile("foo"));
        final RegexQuery3 b2 = new RegexQuery3(ENTITY1, ENTITY1, Pattern.compile("foo"));
        final RegexQuery3 b3 = new RegexQuery3(ENTITY1, ENTITY2, Pattern.compile("fooz"));
        // Same pattern text as a but compiled case-insensitive, so the compile flags must take
        // part in equality.
        final RegexQuery3 b4 = new RegexQuery3(ENTITY1, ENTITY2, Pattern.compile("foo", Pattern.CASE_INSENSITIVE));

        subtestEquality(a, a1, b1);
        subtestEquality(a, a1, b2);
        subtestEquality(a, a1, b3);
        subtestEquality(a, a1, b4);
    }

    public void testTermLookupQuery3() {
        final TermLookupQuery3 a = new TermLookupQuery3(ENTITY1, ENTITY2, "foo", null);
        final TermLookupQuery3 a1 = new TermLookupQuery3(ENTITY1, ENTITY2, "foo", null);
        final TermLookupQuery3 b1 = new TermLookupQuery3(ENTITY2, ENTITY2, "foo", null);
        final TermLookupQuery3 b2 = new TermLookupQuery3(ENTITY1, ENTITY1, "foo", null);
        final TermLookupQuery3 b3 = new TermLookupQuery3(ENTITY1, ENTITY2, "fooz", null);
        // b4 differs from a only in its attribute, which is non-null instead of null.
        final TermLookupQuery3 b4 = new TermLookupQuery3(ENTITY1, ENTITY2, "foo", new Attribute(1L));

        subtestEquality(a, a1, b1);
        subtestEquality(a, a1, b2);
        subtestEquality(a, a1, b3);
        subtestEquality(a, a1, b4);
    }

    public void testEntityRangeQuery3() {
        final Cu cu1 = Cu.alloc().append(1L);
        final Cu cu2 = Cu.alloc().append(2L);

        // a0 and a1 leave both bounds null; b sets only the first, c only the second, and d0 and
        // d1 set both.
        final EntityRangeQuery3 a0 = new EntityRangeQuery3(ENTITY1, null, null);
        final EntityRangeQuery3 a1 = new EntityRangeQuery3(ENTITY1, null, null);
        final EntityRangeQuery3 b = new EntityRangeQuery3(ENTITY2, cu1, null);
        final EntityRangeQuery3 c = new EntityRangeQuery3(ENTITY2, null, cu2);
        final EntityRangeQuery3 d0 = new EntityRangeQuery3(ENTITY2, cu1, cu2);
        final EntityRangeQuery3 d1 = new EntityRangeQuery3(ENTITY2, cu1, cu2);

        subtestEquality(a0, a1, b);
        // c lacks the first bound that d0 has, so a missing bound must not equal a present one.
        subtestEquality(d0, d1, c);
    }

    /**
     * assertEquals(a, equals) calls a.equals(equals). The inequality checks call equals on a and
     * its twin but never on notQuery3, so symmetry is tested only for the equal pair.
     */
    private static void subtestEquality(final Query3 a, final Query3 equals, final Query3 notQuery3) {
        assertEquals(a, equals);
        assertEquals(a.hashCode(), equals.hashCode());

        assertTrue(!a.equals(notQuery3));
        assertTrue(!equals.equals(notQuery3));
    }
}
