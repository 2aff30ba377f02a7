package com.evbevex.fisheye.syntax;

/**
 * A reference from a match action to a context by name, optionally run on one submatch only;
 * line and column say where it stands in the definition, for errors.
 */
public class ContextReference {
    private final String name;
    private final int line;
    private final int column;
    /**
     * Null means the context runs over the whole match rather than one submatch.
     */
    private String submatchRef;
    /**
     * Null until set from outside; the reference is resolved by name after construction.
     */
    private ContextDefinition contextDefinition;

    public ContextReference(String name, int line, int column) {
        this.name = name;
        this.line = line;
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public String getSubmatchRef() {
        return submatchRef;
    }

    public void setSubmatchRef(String submatchRef) {
        this.submatchRef = submatchRef;
    }

    public ContextDefinition getContextDefinition() {
        return contextDefinition;
    }

    public void setContextDefinition(ContextDefinition contextDefinition) {
        this.contextDefinition = contextDefinition;
    }

    public String toString() {
        // The submatch part is left out when submatchRef is null.
        return "ContextRef{name=" + name + (submatchRef != null ? ";submatch=" + submatchRef : "") + "}";
    }
}
