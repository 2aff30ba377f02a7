/*
 * Checks that a cglib proxy of a file revision, built around LazyFileRevisionInterceptor with
 * revision id 100 and a mocked FileRevisionDAO, fetches data from the DAO only on demand and only
 * once. Each stubbed DAO call answers the first time and throws IllegalStateException after that,
 * so repeated getter calls pass only if the first result is kept.
 */
package com.evbevex.fisheye.rep.impl;

import com.atlassian.fecru.util.ClassUtils;
import com.atlassian.fisheye.db.FileRevisionDAO;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.List;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.Factory;
import net.sf.cglib.proxy.NoOp;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class LazyLoadingFileRevisionHandlerTest {
	private FileRevisionDAO mockDAO;
	private MyFileRevision proxy;

	/**
	 * Type being proxied; finalize only sets a flag that isFinalizedCalled reports.
	 */
	public static class MyFileRevision extends CommonFileRevision {
		private boolean finalized = false;

		@Override
		public void finalize() {
			finalized = true;
		}

		public boolean isFinalizedCalled() {
			return finalized;
		}

	}

	@Before
	public void setup() throws Exception {
		// Built fresh before every test, so stubbing and recorded calls never carry over from one
		// test to the next.
		mockDAO = Mockito.mock(FileRevisionDAO.class);
		LazyFileRevisionInterceptor callback =
				new LazyFileRevisionInterceptor(100, mockDAO);
		Factory f = ClassUtils.createEnhancer(MyFileRevision.class, callback);
		// The instance gets the interceptor and NoOp as its two callbacks; the enhancer from
		// ClassUtils.createEnhancer decides which methods go to which.
		proxy = (MyFileRevision)f.newInstance(new Callback[] {callback, NoOp.INSTANCE});
	}

	@Test
	public void testGetRevID() {
		Assert.assertEquals(100L, proxy.getRevID());
		Assert.assertEquals(100L, proxy.getRevID());
		Assert.assertEquals(100L, proxy.getRevID());

		// The id was handed to the interceptor directly, so reading it must cause no DAO call at
		// all.
		Mockito.verifyNoMoreInteractions(mockDAO);
	}

	@Test
	public void testTriggerGetKey() throws DbException {
		RevInfoKey key = new RevInfoKey(new Path("bla"), "revision");
		Mockito.when(mockDAO.getKey(100)).thenReturn(key)
				.thenThrow(new IllegalStateException());

		// Only the first call may reach getKey(100); the later two must reuse its result.
		Assert.assertEquals(key, proxy.getRevInfoKey());
		Assert.assertEquals(key, proxy.getRevInfoKey());
		Assert.assertEquals(key, proxy.getRevInfoKey());
	}

	@Test
	public void testTriggerLoadFileRevision() throws DbException {
		MyFileRevision completeRevision = new MyFileRevision();
		completeRevision.setComment("comment");
		Mockito.when(mockDAO.load(100)).thenReturn(completeRevision)
				.thenThrow(new IllegalStateException());

		// The comment comes from a full load(100), and the later calls must read the loaded copy.
		Assert.assertEquals("comment", proxy.getComment());
		Assert.assertEquals("comment", proxy.getComment());
		Assert.assertEquals("comment", proxy.getComment());
	}

	@Test
	public void testGetAncestors() throws Exception {
		RevInfoKey key1 = new RevInfoKey();
		RevInfoKey key2 = new RevInfoKey();
		RevInfoKey key3 = new RevInfoKey();

		Mockito.when(mockDAO.getAncestorLink(100)).thenReturn(new AncestorLink(
				AncestorLink.Type.BRANCHPOINT, new int[] {1, 2, 10}))
				.thenThrow(new IllegalStateException());
		Mockito.when(mockDAO.getKey(1)).thenReturn(key1)
				.thenThrow(new IllegalStateException());
		Mockito.when(mockDAO.getKey(2)).thenReturn(key2)
				.thenThrow(new IllegalStateException());
		Mockito.when(mockDAO.getKey(10)).thenReturn(key3)
				.thenThrow(new IllegalStateException());

		// The link lists ids 1, 2 and 10, each resolved through getKey; the second call would
		// throw if anything were fetched again.
		List<RevInfoKey> ancestors = proxy.getAncestors();
		proxy.getAncestors();

		Assert.assertThat(ancestors, Matchers.contains(Matchers.sameInstance(key1), Matchers.sameInstance(key2),
				Matchers.sameInstance(key3)));
	}

	@Test
	public void testGetLogicalPath() throws Exception {
		Path illogicalPath = new Path("bla");
		Path logicalPath = new Path("logicalBla");
		RevInfoKey key = new RevInfoKey(illogicalPath, "revision");
		Mockito.when(mockDAO.getKey(100)).thenReturn(key)
				.thenThrow(new IllegalStateException());

		Mockito.when(mockDAO.getLogicalPath(illogicalPath)).thenReturn(logicalPath)
				.thenThrow(new IllegalStateException());

		// Two lookups chain: getKey(100) gives path bla, which getLogicalPath maps to logicalBla;
		// the repeat call checks that both are cached.
		Path result = proxy.getLogicalPath();
		proxy.getLogicalPath();

		Assert.assertEquals(logicalPath, result);
	}
}
