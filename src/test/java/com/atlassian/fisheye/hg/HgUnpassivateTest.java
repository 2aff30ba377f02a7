package com.atlassian.fisheye.hg;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.RestoreSystemProperties;

/**
 * Test unpassivating on a single commit
 */
public class HgUnpassivateTest extends HgSlurpTestBase
{
    @Rule
    public RestoreSystemProperties restoreSystemProperties=new RestoreSystemProperties();
    public HgUnpassivateTest()
    {
        super("hgunpassivate1");
    }

    /**
     * A passivated DB should stay closed through a slurp without changes and open again once an
     * incremental slurp brings in changes.
     */
    @Test
    public void testUnpassivateOnChange() throws Exception
    {
        // Dev mode is switched on for this test only; the rule above puts system properties back
        // afterwards.
        System.setProperty("atlassian.fecru.dev.mode", "true");
        HgRepositoryEngine engine = testHarness.getEngine();
        engine.passivate();

        Assert.assertFalse("DB failed to passivate", engine.getInternalRevisionCache().getInfDb().isOpen());
        engine.slurp();
        // If the DB was opened, print where it was opened before the assertion fails, to help
        // diagnosis.
        if (engine.getInternalRevisionCache().getInfDb().isOpen()){
            engine.getInternalRevisionCache().getInfDb().getOpenTrace().printStackTrace();
        }
        Assert.assertFalse("DB was opened by slurp", engine.getInternalRevisionCache().getInfDb().isOpen());
        // Only a slurp that brings in new changes should open the DB again.
        slurpIncremental("hgunpassivate2");
        Assert.assertTrue("DB failed to open on change", engine.getInternalRevisionCache().getInfDb().isOpen());
    }

}
