package com.evbevex.crucible.model;

/**
 * A part a user plays in a review (author, moderator, reviewer, creator). The instances are the
 * constants in ReviewManager and are compared by identity there.
 */
public class Role {
    private final String name;
    private final int id;

    public Role(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Prints the name; equals is not overridden, so identity decides equality.
     */
    public String toString() {
        return name;
    }
}
