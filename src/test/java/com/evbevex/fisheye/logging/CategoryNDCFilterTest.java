/*
 * Tests CategoryNDCFilter in two ways: by calling decide directly on hand-built LoggingEvents, and
 * by attaching the filter to a capturing appender on real log4j loggers and then logging with an
 * NDC pushed. The expected rule is that a message is denied only when its logger category is in
 * the configured list and the NDC begins with the configured prefix. Every other combination must
 * stay neutral. testMessageFiltering changes global logger appenders and levels for the duration
 * of one body and undoes them in finally blocks. The remaining tests check that the setters reject
 * null or empty input, that category names are trimmed, and that activation without configuration
 * fails.
 */
package com.evbevex.fisheye.logging;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.hamcrest.Matcher;
import org.hibernate.engine.jdbc.spi.SqlExceptionHelper;
import org.hibernate.engine.transaction.internal.jdbc.JdbcTransaction;
import org.hibernate.event.internal.AbstractFlushingEventListener;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

/**
 * Tests {@link com.evbevex.fisheye.logging.CategoryNDCFilter}.
 */
public class CategoryNDCFilterTest {
    /**
     * Recreated by setUp before each test, so configuration set in one test does not carry into
     * the next.
     */
    private CategoryNDCFilter filter;

    @Before
    public void setUp() throws Exception {
        filter = new CategoryNDCFilter();
    }

    /**
     * Tests the decide() method with all combinations of category and NDC values.
     */
    @Test
    public void testDecide() throws Exception {
        // Comma-separated list; each of the two names must be recognised on its own.
        filter.setCategories("com.category,com.category2");
        filter.setNdcPrefix("muteMe");

        // check neutral situations where allow is neither suggested nor denied
        assertThat("no NDC, different category - no decision expected", filter.decide(makeLoggingEvent("another.category", null)), equalTo(Filter.NEUTRAL));
        assertThat("no NDC, matching category - no decision expected", filter.decide(makeLoggingEvent("com.category", null)), equalTo(Filter.NEUTRAL));
        assertThat("no NDC, matching category2 - no decision expected", filter.decide(makeLoggingEvent("com.category2", null)), equalTo(Filter.NEUTRAL));
        assertThat("different NDC, different category - no decision expected", filter.decide(makeLoggingEvent("another.category", "some other NDC")), equalTo(Filter.NEUTRAL));
        assertThat("different NDC, matching category - no decision expected", filter.decide(makeLoggingEvent("com.category", "some other NDC")), equalTo(Filter.NEUTRAL));
        assertThat("different NDC, matching category2 - no decision expected", filter.decide(makeLoggingEvent("com.category2", "some other NDC")), equalTo(Filter.NEUTRAL));
        // A matching NDC prefix alone is not enough; the category must match too.
        assertThat("matching NDC, different category - no decision expected", filter.decide(makeLoggingEvent("another.category", "muteMePlease")), equalTo(Filter.NEUTRAL));

        // check situations where Filter is supposed to declare logging should be denied
        assertThat("matching NDC, matching category - DENY decision expected", filter.decide(makeLoggingEvent("com.category", "muteMePlease")), equalTo(Filter.DENY));
        assertThat("matching NDC, matching category2 - DENY decision expected", filter.decide(makeLoggingEvent("com.category2", "muteMePlease")), equalTo(Filter.DENY));
    }

