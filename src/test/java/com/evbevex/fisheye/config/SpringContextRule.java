/*
 * JUnit rule that swaps the global SpringContext for a Mockito ApplicationContext backed by a
 * name-to-bean map, then restores the previous context after the test. Tests register beans with
 * addBean. Lookups by name, by name plus arguments or type, and by type all read that map, while
 * getAutowireCapableBeanFactory throws NotImplementedException.
 */
package com.evbevex.fisheye.config;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.springframework.context.ApplicationContext;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Allows injection of beans for Spring's ApplicationContext to be used via {@link SpringContext}
 */
public class SpringContextRule implements TestRule
{

    /**
     * The stubs read this map live when called, so a bean added after the rule starts is still
     * found.
     */
    private final Map<String, Object> beansByName = new HashMap<>();

    /**
     * Add a bean to the context to be returned when looked up by its name
     */
    public void addBean(String name, Object bean)
    {
        // A repeated name replaces the earlier bean.
        beansByName.put(name, bean);
    }

    @Override
    public Statement apply(final Statement base, final Description description)
    {
        return new Statement()
        {

            @Override
            public void evaluate() throws Throwable
            {
                // Captures the earlier context only if one is set up; otherwise it holds null, and
                // that null is set back afterwards.
                final ApplicationContext oldApplicationContext = SpringContext.isSetup()
                        ? SpringContext.getApplicationContext() : null;
                SpringContext.setApplicationContext(mockApplicationContext());
                try
                {
                    base.evaluate();
                }
                finally
                {
                    // In finally so a failing or throwing test still restores the earlier context.
                    SpringContext.setApplicationContext(oldApplicationContext);
                }
            }
        };
    }

    private ApplicationContext mockApplicationContext()
    {
        final ApplicationContext mockApplicationContext = mock(ApplicationContext.class);
        when(mockApplicationContext.containsBean(anyString())).thenAnswer(invocation -> {
                    String beanName = invocation.getArgumentAt(0, String.class);
                    return beansByName.containsKey(beanName);
                });
        when(mockApplicationContext.getBean(anyString())).thenAnswer(invocation -> {
                    String beanName = invocation.getArgumentAt(0, String.class);
                    return beansByName.get(beanName);
                });
        // The extra argument is ignored; only the name picks the bean.
        when(mockApplicationContext.getBean(anyString(), any(Object.class))).thenAnswer(invocation -> {
            String beanName = invocation.getArgumentAt(0, String.class);
            return beansByName.get(beanName);
        });
        // The requested type is not checked, and an unknown name yields null rather than an
        // exception.
        when(mockApplicationContext.getBean(anyString(), any(Class.class))).thenAnswer(invocation -> {
            String beanName = invocation.getArgumentAt(0, String.class);
            return beansByName.get(beanName);
        });
        when(mockApplicationContext.getBeansOfType(any(Class.class))).thenAnswer(invocation -> {
            Class moduleClass = invocation.getArgumentAt(0, Class.class);
            return getBeansOfType(moduleClass);
        });
        when(mockApplicationContext.getAutowireCapableBeanFactory()).thenThrow(NotImplementedException.class);
        return mockApplicationContext;
    }

    private <T> Map<String, T> getBeansOfType(final Class<T> moduleClass)
    {
        // Uses isInstance, so subtypes match. For example, with a mapped to a String and b to an
        // Integer, a request for CharSequence returns only a.
        return beansByName.entrySet().stream()
                .filter(entry -> moduleClass.isInstance(entry.getValue()))
                // narrows the entry type so the collected map is typed as Map<String, T>
                .map(e -> (Map.Entry<String, T>)e)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

}
