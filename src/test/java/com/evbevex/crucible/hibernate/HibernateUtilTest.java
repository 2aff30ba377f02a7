/*
 * Exercises the static HibernateUtil helpers in two groups. The list-repair helpers are driven
 * through ListAccessor callbacks over small holder objects, and the tests check that nulls are
 * removed, duplicate indices are detected and items are renumbered by their order. The remaining
 * tests start an HSQL-backed session and check that events are queued only while a transaction
 * runs and that draining the queue empties it. They also check that query iterators are closed
 * even when the callback throws, and that a closed session is replaced by a new open one.
 */
package com.evbevex.crucible.hibernate;

import com.atlassian.fisheye.event.FisheyeEventPublisher.EventPublication;
import com.evbevex.crucible.helpers.TestDbConfigFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.engine.HibernateIterator;
import org.junit.After;
import org.junit.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;
import static org.hamcrest.collection.IsEmptyIterable.emptyIterable;
import static org.hamcrest.collection.IsIterableContainingInOrder.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Tests {@link com.evbevex.crucible.hibernate.HibernateUtil}.
 */
public class HibernateUtilTest {

    /**
     * index can change because the accessor rewrites it; order stays fixed and is the sort key
     * that doReorderRevisions is expected to follow.
     */
    private static class Y {
        private int index;
        private final int order;

        private Y(int index, int order) {
            this.index = index;
            this.order = order;
        }
    }

    /**
     * Holder whose index is both the stored position and the sort key.
     */
    private static class X {
        public int index;

        private X(int index) {
            this.index = index;
        }
    }

    @After
    public void tearDown() throws Exception {
        // HibernateUtil keeps its session and configuration in static state, so each test closes
        // the session and then destroys the setup to keep one test from leaking into the next.
        HibernateUtil.closeSession();
        HibernateUtil.destroy();
    }

    @Test
    public void testSimpleCleanList() {
		List<Integer> l1 = asList(1, 2, 3);

        // Both resetIndexOf and getComparator fail the test if they are called, so repairList is
        // expected to leave a list with no nulls and distinct indices (here 1, 2, 3) untouched.
        final HibernateUtil.ListAccessor<Integer> numberListAccessor = new HibernateUtil.ListAccessor<Integer>() {
            @Override
            public void resetIndexOf(Integer integer, int i) {
                fail("Shouldn't need to call this");
            }

            @Override
            public int getIndexOf(Integer integer) {
                return integer;
            }

            @Override
            public Comparator<? super Integer> getComparator(@Nonnull Integer stored) {
                fail("Shouldn't need to call this");
                return null;
            }
        };
        HibernateUtil.repairList(l1, numberListAccessor);
        assertEquals(3, l1.size());
    }

    private Y my(int n, int order)
    {
        return new Y(n, order);
    }

    private X mx(int n) {
        return new X(n);
    }

    /**
     * Accessor for X that sorts by index and writes new positions back into index.
     */
    private HibernateUtil.ListAccessor<X> xSetter() {
        return new HibernateUtil.ListAccessor<X>() {
            public void resetIndexOf(X x, int i) {
                x.index = i;
            }

            public int getIndexOf(X x) {
                return x.index;
            }

            @Override
            public Comparator<? super X> getComparator(X stored) {
                return (o1, o2) -> o1.index - o2.index;
            }
        };
    }

    /**
     * Accessor for Y that sorts by order but writes positions into index, keeping the sort key
     * separate from the renumbered field.
     */
    private HibernateUtil.ListAccessor<Y> yAccessor() {
        return new HibernateUtil.ListAccessor<Y>() {
            public void resetIndexOf(Y x, int i) {
                x.index = i;
            }

            public int getIndexOf(Y x) {
                return x.index;
            }

            @Override
            public Comparator<? super Y> getComparator(Y stored) {
                return (o1, o2) -> o1.order - o2.order;
            }
        };
    }

    @Test
    public void testListWithNull() {
        // Removing the null from items indexed 1 and 3 should leave two items, renumbered to 0 and
        // 1 through resetIndexOf.
        List<X> l1 = createList(mx(1), null, mx(3));
        HibernateUtil.doRemoveNulls(l1, xSetter());
        assertEquals(2, l1.size());
        assertEquals(0, l1.get(0).index);
        assertEquals(1, l1.get(1).index);
    }

    @Test
    public void testListWithNulls() {
        // Leading, middle and trailing nulls are all removed; the survivors indexed 1 and 3 become
        // 0 and 1.
        List<X> l1 = createList(null, null, mx(1), null, mx(3), null);
        HibernateUtil.doRemoveNulls(l1, xSetter());
        assertEquals(2, l1.size());
        assertEquals(0, l1.get(0).index);
        assertEquals(1, l1.get(1).index);
    }

