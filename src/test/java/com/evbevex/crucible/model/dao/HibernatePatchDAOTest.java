/*
 * Unit test for HibernatePatchDAO that runs without a database: a mocked Session is handed to the
 * DAO through a mocked CurrentSessionProvider. Each test stubs the session or the query it
 * creates, calls one DAO method, then checks that the review is bound as the "review" parameter,
 * that the query result is passed back unchanged, or that get and save are delegated to the
 * session.
 */
package com.evbevex.crucible.model.dao;

import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.revision.diff.parser.Parser;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.junit.Before;
import org.junit.Test;

import static com.google.common.collect.Lists.newArrayList;
import static org.junit.Assert.assertSame;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.internal.verification.VerificationModeFactory.times;

public class HibernatePatchDAOTest
{
	private Session session;
	private PatchDAO patchDAO;

	@Before
	public void setUp() throws Exception
	{
		final CurrentSessionProvider sessionProvider = mock(CurrentSessionProvider.class);
		session = mock(Session.class);
		when(sessionProvider.currentSession()).thenReturn(session);
		patchDAO = new HibernatePatchDAO(sessionProvider);
	}

	@Test
	public void testFindReviewPatches() throws Exception
	{
		final Query query = mock(Query.class);
		final Review review = new Review();
		final Patch patch1 = new Patch(Parser.ParserVersion.V2);
		final Patch patch2 = new Patch(Parser.ParserVersion.V2);
		final List<Patch> patches = newArrayList(patch1, patch2);

		// anyString accepts any HQL text, so these tests do not fix the query wording, only how it
		// is parameterised and run.
		when(session.createQuery(anyString())).thenReturn(query);
		when(query.list()).thenReturn(patches);

		final List<Patch> result = patchDAO.findReviewPatches(review);

		// Binding must happen exactly once, with the very Review instance passed in.
		verify(query, times(1)).setEntity(eq("review"), same(review));
		// assertSame checks that the DAO returns the list object from query.list() itself rather
		// than a copy.
		assertSame(patches, result);
	}

	@Test
	public void testDeleteReviewPatches() throws Exception
	{
		final Query query = mock(Query.class);
		final Review review = new Review();
		when(session.createQuery(anyString())).thenReturn(query);

		patchDAO.deleteReviewPatches(review);

		verify(query, times(1)).setEntity(eq("review"), same(review));
		// The delete must run through executeUpdate exactly once, not by loading and removing
		// patches.
		verify(query, times(1)).executeUpdate();
	}

	@Test
	public void testGetPatchById() throws Exception
	{
		final Integer id = 5;
		final Patch patch = new Patch(Parser.ParserVersion.V2);
		// The stub matches only id 5; for any other id the mock would return null.
		when(session.get(eq(Patch.class), eq(id))).thenReturn(patch);

		final Patch result = patchDAO.getPatchById(id);

		assertSame(patch, result);
	}

	@Test
	public void testSavePatch() throws Exception
	{
		final Patch patch = new Patch(Parser.ParserVersion.V2);

		patchDAO.savePatch(patch);

		// Saving must delegate to session.save once with the same Patch object.
		verify(session, times(1)).save(same(patch));
	}
}
