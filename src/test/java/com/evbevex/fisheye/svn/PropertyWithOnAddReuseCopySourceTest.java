/*
 * Runs the shared property tests with the ReuseCopySource mode and checks the recorded activity
 * for the branch-copy test. Revision 5 still needs a proplist call; revision 6 must not have one.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.rep.DbException;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class PropertyWithOnAddReuseCopySourceTest extends PropertyTestBase {

    @Override
    protected FishEyeSysProps.SvnPropertiesOnAdd getSvnPropertiesOnAdd(){
        return FishEyeSysProps.SvnPropertiesOnAdd.ReuseCopySource;
    }

    @Override
    @Test
    public void testBranchHasPropertiesSetInPreviousCommits() throws DbException {
        super.testBranchHasPropertiesSetInPreviousCommits();
        //assert that there was a proplist call for revision 5 but none for revision 6
        Assert.assertThat(testHarness.getEngine().getStatus().getRecentActivities().getAllItems(), Matchers.hasItem( proplistForRevision(5)));
        // The inherited assertion already required SCCS 1.3 at revision 6, so under this mode that
        // value has to arrive without a proplist call for that revision.
        Assert.assertThat(testHarness.getEngine().getStatus().getRecentActivities().getAllItems(), Matchers.not(Matchers.hasItem(proplistForRevision(6))));
    }


}
