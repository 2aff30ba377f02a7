package com.evbevex.fisheye.ctl;

/**
 * Asks the running server to delete and rebuild the index of the named repositories (all if none are named).
 */
public class Reindex extends RepositoriesCommand {

    public Reindex() {
        // "reindex" is sent first, followed by each repository name on its own line.
        super("reindex");
    }

    public static void main(String[] args) {
        System.exit(new Reindex().mainImpl(args));
    }
}
