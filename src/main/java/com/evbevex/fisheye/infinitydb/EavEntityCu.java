/*
 * Reads and writes the attributes of one entity stored as entity-attribute-value tuples in an item
 * space. The constructor builds a cursor prefix of entity class plus primary key and records its
 * length. Each method appends an attribute, and usually a value, to that prefix, performs its
 * database operations, and truncates the cursor back to the prefix in a finally block, so every
 * call starts from the same state even after an exception. update methods pass the offset where
 * the value starts to db.update, add methods insert further values, and get methods step through
 * values with db.next. Index and inversion helpers use the separately held primary key instead of
 * the cursor.
 */
package com.evbevex.fisheye.infinitydb;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.MinMaxLongRange;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._Inversion;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TLongArrayList;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/** convenience wrapper around cursor that can represent an EAV style data */
public class EavEntityCu {
    /** the underlying database */
    private final _ItemSpace db;
    /** cursor that is reset after every use */
    private final _Cu cu;
    /** the pk value of the cursor */
    private final _Cu pkVal;
    /** the length of the cursor when only the entity and pk bytes are loaded */
    private final int cuPkLen;

    public EavEntityCu(_ItemSpace db, _EntityClass entity, _Cu pk) {
        this.db = db;
        // The cursor is the entity class followed by the primary key; every tuple for this entity
        // starts with these components.
        this.cu = _Cu.alloc().append(entity).append(pk);
        this.pkVal = _Cu.alloc(pk);
        // Truncating to this length after each call restores the bare entity-plus-key prefix.
        this.cuPkLen = cu.length();
    }

    public EavEntityCu(_ItemSpace db, _EntityClass entity, long pk) {
        // A long key is wrapped in a one-component cursor and then handled like any other key.
        this(db, entity, _Cu.alloc().append(pk));
    }

    public _Cu getPk() {
        return _Cu.alloc(pkVal);
    }

    public void createPK() throws IOException {
        try {
            // Only the bare prefix is inserted, and only if it is not already present, so repeated
            // calls add nothing.
            if (!db.exists(cu)) db.insert(cu);
        }
        finally {
            cu.setLength(cuPkLen);
        }
    }

