// Stand-in for the embedded item database engine's schema (outside code that no registry serves): the
// entity classes and attributes given it are plain numbered components, so it only keeps its prefix.
package com.evbevex.obfuscate.idbk4ui8v;

public class _Schema {
    private final _Cu prefix;

    public _Schema(_Cu prefix) {
        this.prefix = prefix;
    }
}
