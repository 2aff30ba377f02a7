package com.evbevex.fisheye.svn.util;

import com.atlassian.fisheye.svn.Svn2Cache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.svn.SvnTestHarness;
import com.google.common.base.Preconditions;

import java.io.IOException;

import org.apache.xmlbeans.XmlException;
import org.junit.rules.ExternalResource;

/**
 * Keeps one test harness per test scope and cleans it up after the test, even if the test failed.
 */
public class SvnTestHarnessRule extends ExternalResource {

    //is managed by "slurp()" and "after()".
    protected SvnTestHarness testHarness;

    @Override
    protected void after() {
        try {
            // A cleanup failure is rethrown unchecked so the test is reported as failed instead of
            // hiding leftover repository state.
            cleanUpTestHarness();
        } catch (Exception e) {
            throw new RuntimeException("Could not clean test harness", e);
        }
        super.after();
    }

    private void cleanUpTestHarness() throws Exception {
        if (testHarness != null) {
            testHarness.cleanUp();
            // Cleared so a later slurp in a new scope passes the single-harness check.
            testHarness = null;
        }
    }

    /**
     * Called by the test to begin the test scope. Checks that no harness has
     * been built yet in this scope, then builds one and returns its cache.
     *
     * @param harnessBuilder Specification for creating the repos on disk and fisheye cache
     * @return a cache which now reflects that repository, ready for testing
     * @throws Exception only if something's dire
     */
    public Svn2Cache slurp(SvnTestHarness.SvnBuilder harnessBuilder) throws Exception {
        // A second slurp in the same scope would drop the first harness without cleaning it up.
        Preconditions.checkState(testHarness == null, "Test harness already initialized in this scope. ");
        return doSlurp(harnessBuilder);
    }

    private Svn2Cache doSlurp(SvnTestHarness.SvnBuilder harnessBuilder) throws IOException, RepositoryClientException, ConfigException, XmlException {
        testHarness = harnessBuilder.build();
        // Assumes the harness scanner always returns an Svn2Cache; any other cache type throws
        // ClassCastException.
        return (Svn2Cache) testHarness.getScanner().getCache();
    }

    public SvnTestHarness getTestHarness() {
        return testHarness;
    }
}
