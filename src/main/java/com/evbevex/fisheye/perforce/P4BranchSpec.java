package com.evbevex.fisheye.perforce;

import java.util.ArrayList;
import java.util.List;

/**
 * A Perforce branch spec: its name, owner, description and the view lines mapping source paths to
 * branch paths.
 */
public class P4BranchSpec {
    /**
     * Set once at construction; the owner, description and mappings can change afterwards.
     */
    private final String name;
    private String owner;
    private String description;
    private final List<P4BranchMapping> mappings = new ArrayList<P4BranchMapping>();

    public P4BranchSpec(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addMapping(P4BranchMapping mapping) {
        mappings.add(mapping);
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change this spec.
     */
    public List<P4BranchMapping> getMappings() {
        return mappings;
    }
}
