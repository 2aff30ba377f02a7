package com.sun.ws.rest.api.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the pre-1.0 JAX-RS runtime's (Jersey 0.x, com.sun.ws.rest) resource configuration: the set
 * of root resource classes (classes annotated with javax.ws.rs.Path) that a web application serves.
 */
public class ResourceConfig {

    private final Set<Class<?>> resourceClasses = new LinkedHashSet<Class<?>>();

    public Set<Class<?>> getResourceClasses() {
        return resourceClasses;
    }
}