    /**
     * If there's no NDC, the filter should leave errors reported by the loggers as they are.
     */
    @Test
    public void testDecideNoNDC() throws Exception {
        // verify that logging is not filtered out for AbstractFlushingEventListener
        testMessageFiltering("Expected error message to be logged with no NDC", notNullValue(), null, new Runnable() {
            @Override
            public void run() {
                // Passing null as the NDC means nothing is pushed, so the event carries no context
                // for the filter to match.
                Logger.getLogger("org.hibernate.event.internal.AbstractFlushingEventListener").error("test");
            }
        });

        // verify that logging is not filtered out for SqlExceptionHelper
        testMessageFiltering("Expected error message to be logged with no NDC", notNullValue(), null, new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.engine.jdbc.spi.SqlExceptionHelper").warn("SQL Error: 0, SQLState: null");
            }
        });

        // The same category at ERROR level, so the check does not depend on the WARN level used
        // above.
        testMessageFiltering("Expected error message to be logged with no NDC", notNullValue(), null, new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.engine.jdbc.spi.SqlExceptionHelper").error("failed batch");
            }
        });
    }

    /**
     * If there's NDC but different to the NDC prefix managed by the filter, the filter should leave errors reported by the loggers
     * as they are.
     */
    @Test
    public void testDecideOtherNDC() throws Exception {
        // This NDC does not begin with "muteMe", so the filter must leave the event alone even for
        // listed categories.
        testMessageFiltering("Expected error message to be logged when NDC doesn't match", notNullValue(), "some other context", new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.event.internal.AbstractFlushingEventListener").error("test");
            }
        });

        testMessageFiltering("Expected error message to be logged when NDC doesn't match", notNullValue(), "some other context", new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.engine.jdbc.spi.SqlExceptionHelper").warn("SQL Error: 0, SQLState: null");
            }
        });

        testMessageFiltering("Expected error message to be logged when NDC doesn't match", notNullValue(), "some other context", new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.engine.jdbc.spi.SqlExceptionHelper").error("failed batch");
            }
        });
    }

    /**
     * Checks that specified messages are filtered out when NDC matches the prefix used by the Filter.
     */
    @Test
    public void testDecideRightNDC() throws Exception {
        // "muteMe please" begins with the prefix. nullValue expects that append was never reached,
        // so lastEvent stays null.
        testMessageFiltering("Expected error messages to be filtered out when NDC matches", nullValue(), "muteMe please", new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.event.internal.AbstractFlushingEventListener").error("test");
            }
        });

        testMessageFiltering("Expected error messages to be filtered out when NDC matches", nullValue(), "muteMe please", new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.engine.jdbc.spi.SqlExceptionHelper").warn("SQL Error: 0, SQLState: null");
            }
        });

        testMessageFiltering("Expected error messages to be filtered out when NDC matches", nullValue(), "muteMe please", new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.engine.jdbc.spi.SqlExceptionHelper").error("failed batch");
            }
        });
    }

    /**
     * Checks that even with correct NDC the other errors are still reported.
     */
    @Test
    public void testDecideRightNDCButOtherError() throws Exception {
        // JdbcTransaction is not in the category list set by testMessageFiltering, so its error
        // must pass even though the NDC matches.
        testMessageFiltering("Expected other error messages to be still reported even with correct MDC", notNullValue(), "muteMe please", new Runnable() {
            @Override
            public void run() {
                Logger.getLogger("org.hibernate.engine.transaction.internal.jdbc.JdbcTransaction").error("JDBC commit failed");
            }
        });
    }

    /**
     * The filter sits on the appender, not on the loggers. A DENY therefore stops AppenderSkeleton
     * from calling append, and the outcome shows up as whether lastEvent was set. The matcher
     * decides which outcome is expected, and ndc, when not null, is pushed only for the duration
     * of body.
     */
    private void testMessageFiltering(final String message, final Matcher<Object> messageMatcher, final String ndc, final Runnable body) {
        // The space after the comma depends on setCategories trimming names, as
        // testSetCategoriesWhiteCharactersStripped checks.
        filter.setCategories("org.hibernate.event.internal.AbstractFlushingEventListener, org.hibernate.engine.jdbc.spi.SqlExceptionHelper");
        filter.setNdcPrefix("muteMe");

        final TestAppender testAppender = new TestAppender();
        testAppender.addFilter(filter);

        // JdbcTransaction gets the appender too, so events from an unlisted category are also
        // captured.
        final List<Class<?>> loggerClasses = Arrays.asList(AbstractFlushingEventListener.class, SqlExceptionHelper.class, JdbcTransaction.class);
        // Lists.transform gives a lazy view; it is iterated only once, by uniqueIndex below.
        final List<Logger> loggers = Lists.transform(loggerClasses, loggerClass -> Logger.getLogger(loggerClass));

        // uniqueIndex is used as a loop with side effects: for each logger it attaches the
        // appender, saves the level and raises it. Each key is a new AtomicReference, which
        // compares by identity, so keys stay distinct even when two saved levels are equal or
        // null. uniqueIndex would throw on duplicate keys.
        final ImmutableMap<AtomicReference<Level>, Logger> levels = Maps.uniqueIndex(loggers, logger -> {
            logger.addAppender(testAppender);

            // getLevel is null when the level is inherited. Saving that null lets setLevel(null)
            // in the finally block restore inheritance.
            final AtomicReference<Level> orgLevel = new AtomicReference<>(logger.getLevel());
            // ALL keeps the logger's own level from dropping events before they reach the appender
            // and its filter.
            logger.setLevel(Level.ALL);
            return orgLevel;
        });

        try {
            // Ensures the assertion sees only an event produced by body.
            testAppender.resetLastEvent();
            if (null != ndc) {
                // NDC is a per-thread stack. The matching pop sits in a finally block so a failed
                // assertion does not leave context behind for later tests on this thread.
                NDC.push(ndc);
            }
            try {
                body.run();
                assertThat(message, testAppender.getLastEvent(), messageMatcher);
            } finally {
                if (null != ndc) {
                    NDC.pop();
                }
            }
        } finally {
            // Runs even when the assertion or body throws, so loggers shared across tests get
            // their appender removed and their level restored.
            for (Map.Entry<AtomicReference<Level>, Logger> entry : levels.entrySet()) {
                entry.getValue().removeAppender(testAppender);
                entry.getValue().setLevel(entry.getKey().get());
            }
        }
    }

    /**
     * Keeps only the most recent event that got past the filters, which is all
     * testMessageFiltering checks.
     */
    private static class TestAppender extends AppenderSkeleton {
        private LoggingEvent lastEvent;

        protected void append(final LoggingEvent event) {
            lastEvent = event;
        }

        public void close() {
        }

        /**
         * Events are stored, not formatted, so no layout is needed.
         */
        public boolean requiresLayout() {
            return false;
        }

        void resetLastEvent() {
            lastEvent = null;
        }

        LoggingEvent getLastEvent() {
            return lastEvent;
        }
    }

    private LoggingEvent makeLoggingEvent(String category, String ndc) {
        // Uses the full log4j constructor: the NDC is set directly on the event, so the thread's
        // NDC stack is left untouched. Timestamp, throwable, location and properties are left
        // empty because decide only needs the category and the NDC.
        return new LoggingEvent(null, Logger.getLogger(category), 0, Level.DEBUG, "message", Thread.currentThread().getName(), null, ndc, null, null);
    }

    @SuppressWarnings("NullableProblems")
    @Test(expected = IllegalArgumentException.class)
    public void testSetCategoriesNull() {
        // The expected IllegalArgumentException ends the test; fail runs only if the setter
        // accepts the value.
        filter.setCategories(null);
        fail("Filter should not accept null or empty category name");
    }

    @Test(expected = IllegalArgumentException.class)
    public void testSetCategoriesNullSet() {
        filter.setCategoriesSet(null);
        fail("Filter should not accept null or empty category name");
    }

    @Test(expected = IllegalArgumentException.class)
    public void testSetCategoriesEmpty() {
        filter.setCategories("");
        fail("Filter should not accept null or empty category name");
    }

    @Test(expected = IllegalArgumentException.class)
    public void testSetCategoriesEmptySet() {
        // An empty set must be rejected just like an empty string.
        filter.setCategoriesSet(new HashSet<>());
        fail("Filter should not accept null or empty category name");
    }

    @Test
    public void testSetCategoriesWhiteCharactersStripped() {
        // Mixes spaces, a tab and no padding, so each form of whitespace around a name is covered.
        filter.setCategories(" cat1 , cat2 ,\t cat3,cat4,cat5 ");
        // Copied into a HashSet so the comparison ignores order and the concrete type returned by
        // the getter.
        final Set<String> cats = Sets.newHashSet(filter.getCategoriesSet());
        assertThat("all elements found", cats.size(), is(5));
        assertThat("trimmed category names", cats, is(equalTo(Sets.newHashSet("cat1", "cat2", "cat3", "cat4", "cat5"))));
    }

    @SuppressWarnings("NullableProblems")
    @Test(expected = IllegalArgumentException.class)
    public void testSetNdcPrefixNull() {
        filter.setNdcPrefix(null);
        fail("Filter should not accept null or empty NDC prefix");
    }

    @Test(expected = IllegalArgumentException.class)
    public void testSetNdcPrefixEmpty() {
        filter.setNdcPrefix("");
        fail("Filter should not accept null or empty NDC prefix");
    }

    @Test(expected = IllegalArgumentException.class)
    public void testActivateOptionsMissingProps() throws Exception {
        // Neither categories nor NDC prefix has been set, so activation must fail.
        filter.activateOptions();
        fail("Filter should fail if activated with missing properties");
    }
}
