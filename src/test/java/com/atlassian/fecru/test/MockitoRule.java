package com.atlassian.fecru.test;

import org.junit.rules.MethodRule;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.mockito.MockitoAnnotations;

/**
 * This test rule initializes Mockito annotations prior to Test execution
 * <p>
 *
 * Example:
 * {
 * <code>
 *      <=>@Rule public MockitoRule mockitoRule = new MockitoRule();
 * </code>
 * }
 *
 */
public class MockitoRule implements MethodRule
{

    @Override
    public Statement apply(Statement base, FrameworkMethod method, Object target)
    {
        // Wrapping each test method lets the mocks be set up again on the test instance before
        // every run.
        return new MockitoStatement(base, target);
    }

    public static class MockitoStatement extends Statement
    {
        private final Statement base;
        private final Object target;

        public MockitoStatement(Statement base, Object target)
        {
            this.base = base;
            this.target = target;
        }

        @Override
        public void evaluate() throws Throwable
        {
            // Mock fields must be set up before the test body runs; otherwise annotated fields are
            // still null when it starts.
            MockitoAnnotations.initMocks(target);
            base.evaluate();
        }
    }
}
