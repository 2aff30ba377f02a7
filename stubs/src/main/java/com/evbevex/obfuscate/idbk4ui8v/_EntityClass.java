// Stand-in for the embedded item database engine's EntityClass component (outside code that no registry
// serves): a numbered component of an item.
package com.evbevex.obfuscate.idbk4ui8v;

public class _EntityClass {
    private final long id;

    public _EntityClass(long id) {
        this.id = id;
    }

    public _EntityClass(long id, _Schema schema) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean equals(Object o) {
        return o instanceof _EntityClass && ((_EntityClass) o).id == id;
    }

    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return "EntityClass(" + id + ")";
    }
}
