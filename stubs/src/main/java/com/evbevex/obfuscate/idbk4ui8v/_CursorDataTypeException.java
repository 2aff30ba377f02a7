// Stand-in for the embedded item database engine's error for a cursor component of another type than
// the one asked for (outside code that no registry serves).
package com.evbevex.obfuscate.idbk4ui8v;

public class _CursorDataTypeException extends RuntimeException {
    public _CursorDataTypeException(String message) {
        super(message);
    }
}
