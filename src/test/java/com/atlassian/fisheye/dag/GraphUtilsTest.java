/*
 * Tests the graph traversal helpers against a small fixed DAG given as an adjacency map. It checks
 * the two node inserters, the predicate matcher and the exact visiting order of the breadth-first
 * and depth-first iterators. Each expected order is a string of node names, built by appending
 * every node the iterator returns. Passing null as the third iterator argument keeps repeated
 * visits, while identity() collapses them. prune() is checked to drop the children of the node
 * just returned.
 */
package com.atlassian.fisheye.dag;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static com.google.common.base.Functions.identity;
import static com.google.common.base.Predicates.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GraphUtilsTest
{
    /**
     * Edges: a to b and e, b to c, c to d, d to g, e to d, f to e; g has no children. d is
     * reachable by three paths from the roots a and f, which is what makes the duplicate and
     * no-duplicate orders differ.
     */
    private static final Map<String, List<String>> EXAMPLE_DAG = ImmutableMap.<String, List<String>>builder()
            .put("a", ImmutableList.of("b", "e"))
            .put("b", ImmutableList.of("c"))
            .put("c", ImmutableList.of("d"))
            .put("d", ImmutableList.of("g"))
            .put("e", ImmutableList.of("d"))
            .put("f", ImmutableList.of("e"))
            .put("g", Collections.<String>emptyList())
            .build();

    /**
     * Children are looked up in the map; Map.get returns null for a name that is not a key.
     */
    protected static final Function<String, Collection<String>> EXAMPLE_DAG_PROVIDER = EXAMPLE_DAG::get;

    /**
     * Trace with children placed ahead of the rest: a, then b, c, d, g, then a's second child e
     * leads to d, g again, then f, e, d, g.
     */
    private static final String EXPECTED_DFS_ORDER_WITH_DUPLICATES = "abcdgedgfedg";
    /**
     * Queue trace: a,f; a adds b,e; f adds e; b adds c; both e entries add d; c adds d; each of
     * the three d entries adds g, giving afbeecdddggg.
     */
    private static final String EXPECTED_BFS_ORDER_WITH_DUPLICATES = "afbeecdddggg";
    /**
     * Each node appears once: after a, b, c, d, g, e's child d is already seen, and so is f's
     * child e.
     */
    private static final String EXPECTED_DFS_ORDER_NO_DUPLICATES = "abcdgef";
    private static final String EXPECTED_BFS_ORDER_NO_DUPLICATES = "afbecdg";
    /**
     * Pruning b means c is never queued, so only a, f, e, d, g are appended; b itself is skipped
     * by the test loop.
     */
    private static final String EXPECTED_BFS_ORDER_NO_DUPLICATES_PRUNED = "afedg";

    @Test
    public void testBreadthFirstNodeInserter()
    {
        // The breadth-first inserter must append the new nodes after the existing ones, keeping
        // their order.
        final LinkedList<String> expected = new LinkedList<>(Arrays.asList("1", "2", "3", "4"));
        final LinkedList<String> actual = new LinkedList<>(Arrays.asList("1","2"));
        final GraphUtils.BreadthFirstNodeInserter<String> inserter = new GraphUtils.BreadthFirstNodeInserter<>();

        inserter.insertNextNodes(actual, Arrays.asList("3", "4"));

        assertEquals(expected, actual);
    }

    @Test
    public void testDepthFirstNodeInserter()
    {
        // The depth-first inserter puts the new nodes in front in their given order, not reversed,
        // so 3 is taken before 4.
        final LinkedList<String> expected = new LinkedList<>(Arrays.asList("3", "4", "1", "2"));
        final LinkedList<String> actual = new LinkedList<>(Arrays.asList("1","2"));
        final GraphUtils.DepthFirstNodeInserter<String> inserter = new GraphUtils.DepthFirstNodeInserter<>();

        inserter.insertNextNodes(actual, Arrays.asList("3", "4"));

        assertEquals(expected, actual);
    }

    @Test
    public void testFirstOccurrenceConsumer()
    {
        // The matcher returns true to keep searching and false once the predicate holds, storing
        // that element as the result; a null element must not throw.
        GraphUtils.PredicateMatcher<String> searcher = new GraphUtils.PredicateMatcher<>(equalTo("target"));

        assertTrue(searcher.apply("not-target"));
        assertTrue(searcher.apply(null));
        assertTrue(searcher.apply(""));
        assertNull(searcher.getResult());

        assertFalse(searcher.apply("target"));
        assertEquals("target", searcher.getResult());
    }

    @Test
    public void testIterateBreadthFirstSearchWithDuplicates()
    {
        final StringBuilder walked = new StringBuilder();
        final GraphIterator<String> it = GraphUtils.iterateBreadthFirst(Arrays.asList("a","f"), EXAMPLE_DAG_PROVIDER, null);
        while (it.hasNext())
        {
            final String n = it.next();
            walked.append(n);
        }

        assertEquals(EXPECTED_BFS_ORDER_WITH_DUPLICATES, walked.toString());
    }

    @Test
    public void testIterateBreadthFirstSearchWithoutDuplicates()
    {
        final StringBuilder walked = new StringBuilder();
        // identity() makes each node its own key, so every node is emitted only once.
        final GraphIterator<String> it = GraphUtils.iterateBreadthFirst(Arrays.asList("a","f"), EXAMPLE_DAG_PROVIDER, identity());
        while (it.hasNext())
        {
            final String n = it.next();
            walked.append(n);
        }

        assertEquals(EXPECTED_BFS_ORDER_NO_DUPLICATES, walked.toString());
    }

    @Test
    public void testIterateBFSWithPrune()
    {
        final StringBuilder walked = new StringBuilder();
        final GraphIterator<String> it = GraphUtils.iterateBreadthFirst(Arrays.asList("a","f"), EXAMPLE_DAG_PROVIDER, identity());
        while (it.hasNext())
        {
            final String n = it.next();

            if ("b".equals(n))
            {
                // Pruning b stops its child c from ever being walked, while d is still reached
                // through e.
                it.prune();
            }
            else
            {
                walked.append(n);
            }
        }

        assertEquals(EXPECTED_BFS_ORDER_NO_DUPLICATES_PRUNED, walked.toString());
    }

    @Test
    public void testDepthFirstSearchWithDuplicates()
    {
        final StringBuilder walked = new StringBuilder();
        final GraphIterator<String> it = GraphUtils.iterateDepthFirst(Arrays.asList("a","f"), EXAMPLE_DAG_PROVIDER, null);
        while (it.hasNext())
        {
            final String n = it.next();
            walked.append(n);
        }

        assertEquals(EXPECTED_DFS_ORDER_WITH_DUPLICATES, walked.toString());
    }

    @Test
    public void testDepthFirstSearchWithoutDuplicates()
    {
        final StringBuilder walked = new StringBuilder();
        final GraphIterator<String> it = GraphUtils.iterateDepthFirst(Arrays.asList("a","f"), EXAMPLE_DAG_PROVIDER, identity());
        while (it.hasNext())
        {
            final String n = it.next();
            walked.append(n);
        }

        assertEquals(EXPECTED_DFS_ORDER_NO_DUPLICATES, walked.toString());
    }

    @Test
    public void testPruneLastItem()
    {
        final StringBuilder walked = new StringBuilder();
        // With duplicates removed the order is afbecdg, so after d only d's child g remains.
        final GraphIterator<String> it = GraphUtils.iterateBreadthFirst(Arrays.asList("a","f"), EXAMPLE_DAG_PROVIDER, identity());
        while (it.hasNext())
        {
            final String n = it.next();
            walked.append(n);
            if (n.equals("d"))
            {
                // g is the only node left, so hasNext must be true before prune and false after
                // it, which shows that prune discards the pending children of the node just
                // returned.
                assertTrue("There should have been more items in the GraphIterator", it.hasNext());
                it.prune();
                assertFalse("The GraphIterator should have been depleted", it.hasNext());
            }
        }
    }

    @Test
    public void testIterateFromNull()
    {
        // Both roots are null, so the iterator is expected to skip them and report no items at
        // all.
        final GraphIterator<String> it = GraphUtils.iterateDepthFirst(Arrays.asList((String)null, null), EXAMPLE_DAG_PROVIDER, null);
        assertFalse("The graph iterator should skip null nodes", it.hasNext());
    }
}
