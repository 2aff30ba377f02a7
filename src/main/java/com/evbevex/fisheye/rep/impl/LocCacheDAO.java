package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.vis.LinecountCollator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for managing the cache of corrected linecount data, written to disk as one file per key
 * through LinecountCollator's stream encoding.
 *
 */
public class LocCacheDAO {

    private final File mBaseDir;

    private static final String SUFFIX = ".bin";

    /**
     * The directory must already exist. Nothing here creates it.
     */
    public LocCacheDAO(File baseDir) {
        if ((baseDir == null) || (!baseDir.isDirectory()) || (!baseDir.exists())) {
            throw new IllegalArgumentException("Base directory: " + baseDir + " is not a valid directory.");
        }
        mBaseDir = baseDir;
    }

    /**
     * Saves the corrected linecount information under the provided key.
     *
     * @param key the key of the cache entry. An existing entry for this key is overwritten.
     */
    public int save(int key, LinecountCollator collator) throws DbException {
        Logs.APP_LOG.debug("DAO.save(): " + key);

        return write(key, collator);
    }

    /**
     * Opening the output stream without append truncates any earlier file for this key, so a save
     * always replaces the whole entry.
     */
    private int write(int key, LinecountCollator collator) throws DbException {
        DataOutputStream out = null;

        try {
            File file = createFile(key);

            BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(file, false));
            out = new DataOutputStream(fout);
            collator.toStream(out);
            return key;
        } catch (IOException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            // Closing the data stream also flushes the buffered bytes. If the close fails, the
            // file can be left incomplete even though the key was already returned.
            IOHelper.close(out);
        }
    }

    private File createFile(int key) {
        // For example, key 42 maps to the file "42.bin" directly inside the base directory.
        return new File(mBaseDir, key + SUFFIX);
    }

    /**
     * Retrieves the cached linecount data for the given key.
     */
    public LinecountCollator read(int key) throws DbException {
        Logs.APP_LOG.debug("read(): key = " + key);

        DataInputStream dis = null;

        try {
            File file = createFile(key);

            BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
            dis = new DataInputStream(fis);
            return LinecountCollator.fromStream(dis);
        } catch (IOException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            IOHelper.close(dis);
        }
    }

    /**
     * Deletes the corrected linecount data for the given key.
     */
    public boolean delete(int key) {
        Logs.APP_LOG.debug("DAO.delete(): key = " + key);

        File file = createFile(key);
        // Returns false both when the file is absent and when the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * Deletes all cache files under the base directory.
     */
    public void deleteAll() {
        Logs.APP_LOG.debug("DAO.deleteAll()");
        // Depth 1 limits the delete to the entries directly inside the base directory. The false
        // argument is passed on as it stands.
        IOHelper.recursiveDelete(mBaseDir, 1, false);
    }
}
