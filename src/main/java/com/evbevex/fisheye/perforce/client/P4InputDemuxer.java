package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.io.IOHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.util.Map;

/**
 * Splits the combined output of a p4 command into one stream per file. Each file starts with a
 * header line holding its file spec followed by " - ".
 */
public class P4InputDemuxer {
    private Callback callback;
    private byte[] buffer = new byte[MAX_LINE];
    private static final int MAX_LINE = 8192;
    private InputStream input;
    private int bufferFill;
    private int bufferOffset;
    private P4Process owningProcess;
    private long currentFileSize;
    private long currentFileRead;
    private StringBuilder lastPartialLine = new StringBuilder();
    private Map<P4FileSpec, Long> files;

    public P4InputDemuxer(P4Process p4Process, InputStream input, Map<P4FileSpec, Long> files, Callback callback) throws P4ClientException {
        this.owningProcess = p4Process;
        this.files = files;
        this.callback = callback;
        this.input = input;
    }

    /**
     * @return -1 if EOF
     */
    private int fillBuffer() throws IOException {
        // flush data to start of buffer
        if (bufferOffset != bufferFill) {
            // Moves the unread tail to the front so a partial line and the next read share one
            // contiguous region; the tail is bufferFill - bufferOffset bytes.
            System.arraycopy(buffer, bufferOffset, buffer, 0, bufferFill - bufferOffset);
        }
        bufferFill -= bufferOffset;
        bufferOffset = 0;
        // Reads at most the free space after the kept tail; if the tail already fills all MAX_LINE
        // bytes this asks for 0 bytes, which InputStream returns as 0, not -1.
        int numRead = this.input.read(buffer, bufferFill, buffer.length - bufferFill);
        // Any read, even EOF, counts as activity so the idle timeout in P4Process only fires when
        // the stream is silent.
        owningProcess.resetWatchdog();
        if (numRead != -1) {
            bufferFill += numRead;
        }
        bufferOffset = 0;
        return numRead;
    }

