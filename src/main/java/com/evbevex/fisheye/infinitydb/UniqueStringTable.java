/*
 * Interns strings as long ids within one entity class. Each new string takes the next value of a
 * counter kept under CURRENT_ID. Its characters are written under PRIMARY keyed by id, and a
 * SECONDARY entry pairs its hash with the id. find walks the SECONDARY entries for a hash and
 * compares each stored string, so colliding hashes are told apart. add calls find first, so a
 * repeated string keeps its id. Id 0 stands for null and -1 for a miss; visit and the searches
 * scan ids from 1 up to the counter.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.util.bitset.SegmentedIntSet;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._CharacterLongObjectReader;
import com.evbevex.obfuscate.idbk4ui8v._CharacterLongObjectWriter;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TLongArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UniqueStringTable {
    public static final long NULL_ID = 0L;    // the id for a null string.
    public static final long NOT_FOUND_ID = -1; // the id for the element isn't found.

    private static final _Attribute CURRENT_ID = new _Attribute(0);
    private static final _Attribute PRIMARY = new _Attribute(1);
    private static final _Attribute SECONDARY = new _Attribute(2);

    /**
     * Serializes add and getNextID on this object, so two threads cannot both miss in find and
     * give one string two ids. Other instances over the same table class do not share this lock.
     */
    private final Object ID_LOCK = new Object();

    private final InfinityDbHandle dbh;
    private final _EntityClass tableClass;

    public UniqueStringTable(InfinityDbHandle dbh, _EntityClass table) {
        this.dbh = dbh;
        this.tableClass = table;
    }

    public _EntityClass getTableClass() {
        return tableClass;
    }

    public List getAll(TLongArrayList ids) throws DbException {
        ArrayList result = new ArrayList(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            long id = ids.get(i);
            result.add(get(id));
        }
        return result;
    }

    public String get(long id) throws DbException {
        return get(dbh.get(), tableClass, id);
    }

    public static String get(_ItemSpace db, _EntityClass tableClass, final long id) throws DbException {
        try {
            // Id 0 maps back to null, matching find(null) returning NULL_ID.
            if (id == NULL_ID) return null;

            StringBuffer buf = new StringBuffer();
            get(buf, db, tableClass, id);

            return buf.toString();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    private static void get(StringBuffer buf, _ItemSpace db, _EntityClass tableClass, final long id) throws IOException {
        if (id == NULL_ID) return;

        _Cu cu = null;
        try {
            cu = CuPool.alloc();
            cu.append(tableClass).append(PRIMARY).append(id);
            _CharacterLongObjectReader in = new _CharacterLongObjectReader(db, cu);
            int c;
            // read returns -1 at the end of the stored characters; each other int is cast to one
            // char.
            while (-1 != (c = in.read())) {
                buf.append((char) c);
            }
            in.close();
        } finally {
            CuPool.free(cu);
        }
    }

    public long find(String s) throws DbException {
        return find(dbh.get(), tableClass, s);
    }

    public static long find(_ItemSpace db, _EntityClass tableClass, String s) throws DbException {
        // null never reaches hashcode; it maps to NULL_ID without touching the database.
        if (s == null) return NULL_ID;
        int hashcode = hashcode(s);
        final _Cu cu = _Cu.alloc();

        try {
            StringBuffer buf = new StringBuffer();
            cu.append(tableClass).append(SECONDARY).append(hashcode);
            int pkLen = cu.length();
            // Each next moves to another SECONDARY entry under the same hash. The id stored after
            // the hash is loaded and its string compared, since unequal strings can share a hash.
            while (db.next(cu, pkLen)) {
                long sid = cu.longAt(pkLen);
                buf.setLength(0);
                get(buf, db, tableClass, sid);
                if (StringUtil.equal(s, buf)) return sid;
            }
            return NOT_FOUND_ID;
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }

    }

    public SortedIntSet search(Pattern pat) throws DbException {
        return search(dbh.get(), tableClass, pat);
    }

    /**
     * Sets an id when its string contains a match anywhere (Matcher.find, not matches). One
     * Matcher is reset for each string instead of a new one being built.
     */
    public static SortedIntSet search(_ItemSpace db, _EntityClass tableClass, final Pattern pat) throws DbException {
        final SortedIntSet result = new SegmentedIntSet();
        final Matcher matcher = pat.matcher("");
        visit(db, tableClass, new Visitor() {
            public boolean visit(long id, CharSequence s) {
                if (s != null) {
                    matcher.reset(s);
                    if (matcher.find()) {
                        result.set((int) id);
                    }
                }
                return true;
            }
        });
        return result;
    }

    public SortedIntSet search(AntGlob pattern) throws DbException {
        return search(dbh.get(), tableClass, pattern);
    }

    /**
     * Same full scan as the Pattern search, but each string is tested with AntGlob.matches.
     */
    public static SortedIntSet search(_ItemSpace db, _EntityClass tableClass, final AntGlob pattern) throws DbException {
        final SortedIntSet result = new SegmentedIntSet();
        visit(db, tableClass, new Visitor() {
            public boolean visit(long id, CharSequence str) {
                if (str != null) {
                    if (pattern.matches(str)) {
                        result.set((int) id);
                    }
                }
                return true;
            }
        });
        return result;
    }


    //  visit every item in the table
    //
    public interface Visitor {
        /**
         * @param id the id of the string found.
         * @param s  the string found. This may be a dirty string buffer that
         *           changes every time the visitor runs: to return a copy of
         *           a string, use s.toString().
         * @return true iff the visitor is still interested
         */
        boolean visit(long id, CharSequence s);
    }

    public static void visit(_ItemSpace db, _EntityClass tableClass, Visitor v) throws DbException {
        try {
            final long t0 = System.currentTimeMillis();
            // This is one past the highest id given out, so the loop stops before it.
            long max = getMaxId(db, tableClass);
            StringBuffer buf = new StringBuffer();

            int id;
            // Id 0 stands for null and has no string, so the loop starts at 1.
            for (id = 1; id < max; id++) {
                buf.setLength(0);
                get(buf, db, tableClass, id);
                // A visitor returning false stops the scan early; the logged count is then the id
                // where it stopped.
                boolean cont = v.visit(id, buf);
                if (!cont) {
                    break;
                }
            }
            final long t1 = System.currentTimeMillis();
            if (Logs.PERF_LOG.isDebugEnabled()) {
                Logs.PERF_LOG.debug("visited UST " + tableClass + "over " + id + " iterations in " + (t1 - t0) + "ms");
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    // add the string onto the end of the string table, returning an id for it.
    //
    public long add(String s) throws DbException {
        try {
            synchronized (ID_LOCK) {
                // The lookup and the writes happen under one lock, so check-then-add is atomic
                // within this object. ID_LOCK is reentrant, so getNextID can take it again.
                // add(null) gets NULL_ID back from find and writes nothing.
                long id = find(s);
                if (id != NOT_FOUND_ID)
                    return id;
                // Ids start at 1: with no counter stored, getNextID writes and returns 1.
                id = getNextID();
                addToPrimary(id, s);
                addToSecondary(id, s);
                return id;
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    private void addToPrimary(long id, String s) throws IOException, DbException {
        _Cu cu = _Cu.alloc();
        // The key is table class, PRIMARY, id; the writer stores the characters under it for get
        // to read back.
        cu.append(tableClass).append(PRIMARY).append(id);
        final _CharacterLongObjectWriter out = new _CharacterLongObjectWriter(dbh.get(), cu);
        out.write(s);
        out.close();
    }

    private void addToSecondary(long id, String s) throws DbException, IOException {
        // Must use the same hash as find, or this entry would never be reached again.
        int hashcode = hashcode(s);
        _Cu cu = _Cu.alloc();
        try {
            final _ItemSpace db = dbh.get();
            cu.append(tableClass).append(SECONDARY);
            // The id follows the hash, so find can step through every id filed under one hash.
            cu.append(hashcode).append(id);
            db.insert(cu);
        } finally {
            cu.dispose();
        }
    }

    // take a lock on the "currentID" entry, increment it, and return it.
    //
    private long getNextID() throws DbException, IOException {
        synchronized (ID_LOCK) {
            _Cu cu = _Cu.alloc();
            try {
                final _ItemSpace db = dbh.get();
                cu.append(tableClass).append(CURRENT_ID);
                int pl = cu.length();
                final long nextid;
                // Example: a stored counter of 4 gives 5, which is written back and returned.
                if (db.next(cu, pl)) {
                    nextid = (cu.longAt(pl) + 1);
                } else {
                    nextid = 1;
                }
                cu.setLength(pl);
                cu.append(nextid);
                db.update(cu, pl);
                return nextid;
            } finally {
                cu.dispose();
            }
        }
    }

    /**
     * Returns one past the last id handed out, without changing it. For example, a stored 4 gives
     * 5, so visit covers ids 1 to 4; an empty table gives 1 and visit runs no iterations.
     */
    private static long getMaxId(_ItemSpace db, _EntityClass tableClass) throws IOException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(tableClass).append(CURRENT_ID);
            int pl = cu.length();
            final long nextid;
            if (db.next(cu, pl)) {
                nextid = (cu.longAt(pl) + 1);
            } else {
                nextid = 1;
            }
            return nextid;
        } finally {
            cu.dispose();
        }
    }

    // simple version of hashcode: ignores issues with overflow charcters.
    //
    private static int hashcode(String s) {
        // Same formula as String.hashCode, h = 31 * h + c, wrapping on int overflow; for example,
        // "ab" gives 31 * 97 + 98 = 3105.
        int h = 0;
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            h = 31 * h + c;
        }
        return h;
    }
}
