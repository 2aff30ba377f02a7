/*
 * Command-line client that asks a running server to make a backup: main exits with mainImpl's
 * status, and an optional first argument becomes the backup file path sent after the command.
 */
package com.evbevex.fisheye.ctl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * com.evbevex.fisheye.ctl.Backup.java
 */

public class Backup extends BaseRemoteCommand {


    private File backupFile = null;

    public static void main(String[] args) {
        Backup main = new Backup();
        System.exit(main.mainImpl(args));
    }

    protected boolean processArgs() {
        if (args.size() > 0) {
            backupFile = new File(args.remove(0));
        }
        return true;
    }

    protected void sendCommand(OutputStream out) throws IOException {
        out.write("backup\r\n".getBytes());
        // Without an argument, only the command line is sent.
        if (backupFile != null) {
            out.write((backupFile.getAbsolutePath() + "\r\n").getBytes());
        }
    }

}
