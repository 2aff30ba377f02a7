package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.LatchedRunnable;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a command's input text to the standard input of a p4 process, then closes it so that p4
 * sees the end of its input.
 */
public class P4InputPump extends LatchedRunnable {
    private final OutputStream out;
    private final String input;
    private final String encoding;

    /**
     * @param encoding the charset to write the input in, or null for the platform default
     */
    public P4InputPump(OutputStream out, String input, String encoding) {
        this.out = out;
        this.input = input;
        this.encoding = encoding;
    }

    /**
     * Any write error is only logged. The stream is closed in every case, so p4 never waits for
     * more input.
     */
    protected void doTask() {
        Writer writer = null;
        try {
            // A null encoding writes in the platform default charset.
            writer = encoding == null ? new OutputStreamWriter(out) : new OutputStreamWriter(out, encoding);
            writer.write(input);
            writer.flush();
        } catch (IOException e) {
            Logs.APP_LOG.debug("Unable to write input to p4 process", e);
        } finally {
            IOHelper.close(writer);
            // The writer is closed first, so buffered text is flushed before the stream itself
            // closes.
            IOHelper.close(out);
        }
    }
}
