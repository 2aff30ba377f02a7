package com.evbevex.crucible.configuration.metrics;

import java.util.List;

/**
 * Thrown when a metrics configuration does not parse or validate; holds the XmlError list.
 */
public class XMLValidationException extends Exception {
    private final List errors;

    public XMLValidationException(List errors) {
        // The list's toString becomes part of the message; a null list shows as "null".
        super("Metrics configuration is not valid: " + errors);
        this.errors = errors;
    }

    public List getErrors() {
        return errors;
    }
}
