/*
 * Checks that a passivated Git engine keeps its info database closed through an ordinary slurp and
 * reopens it only when an incremental slurp against the "passivate2" repository brings a new
 * branch.
 */
package com.atlassian.fisheye.git;

import org.junit.Assert;
import org.junit.Test;

public class GitPassivationTest extends GitTestBase
{
    public GitPassivationTest()   {  super("passivate1"); }

    @Test
    public void testUnpassivateOnChange() throws Exception
    {
        GitRepositoryEngine engine = testHarness.getEngine();

        engine.passivate();
        Assert.assertFalse("DB failed to passivate", ((GitCache)engine.getInternalRevisionCache()).getInfDb().isOpen());

        // Nothing changed in the repository here, so the slurp has no reason to reopen the
        // database and the assertion expects it still closed.
        engine.slurp();
        Assert.assertFalse("DB was opened by slurp", ((GitCache)engine.getInternalRevisionCache()).getInfDb().isOpen());

        slurpIncremental("passivate2");
        Assert.assertTrue("DB failed to open with new branch", ((GitCache)engine.getInternalRevisionCache()).getInfDb().isOpen());
    }
}
