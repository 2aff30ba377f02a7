/*
 * Decodes a p4 process's output stream into text lines and passes each line, in order, to the
 * subclass's processLine. It resets the process's idle watchdog for every line, and the reader is
 * closed even when processLine throws.
 */
package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.io.IOHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class P4OutputLineProcessor extends P4OutputProcessor {
    private String encoding;

    protected P4OutputLineProcessor(String encoding) {
        this.encoding = encoding;
    }

    public void processOutput(P4Process process, InputStream is) throws IOException, P4ClientException {
        BufferedReader reader = null;
        try {
            // A null encoding falls back to the platform default charset; an unknown charset name
            // makes the reader constructor throw an IOException.
            if (encoding == null) {
                reader = new BufferedReader(new InputStreamReader(is));
            } else {
                reader = new BufferedReader(new InputStreamReader(is, encoding));
            }

            int counter = 0;
            String line;
            while ((line = reader.readLine()) != null) {

                process.resetWatchdog();

                counter++;
                processLine(line);
            }
        } finally {
            IOHelper.close(reader);
        }
    }

    public abstract void processLine(String line) throws P4ClientException;

    public String complete(String exitStatus) throws P4ClientException {
        return exitStatus;
    }
}
