package com.evbevex.fisheye;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's main: the first argument names the command. "run" starts the server; the others
 * are clients that send their command to a running server's control port.
 */
public class FishEyeCtl {

    /**
     * Set once in main before the command is loaded; the command's classes come through it.
     */
    public static FishEyeClassLoader CLASSLOADER;

    /**
     * Linked so the usage message lists the commands in the order they are put.
     */
    private static final Map<String, String> COMMANDS = new LinkedHashMap<String, String>();

    static {
        COMMANDS.put("run", "com.evbevex.fisheye.ctl.Run");
        COMMANDS.put("stop", "com.evbevex.fisheye.ctl.Stop");
        COMMANDS.put("backup", "com.evbevex.fisheye.ctl.Backup");
        COMMANDS.put("fullscan", "com.evbevex.fisheye.ctl.Fullscan");
        COMMANDS.put("reindex", "com.evbevex.fisheye.ctl.Reindex");
        COMMANDS.put("rescan", "com.evbevex.fisheye.ctl.Rescan");
        COMMANDS.put("scannow", "com.evbevex.fisheye.ctl.Scannow");
        COMMANDS.put("scansync", "com.evbevex.fisheye.ctl.Scansync");
        COMMANDS.put("loadsvndump", "com.evbevex.fisheye.ctl.LoadSvnDump");
    }

    public static void main(String[] args) throws Exception {
        // No command or an unknown one: print usage and exit with status 1.
        if (args.length == 0 || !COMMANDS.containsKey(args[0])) {
            System.err.println("Usage: FishEyeCtl <command> [options] [arguments]");
            System.err.println("commands: " + COMMANDS.keySet());
            System.err.println("options: --config <file>, --quiet, --debug");
            System.exit(1);
        }

        CLASSLOADER = new FishEyeClassLoader(FishEyeCtl.class.getClassLoader());
        // AppConfig is not used here: loading it sets up graphics and the item database before
        // logging is configured.
        File lib = new File(System.getProperty("fisheye.home", "."), "lib");
        if (lib.isDirectory()) {
            CLASSLOADER.addJarsFromDir(lib);
        }
        // Set before the command runs so code that looks up classes through the context loader
        // finds the lib/ jars too.
        Thread.currentThread().setContextClassLoader(CLASSLOADER);

        Class<?> command = CLASSLOADER.loadClass(COMMANDS.get(args[0]));
        Method main = command.getMethod("main", String[].class);
        try {
            // The command gets the arguments after its name; the cast passes the array as one
            // argument, not as varargs.
            main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (InvocationTargetException e) {
            // A failure inside the command comes wrapped; print its real cause and exit with
            // status 1.
            e.getCause().printStackTrace();
            System.exit(1);
        }
    }
}
