/*
 * Checks that a passivated engine keeps its index database closed through a slurp that finds
 * nothing new, and reopens it when an incremental slurp brings in a change on a branch.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.svn.Svn2Cache;
import com.atlassian.fisheye.svn.Svn2RepositoryEngine;

import org.junit.Assert;
import org.junit.Test;

public class SvnUnpassivateTest extends SvnTestBase {

        protected String getDumpFile() {
            return "svnpassivate1";
        }

        @Test
        public void testUnpassivateOnChange() throws Exception {
            Svn2RepositoryEngine engine = testHarness.getEngine();
            engine.passivate();
            // The cast through Object lets the revision cache be viewed as Svn2Cache whatever type
            // the getter declares.
            Assert.assertFalse("DB failed to passivate", ((Svn2Cache) (Object) engine.getInternalRevisionCache()).getInfDb().isOpen());
            // The repository still holds only the first dump, so this slurp must leave the
            // database closed.
            engine.slurp();
            Assert.assertFalse("DB was opened by slurp", ((Svn2Cache) (Object) engine.getInternalRevisionCache()).getInfDb().isOpen());

            // The second dump is loaded incrementally on top of the first.
            testHarness.doIncSlurp(findDump("svnpassivate2"));
            // change on a branch should open the indexdb
            Assert.assertTrue("DB failed to open with new branch", ((Svn2Cache) (Object) engine.getInternalRevisionCache()).getInfDb().isOpen());
        }
}
