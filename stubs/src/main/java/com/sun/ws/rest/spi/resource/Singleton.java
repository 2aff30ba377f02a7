package com.sun.ws.rest.spi.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the pre-1.0 JAX-RS runtime's (Jersey 0.x, com.sun.ws.rest) resource life-cycle annotation:
 * a resource class marked with it is made once per web application instead of once per request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Singleton {
}
