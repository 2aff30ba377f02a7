package com.evbevex.fisheye.ctl;

/**
 * Asks the running server for a full scan of the named repositories (all if none are named).
 */
public class Fullscan extends RepositoriesCommand {

    public Fullscan() {
        // "fullscan" is sent first, followed by each repository name on its own line.
        super("fullscan");
    }

    public static void main(String[] args) {
        System.exit(new Fullscan().mainImpl(args));
    }
}
