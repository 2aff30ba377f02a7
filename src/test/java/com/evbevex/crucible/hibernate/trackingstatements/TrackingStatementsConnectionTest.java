/*
 * Tests a Connection wrapper that records each statement it hands out, stops counting a statement
 * once that statement is closed, and closes any still-open statements when the connection itself
 * is closed. When built with true, the wrapper also logs one message per unclosed statement. Each
 * test builds the wrapper around a Mockito Connection whose factory methods are stubbed to return
 * statement mocks. Those mocks are given a real open/closed state, so close() and isClosed()
 * agree. The tests then check the tracked count, which statements get closed and how often, the
 * log output, and that every other Connection method is passed through to the mock exactly once.
 */
package com.evbevex.crucible.hibernate.trackingstatements;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.spi.LoggingEvent;
import org.hamcrest.CoreMatchers;
import org.hamcrest.collection.IsIterableWithSize;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Mockito;
import org.mockito.stubbing.Answer;

import static org.junit.Assert.assertThat;

/**
 * Every test starts from fresh mocks and a fresh wrapper built in setUp, so stubs and tracked
 * statements never carry over between tests.
 */
public class TrackingStatementsConnectionTest {
    /**
     * Collects log4j events raised during a test, so the detection tests can count warnings about
     * unclosed statements.
     */
    @Rule
    public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule();

    /**
     * This is the object under test. setUp builds it with false, the setting the tests show
     * produces no unclosed-statement log messages; the detection tests replace it.
     */
    private TrackingStatementsConnection trackingStatementsConnection;

    /**
     * The wrapped connection. Its factory methods are stubbed per test, and verify() on it proves
     * that calls were passed through.
     */
    private Connection connectionMock;

    private Statement statementMock;

    private CallableStatement callableStatementMock;

    private PreparedStatement preparedStatementMock;

    /**
     * Shared statement mocks are recreated here before each test so their closed flags start out
     * false.
     */
    @Before
    public void setUp() throws Exception {
        connectionMock = Mockito.mock(Connection.class);

        statementMock = Mockito.mock(Statement.class);
        // Without this, Mockito's default isClosed() answer would stay false even after close(),
        // and the wrapper could not tell a closed statement from an open one.
        configureStatementMockCloseBehaviour(statementMock);

        callableStatementMock = Mockito.mock(CallableStatement.class);
        configureStatementMockCloseBehaviour(callableStatementMock);

        preparedStatementMock = Mockito.mock(PreparedStatement.class);
        configureStatementMockCloseBehaviour(preparedStatementMock);

        // Built with false, so tests that only check tracking or delegation are unaffected by the
        // detection logging.
        trackingStatementsConnection = new TrackingStatementsConnection(connectionMock, false);
    }

    /**
     * Gives a statement mock a small open/closed state. isClosed() reports false until close() has
     * been called once, then true from then on.
     */
    private void configureStatementMockCloseBehaviour(Statement statement) throws SQLException {
        // One flag per call, so each mock passed in has its own state. An AtomicBoolean is used
        // because the lambdas below can only capture an effectively final holder whose contents
        // they change.
        final AtomicBoolean isStatementClosed = new AtomicBoolean(false);

        final Answer<Boolean> isStatementClosedAnswer = invocation -> isStatementClosed.get();

        final Answer<Void> setStatementClosedAnswer = invocation -> {
            isStatementClosed.set(true);
            return null;
        };

        // then() makes isClosed() read the flag on every call, rather than returning a value fixed
        // at stubbing time.
        Mockito.when(statement.isClosed()).then(isStatementClosedAnswer);
        // doAnswer().when() is needed because close() returns void and cannot be stubbed with
        // when(...).
        Mockito.doAnswer(setStatementClosedAnswer).when(statement).close();
    }

    @After
    public void tearDown() throws Exception {

    }

    /**
     * Matches log events whose message contains the fixed opening of the unclosed-statement
     * warning, so the stack-trace text filled in later doesn't affect the match.
     */
    private static Predicate<LoggingEvent> detectUnclosedStatementsPredicate() {
        // Only the first 30 characters of the format string are compared. They come before the %s
        // placeholder, so the check does not depend on how the message is formatted.
        return loggingEvent -> loggingEvent.getMessage().toString().contains("Statement was not properly closed before this connection was closed. Stack trace when statement was created: %s".substring(0, 30));
    }

