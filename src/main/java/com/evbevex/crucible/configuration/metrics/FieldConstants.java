package com.evbevex.crucible.configuration.metrics;

/**
 * Marks the classes that hold metric field values or their definitions. Both encode the value type
 * as 0 string, 1 integer, 2 boolean, 3 date.
 */
public interface FieldConstants {
}
