/*
 * Checks that, after the tagfiletype dump is indexed, the cache reports files copied into a tag as
 * files, both at the tag root and inside a subdirectory of the tag.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import org.junit.Assert;
import org.junit.Test;

public class TagFileTypeTest extends SvnTestBase {

	protected String getDumpFile() {
		return "test/testfiles/svn/dumps/tagfiletype.dump";
	}

	@Test
	public void testFileType() throws DbException {
		// test the root of the tag
		Path path = new Path("root2/root1/tags/0.0.4/root_file");
		Assert.assertTrue("File was not indicated as a file", cache.isFile(path));

		// test the subdir in the tag
		path = new Path("root2/root1/tags/0.0.4/dir1/dir1_file");
		Assert.assertTrue("File was not indicated as a file", cache.isFile(path));
	}
}