    /**
     * With detection off, leaving a statement open and then closing the connection must produce no
     * matching log event.
     */
    @Test
    public void testDoNotDetectUnclosedStatement() throws Exception {
        trackingStatementsConnection = new TrackingStatementsConnection(connectionMock, false);

        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

        trackingStatementsConnection.createStatement();

        trackingStatementsConnection.close();

        // Iterables.filter keeps only the warning events. Any other logging the wrapper does is
        // ignored by the size check.
        assertThat(Iterables.filter(logs.getEvents(), detectUnclosedStatementsPredicate()), IsIterableWithSize.iterableWithSize(0));
    }

    /**
     * The same sequence as the test above, but with detection on. One open statement at close time
     * must give exactly one warning.
     */
    @Test
    public void testDoDetectUnclosedStatement() throws Exception {
        trackingStatementsConnection = new TrackingStatementsConnection(connectionMock, true);

        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

        trackingStatementsConnection.createStatement();

        trackingStatementsConnection.close();

        // Exactly one event is expected because exactly one statement was left open. Two open
        // statements would be expected to give two.
        assertThat(Iterables.filter(logs.getEvents(), detectUnclosedStatementsPredicate()), IsIterableWithSize.iterableWithSize(1));
    }

    /**
     * Closing a statement handed out by the wrapper must remove it from tracking. The count goes 1
     * after creation and 0 after close.
     */
    @Test
    public void testClosedStatementNotTracked() throws Exception {
        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

        final Statement statement = trackingStatementsConnection.createStatement();

        // numberOfTrackedStatements returns a long, hence the 1L and 0L in the matchers.
        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(1L));

        statement.close();

