package com.evbevex.fisheye.ctl;

/**
 * Asks the running server to scan the named repositories now (all if none are named) and waits until the scans end.
 */
public class Scansync extends RepositoriesCommand {

    public Scansync() {
        // "scansync" is sent first, followed by each repository name on its own line.
        super("scansync");
    }

    public static void main(String[] args) {
        System.exit(new Scansync().mainImpl(args));
    }
}
