/*
 * Abstract JUnit base that, before each test, loads a Spring XML test context into the static
 * SpringContext holder and registers a DefaultReviewManager built with mocked managers, real DAOs
 * and a dummy indexer, then tears that global state down afterwards. Both methods are final, and
 * each checks that the FishEye test instances are clean, before setup and after teardown.
 */
package com.evbevex.crucible.util;

import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import org.junit.After;
import org.junit.Before;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Defines a Fisheye specific Test Case with SpringContext
 */
public abstract class UseTestSpringContextTestCase {

    private final static String STD_TEST_CONTEXT = "com/evbevex/crucible/util/testApplicationContext.xml";

    protected DefaultReviewManager reviewManager;

    /**
     * Setup Spring Context for all Model Tests
     */
    @Before
    public final void setupSpringContext() throws Exception {
        TestFishEyeInstances.checkCleanStart();
        ApplicationContext context = new ClassPathXmlApplicationContext(STD_TEST_CONTEXT);
        SpringContext.setApplicationContext(context);
        AppConfig.getsConfig().setUserManager(null);

        // Subclasses use this field; it is the same instance registered statically a few lines
        // below.
        reviewManager = ModelUtils.getReviewManagerWithMockedManagersAndRealDAOs();

        // disable indexing
        reviewManager.setReviewItemIndexer(new DummyReviewItemIndexer());
        DefaultReviewManager.set(reviewManager);
    }

    /**
     * Destroy the context, and clean up just in case there is something live there
     */
    @After
    public final void teardownSpringContext() throws Exception {
        // The guard skips destroy when no context is installed, for example when setup failed
        // before one was set.
        if (SpringContext.isSetup()) {
            DisposableBean context = (DisposableBean) SpringContext.getApplicationContext();
            context.destroy();
        }
        // Clearing the static holder and the user manager keeps one test's context from leaking
        // into the next.
        SpringContext.setApplicationContext(null);
        AppConfig.getsConfig().setUserManager(null);
        TestFishEyeInstances.checkCleanStart();
    }
}