    /**
     * Returns the index of the first CR or LF at or after start within the filled part, or -1 when
     * the buffered data holds no line end.
     */
    private int getNextLineEndPos(int start) {
        for (int i = start; i < bufferFill; i++) {
            byte b = buffer[i];
            if (b == '\r' || b == '\n') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null only when the stream is already at EOF; a last line without a terminator is
     * still returned.
     */
    private String readLine() throws IOException {
        if (isBufferEmpty()) {
            if (fillBuffer() == -1) {
                return null;
            }
        }

        // read in a full line
        StringBuilder line = new StringBuilder();
        int lineEnd = getNextLineEndPos(bufferOffset);
        while (lineEnd == -1) {
            // Bytes are decoded with the platform charset, so a multi-byte character split across
            // refills may decode badly.
            line.append(new String(buffer, bufferOffset, bufferFill - bufferOffset));
            bufferOffset = bufferFill;
            if (fillBuffer() == -1) {
                // Resetting both ends leaves the buffer empty so the next call sees EOF and
                // returns null.
                bufferFill = 0;
                bufferOffset = 0;
                return line.toString();
            } else {
                // bummer, no line. Read some more and try again.
                if (line.length() > MAX_LINE) {
                    // keep only the last MAX_LINE / 2 characters
                    line.delete(0, line.length() - MAX_LINE / 2);
                }
            }
            // The search starts at bufferOffset, which fillBuffer has reset to 0, so the whole
            // refilled buffer is scanned.
            lineEnd = getNextLineEndPos(bufferOffset);
        }

        // ok, have a full line
        line.append(new String(buffer, bufferOffset, lineEnd - bufferOffset));
        // A CRLF pair is consumed as one terminator, but only when both bytes are already
        // buffered; a CR at the buffer end leaves the LF to start the next read, which then yields
        // an empty line.
        if (lineEnd + 1 < bufferFill && buffer[lineEnd] == '\r' && buffer[lineEnd + 1] == '\n') {
            bufferOffset = lineEnd + 2;
        } else {
            bufferOffset = lineEnd + 1;
        }

        return line.toString();
    }

    private boolean isBufferEmpty() {
        return bufferOffset >= bufferFill;
    }

    private void readFromBuffer(byte[] b, int offset, int numRead) {
        System.arraycopy(buffer, bufferOffset, b, offset, numRead);
        bufferOffset += numRead;
        currentFileRead += numRead;
    }

    /**
     * Resets per-file counters; files.get must hold an entry for file, since unboxing a missing
     * value throws NullPointerException. A size of 0 means unknown, so the file ends at the next
     * header line.
     */
    private InputStream createSubStream(P4FileSpec file) {
        currentFileRead = 0;
        currentFileSize = files.get(file);
        lastPartialLine.setLength(0);

        return new InputStream() {
            // Single-byte read delegates to the bulk read and masks to 0..255 so byte 0xFF is not
            // mistaken for -1 at EOF.
            public int read() throws IOException {
                byte b[] = new byte[1];
                int numRead = read(b, 0, 1);
                if (numRead == -1) {
                    return -1;
                } else {
                    return b[0] & 0xFF;
                }
            }

            // Stops at EOF, after currentFileSize bytes when the size is known, or just before the
            // next file's header line, so the caller's stream never includes the following file.
            public int read(byte[] b, int off, int len) throws IOException {
                int toRead = len;
                int offset = off;
                int read = 0;
                while (toRead > 0) {
                    // gah! check if we have run out of data
                    if (isBufferEmpty()) {
                        // cool, refill the buffer
                        if (fillBuffer() == -1) {
                            break;
                        }
                    }
                    int remainingInBuffer = bufferFill - bufferOffset;
                    // Cast to int assumes fewer than 2^31 bytes remain; a larger remainder
                    // overflows and may turn negative, taking the line-scan path.
                    int remainingInFile = (int) (currentFileSize - currentFileRead);
                    if (currentFileSize != 0 && remainingInFile == 0) {
                        // the known size has been read, do not read into the next file
                        break;
                    }

                    // size unknown or exceeded, find the end of the current line
                    int endOfData = -1;
                    // Only with no known bytes left does the reader fall back to scanning line by
                    // line for the next header.
                    if (remainingInFile <= 0) {
                        endOfData = getNextLineEndPos(bufferOffset);
                    }

                    int amountToRead = 0;

                    // do the read
                    if (remainingInFile > 0) {
                        // ok, take the smaller of the remaining in file or amount in buffer
                        if (remainingInFile >= remainingInBuffer) {
                            amountToRead = remainingInBuffer;
                        } else {
                            amountToRead = remainingInFile;
                        }
                    } else if (endOfData != -1) {
                        // ok, check if the line is the header line of a following file
                        // this creates a string for checking the line
                        String line = new String(buffer, bufferOffset, endOfData - bufferOffset);
                        ParsePosition start = new ParsePosition(0);
                        ParsePosition end = new ParsePosition(line.length());
                        P4FileSpec followingSpec = P4FileSpec.match(line, start, end);
                        String followingString = line.substring(end.getIndex());

                        // A line counts as a header only when its spec is one of the requested
                        // files and is followed by " - "; other matching text stays content.
                        if (followingSpec != null && files.containsKey(followingSpec) && followingString.startsWith(" - ")) {
                            // yep, this is a new file
                            // read only what precedes its header
                            amountToRead = start.getIndex();
                            if (amountToRead == 0) {
                                // nothing left for this file
                                break;
                            }
                        } else {
                            // ok, not a new file means this is just content - read it
                            // including the line terminator
                            amountToRead = endOfData - bufferOffset + 1;
                        }
                    } else {
                        // fill buffer!
                        if (bufferOffset != 0 || bufferFill < buffer.length) {
                            // Compacts the partial line to the front and reads more, so the next
                            // pass can find its end.
                            if (fillBuffer() != -1) {
                                // jump to top of loop
                                continue;
                            }
                        }
                        // no line end in a full buffer or before EOF - read part of the line
                        amountToRead = MAX_LINE / 2;
                        if (amountToRead > bufferFill) {
                            amountToRead = bufferFill;
                        }
                    }

                    if (amountToRead != 0) {
                        // we cannot read more than max amount to read
                        if (amountToRead > toRead) {
                            // Clamping to toRead may split a line; the rest is handled on the next
                            // call because bufferOffset only advances by what was copied.
                            amountToRead = toRead;
                        }

                        // do the read
                        readFromBuffer(b, offset, amountToRead);

                        toRead -= amountToRead;
                        offset += amountToRead;
                        read += amountToRead;
                    }
                }

                if (read == 0) {
                    // Returns -1 for 0 bytes read even when len was 0, which InputStream callers
                    // treat as end of stream.
                    return -1;
                } else {
                    return read;
                }
            }

        };
    }

    /**
     * Reads header lines and hands each requested file to the callback, which must consume its
     * stream before returning, since the next header is read from where that stream stopped.
     * Always closes input.
     */
    public void process() throws IOException {
        try {
            String line = readLine();
            if (line == null) {
                return;
            }
            ParsePosition start, end;
            P4FileSpec spec;
            start = new ParsePosition(0);
            end = new ParsePosition(line.length());
            // Stops at the first line that holds no file spec, so unexpected text ends processing
            // of all later files.
            while ((spec = P4FileSpec.match(line, start, end)) != null) {
                String followingString = line.substring(end.getIndex());
                if (files.containsKey(spec) && followingString.startsWith(" - ")) {
                    callback.processFile(spec, createSubStream(spec));
                }
                // After a sub-stream ends at a header, this line is that header, so each file is
                // found in turn.
                line = readLine();
                if (line == null) {
                    break;
                }
                start = new ParsePosition(0);
                end = new ParsePosition(line.length());
            }
        } finally {
            IOHelper.close(input);
        }
    }

    public interface Callback {
        void processFile(P4FileSpec file, InputStream contents);
    }
}