    public void updateValue(_Attribute attr, _Cu val) throws IOException {
        try {
            cu.append(attr);
            // pl marks where the value begins, so db.update receives the entity, key and attribute
            // as the protected part and the value after it.
            int pl = cu.length();
            cu.append(val);
            db.update(cu, pl);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void updateBoolean(_Attribute attr, boolean val) throws IOException {
        try {
            cu.append(attr);
            int pl = cu.length();
            cu.append(val);
            db.update(cu, pl);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void updateInt(_Attribute attr, int val) throws IOException {
        // The int is widened and stored exactly like a long; getInt narrows it back.
        updateLong(attr, val);
    }

    /** Sets a long value for a named attribute. */
    public void updateLong(_Attribute attr, long val) throws IOException {
        try {
            cu.append(attr);
            int pl = cu.length();
            cu.append(val);
            db.update(cu, pl);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    /** Sets a string value for a named attribute. If the value is null, then any values are deleted. */
    public void updateString(_Attribute attr, String val) throws IOException {
        try {
            if (val == null) {
                // A null string removes every stored value of the attribute instead of writing
                // one.
                deleteValues(attr);
            } else {
                cu.append(attr);
                int pl = cu.length();
                cu.append(val);
                db.update(cu, pl);
            }

        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void addString(_Attribute attr, String val) throws IOException {
        try {
            cu.append(attr);
            cu.append(val);
            // Unlike the update methods, insert adds another tuple, so an attribute can hold
            // several values.
            db.insert(cu);

        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void addLong(_Attribute attr, long val) throws IOException {
        try {
            cu.append(attr);
            cu.append(val);
            db.insert(cu);

        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void addNoDupLong(_Attribute attr, long val) throws IOException {
        try {
            cu.append(attr);
            cu.append(val);
            // The exact entity, attribute and value tuple is inserted only when absent, so the
            // same long is never stored twice.
            if (!db.exists(cu)) db.insert(cu);

        } finally {
            cu.setLength(cuPkLen);
        }
    }


    public void updateMinMaxLongRange(_Attribute attr, MinMaxLongRange val) throws IOException {
        try {
            if (val == null) {
                deleteValues(attr);
            } else {
                cu.append(attr);
                int pl = cu.length();
                // The range writes its own components after the attribute; getMinMaxLongRange
                // reads them back from the same offset.
                val.writeToCursor(cu);
                db.update(cu, pl);
            }

        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public int getInt(_Attribute attr, int defaultValue) throws IOException {
        // The stored long is cast to int, so values outside the int range are truncated.
        return (int) getLong(attr, defaultValue);
    }

    public long getLong(_Attribute attr, long defaultValue) throws IOException {
        try {
            cu.append(attr);
            int valueOffset = cu.length();
            // next moves the cursor to the first item after the prefix plus attribute; its value
            // is read at valueOffset, and defaultValue is returned when the attribute has no
            // value.
            return db.next(cu, valueOffset) ? cu.longAt(valueOffset) : defaultValue;
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public TLongArrayList getLongs(_Attribute attr) throws IOException {
        try {
            TLongArrayList result = new TLongArrayList();
            cu.append(attr);
            int valueOffset = cu.length();
            // Each call to next advances from the value just read to the following one under the
            // same prefix, so the loop collects every value of the attribute.
            while (db.next(cu, valueOffset)) {
                result.add(cu.longAt(valueOffset));
            }
            return result;
        } finally {
            cu.setLength(cuPkLen);
        }
    }    

    public boolean getBoolean(_Attribute attr, boolean defaultValue) throws IOException {
        try {
            cu.append(attr);
            int valueOffset = cu.length();
            return db.next(cu, valueOffset) ? cu.booleanAt(valueOffset) : defaultValue;
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public String getString(_Attribute attr, String defaultValue) throws IOException {
        try {
            cu.append(attr);
            int valueOffset = cu.length();
            return db.next(cu, valueOffset) ? cu.stringAt(valueOffset) : defaultValue;
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public List<String> getStrings(_Attribute attr) throws IOException {
        try {
            List<String> result = new LinkedList<String>();
            cu.append(attr);
            int valueOffset = cu.length();
            while (db.next(cu, valueOffset)) {
                result.add(cu.stringAt(valueOffset));
            }
            return result;
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    /** get a list of strings. The values are stored as long IDs into the string table named by stringTable. */
    public List<String> getStrings(_EntityClass stringTable, _Attribute attr) throws IOException, DbException {
        try {
            List<String> result = new LinkedList<String>();
            cu.append(attr);
            int valueOffset = cu.length();
            while (db.next(cu, valueOffset)) {
                long strid = cu.longAt(valueOffset);
                // Each stored value is a long id that is turned into its string through the named
                // string table.
                result.add(UniqueStringTable.get(db, stringTable, strid));
            }
            return result;
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public List<Integer> getInts(_Attribute attr) throws IOException {
        try {
            List<Integer> result = new LinkedList<Integer>();
            cu.append(attr);
            int valueOffset = cu.length();
            while (db.next(cu, valueOffset)) {
                long n = cu.longAt(valueOffset);
                // Each long is cast to int, so values outside the int range are truncated.
                result.add((int) n);
            }
            return result;
        } finally {
            cu.setLength(cuPkLen);
        }

    }

    public MinMaxLongRange getMinMaxLongRange(_Attribute attr, MinMaxLongRange defaultValue) throws IOException {
        try {
            cu.append(attr);
            int off = cu.length();
            // An attribute with no stored value returns defaultValue instead of an empty range.
            if (!db.next(cu, off)) return defaultValue;
            MinMaxLongRange val = new MinMaxLongRange();
            val.readFromCursor(cu, off);
            return val;
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public boolean getValue(_Attribute att, _Cu result) throws IOException {
        try {
            cu.append(att);
            int offsetOfValue = cu.length();
            if (!db.next(cu, offsetOfValue)) return false;
            // The value's components are appended to whatever result already holds.
            result.append(cu, offsetOfValue);
            return true;
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public boolean exists() throws IOException {
        try {
            // No attribute is appended, so first succeeds when any tuple at all starts with this
            // entity and key.
            int offsetOfValue = cu.length();
            return db.first(cu, offsetOfValue);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void deleteValues(_Attribute attr) throws IOException {
        try {
            cu.append(attr);
            int p1 = cu.length();
            // first finds the first remaining value under the attribute and delete removes it; the
            // loop repeats until none are left.
            while (db.first(cu, p1)) {
                db.delete(cu);
            }
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void deleteEntity() throws IOException {
        try {
            // Using the bare prefix length removes every tuple of the entity, including all of its
            // attributes.
            int p1 = cu.length();
            while (db.first(cu, p1)) {
                db.delete(cu);
            }
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void updateStringInversion(_Inversion inversion, String str) throws IOException {
        try {
            if (str == null) {
                // A null string clears this entity's entry from the inversion instead of indexing
                // a value.
                inversion.clear(db, pkVal);
            } else {
                _Cu val = _Cu.alloc();
                val.append(str);
                inversion.update(db, pkVal, val);
            }
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    /** sets the value of the PK in the given index. */
    public void updateValueIndex(SimpleIndex index, _Cu val) throws IOException {
        try {
            // The index is keyed by the primary key copy, so the shared cursor is not involved.
            index.update(db, pkVal, val);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    /** sets the value of the PK in the given index. If the value is null, then the value for this entity in the index is removed */
    public void updateStringIndex(SimpleIndex index, String str) throws IOException {
        try {
            if (str == null) {
                // A null string clears this entity's entry from the index.
                index.clear(db, pkVal);
            } else {
                _Cu val = _Cu.alloc();
                val.append(str);
                index.update(db, pkVal, val);
            }
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void updateLongInversion(_Inversion inversion, long l) throws IOException {
        try {
            _Cu val = _Cu.alloc();
            // The long is wrapped in its own cursor because inversions take the value as a cursor.
            val.append(l);
            inversion.update(db, pkVal, val);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    /** sets the value of the PK in the given index. */
    public void updateLongIndex(SimpleIndex inversion, long l) throws IOException {
        try {
            _Cu val = _Cu.alloc();
            val.append(l);
            inversion.update(db, pkVal, val);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void updateBooleanInversion(_Inversion inversion, boolean v) throws IOException {
        try {
            _Cu val = _Cu.alloc();
            // The boolean is wrapped in its own cursor before it is passed to the inversion.
            val.append(v);
            inversion.update(db, pkVal, val);
        } finally {
            cu.setLength(cuPkLen);
        }
    }

    public void deleteInversion(_Inversion inversion) throws IOException {
        try {
            // Removes this entity's entry from the inversion without touching its stored
            // attributes.
            inversion.clear(db, pkVal);
        } finally {
            cu.setLength(cuPkLen);
        }
    }
}