        // The close goes through the returned object, not through statementMock directly, so the
        // wrapper can see it and stop tracking the statement.
        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(0L));
    }

    /**
     * Tracking is counted per call: 100 createStatement calls give a count of 100, even though all
     * of them return the same mock.
     */
    @Test
    public void testManyClosedStatementsNotTracked() throws Exception {
        final int n = 100;

        final List<Statement> statements = Lists.newArrayList();

        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(0L));

        for (int i = 0; i < n; ++i) {
            // The stub is reapplied on every pass but always returns the same mock, so the count
            // shows tracking by call, not by distinct mock.
            Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

            statements.add(trackingStatementsConnection.createStatement());
        }

        // The cast to long makes the matcher compare Long with Long. An Integer 100 would not be
        // equal to a Long.
        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo((long) n));

        for (int i = 0; i < n; ++i) {
            // Checked before each close. For example, at i = 3 three statements have been closed,
            // so the count must be 100 - 3 = 97.
            assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo((long) n - i));

            // After the first pass the shared mock's flag is already true, yet each later close
            // must still drop the count by one.
            statements.get(i).close();
        }

        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(0L));
    }

    /**
     * The same untracking check as for plain statements, for a CallableStatement obtained through
     * prepareCall.
     */
    @Test
    public void testClosedCallableStatementNotTracked() throws Exception {
        Mockito.when(connectionMock.prepareCall("select")).thenReturn(callableStatementMock);

        final CallableStatement callableStatement = trackingStatementsConnection.prepareCall("select");

        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(1L));

        callableStatement.close();

        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(0L));
    }

    /**
     * The same untracking check for a PreparedStatement obtained through prepareStatement.
     */
    @Test
    public void testClosedPreparedStatementNotTracked() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select")).thenReturn(preparedStatementMock);

        final PreparedStatement preparedStatement = trackingStatementsConnection.prepareStatement("select");

        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(1L));

        preparedStatement.close();

        assertThat(trackingStatementsConnection.numberOfTrackedStatements(), CoreMatchers.equalTo(0L));
    }

    /**
     * Statements created by each createStatement overload, and left open, are followed through
     * connection close. These tests only verify that the wrapped connection's close runs once.
     */
    @Test
    public void testCloseCreateStatementOnConnectionClose() throws Exception {
        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

        trackingStatementsConnection.createStatement();

        // Before the connection is closed, the wrapper must not have closed the statement on its
        // own.
        Mockito.verify(statementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        // Closing the wrapper must pass exactly one close() to the wrapped connection.
        Mockito.verify(connectionMock, Mockito.times(1)).close();
    }

    /**
     * Covers the two-int overload of createStatement. The arguments 2 and 6 are only values for
     * stub and verify to match on.
     */
    @Test
    public void testCloseCreateStatement1OnConnectionClose() throws Exception {
        Mockito.when(connectionMock.createStatement(2, 6)).thenReturn(statementMock);

        trackingStatementsConnection.createStatement(2, 6);

        Mockito.verify(statementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(connectionMock, Mockito.times(1)).close();
    }

    /**
     * Covers the three-int overload of createStatement.
     */
    @Test
    public void testCloseCreateStatement2OnConnectionClose() throws Exception {
        Mockito.when(connectionMock.createStatement(2, 6, 8)).thenReturn(statementMock);

        trackingStatementsConnection.createStatement(2, 6, 8);

        Mockito.verify(statementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(connectionMock, Mockito.times(1)).close();
    }

    /**
     * For each prepareCall overload, an open CallableStatement must be closed exactly once when
     * the wrapper is closed. Each test uses a distinct SQL string.
     */
    @Test
    public void testClosePrepareCallOneParamOnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareCall("select from everything1")).thenReturn(callableStatementMock);

        trackingStatementsConnection.prepareCall("select from everything1");

        Mockito.verify(callableStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        // One close() proves the wrapper closed the open statement itself, not only the underlying
        // connection.
        Mockito.verify(callableStatementMock, Mockito.times(1)).close();
    }

    /**
     * Covers the prepareCall overload that takes two ints after the SQL.
     */
    @Test
    public void testClosePrepareCallThreeParamsOnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareCall("select from everything2", 3, 7)).thenReturn(callableStatementMock);

        trackingStatementsConnection.prepareCall("select from everything2", 3, 7);

        Mockito.verify(callableStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(callableStatementMock, Mockito.times(1)).close();
    }

    /**
     * Covers the prepareCall overload that takes three ints after the SQL.
     */
    @Test
    public void testClosePrepareCallFourParamsOnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareCall("select from everything3", 3, 7, 9)).thenReturn(callableStatementMock);

        trackingStatementsConnection.prepareCall("select from everything3", 3, 7, 9);

        Mockito.verify(callableStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(callableStatementMock, Mockito.times(1)).close();
    }

    /**
     * For each prepareStatement overload, an open PreparedStatement must be closed exactly once
     * when the connection is closed.
     */
    @Test
    public void testClosePrepareStatementOneParamOnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything4")).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything4");

        // never() is the same check as times(0) in the neighbouring tests.
        Mockito.verify(preparedStatementMock, Mockito.never()).close();

        trackingStatementsConnection.close();

        Mockito.verify(preparedStatementMock, Mockito.times(1)).close();
    }

    @Test
    public void testClosePrepareStatementThreeParamsOnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything5", 4, 8)).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything5", 4, 8);

        Mockito.verify(preparedStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(preparedStatementMock, Mockito.times(1)).close();
    }

    @Test
    public void testClosePrepareStatementFourParamsOnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything6", 5, 8, 11)).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything6", 5, 8, 11);

        Mockito.verify(preparedStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(preparedStatementMock, Mockito.times(1)).close();
    }

    @Test
    public void testClosePrepareStatementTwoParams1OnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything7", 6)).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything7", 6);

        Mockito.verify(preparedStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(preparedStatementMock, Mockito.times(1)).close();
    }

    /**
     * Covers the overload that takes an int array of column indexes.
     */
    @Test
    public void testClosePrepareStatementTwoParams2OnConnectionClose() throws Exception {
        // The stub matches a new but equal array because Mockito compares array arguments by
        // content, not by reference.
        Mockito.when(connectionMock.prepareStatement("select from everything8", new int[] {8, 9})).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything8", new int[] {8, 9});

        Mockito.verify(preparedStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(preparedStatementMock, Mockito.times(1)).close();
    }

    /**
     * Covers the overload that takes a String array of column names. As above, the arrays match by
     * content.
     */
    @Test
    public void testClosePrepareStatementTwoParams3OnConnectionClose() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything9", new String[] {"a", "b"})).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything9", new String[] {"a", "b"});

        Mockito.verify(preparedStatementMock, Mockito.times(0)).close();

        trackingStatementsConnection.close();

        Mockito.verify(preparedStatementMock, Mockito.times(1)).close();
    }

    /**
     * Each of 100 different open statements must be closed exactly once by a single connection
     * close.
     */
    @Test
    public void testCloseAllStatementsConnectionClose() throws Exception {
        final List<Statement> statements = Lists.newArrayList();

        for (int i = 0; i < 100; ++i) {
            final Statement statementMock = Mockito.mock(Statement.class);
            configureStatementMockCloseBehaviour(statementMock);

            // Restubbing on every pass makes each createStatement return the mock just built, so
            // the wrapper tracks 100 distinct statements.
            Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

            trackingStatementsConnection.createStatement();

            statements.add(statementMock);
        }

        for (Statement statement : statements) {
            Mockito.verify(statement, Mockito.never()).close();
        }

        // One close of the connection must reach all 100 tracked statements. The loop below checks
        // each one individually.
        trackingStatementsConnection.close();

        for (Statement statement : statements) {
            Mockito.verify(statement, Mockito.times(1)).close();
        }
    }

    /**
     * Statements closed by an earlier connection close must not be closed again. A statement
     * created after a close is still tracked and gets closed by the next close.
     */
    @Test
    public void testCloseOnlyOnceAndOnlyOnceConnectionClose() throws Exception {
        final Statement statementMock1 = Mockito.mock(Statement.class);
        configureStatementMockCloseBehaviour(statementMock1);
        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock1);

        trackingStatementsConnection.createStatement();

        Mockito.verify(statementMock1, Mockito.never()).close();

        trackingStatementsConnection.close();

        // The first connection close closes statementMock1 and, through its answer, sets its flag
        // to true.
        Mockito.verify(statementMock1, Mockito.times(1)).close();

        final Statement statementMock2 = Mockito.mock(Statement.class);
        configureStatementMockCloseBehaviour(statementMock2);
        // The factory stub now returns a second mock, so the next createStatement call, made after
        // the connection was closed, is tracked as a separate statement.
        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock2);

        trackingStatementsConnection.createStatement();

        Mockito.verify(statementMock2, Mockito.never()).close();

        // Only statementMock2 is newly closed. statementMock1's count stays at 1 because it is no
        // longer open or tracked.
        trackingStatementsConnection.close();

        Mockito.verify(statementMock1, Mockito.times(1)).close();
        Mockito.verify(statementMock2, Mockito.times(1)).close();

        // A third close with nothing open must close no statement again. Both counts stay at 1.
        trackingStatementsConnection.close();

        Mockito.verify(statementMock1, Mockito.times(1)).close();
        Mockito.verify(statementMock2, Mockito.times(1)).close();
    }

    /**
     * The wrapper asks a statement whether it is closed before closing it, and skips it when
     * isClosed() already reports true.
     */
    @Test
    public void testCloseOnlyWhenOpen() throws Exception {
        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

        trackingStatementsConnection.createStatement();

        Mockito.verify(statementMock, Mockito.never()).close();

        // This stub replaces the answer set up in setUp. From here on isClosed() returns true
        // without close() ever having been called.
        Mockito.when(statementMock.isClosed()).thenReturn(true);

        trackingStatementsConnection.close();

        // never() shows the wrapper skipped the statement because isClosed() reported true. It did
        // not call close() a second time.
        Mockito.verify(statementMock, Mockito.never()).close();
    }

    /**
     * Closing with no statements created must still close the wrapped connection once.
     */
    @Test
    public void testDelegateClose() throws Exception {
        trackingStatementsConnection.close();

        Mockito.verify(connectionMock, Mockito.times(1)).close();
    }

    /**
     * The delegation tests below each make one wrapper call and verify that the same call, with
     * the same arguments, reached connectionMock exactly once. Where a stub exists, the returned
     * value is checked too.
     */
    @Test
    public void testDelegateCreateStatement() throws Exception {
        Mockito.when(connectionMock.createStatement()).thenReturn(statementMock);

        trackingStatementsConnection.createStatement();

        Mockito.verify(connectionMock, Mockito.times(1)).createStatement();
    }

    @Test
    public void testDelegateCreateStatement1() throws Exception {
        Mockito.when(connectionMock.createStatement(2, 6)).thenReturn(statementMock);

        trackingStatementsConnection.createStatement(2, 6);

        Mockito.verify(connectionMock, Mockito.times(1)).createStatement(2, 6);
    }

    @Test
    public void testDelegateCreateStatement2() throws Exception {
        Mockito.when(connectionMock.createStatement(2, 6, 8)).thenReturn(statementMock);

        trackingStatementsConnection.createStatement(2, 6, 8);

        Mockito.verify(connectionMock, Mockito.times(1)).createStatement(2, 6, 8);
    }

    @Test
    public void testDelegatePrepareCallOneParam() throws Exception {
        Mockito.when(connectionMock.prepareCall("select from everything1")).thenReturn(callableStatementMock);

        trackingStatementsConnection.prepareCall("select from everything1");

        Mockito.verify(connectionMock, Mockito.times(1)).prepareCall("select from everything1");
    }

    @Test
    public void testDelegatePrepareCallThreeParams() throws Exception {
        Mockito.when(connectionMock.prepareCall("select from everything2", 3, 7)).thenReturn(callableStatementMock);

        trackingStatementsConnection.prepareCall("select from everything2", 3, 7);

        Mockito.verify(connectionMock, Mockito.times(1)).prepareCall("select from everything2", 3, 7);
    }

    @Test
    public void testDelegatePrepareCallFourParams() throws Exception {
        Mockito.when(connectionMock.prepareCall("select from everything3", 3, 7, 9)).thenReturn(callableStatementMock);

        trackingStatementsConnection.prepareCall("select from everything3", 3, 7, 9);

        Mockito.verify(connectionMock, Mockito.times(1)).prepareCall("select from everything3", 3, 7, 9);
    }

    @Test
    public void testDelegatePrepareStatementOneParam() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything4")).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything4");

        Mockito.verify(connectionMock, Mockito.times(1)).prepareStatement("select from everything4");
    }

    @Test
    public void testDelegatePrepareStatementThreeParams() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything5", 4, 8)).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything5", 4, 8);

        Mockito.verify(connectionMock, Mockito.times(1)).prepareStatement("select from everything5", 4, 8);
    }

    @Test
    public void testDelegatePrepareStatementFourParams() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything6", 5, 8, 11)).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything6", 5, 8, 11);

        Mockito.verify(connectionMock, Mockito.times(1)).prepareStatement("select from everything6", 5, 8, 11);
    }

    @Test
    public void testDelegatePrepareStatementTwoParams1() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything7", 6)).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything7", 6);

        Mockito.verify(connectionMock, Mockito.times(1)).prepareStatement("select from everything7", 6);
    }

    @Test
    public void testDelegatePrepareStatementTwoParams2() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything8", new int[] {8, 9})).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything8", new int[] {8, 9});

        Mockito.verify(connectionMock, Mockito.times(1)).prepareStatement("select from everything8", new int[] {8, 9});
    }

    @Test
    public void testDelegatePrepareStatementTwoParams3() throws Exception {
        Mockito.when(connectionMock.prepareStatement("select from everything9", new String[] {"a", "b"})).thenReturn(preparedStatementMock);

        trackingStatementsConnection.prepareStatement("select from everything9", new String[] {"a", "b"});

        Mockito.verify(connectionMock, Mockito.times(1)).prepareStatement("select from everything9", new String[] {"a", "b"});
    }

    /**
     * The wrapper must return the value from the wrapped connection unchanged, as the stubbed
     * native string shows.
     */
    @Test
    public void testDelegateNativeSQL() throws Exception {
        Mockito.when(connectionMock.nativeSQL("select * from everything")).thenReturn("select * from everything_native");

        assertThat(trackingStatementsConnection.nativeSQL("select * from everything"), CoreMatchers.equalTo("select * from everything_native"));

        Mockito.verify(connectionMock, Mockito.times(1)).nativeSQL("select * from everything");
    }

    /**
     * Setter delegation needs no stub. verify() checks that the argument was passed through as
     * given.
     */
    @Test
    public void testDelegateSetAutoCommit() throws Exception {
        trackingStatementsConnection.setAutoCommit(true);

        Mockito.verify(connectionMock, Mockito.times(1)).setAutoCommit(true);
    }

    @Test
    public void testDelegateGetAutoCommit() throws Exception {
        Mockito.when(connectionMock.getAutoCommit()).thenReturn(true);

        assertThat(trackingStatementsConnection.getAutoCommit(), CoreMatchers.equalTo(true));

        Mockito.verify(connectionMock, Mockito.times(1)).getAutoCommit();
    }

    @Test
    public void testDelegateCommit() throws Exception {
        trackingStatementsConnection.commit();

        Mockito.verify(connectionMock, Mockito.times(1)).commit();
    }

    @Test
    public void testDelegateRollback() throws Exception {
        trackingStatementsConnection.rollback();

        Mockito.verify(connectionMock, Mockito.times(1)).rollback();
    }

    /**
     * A savepoint mock is passed so verify() can check that this exact object reaches the wrapped
     * connection.
     */
    @Test
    public void testDelegateRollbackOneParam() throws Exception {
        final Savepoint savepointMock = Mockito.mock(Savepoint.class);

        trackingStatementsConnection.rollback(savepointMock);

        Mockito.verify(connectionMock, Mockito.times(1)).rollback(savepointMock);
    }

    @Test
    public void testDelegateIsClosed() throws Exception {
        Mockito.when(connectionMock.isClosed()).thenReturn(false);

        assertThat(trackingStatementsConnection.isClosed(), CoreMatchers.equalTo(false));

        Mockito.verify(connectionMock, Mockito.times(1)).isClosed();
    }

    /**
     * equalTo on a mock falls back to reference equality, so this checks that the very same
     * metadata object is returned.
     */
    @Test
    public void testDelegateGetMetaData() throws Exception {
        final DatabaseMetaData databaseMetaData = Mockito.mock(DatabaseMetaData.class);

        Mockito.when(connectionMock.getMetaData()).thenReturn(databaseMetaData);

        assertThat(trackingStatementsConnection.getMetaData(), CoreMatchers.equalTo(databaseMetaData));

        Mockito.verify(connectionMock, Mockito.times(1)).getMetaData();
    }

    @Test
    public void testDelegateSetReadOnly() throws Exception {
        trackingStatementsConnection.setReadOnly(true);

        Mockito.verify(connectionMock, Mockito.times(1)).setReadOnly(true);
    }

    @Test
    public void testDelegateIsReadOnly() throws Exception {
        Mockito.when(connectionMock.isReadOnly()).thenReturn(true);

        assertThat(trackingStatementsConnection.isReadOnly(), CoreMatchers.equalTo(true));

        Mockito.verify(connectionMock, Mockito.times(1)).isReadOnly();
    }

    @Test
    public void testDelegateSetCatalog() throws Exception {
        trackingStatementsConnection.setCatalog("catalog");

        Mockito.verify(connectionMock, Mockito.times(1)).setCatalog("catalog");
    }

    @Test
    public void testDelegateGetCatalog() throws Exception {
        Mockito.when(connectionMock.getCatalog()).thenReturn("catalog");

        assertThat(trackingStatementsConnection.getCatalog(), CoreMatchers.equalTo("catalog"));

        Mockito.verify(connectionMock, Mockito.times(1)).getCatalog();
    }

    @Test
    public void testDelegateSetTransactionIsolation() throws Exception {
        trackingStatementsConnection.setTransactionIsolation(1);

        Mockito.verify(connectionMock, Mockito.times(1)).setTransactionIsolation(1);
    }

    @Test
    public void testDelegateGetTransactionIsolation() throws Exception {
        Mockito.when(connectionMock.getTransactionIsolation()).thenReturn(2);

        assertThat(trackingStatementsConnection.getTransactionIsolation(), CoreMatchers.equalTo(2));

        Mockito.verify(connectionMock, Mockito.times(1)).getTransactionIsolation();
    }

    @Test
    public void testDelegateGetWarnings() throws Exception {
        final SQLWarning sqlWarningMock = Mockito.mock(SQLWarning.class);

        Mockito.when(connectionMock.getWarnings()).thenReturn(sqlWarningMock);

        assertThat(trackingStatementsConnection.getWarnings(), CoreMatchers.equalTo(sqlWarningMock));

        Mockito.verify(connectionMock, Mockito.times(1)).getWarnings();
    }

    @Test
    public void testDelegateClearWarnings() throws Exception {
        trackingStatementsConnection.clearWarnings();

        Mockito.verify(connectionMock, Mockito.times(1)).clearWarnings();
    }

    /**
     * An empty map is enough here: the assertion only needs the returned map to equal the stubbed
     * one.
     */
    @Test
    public void testDelegateGetTypeMap() throws Exception {
        final Map<String, Class<?>> typeMap = Maps.newHashMap();

        Mockito.when(connectionMock.getTypeMap()).thenReturn(typeMap);

        assertThat(trackingStatementsConnection.getTypeMap(), CoreMatchers.equalTo(typeMap));

        Mockito.verify(connectionMock, Mockito.times(1)).getTypeMap();
    }

    @Test
    public void testDelegateSetTypeMap() throws Exception {
        final Map<String, Class<?>> typeMap = Maps.newHashMap();

        trackingStatementsConnection.setTypeMap(typeMap);

        Mockito.verify(connectionMock, Mockito.times(1)).setTypeMap(typeMap);
    }

    @Test
    public void testDelegateGetHoldability() throws Exception {
        Mockito.when(connectionMock.getHoldability()).thenReturn(3);

        assertThat(trackingStatementsConnection.getHoldability(), CoreMatchers.equalTo(3));

        Mockito.verify(connectionMock, Mockito.times(1)).getHoldability();
    }

    @Test
    public void testDelegateSetHoldability() throws Exception {
        trackingStatementsConnection.setHoldability(4);

        Mockito.verify(connectionMock, Mockito.times(1)).setHoldability(4);
    }

    @Test
    public void testDelegateSetSavepoint() throws Exception {
        trackingStatementsConnection.setSavepoint();

        Mockito.verify(connectionMock, Mockito.times(1)).setSavepoint();
    }

    @Test
    public void testDelegateSetSavepoint1() throws Exception {
        trackingStatementsConnection.setSavepoint("savepoint");

        Mockito.verify(connectionMock, Mockito.times(1)).setSavepoint("savepoint");
    }

    @Test
    public void testDelegateReleaseSavepoint() throws Exception {
        final Savepoint savepointMock = Mockito.mock(Savepoint.class);

        trackingStatementsConnection.releaseSavepoint(savepointMock);

        Mockito.verify(connectionMock, Mockito.times(1)).releaseSavepoint(savepointMock);
    }

    @Test
    public void testDelegateCreateClob() throws Exception {
        trackingStatementsConnection.createClob();

        Mockito.verify(connectionMock, Mockito.times(1)).createClob();
    }

    @Test
    public void testDelegateCreateBlob() throws Exception {
        trackingStatementsConnection.createBlob();

        Mockito.verify(connectionMock, Mockito.times(1)).createBlob();
    }

    @Test
    public void testDelegateCreateNClob() throws Exception {
        trackingStatementsConnection.createNClob();

        Mockito.verify(connectionMock, Mockito.times(1)).createNClob();
    }

    @Test
    public void testDelegateCreateSQLXML() throws Exception {
        trackingStatementsConnection.createSQLXML();

        Mockito.verify(connectionMock, Mockito.times(1)).createSQLXML();
    }

    /**
     * The return values of these calls are not checked, only that the calls reached
     * connectionMock. Unstubbed mocks return defaults such as false or null.
     */
    @Test
    public void testDelegateIsValid() throws Exception {
        trackingStatementsConnection.isValid(4);

        Mockito.verify(connectionMock, Mockito.times(1)).isValid(4);
    }

    /**
     * A mocked Properties object is passed, so the check is on which object reaches the wrapped
     * connection, not on its contents.
     */
    @Test
    public void testDelegateSetClientInfo() throws Exception {
        final Properties properties = Mockito.mock(Properties.class);

        trackingStatementsConnection.setClientInfo(properties);

        Mockito.verify(connectionMock, Mockito.times(1)).setClientInfo(properties);
    }

    @Test
    public void testDelegateSetClientInfo1() throws Exception {
        trackingStatementsConnection.setClientInfo("s1", "s2");

        Mockito.verify(connectionMock, Mockito.times(1)).setClientInfo("s1", "s2");
    }

    @Test
    public void testDelegateGetClientInfo() throws Exception {
        trackingStatementsConnection.getClientInfo();

        Mockito.verify(connectionMock, Mockito.times(1)).getClientInfo();
    }

    @Test
    public void testDelegateGetClientInfo1() throws Exception {
        trackingStatementsConnection.getClientInfo("s");

        Mockito.verify(connectionMock, Mockito.times(1)).getClientInfo("s");
    }

    /**
     * The Object arrays in the call and in verify() are separate instances but match by content.
     */
    @Test
    public void testDelegateCreateArrayOf() throws Exception {
        trackingStatementsConnection.createArrayOf("s", new Object[]{"o1", "o2"});

        Mockito.verify(connectionMock, Mockito.times(1)).createArrayOf("s", new Object[]{"o1", "o2"});
    }

    @Test
    public void testDelegateCreateStruct() throws Exception {
        trackingStatementsConnection.createStruct("s", new Object[] {"o1", "o2"});

        Mockito.verify(connectionMock, Mockito.times(1)).createStruct("s", new Object[] {"o1", "o2"});
    }

    /**
     * unwrap and isWrapperFor are checked only for delegation to the wrapped connection. The
     * result of unwrap(String.class) is not examined.
     */
    @Test
    public void testDelegateUnwrap() throws Exception {
        trackingStatementsConnection.unwrap(String.class);

        Mockito.verify(connectionMock, Mockito.times(1)).unwrap(String.class);
    }

    @Test
    public void testDelegateIsWrapperFor() throws Exception {
        trackingStatementsConnection.isWrapperFor(String.class);

        Mockito.verify(connectionMock, Mockito.times(1)).isWrapperFor(String.class);
    }

    /**
     * setSchema, getSchema, abort and the network-timeout methods are passed through like the rest
     * of the Connection methods.
     */
    @Test
    public void testSetSchema() throws SQLException {
        trackingStatementsConnection.setSchema("foo");

        Mockito.verify(connectionMock, Mockito.times(1)).setSchema("foo");
    }

    /**
     * Unlike the neighbouring tests, this one checks only the returned value and does not verify
     * the delegated call.
     */
    @Test
    public void testGetSchema() throws SQLException {
        Mockito.when(connectionMock.getSchema()).thenReturn("foobar");

        final String schema = trackingStatementsConnection.getSchema();

        assertThat(schema, CoreMatchers.equalTo("foobar"));
    }

    /**
     * The same Executor mock must reach the wrapped connection's abort.
     */
    @Test
    public void testAbort() throws SQLException {
        final Executor executor = Mockito.mock(Executor.class);

        trackingStatementsConnection.abort(executor);

        Mockito.verify(connectionMock, Mockito.times(1)).abort(executor);
    }

    /**
     * Both the executor and the timeout of 15 must reach the wrapped connection unchanged.
     */
    @Test
    public void testSetNetworkTimeout() throws Exception {
        final Executor executor = Mockito.mock(Executor.class);
        final int millis = 15;

        trackingStatementsConnection.setNetworkTimeout(executor, millis);

        Mockito.verify(connectionMock, Mockito.times(1)).setNetworkTimeout(executor, millis);
    }

    /**
     * The stubbed 1_000_000 must come back through the wrapper unchanged.
     */
    @Test
    public void testGetNetworkTimeout() throws Exception {
        // The wrapper is not a mock. This stub takes effect because Mockito's when() applies to
        // the last mock call recorded, which here is the delegated getNetworkTimeout on
        // connectionMock.
        Mockito.when(trackingStatementsConnection.getNetworkTimeout()).thenReturn(1_000_000);

        final int timeout = trackingStatementsConnection.getNetworkTimeout();

        assertThat(timeout, CoreMatchers.equalTo(1_000_000));
    }
}
