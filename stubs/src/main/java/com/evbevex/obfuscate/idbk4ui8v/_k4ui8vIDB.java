// Stand-in for the embedded item database engine's database file (outside code that no registry
// serves). The items are kept in memory in their sorted order; the file is a journal of committed
// inserts and deletes, each commit ending with a commit record, replayed on open and compacted when
// it has grown well past the items it holds. The file is locked (locking.ChannelLock) while open.
package com.evbevex.obfuscate.idbk4ui8v;

import com.evbevex.obfuscate.idbk4ui8v.locking.ChannelLock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class _k4ui8vIDB extends _ItemSpace {
    private static final byte[] MAGIC = {'I', 'D', 'B', 'J'};
    private static final int INSERT = 1, DELETE = 2, COMMIT = 3;

    private final File file;
    private final TreeSet<byte[]> items = new TreeSet<byte[]>(Arrays::compareUnsigned);
    /** Operations since the last commit: op byte, then the item. */
    private final List<byte[]> pending = new ArrayList<byte[]>();
    private RandomAccessFile raf;
    private ChannelLock lock;

    private _k4ui8vIDB(File file) {
        this.file = file;
    }

    public static _k4ui8vIDB open(String path, boolean writable, long cacheSize) throws IOException {
        File f = new File(path);
        if (!f.isFile()) throw new FileNotFoundException(path);
        _k4ui8vIDB db = new _k4ui8vIDB(f);
        db.load();
        return db;
    }

    public static _k4ui8vIDB open(String path, boolean writable, long cacheSize, boolean a, boolean b, boolean c) throws IOException {
        return open(path, writable, cacheSize);
    }

    /** Creates an empty database file, replacing any file at path. */
    public static _k4ui8vIDB create(String path, boolean overwrite) throws IOException {
        File f = new File(path);
        Files.write(f.toPath(), MAGIC);
        return open(path, true, 0);
    }

    public static _k4ui8vIDB create(String path, boolean overwrite, long cacheSize, boolean a, boolean b) throws IOException {
        return create(path, overwrite);
    }

    private void load() throws IOException {
        int records = lockAndRead();
        if (records > 2 * items.size() + 10000) {
            File tmp = new File(file.getPath() + ".compact");
            try (DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(new java.io.FileOutputStream(tmp)))) {
                out.write(MAGIC);
                for (byte[] item : items) writeRecord(out, INSERT, item);
                out.writeByte(COMMIT);
            }
            releaseFile();
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            items.clear();
            lockAndRead();
        }
    }

    /** Locks the file and replays its committed records; returns how many records it held. */
    private int lockAndRead() throws IOException {
        raf = new RandomAccessFile(file, "rw");
        try {
            lock = new ChannelLock(raf, 0, Long.MAX_VALUE, true, true);
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            if (data.length < MAGIC.length || !Arrays.equals(data, 0, MAGIC.length, MAGIC, 0, MAGIC.length))
                throw new IOException("not an item database file: " + file);
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data, MAGIC.length, data.length));
            List<byte[]> ops = new ArrayList<byte[]>();
            long committedEnd = MAGIC.length;
            int records = 0;
            try {
                while (true) {
                    int op = in.readByte();
                    if (op == COMMIT) {
                        for (byte[] r : ops) apply(r[0], Arrays.copyOfRange(r, 1, r.length));
                        ops.clear();
                        committedEnd = data.length - in.available();
                        continue;
                    }
                    byte[] r = new byte[in.readInt() + 1];
                    r[0] = (byte) op;
                    in.readFully(r, 1, r.length - 1);
                    ops.add(r);
                    records++;
                }
            } catch (EOFException e) {
                // a torn last commit is dropped
            }
            raf.setLength(committedEnd);
            raf.seek(committedEnd);
            return records;
        } catch (IOException e) {
            releaseFile();
            throw e;
        }
    }

    private boolean apply(int op, byte[] item) {
        return op == INSERT ? items.add(item) : items.remove(item);
    }

    private static void writeRecord(DataOutputStream out, int op, byte[] item) throws IOException {
        out.writeByte(op);
        out.writeInt(item.length);
        out.write(item);
    }

    private void check() throws IOException {
        if (raf == null) throw new IOException("database closed: " + file);
    }

    public synchronized int move(_Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        check();
        byte[] key = cu.toBytes();
        byte[] found = isForwards ? (isFirst ? items.ceiling(key) : items.higher(key))
                : (isFirst ? items.floor(key) : items.lower(key));
        if (found == null || !_Cu.startsWith(found, cu, pl)) return -1;
        return cu.setTo(found);
    }

    public synchronized boolean exists(_Cu cu) throws IOException {
        check();
        return items.contains(cu.toBytes());
    }

    private void change(int op, _Cu cu) throws IOException {
        check();
        byte[] item = cu.toBytes();
        if (apply(op, item)) {
            byte[] r = new byte[item.length + 1];
            r[0] = (byte) op;
            System.arraycopy(item, 0, r, 1, item.length);
            pending.add(r);
        }
    }

    public synchronized void insert(_Cu cu) throws IOException {
        change(INSERT, cu);
    }

    public synchronized void delete(_Cu cu) throws IOException {
        change(DELETE, cu);
    }

    public synchronized void deleteSubspace(_Cu prefix) throws IOException {
        check();
        byte[] p = prefix.toBytes();
        List<byte[]> doomed = new ArrayList<byte[]>();
        for (byte[] item : items.tailSet(p, true)) {
            if (!_Cu.startsWith(item, prefix, p.length)) break;
            doomed.add(item);
        }
        for (byte[] item : doomed) {
            _Cu c = _Cu.alloc();
            c.setTo(item);
            change(DELETE, c);
        }
    }

    /** Deletes the items starting with the given component or cursor. */
    public void deleteSubspace(Object prefix, boolean includingPrefix) throws IOException {
        deleteSubspace(_Cu.alloc().append(prefix));
    }

    public synchronized void commit() throws IOException {
        check();
        if (pending.isEmpty()) return;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (byte[] r : pending) writeRecord(out, r[0], Arrays.copyOfRange(r, 1, r.length));
        out.writeByte(COMMIT);
        raf.write(bytes.toByteArray());
        pending.clear();
    }

    public synchronized void rollBack() throws IOException {
        check();
        for (int i = pending.size() - 1; i >= 0; i--) {
            byte[] r = pending.get(i);
            apply(r[0] == INSERT ? DELETE : INSERT, Arrays.copyOfRange(r, 1, r.length));
        }
        pending.clear();
    }

    public synchronized boolean isClosed() {
        return raf == null;
    }

    /** Closes the file; changes not committed are dropped. */
    public synchronized void close() throws IOException {
        if (raf == null) return;
        pending.clear();
        items.clear();
        releaseFile();
    }

    private void releaseFile() throws IOException {
        if (lock != null) lock.release();
        lock = null;
        RandomAccessFile r = raf;
        raf = null;
        if (r != null) r.close();
    }
}
