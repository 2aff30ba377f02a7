/*
 * Spring integration test for CrucibleRevisionDAO paging against the configured test database. Two
 * revisions for one source are saved, each in its own TxTemplate transaction; the session is then
 * flushed and cleared, and getRevisions is called with two ranges to check each returns one row in
 * insertion order. The class-level @Transactional runs each test inside a test transaction, and
 * @DirtiesContext rebuilds the Spring context after this class.
 */
package com.evbevex.crucible.model.dao;

import com.atlassian.fisheye.spi.TxTemplate;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.CrucibleRevision;
import com.google.common.collect.Iterables;

import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

@TransactionConfiguration
@ContextConfiguration(value = "classpath:/tests-db-spring-context-level3-manager.xml")
@Transactional
@RunWith(value = SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateCrucibleRevisionDAOTest
{
    /**
     * Both revisions share this source so one getRevisions call can see them.
     */
    private static final String TEST_SOURCE = "test-source";

    @Autowired
    CrucibleRevisionDAO crucibleRevisionDAO;

    @Autowired
    CurrentSessionProvider currentSessionProvider;

    @Autowired
    TxTemplate txTemplate;

    @Test
	public void testGetCrucibleRevisions()
	{
		addCrucibleRevision("firstRevision");
		addCrucibleRevision("secondRevision");

		// Flushing writes the pending inserts and clearing empties the session cache, so the DAO
		// reads rows from the database instead of returning cached objects.
		currentSessionProvider.currentSession().flush();
		currentSessionProvider.currentSession().clear();

		// With two rows stored, (1, 2) must yield exactly one row, the second inserted, and (0, 1)
		// the first; getOnlyElement throws if a range returns zero or several rows.
		Collection<CrucibleRevision> revs = crucibleRevisionDAO.getRevisions(TEST_SOURCE, 1, 2);
		CrucibleRevision second = Iterables.getOnlyElement(revs);
		revs = crucibleRevisionDAO.getRevisions(TEST_SOURCE, 0, 1);
		CrucibleRevision first = Iterables.getOnlyElement(revs);
		Assert.assertEquals("firstRevision", first.getAuthorName());
		Assert.assertEquals("secondRevision", second.getAuthorName());
	}

	/**
	 * The author text is reused as revision, display name and hash input, so distinct authors give
	 * distinct revisions; the callback returns null as no result is needed.
	 */
	private void addCrucibleRevision(final String author)
	{
		txTemplate.execute(status ->
		{
			CrucibleRevision crucibleRevision = new CrucibleRevision();
			crucibleRevision.setAuthorName(author);
			crucibleRevision.setRevisionDisplayName(author);
			crucibleRevision.setRevision(author);
			crucibleRevision.setSourceName(TEST_SOURCE);
			crucibleRevision.setSourceRevPathHash(CrucibleRevision.calculateSourceRevPathHash(TEST_SOURCE, author, ""));

            currentSessionProvider.currentSession().save(crucibleRevision);

            return null;
        });
    }
}
