package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.LatchedRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a p4 process's error output in full into a buffer, so that the process never blocks on
 * a full pipe and the text can be reported when it ends.
 */
public class P4OutputPump extends LatchedRunnable {
    private final InputStream in;
    private final StringBuilder output;
    private final String encoding;

    /**
     * @param encoding the charset of the output, or null for the platform default
     */
    public P4OutputPump(InputStream in, StringBuilder output, String encoding) {
        this.in = in;
        this.output = output;
        this.encoding = encoding;
    }

    protected void doTask() {
        Reader reader = null;
        try {
            // A null encoding reads in the platform default charset.
            reader = encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
            char[] buf = new char[1024];
            int n;
            while ((n = reader.read(buf)) != -1) {
                // Appends lock the builder, so any thread reading it while the pump runs must lock
                // it too.
                synchronized (output) {
                    output.append(buf, 0, n);
                }
            }
        } catch (IOException e) {
            // A read error ends the pump; the text read so far stays in the buffer.
            Logs.APP_LOG.debug("Unable to read output of p4 process", e);
        } finally {
            IOHelper.close(reader);
        }
    }
}
