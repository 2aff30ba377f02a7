package com.evbevex.fisheye.ctl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the running server to shut down.
 */
public class Stop extends BaseRemoteCommand {

    public static void main(String[] args) {
        System.exit(new Stop().mainImpl(args));
    }

    protected void sendCommand(OutputStream out) throws IOException {
        // The request is only this one line. No repository names follow.
        out.write("stop\r\n".getBytes());
    }
}
