// Stand-in for the embedded item database engine's merge sorter base (outside code that no registry
// serves), with the members its two subclasses in this package use: items written are held in memory
// and written out sorted, as a run of pass 0, through the subclass's item output whenever the memory
// given is used up, and on flush.
package com.evbevex.obfuscate.idbk4ui8v.sort;

import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class g implements _ItemOutput {
    /** Debug output. */
    protected static boolean a = false;

    private final long maxMemoryUsageBytes;
    private final List<_Cu> buffer = new ArrayList<_Cu>();
    private long bufferBytes;
    private int runs;
    private boolean closed;

    protected g(long maxMemoryUsageBytes) {
        this.maxMemoryUsageBytes = maxMemoryUsageBytes;
    }

    /** Called by the subclass once its fields are set. */
    protected void a() throws IOException {
        createTemporaryDataSpaceAndLock();
    }

    protected abstract void createTemporaryDataSpaceAndLock() throws IOException;

    protected abstract _ItemOutput createItemOutput(int pass, int i, long maxMemoryUsageBytes) throws IOException;

    public void write(_Cu item) throws IOException {
        buffer.add(_Cu.alloc(item));
        bufferBytes += item.length() + 32;
        if (bufferBytes >= maxMemoryUsageBytes) flush();
    }

    public void flush() throws IOException {
        if (buffer.isEmpty()) return;
        buffer.sort(null);
        _ItemOutput out = createItemOutput(0, runs++, maxMemoryUsageBytes);
        for (_Cu cu : buffer) out.write(cu);
        out.close();
        buffer.clear();
        bufferBytes = 0;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() throws IOException {
        closed = true;
    }
}
