/*
 * Checked exception carrying either a source's reason or a given message.
 */
package com.evbevex.crucible.revision.source;

public class SourceException extends Exception {
    public SourceException(Source source) {
        super(source.getReason());
    }

    public SourceException(String message) {
        super(message);
    }
}
