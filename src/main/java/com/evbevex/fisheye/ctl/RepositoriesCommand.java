package com.evbevex.fisheye.ctl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A command for the named repositories, one a line; with none named the server takes all of them.
 */
public abstract class RepositoriesCommand extends BaseRemoteCommand {
    private final String mCommand;

    protected RepositoriesCommand(String command) {
        mCommand = command;
    }

    protected boolean processArgs() {
        // Any number of names is accepted. None means all repositories.
        return true;
    }

    protected void sendCommand(OutputStream out) throws IOException {
        // Lines end in CRLF, so a name that contains a line break would arrive as two names.
        out.write((mCommand + "\r\n").getBytes());
        for (String rep : args) {
            out.write((rep + "\r\n").getBytes());
        }
    }
}
