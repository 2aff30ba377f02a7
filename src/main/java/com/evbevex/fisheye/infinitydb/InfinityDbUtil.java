/*
 * Static helpers over the database. One creates an empty database file, with its parent
 * directories, when no regular file exists at the path. The others read or increment a long stored
 * under a constants table and a name, where an absent entry counts as 0.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.File;
import java.io.IOException;

public class InfinityDbUtil {

    /**
     * if the Database file does not exist, create a database file.
     *
     * @param dbFile the db to check
     * @return true iff the file was created
     */
    public static boolean createIfNeccessary(File dbFile) throws IOException {
        // Only an existing regular file short-circuits; any other path goes on to creation.
        if (dbFile.isFile()) {
            return false;
        } else {
            {
                File parentDir = dbFile.getParentFile();
                // A bare file name has no parent, so the database is created at its absolute path
                // in the working directory.
                if (parentDir != null) {
                    if (!parentDir.exists() && !parentDir.mkdirs()) {
                        throw new IOException("could not create parent directory " + parentDir + " for db file "
                                + dbFile.getName());
                    }
                    // Re-checked because exists() can be true for a non-directory, in which case
                    // mkdirs is never tried.
                    if (parentDir.isDirectory()) {
                        _k4ui8vIDB db = _k4ui8vIDB.create(dbFile.getAbsolutePath(), false);
                        // Closed at once; the caller opens the file itself afterwards, as
                        // InfinityDbHandle.open does.
                        db.close();
                        return true;
                    } else {
                        throw new IOException("could not create parent for " + dbFile);
                    }
                } else {
                    _k4ui8vIDB db = _k4ui8vIDB.create(dbFile.getAbsolutePath(), false);
                    db.close();
                    return true;
                }
            }
        }
    }

    /**
     * Increment a stored long, returning the value it had before the increment.
     */
    public static long incrementLong(_ItemSpace db, _EntityClass constantsTable, String constantName) throws IOException {
        _Cu cu = _Cu.alloc();

        try {
            cu.append(constantsTable).append(constantName);
            int pl = cu.length();
            final long v;
            if (db.next(cu, pl)) {
                v = cu.longAt(pl);
            } else {
                v = 0;
            }
            // Cuts back to the key length pl so that only the new value follows the key. For
            // example, a stored 7 becomes 8 and 7 is returned; with no entry, 1 is stored and 0 is
            // returned.
            cu.setLength(pl);
            cu.append(v + 1);
            db.update(cu, pl);
            return v;
        } finally {
            _Cu.dispose(cu);
        }
    }

    /**
     * Same lookup as incrementLong without the write. It returns 0 when the name has no entry, so
     * a stored 0 and an absent entry look alike.
     */
    public static long getLong(_ItemSpace db, _EntityClass constantsTable, String constantName) throws IOException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(constantsTable).append(constantName);
            int pl = cu.length();
            final long v;
            if (db.next(cu, pl)) {
                v = cu.longAt(pl);
            } else {
                v = 0;
            }
            return v;
        } finally {
            _Cu.dispose(cu);
        }
    }

}
