package com.sun.ws.rest.spi.service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the pre-1.0 JAX-RS runtime's (Jersey 0.x, com.sun.ws.rest) component provider: the hook
 * through which a container hands out resource instances. A null answer leaves the runtime to make the
 * instance itself.
 */
public interface ComponentProvider {

    /** WebApplication: one instance for the whole application; ApplicationDefined: one per request. */
    enum Scope { WebApplication, ApplicationDefined }

    Object getInstance(Scope scope, Class<?> c) throws InstantiationException, IllegalAccessException;

    Object getInstance(Scope scope, Constructor<?> constructor, Object[] parameters)
            throws InstantiationException, IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    void inject(Object instance);
}
