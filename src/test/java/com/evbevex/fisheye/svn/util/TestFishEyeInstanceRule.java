/*
 * Wraps each test. before() calls setUp, which checks for a clean start, switches AppConfig to
 * test mode and sets application and console logging to DEBUG; after() runs the same check again
 * through tearDown.
 */
package com.evbevex.fisheye.svn.util;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.rules.ExternalResource;

public class TestFishEyeInstanceRule extends ExternalResource {
    /**
     * When the class is used as a rule, JUnit reaches this method only through before().
     */
    @Before
    public void setUp() throws Exception {
        TestFishEyeInstances.checkCleanStart();
        AppConfig.setTestMode();
        Logs.APP_LOG.setLevel(Level.DEBUG);
        Logs.setConsoleLevel(Level.DEBUG);
    }

    @After
    public void tearDown() throws Exception {
        TestFishEyeInstances.checkCleanStart();
    }

    @Override
    protected void before() throws Throwable {
        setUp();
    }

    @Override
    protected void after() {
        try {
            tearDown();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so a failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
