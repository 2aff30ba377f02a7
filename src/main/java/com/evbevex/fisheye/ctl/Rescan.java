package com.evbevex.fisheye.ctl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the running server to rescan a range of revisions of one repository: rescan rep start end.
 */
public class Rescan extends BaseRemoteCommand {

    public static void main(String[] args) {
        System.exit(new Rescan().mainImpl(args));
    }

    protected boolean processArgs() {
        // Exactly three arguments: repository, start revision and end revision. They are sent as
        // given, without checks here.
        return args.size() == 3;
    }

    protected void sendCommand(OutputStream out) throws IOException {
        out.write("rescan\r\n".getBytes());
        // Sent in argument order, one per line, after the command line.
        for (String arg : args) {
            out.write((arg + "\r\n").getBytes());
        }
    }
}
