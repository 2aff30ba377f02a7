/*
 * Base for handlers of a p4 output stream; complete returns the exit status unchanged by default.
 */
package com.evbevex.fisheye.perforce.client;

import java.io.IOException;
import java.io.InputStream;

public abstract class P4OutputProcessor extends P4Processor {
    public abstract void processOutput(P4Process process, InputStream is) throws IOException, P4ClientException;

    public String complete(String exitStatus) throws P4ClientException {
        return exitStatus;
    }
}
