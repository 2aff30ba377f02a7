package com.evbevex.fisheye.io;

import java.io.IOException;
import java.io.Reader;

/**
 * A LineReader taking characters from a Reader. close also closes that reader.
 */
public class ReaderLineReader extends LineReader {
    private final Reader mIn;

    /**
     * Lines end at "\r\n", "\r" or "\n" here, the LineReader default.
     */
    public ReaderLineReader(Reader in) {
        mIn = in;
    }

    public ReaderLineReader(Mode mode, Reader in) {
        super(mode);
        mIn = in;
    }

    @Override
    protected int read() throws IOException {
        // A char, or -1 at the end, as LineReader.read() requires.
        return mIn.read();
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
