package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.FishEyeSysPropsRule;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Checks that paths with a space or a quote are slurped when client errors are ignored.
 */
public class OddNamesIgnoringClientErrorsTest extends P4TestBase {

    @Rule
    public FishEyeSysPropsRule fishEyeSysPropsRule = new FishEyeSysPropsRule();

    @Override
    protected String getDumpName() {
        return "oddnames";
    }

    @Override
    @Before
    public void setUp() throws Exception {
        // Set before super.setUp() so that the slurp run by the base class sees the property.
        fishEyeSysPropsRule.setFishEyeSysProp("fisheye.ignore.p4.client.errors", "true");
        super.setUp();
    }
    
    @Test
    public void testSpacePaths() throws IOException, DbException {
        // check the name with a space in it
        Path path = new Path("space file.txt");
        // The second argument is the revision and the third is the expected blame value for that
        // path.
        assertBlame(path, 4, 1);

        assertContent(path, 4, "Modify empty file\n");

        // check the one in the dir with a space in the dir name
        path = new Path("space dir/test.txt");
        assertBlame(path, 3, 1);
        assertContent(path, 3, "New file\n");

        // check the one with a quote in it
        path = new Path("test\".txt");
        // Only the history length is checked for the quoted name, not its blame or content.
        FileHistory hist = cache.getFileHistory(path);
        Assert.assertNotNull("History was null for " + path, hist);
        Assert.assertEquals("History does not contain enough revisions for " + path,
                2, hist.getRevisions().size());

    }
}
