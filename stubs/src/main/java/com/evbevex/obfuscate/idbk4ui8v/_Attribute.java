// Stand-in for the embedded item database engine's Attribute component (outside code that no registry
// serves): a numbered component of an item.
package com.evbevex.obfuscate.idbk4ui8v;

public class _Attribute {
    private final long id;

    public _Attribute(long id) {
        this.id = id;
    }

    public _Attribute(long id, _Schema schema) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean equals(Object o) {
        return o instanceof _Attribute && ((_Attribute) o).id == id;
    }

    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return "Attribute(" + id + ")";
    }
}
