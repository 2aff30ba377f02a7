package com.evbevex.fisheye.ctl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the running server to load a Subversion dump file into a repository: loadsvndump rep file.
 */
public class LoadSvnDump extends BaseRemoteCommand {

    public static void main(String[] args) {
        System.exit(new LoadSvnDump().mainImpl(args));
    }

    protected boolean processArgs() {
        // Exactly two arguments, the repository name and the dump file. Any other count is
        // rejected.
        return args.size() == 2;
    }

    protected void sendCommand(OutputStream out) throws IOException {
        // Each field goes on its own CRLF-terminated line, encoded in the platform default
        // charset.
        out.write("loadsvndump\r\n".getBytes());
        out.write((args.get(0) + "\r\n").getBytes());
        // the server opens the file, so it gets the absolute path
        out.write((new File(args.get(1)).getAbsolutePath() + "\r\n").getBytes());
    }
}
