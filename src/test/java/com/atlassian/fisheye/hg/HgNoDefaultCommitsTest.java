/*
 * Checks the revisions of file x in the nodefaultcommits dump, whose commits are on branches z and
 * a, and runs only when the harness version is 1.7.5 or later.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.Version;

import org.junit.Test;

public class HgNoDefaultCommitsTest extends HgSlurpTestBase
{
    public HgNoDefaultCommitsTest() {
        super("nodefaultcommits");
    }

    @Override
    protected boolean isTestEnabled() throws ConfigException
    {
        // The base class's @Before step also reads this, so below 1.7.5 no dump is slurped and
        // testParentsCorrect has to guard itself.
        return testHarness.getVersion().compareTo(new Version("1.7.5")) >= 0;
    }

    @Test
    public void testParentsCorrect() throws ConfigException
    {
        if (isTestEnabled()) {
            // The revision on branch a names the revision on branch z as its ancestor, so the
            // parent link crosses branches.
            assertRevisionData(DvcsRepoValidation.FileRevs.file("x")
                            .rev("3f3cdded1bbe823f094f6fb0db9a6d5c3912c54a", null, null, "Sam Sample <ssample@mail.example>", "commit on z",1395034544000l,"z",DvcsRepoValidation.RevState.Added, "x", false, 1,1,0)
                            .rev("066efc392ee43b4d16dba3dfa1a9723a9a3d9444", "3f3cdded1bbe823f094f6fb0db9a6d5c3912c54a", null, "Sam Sample <ssample@mail.example>", "commit on a",1395034587000l,"a",DvcsRepoValidation.RevState.Modified, "x", false, 1,1,1)

            );
        }
    }
}
