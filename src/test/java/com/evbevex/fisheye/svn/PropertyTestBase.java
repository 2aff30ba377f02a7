/*
 * Runs an abstract set of JUnit tests that load a Subversion dump with property changes and check
 * which properties each file revision carries after the scan. setUp saves the global
 * FishEyeSysProps.SVN_PROPERTIES_ON_ADD and replaces it with the mode from getSvnPropertiesOnAdd.
 * tearDown puts the saved value back, so each subclass runs the same assertions under its own
 * mode. createHarness gives the repository a status object that keeps one shared RecentHistory.
 * Subclasses can then search the recorded activity for proplist calls with proplistForRevision.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.activity.ActivityLog;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.evbevex.fisheye.util.RecentHistory;
import com.evbevex.fisheye.util.RegexMatcher;

import java.util.Map;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public abstract class PropertyTestBase extends SvnTestBase {
    /**
     * Holds the global mode that was in effect before setUp, so tearDown can restore it and the
     * change does not reach later tests in the same JVM.
     */
    private FishEyeSysProps.SvnPropertiesOnAdd oldSvnPropertiesOnAdd;

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/props.dump";
    }

    /**
     * Defaults to Always; subclasses override this hook to run the inherited tests under another
     * mode.
     */
    protected FishEyeSysProps.SvnPropertiesOnAdd getSvnPropertiesOnAdd(){
        return FishEyeSysProps.SvnPropertiesOnAdd.Always;
    }

    @Override
    public void setUp() throws Exception {
        oldSvnPropertiesOnAdd = FishEyeSysProps.SVN_PROPERTIES_ON_ADD;
        // Set before super.setUp() so the chosen mode is already in effect while the parent setup
        // runs.
        FishEyeSysProps.SVN_PROPERTIES_ON_ADD = getSvnPropertiesOnAdd();
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        // Restored only after the parent teardown, reversing the order used in setUp.
        FishEyeSysProps.SVN_PROPERTIES_ON_ADD = oldSvnPropertiesOnAdd;
    }

    @Test
    public void testPropertyChangesBetweenCommits() throws DbException {
        FileHistory history = cache.getFileHistory(new Path("/trunk/test.txt"));

        // Revisions 2 and 3 both expect 1.1, so a commit that leaves the property alone must still
        // report the earlier value.
        assertSCCSProp((SvnRevInfo) history.getRevision("2"), "1.1");
        assertSCCSProp((SvnRevInfo) history.getRevision("3"), "1.1");
        assertSCCSProp((SvnRevInfo) history.getRevision("4"), "1.2");
        assertSCCSProp((SvnRevInfo) history.getRevision("5"), "1.3");
    }

    @Test
    public void testBranchHasPropertiesSetInPreviousCommits() throws DbException {

        FileHistory history = cache.getFileHistory(new Path("/branches/1.0/test.txt"));

        //check copy of existing file to branch preserved properties
        assertSCCSProp((SvnRevInfo) history.getRevision("6"), "1.3");
    }

    @Test
    public void testBranchHasPropertiesSetInBranchCopyCommit() throws DbException {
        // Reads the latest revision of the branch file instead of a fixed revision number.
        SvnRevInfo fileRevision = cache.getLatestFileRevision(new Path("/branches/2.0/test.txt"));
        Assert.assertThat(fileRevision.getProperties(), Matchers.hasEntry(Matchers.is("svn:mime-type"), Matchers.is("text/html")));
    }

    @Test
    public void testFileHasPropertiesSetInCopyCommit() throws DbException {
        SvnRevInfo fileRevision = cache.getLatestFileRevision(new Path("/branches/2.0/test-copy.txt"));

        //check SVN Property set as part of Copy was picked up
        Assert.assertThat(fileRevision.getProperties(), Matchers.hasEntry(Matchers.is("svn:mime-type"), Matchers.is("text/css")));
    }

    /**
     * Requires exactly one property, so an extra entry such as svn:mime-type fails the check just
     * as a wrong SCCS value does.
     */
    private void assertSCCSProp(SvnRevInfo revInfo, String requiredValue) {
        Map props = revInfo.getProperties();
        Assert.assertEquals("Map should contain only 1 property", 1, props.size());
        Assert.assertTrue("SCCS Property value not found", props.containsKey("SCCS"));
        Assert.assertEquals("Property value is incorrect", requiredValue, props.get("SCCS"));
    }

    protected Matcher<ActivityLog> proplistForRevision(int revision) {
        // For revision 5 this builds the regex proplist.*\s+-r\s+5, meaning "proplist", then any
        // text, whitespace, "-r", whitespace and the revision number.
        return activityLogMatcher("proplist.*\\s+-r\\s+" + revision);
    }

    protected Matcher<ActivityLog> activityLogMatcher(String activityRegex) {
        // Matches an ActivityLog through its "activity" bean property.
        return Matchers.hasProperty("activity", RegexMatcher.regex(activityRegex));
    }

    @Override
    protected SvnTestHarness createHarness(){
        return new SvnTestHarness() {
            @Override
            protected RepositoryConfig createRepositoryConfig(RepositoryType repoDef, SvnScmConfig svnConfig) {
                return new RepositoryConfig(getRootConfig(), repoDef, svnConfig, new NullLicenseEnforcer(), null) {
                    private RepositoryStatus repositoryStatus;
                    // One history of capacity 10000 per config instance; getRecentActivities
                    // returns this same object every time.
                    private RecentHistory recentHistory = new RecentHistory(10000);

                    @Override
                    public RepositoryStatus getStatus() {
                        // Created lazily on first use and then cached, so every getStatus call
                        // returns the same status and the same activity history.
                        if (repositoryStatus == null) {
                            repositoryStatus = new RepositoryStatus(getName()) {
                                @Override
                                public RecentHistory getRecentActivities() {
                                    return recentHistory;
                                }
                            };
                        }
                        return repositoryStatus;
                    }
                };
            }
        };
    }

}
