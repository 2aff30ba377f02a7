/*
 * Checks that a passivated Perforce engine keeps its info database closed through a slurp that
 * finds nothing new, and reopens it only when an incremental slurp reads a changed dump. The steps
 * must run in order (passivate, plain slurp, incremental slurp of the second dump), with the
 * database's open state asserted after each.
 */
package com.evbevex.fisheye.perforce;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.RestoreSystemProperties;

public class P4UnpassivateTest extends P4TestBase {

    @Rule
    public RestoreSystemProperties restoreSystemProperties = new RestoreSystemProperties();

    @Override
    protected String getDumpName() {
        return "p4unpassivate1";
    }

    @Test
    public void testUnpassivateOnChange() throws Exception {
        // Dev mode is set for this test only; the RestoreSystemProperties rule puts all system
        // properties back after the test.
        System.setProperty("atlassian.fecru.dev.mode", "true");
        P4RepositoryEngine engine = testHarness.getEngine();

        // Passivate it
        engine.passivate();
        Assert.assertFalse("DB failed to passivate", engine.getInternalRevisionCache().getInfDb().isOpen());

        // Slurp should not open DB
        engine.slurp();
        // If the slurp did open the database, the trace from getOpenTrace is printed before the
        // assertion below fails, to help find the call that opened it.
        if (engine.getInternalRevisionCache().getInfDb().isOpen())
            engine.getInternalRevisionCache().getInfDb().getOpenTrace().printStackTrace();
        Assert.assertFalse("DB was opened by slurp", engine.getInternalRevisionCache().getInfDb().isOpen());

        // Test that changed dump opens DB
        testHarness.doIncSlurp(findDump("p4unpassivate2"));
        Assert.assertTrue("DB failed to open on change", engine.getInternalRevisionCache().getInfDb().isOpen());
    }
}
