package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple wrapper around an infinitydb handle. This is usually a file-level structure.
 */
public class InfinityDbHandle {
    /**
     * Guards db so that open, close, commit and rollback from several threads see a single
     * underlying database.
     */
    private final Object lock = new Object();
    private final File file;
    private volatile long cacheSize;
    private _k4ui8vIDB db;

    // cache of user level data

    private Map<LongPropCacheKey, Long> longPropCache;

    public InfinityDbHandle(File file) {
        this.longPropCache = new HashMap<LongPropCacheKey, Long>();
        this.file = file;
        // Default cache size of 2500000 used when none is given.
        this.cacheSize = 2500000L;
    }

    public InfinityDbHandle(File file, long cacheSize) {
        this.longPropCache = new HashMap<LongPropCacheKey, Long>();
        this.file = file;
        this.cacheSize = cacheSize;
    }

    /**
     * Meta level property access. Use sparingly.
     *
     * @param keySpace which kind of string is this?
     * @param key      the string to store the value against.
     * @param value    the value to store.
     */
    public void setLongProperty(_EntityClass propertyClass, UniqueStringTable keySpace, String key, long value) throws DbException {
        // Cached by table class and key string rather than by key id, so a cache hit skips the
        // string table lookup.
        LongPropCacheKey cacheKey = new LongPropCacheKey(propertyClass, keySpace.getTableClass(), key);
        if (longPropCache.containsKey(cacheKey)) {
            Long current = longPropCache.get(cacheKey);
            // replace if different.
            if (current == value) return;
        }
        // add to cache and database.
        try {
            _ItemSpace db = get();
            // add creates a string id when the key is new, so setting a property can also grow the
            // key space.
            long keyId = keySpace.add(key);
            _Cu cu = _Cu.alloc()
                    .append(propertyClass);
            cu.append(keyId);
            int pl = cu.length();
            cu.append(value);
            // Updating from the prefix length pl keeps one value per key, replacing any earlier
            // one.
            db.update(cu, pl);
        } catch (IOException e) {
            throw new DbException(e);
        }
        longPropCache.put(cacheKey, value);
    }

    /**
     * Meta level property access. Use sparingly.
     */
    public long getLongProperty(_EntityClass propertyClass, UniqueStringTable keySpace, String key, long defaultValue)
            throws DbException {
        LongPropCacheKey cacheKey = new LongPropCacheKey(propertyClass, keySpace.getTableClass(), key);
        long result;
        if (longPropCache.containsKey(cacheKey)) {
            Long current = longPropCache.get(cacheKey);
            result = current;
        } else {
            try {
                _ItemSpace db = get();
                // Even a read goes through add, so looking up a missing key still allocates an id
                // for it in the key space.
                long keyId = keySpace.add(key);
                _Cu cu = _Cu.alloc()
                        .append(propertyClass);
                cu.append(keyId);
                int pl = cu.length();
                if (db.next(cu, pl)) {
                    result = cu.longAt(pl);
                    // Only stored values are cached; a miss returns the default without caching it.
                    longPropCache.put(cacheKey, result);
                } else {
                    result = defaultValue;
                }
            } catch (IOException e) {
                throw new DbException(e);
            }
        }
        return result;
    }

    /**
     * Meta level property access. Use sparingly.
     */
    public boolean hasLongProperty(_EntityClass propertyClass, UniqueStringTable keySpace, String key)
            throws DbException {
        LongPropCacheKey cacheKey = new LongPropCacheKey(propertyClass, keySpace.getTableClass(), key);
        boolean hasProperty;
        if (longPropCache.containsKey(cacheKey)) {
            // Any cached entry counts as present.
            hasProperty = true;
        } else {
            try {
                _ItemSpace db = get();
                long keyId = keySpace.add(key);
                _Cu cu = _Cu.alloc()
                        .append(propertyClass);
                cu.append(keyId);
                int pl = cu.length();
                hasProperty = db.next(cu, pl);
            } catch (IOException e) {
                throw new DbException(e);
            }
        }
        return hasProperty;
    }


    /**
     * open and return an itemspace for the given db file. This method
     * is safe to call concurrently (the underlying database methods are
     * not safe)
     * <p/>
     * throws DbException if the db cannot be opened.
     */
    public _k4ui8vIDB get() throws DbException {
        try {
            return open();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public _k4ui8vIDB open() throws IOException {
        synchronized (lock) {
            // Opens on first use and creates the file if needed; later calls return the same
            // instance until close.
            if (db == null) {
                Logs.APP_LOG.info("opening " + file + " with cachesize="+cacheSize);
                InfinityDbUtil.createIfNeccessary(file);
                db = _k4ui8vIDB.open(file.getPath(), true, cacheSize);
            }
            return db;
        }
    }

    public void close() throws IOException {
        synchronized (lock) {
            _k4ui8vIDB d = db;
            // Cleared before close so that a failing close still leaves the handle reopenable.
            db = null;
            if (d != null) {
                Logs.APP_LOG.info("closing " + file);
                d.close();
            }
        }
    }

    public void commit() throws IOException {
        synchronized (lock) {
            // Commit and rollback do nothing when the database is not open.
            if (db != null) {
                db.commit();
            }
        }
    }

    public void rollback() throws IOException {
        synchronized (lock) {
            if (db != null) {
                db.rollBack();
            }
        }
    }

    public boolean isOpen() {
        synchronized (lock) {
            return (db != null);
        }
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public File getFile() {
        return file;
    }
}
