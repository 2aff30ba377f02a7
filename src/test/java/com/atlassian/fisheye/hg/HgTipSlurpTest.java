/*
 * Slurps the hgtip repository and checks that the default branch head points to a different
 * changeset from the tip tag. The tip tag and the tip-branch head must share one changeset. This
 * catches a default head taken from tip instead of from the default branch's own latest commit.
 */
package com.atlassian.fisheye.hg;

import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.Tag;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

/**
 * The default branch head should point at the default branch's latest commit, not at tip.
 */
public class HgTipSlurpTest extends HgSlurpTestBase {

    public HgTipSlurpTest() {
        super("hgtip");
    }

    @Test
    public void defaultCommitHeadShouldPointToDefaultNotTip() throws Exception {
        Branch defaultBranch = getCache().getBranch("default");
        Branch tipBranch = getCache().getBranch("tip-branch");
        Tag tip = getCache().getTag("tip");

        Assert.assertThat(defaultBranch.getLatestChangeSetId(), Matchers.equalTo("8e37c9decb78594d4d277b6e6c038c76411db1bb"));
        Assert.assertThat(tipBranch.getLatestChangeSetId(), Matchers.equalTo("41f4fdeb96c73044083c5192d8a0b17c025a8473"));
        Assert.assertThat(tip.getChangesetId(), Matchers.equalTo("41f4fdeb96c73044083c5192d8a0b17c025a8473"));
    }

}
