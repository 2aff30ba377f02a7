package com.evbevex.fisheye.ctl;

/**
 * Asks the running server to scan the named repositories now (all if none are named).
 */
public class Scannow extends RepositoriesCommand {

    public Scannow() {
        // "scannow" is sent first, followed by each repository name on its own line.
        super("scannow");
    }

    public static void main(String[] args) {
        System.exit(new Scannow().mainImpl(args));
    }
}
