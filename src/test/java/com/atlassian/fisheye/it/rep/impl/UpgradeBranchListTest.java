/*
 * Checks that starting a repository engine over a prebuilt, zipped revision cache turns the
 * cache's branch list into an expected set of branches. Each test builds an anonymous harness
 * whose startRepo unzips a cache archive named after the repository. upgradeAndValidateBranches
 * then names the repository, starts the engine, slurps, and compares the cache's branches with a
 * set parsed from "name@value" specs. The harness is cleaned up in a finally block whether or not
 * the checks pass.
 */
package com.atlassian.fisheye.it.rep.impl;

import com.atlassian.fisheye.rep.BaseTestHarness;
import com.atlassian.fisheye.util.UseTestSpringContextTestCase;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.perforce.P4TestHarness;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.svn.SvnTestHarness;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.xmlbeans.XmlException;
import org.junit.Assert;
import org.junit.Test;

public class UpgradeBranchListTest extends UseTestSpringContextTestCase {

    /**
     * Each spec is "name@value". makeBranchSet splits it at '@' into a branch name and the second
     * Branch constructor argument, and marks every branch ACTIVE; for example "branch_a@11" gives
     * name "branch_a" and "11". The result is compared as a set, so order does not matter.
     */
    private static String[] p4BranchSpecs = {"head@9", "branch_a@11", "branch_b@12", "branch_c@13", "branch_d@15", "branch_a_a@8"};
    private static String[] svnBranchSpecs = {"trunk@11", "branch_a@6", "branch_b@7", "branch_a_a@8", "root:@1"};

    @Override
    public void setUp() throws Exception {
        super.setUp();

        AppConfig.setTestMode();
    }

    @Test
    public void testP4Upgrade() throws Exception {
        // startRepo does not start a repository here; it lays down the zipped cache instead.
        // stopRepo and afterEngineStarted are emptied so the harness does nothing at those points.
        P4TestHarness harness = new P4TestHarness() {
            @Override
            public void startRepo() {
                unzipCache(getAppDir(), getRepoName());
            }

            @Override
            protected void stopRepo() {
            }

            @Override
            protected void afterEngineStarted() throws DbException {
            }
        };
        upgradeAndValidateBranches(harness, "p4upgrade", p4BranchSpecs);
    }

    @Test
    public void testSvnUpgrade() throws Exception {
        // Only startRepo is overridden; the other hooks keep the Svn harness behaviour.
        SvnTestHarness harness = new SvnTestHarness() {
            @Override
            public void startRepo() {
                unzipCache(getAppDir(), getRepoName());
            }
        };
        upgradeAndValidateBranches(harness, "svnupgrade", svnBranchSpecs);
    }

    public void testCvsUpgrade() {
    }

    private void upgradeAndValidateBranches(BaseTestHarness<?> harness, String repoName, String[] branchSpecs) throws IOException, RepositoryClientException, ConfigException, XmlException {
        try {
            AppConfig.getsConfig().initCrossRepLuceneIndex();
            // The name must be set before createRepoDir and createAndStartEngine, because
            // startRepo reads getRepoName() to pick both paths. For example "p4upgrade" gives
            // var/cache/p4upgrade and test/testfiles/rep/caches/p4upgrade.zip.
            harness.setRepoName(repoName);
            harness.createRepoDir();
            harness.createAndStartEngine();

            // this should hit the upgrade code path for the branch list and update the cache
            try {
                // Any exception from slurp is swallowed, so the test's result rests only on the
                // branch comparison that follows.
                harness.getEngine().slurp();
            } catch (Exception ignored) {

            }

            Set<Branch> expected = makeBranchSet(branchSpecs);
            verifyBranches(harness, expected);
        } finally {
            harness.cleanUp();
        }
    }

  private Set<Branch> makeBranchSet(String[] p4BranchSpecs) {
    Set<Branch> branchSet = new HashSet<>();
    for (String spec : p4BranchSpecs) {
      // A spec without '@' leaves bits with one element and throws ArrayIndexOutOfBoundsException
      // at bits[1].
      String[] bits = spec.split("@");
      branchSet.add(new Branch(bits[0], bits[1], BranchState.ACTIVE));
    }
    return branchSet;
  }

    private void verifyBranches(BaseTestHarness<?> harness, Set<Branch> expected) {
        BaseRevisionCache<?, ?, ?> cache = harness.getCache();

        Set<Branch> branches = cache.getBranches();

        // Set equality uses Branch's equals and hashCode, so the name, value and state of every
        // branch must match, with no extras on either side.
        Assert.assertEquals("Branch sets do not match", expected, branches);
    }

    private void unzipCache(File appDir, String repoName) {
            // Unzip a prebuilt cache for the repository
            try {
                File cacheDir = new File(appDir, "var/cache/" + repoName);
                IOHelper.mkdirs(cacheDir);
                String cacheZipName = "test/testfiles/rep/caches/" + repoName + ".zip";
                File cacheZip = new File(FisheyeTestEnv.WORKSPACE_DIR, cacheZipName);
                IOHelper.unzip(cacheZip, cacheDir);
            } catch (IOException e) {
                // The IOException is wrapped unchecked so it can pass through the startRepo
                // overrides, which declare no checked exceptions.
                throw new RuntimeException(e);
            }
        }
}