    @Test
    public void testHasRepeatedIndices() {
        // An empty list has no repeats; only the third list, where index 1 appears twice, should
        // report true.
        assertFalse(HibernateUtil.hasRepeatedIndices(emptyList(), xSetter()));

        List<X> l1 = createList(mx(1), mx(2), mx(3));
        assertFalse(HibernateUtil.hasRepeatedIndices(l1, xSetter()));

        List<X> l2 = createList(mx(1), mx(2), mx(1));
        assertTrue(HibernateUtil.hasRepeatedIndices(l2, xSetter()));
    }

    @Test
    public void testListWithDuplicates() {
        // Two items share index 1 with orders 2 and 1; after reordering, the expected sequence is
        // orders 1, 2, 3 with indices 0, 1, 2.
        List<Y> l1 = createList(my(1, 2), my(1, 1), my(2, 3));
        HibernateUtil.doReorderRevisions(l1, yAccessor());
        assertCorrectlyOrdered(l1);
    }

    private void assertCorrectlyOrdered(List<Y> ys) {
        // Each item's index must equal its position, and orders must rise strictly from one item
        // to the next.
        for (int i = 0; i < ys.size(); i++) {
            Y y = ys.get(i);
            assertTrue(i == y.index);
            if(i > 0) assertTrue(y.order > ys.get(i - 1).order);
        }
    }

    /**
     * Wraps asList in an ArrayList because doRemoveNulls removes in place, and the fixed-size list
     * from asList would throw on removal.
     */
    private <T> List<T> createList(T... ts) {
        return new ArrayList<T>(asList(ts));
    }

    @Test
    public void testDrainingEventQueue() throws Exception {
        // A session and an open transaction are both needed before enqueueEvent accepts a
        // publication.
        HibernateUtil.setUp(TestDbConfigFactory.getHSQLConfig("hibernateUtilTest"));
        HibernateUtil.currentSession();
        HibernateUtil.beginTransaction();

        EventPublication publication = mock(EventPublication.class);
        boolean enqueued = HibernateUtil.enqueueEvent(publication);

        // The first drain returns the queued publication and the second returns nothing, so
        // draining also clears the queue.
        Iterable<EventPublication> firstQueue = HibernateUtil.drainSessionEventQueue();
        Iterable<EventPublication> secondQueue = HibernateUtil.drainSessionEventQueue();

        assertThat(enqueued, is(true));
        assertThat(firstQueue, contains(publication));
        assertThat(secondQueue, emptyIterable());
    }

    @Test
    public void testEventsNotQueuedWhenNoTxRunning() throws Exception {
        HibernateUtil.setUp(TestDbConfigFactory.getHSQLConfig("hibernateUtilTest"));

        EventPublication publication = mock(EventPublication.class);
        // With no session, and then with a session but no transaction, enqueueEvent is expected to
        // return false both times.
        boolean enqueuedBeforeSession = HibernateUtil.enqueueEvent(publication);
        HibernateUtil.currentSession();
        boolean enqueuedBeforeTx = HibernateUtil.enqueueEvent(publication);
        HibernateUtil.beginTransaction();

        assertThat(enqueuedBeforeSession, is(false));
        assertThat(enqueuedBeforeTx, is(false));
    }

    @Test
    public void testWithIterator() {
        // withIterator should pass the callback the exact iterator returned by query.iterate() and
        // close it afterwards.
        final Query query = mock(Query.class);
        final HibernateIterator iterator = mock(HibernateIterator.class);
        when(query.iterate()).thenReturn(iterator);

        HibernateUtil.withIterator(query, input -> {
            assertThat(input, instanceOf(HibernateIterator.class));
            assertThat(input, sameInstance(iterator));
            return null;
        });

        verify(iterator).close();
    }

    @Test
    public void testWithIteratorWhenExceptionIsThrown() throws Exception {
        final Query query = mock(Query.class);
        final HibernateIterator iterator = mock(HibernateIterator.class);
        when(query.iterate()).thenReturn(iterator);

        try {
            // The exception is swallowed so the test can still check that the iterator was closed
            // despite the failing callback.
            HibernateUtil.withIterator(query, input -> { throw new RuntimeException("Test exception"); });
        } catch (RuntimeException e) {
            // ok
        }

        verify(iterator).close();
    }

    @Test
    public void testClosingSession() throws Exception {
        HibernateUtil.setUp(TestDbConfigFactory.getHSQLConfig("hibernateUtilTest"));
        Session closedSession = HibernateUtil.currentSession();
        // Closing the session directly, outside HibernateUtil, must not leave currentSession
        // returning the dead instance.
        closedSession.close();

        Session newSession = HibernateUtil.currentSession();
        assertTrue("Returned session must not be closed", newSession.isOpen());

        assertNotSame("Returned session should be different than closed one", closedSession, newSession);
    }

}
