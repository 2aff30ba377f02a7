/*
 * Checks that CommitEventGenerator stores the revision cache's last-modified time as the
 * last-checked time of a persisted CommitNotification each time it handles a
 * ChangesetsIndexedEvent. setUp starts an HSQL database in a temporary folder and mocks a single
 * repository whose engine returns a mocked RevisionCache. It then wires the generator to a real
 * Hibernate DAO and a cross-repository Lucene index. Work given to the executor finishes before
 * onChangesetsIndexed returns, so the test can query the database straight after each call.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fisheye.event.ChangesetsIndexedEvent;
import com.atlassian.fisheye.spi.impl.DefaultTxTemplate;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DbUpgradeLogManager;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.hibernate.upgrade.checks.NoOpUpgradeCheckManager;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config1.DriverSource;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;

import java.io.File;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@ContextConfiguration ("classpath:/tests-db-spring-context-level3-manager.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class CommitEventGeneratorIntegrationDbTest
{
    // The field has no @Rule annotation, so JUnit does not manage the folder; setUp creates it and
    // tearDown deletes it.
    public TemporaryFolder temp = new TemporaryFolder();

    private CommitEventGenerator commitEventGenerator;
    private RepositoryHandle handle;
    // Shared mock: the test stubs its last-modified date, and the generator reaches it through the
    // repository engine.
    private RevisionCache cache = mock(RevisionCache.class);
    // Runs each task on a new thread and waits for it to finish
    private Executor waitingExecutor = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            Thread thread = new Thread(command);
            thread.start();
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                // execute cannot throw checked exceptions, so an interrupted wait is rethrown as
                // an unchecked exception.
                throw new RuntimeException(e);
            }

        }
    };
    private DefaultDBControl control;

    @Before
    public void setUp() throws Exception
    {
        temp.create();

        // The database files live under the temporary folder, so each run starts from a fresh
        // schema, and tearDown's delete removes them.
        DatabaseConfig config = new DatabaseConfig(DBType.HSQL, "jdbc:hsqldb:" + temp.newFolder("db"), "sa", "", DriverSource.BUNDLED, 5, 10);
        control = DefaultDBControl.newInstance(config, new File("fecru-zip/src/main/resources/", "sql"), new NoOpUpgradeCheckManager(), mock(DbUpgradeLogManager.class));
        control.start();

        handle = FisheyeTestUtil.mockRepoHandle("repo");
        RepositoryManager repositoryManager = FisheyeTestUtil.mockRepoManager(handle);
        RepositoryEngine engine = handle.acquireEngine();
        // Links the mocked repository's engine to the shared cache mock so the stubbed dates reach
        // the generator.
        when(engine.getRevisionCache()).thenReturn(cache);

        commitEventGenerator = new CommitEventGenerator(
                new DefaultTxTemplate(null),
                new HibernateCommitNotificationDAO(new HibernateUtilCurrentSessionProvider()),
                new CrossRepLuceneIndex(temp.newFolder("xrepoCache")),
                repositoryManager,
                mock(EventPublisher.class),
                waitingExecutor);
    }

    @After
    public void tearDown() throws Exception
    {
        control.stop();
        temp.delete();
    }

    @Test
    public void testCommitNotifications() throws Exception
    {
        final ChangesetsIndexedEvent repoEvent = new ChangesetsIndexedEvent(handle.getName());
        // Successive calls return 100 and then 200, so each handled event should record the next
        // value.
        when(cache.getLastModifiedDate()).thenReturn(100l, 200l);

        commitEventGenerator.onChangesetsIndexed(repoEvent);
        long afterFirstCheck = getCommitNotification().getLastChecked();

        commitEventGenerator.onChangesetsIndexed(repoEvent);
        long afterSecondCheck = getCommitNotification().getLastChecked();

        assertThat(afterFirstCheck, equalTo(100l));
        assertThat(afterSecondCheck, equalTo(200l));
    }

    private CommitNotification getCommitNotification()
    {
        try
        {
            // Closing first drops any open session, so the query reads what the generator stored
            // rather than objects cached in an earlier session; uniqueResult expects at most one
            // notification row.
            HibernateUtil.closeSession();
            return (CommitNotification) HibernateUtil.currentSession().createCriteria(CommitNotification.class).uniqueResult();
        }
        finally
        {
            // Closing again after the read keeps this session from carrying over into the next
            // call.
            HibernateUtil.closeSession();
        }
    }
}
