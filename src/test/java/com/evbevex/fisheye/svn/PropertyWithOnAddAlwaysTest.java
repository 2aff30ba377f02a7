/*
 * Runs the shared property tests with the Always mode. For the branch-copy test it also requires
 * that the recorded activity contains a proplist call for revision 5 and one for revision 6.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.rep.DbException;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class PropertyWithOnAddAlwaysTest extends PropertyTestBase {

    @Override
    protected FishEyeSysProps.SvnPropertiesOnAdd getSvnPropertiesOnAdd(){
        return FishEyeSysProps.SvnPropertiesOnAdd.Always;
    }

    @Override
    @Test
    public void testBranchHasPropertiesSetInPreviousCommits() throws DbException {
        super.testBranchHasPropertiesSetInPreviousCommits();
        Assert.assertThat(testHarness.getEngine().getStatus().getRecentActivities().getAllItems(), Matchers.hasItem(proplistForRevision(5)));
        // Under Always, the file added by the branch copy at revision 6 is expected to have its
        // properties fetched again, not taken from the copy.
        Assert.assertThat(testHarness.getEngine().getStatus().getRecentActivities().getAllItems(), Matchers.hasItem(proplistForRevision(6)));
    }

}
