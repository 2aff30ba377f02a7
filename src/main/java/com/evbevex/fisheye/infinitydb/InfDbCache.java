/*
 * Holds one InfinityDbHandle on a data.bin file in a configurable cache directory. It routes
 * inserts, updates, lookups and commits through that handle, turning IOException into DbException.
 * Set the cache size and directory, then call open before any other method. The handle opens the
 * file lazily on first use. setLongValue and getLongValue store a single long under a key made of
 * an entity class and a string.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.Disposable;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.File;
import java.io.IOException;

public class InfDbCache implements Disposable {
    /**
     * Default of 5 MiB (5 * 1024 * 1024 = 5,242,880). It is passed to the handle only when open
     * runs, so setCacheSize must be called before open.
     */
    private long mCacheSize = 5 * 1024 * 1024;
    private File mCacheDir;
    private InfinityDbHandle mDB;

    public void open() throws IOException {
        // With a null cache directory this is a relative data.bin path.
        File dbfile = new File(mCacheDir, "data.bin");
        mDB = new InfinityDbHandle(dbfile, mCacheSize);
    }

    protected UniqueStringTable createStringTable(_EntityClass entityClass) {
        return new UniqueStringTable(mDB, entityClass);
    }

    public void setCacheSize(long cacheSize) {
        mCacheSize = cacheSize;
    }

    public void setCacheDir(File cacheDir) {
        mCacheDir = cacheDir;
    }

    protected InfinityDbHandle getDatabase() {
        return mDB;
    }

    public void touch() throws DbException {

    }

    public void commit() throws DbException {
        try {
            mDB.commit();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void reallyClose() {
        try {
            mDB.close();
        } catch (IOException e) {
            Logs.APP_LOG.error("problem closign database", e);
        }
    }

    /**
     * Disposing only commits; the handle stays open until reallyClose is called.
     */
    public void dispose() throws Exception {
        commit();
    }

    protected void insert(_Cu cursor) throws DbException {
        try {
            _ItemSpace db = mDB.get();
            db.insert(cursor);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    protected void update(_Cu cursor, int pl) throws DbException {
        try {
            _ItemSpace db = mDB.get();
            db.update(cursor, pl);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    protected boolean next(_Cu cursor, int pl) throws DbException {
        try {
            _ItemSpace db = mDB.get();
            return db.next(cursor, pl);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    protected void setLongValue(_EntityClass entityClass, String key, long value) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(entityClass)
                    .append(key);
            // pl is the length of the class-and-key part alone, taken before the long is appended,
            // and is passed to update as the key length.
            int pl = cu.length();
            cu.append(value);
            update(cu, pl);
        } finally {
            _Cu.dispose(cu);
        }    
    }

    public long getLongValue(_EntityClass entityClass, String key, long defaultValue) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(entityClass)
                    .append(key);
            int pl = cu.length();
            // When next finds an entry for this class and key, the long is read at offset pl;
            // otherwise defaultValue is returned unchanged.
            if (next(cu, pl)) {
                long v = cu.longAt(pl);
                return v;
            }
            return defaultValue;
        } finally {
            _Cu.dispose(cu);
        }
    }




}
