// Stand-in for the cursor of the embedded item database engine (outside code that no registry serves).
// An item is a sequence of typed components held as bytes whose unsigned byte order is the item order:
// each component is a type byte and then its value (entity class, attribute and long: 8 bytes, sign bit
// flipped; boolean: 1 byte; string: each char in 1 to 3 bytes as in UTF-8, 0 as 0,1, ended by 0,0; infinity: the
// type byte alone, above every other component). Offsets and lengths are byte offsets.
package com.evbevex.obfuscate.idbk4ui8v;

import java.util.Arrays;

public class _Cu implements Comparable<_Cu> {
    static final byte ENTITY = 1, ATTRIBUTE = 2, BOOLEAN = 3, STRING = 5, LONG = 7, INFINITY = (byte) 0xFF;

    private byte[] buf = new byte[32];
    private int len;

    public static _Cu alloc() {
        return new _Cu();
    }

    public static _Cu alloc(_Cu cu) {
        return new _Cu().append(cu);
    }

    public static _Cu alloc(_EntityClass e) {
        return new _Cu().append(e);
    }

    public static _Cu alloc(long l) {
        return new _Cu().append(l);
    }

    /** No pool is kept, so the size is not used. */
    public static void setPoolSize(int size) {
    }

    public static void dispose(_Cu cu) {
    }

    public void dispose() {
    }

    public int length() {
        return len;
    }

    public _Cu setLength(int l) {
        if (l > len) throw new IllegalArgumentException("length " + l + " > " + len);
        len = l;
        return this;
    }

    public _Cu clear() {
        len = 0;
        return this;
    }

    private void ensure(int extra) {
        if (len + extra > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + extra));
    }

    private void put(int b) {
        ensure(1);
        buf[len++] = (byte) b;
    }

    private void putLong(byte type, long v) {
        put(type);
        v ^= Long.MIN_VALUE;
        for (int s = 56; s >= 0; s -= 8) put((int) (v >>> s));
    }

    public _Cu append(long l) {
        putLong(LONG, l);
        return this;
    }

    public _Cu append(boolean b) {
        put(BOOLEAN);
        put(b ? 1 : 0);
        return this;
    }

    public _Cu append(String s) {
        put(STRING);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 0) {
                put(0);
                put(1);
            } else if (c < 0x80) {
                put(c);
            } else if (c < 0x800) {
                put(0xC0 | (c >> 6));
                put(0x80 | (c & 0x3F));
            } else {
                put(0xE0 | (c >> 12));
                put(0x80 | ((c >> 6) & 0x3F));
                put(0x80 | (c & 0x3F));
            }
        }
        put(0);
        put(0);
        return this;
    }

    public _Cu append(_EntityClass e) {
        putLong(ENTITY, e.getId());
        return this;
    }

    public _Cu append(_Attribute a) {
        putLong(ATTRIBUTE, a.getId());
        return this;
    }

    public _Cu append(_Cu cu) {
        return append(cu, 0);
    }

    /** Appends the components of cu from offset off on. */
    public _Cu append(_Cu cu, int off) {
        int n = cu.len - off;
        ensure(n);
        System.arraycopy(cu.buf, off, buf, len, n);
        len += n;
        return this;
    }

    public _Cu append(Object o) {
        if (o instanceof _Cu) return append((_Cu) o);
        if (o instanceof String) return append((String) o);
        if (o instanceof Boolean) return append(((Boolean) o).booleanValue());
        if (o instanceof Number) return append(((Number) o).longValue());
        if (o instanceof _EntityClass) return append((_EntityClass) o);
        if (o instanceof _Attribute) return append((_Attribute) o);
        throw new IllegalArgumentException("not a component: " + o);
    }

    /** Appends a component above every other, so the cursor sorts after all items it is a prefix of. */
    public _Cu appendInfinity() {
        put(INFINITY);
        return this;
    }

    /** Makes this the suffix of cu from offset off on. */
    public void copyFrom(_Cu cu, int off) {
        len = 0;
        append(cu, off);
    }

    /** Moves the cursor past every item that starts with it, so that next() leaves them all behind. */
    public _Cu incrementSuffix(int pl) {
        return appendInfinity();
    }

    /** The cursor already sorts before every longer item that starts with it, so previous() leaves them behind. */
    public _Cu decrementSuffix(int pl) {
        return this;
    }

    public byte typeAt(int off) {
        if (off >= len) throw new _CursorDataTypeException("no component at " + off);
        return buf[off];
    }

    private void expect(int off, byte type) {
        if (typeAt(off) != type) throw new _CursorDataTypeException("expected type " + type + " at " + off + " but found " + buf[off]);
    }

    private long rawLong(int off) {
        long v = 0;
        for (int i = 1; i <= 8; i++) v = (v << 8) | (buf[off + i] & 0xFF);
        return v ^ Long.MIN_VALUE;
    }

    public long longAt(int off) {
        expect(off, LONG);
        return rawLong(off);
    }

    long entityIdAt(int off) {
        expect(off, ENTITY);
        return rawLong(off);
    }

    long attributeIdAt(int off) {
        expect(off, ATTRIBUTE);
        return rawLong(off);
    }

    public boolean booleanAt(int off) {
        expect(off, BOOLEAN);
        return buf[off + 1] != 0;
    }

    public String stringAt(int off) {
        expect(off, STRING);
        StringBuilder sb = new StringBuilder();
        int i = off + 1;
        while (true) {
            int b = buf[i] & 0xFF;
            if (b == 0) {
                if (buf[i + 1] == 0) break;
                sb.append('\0');
                i += 2;
            } else if (b < 0x80) {
                sb.append((char) b);
                i++;
            } else if (b < 0xE0) {
                sb.append((char) (((b & 0x1F) << 6) | (buf[i + 1] & 0x3F)));
                i += 2;
            } else {
                sb.append((char) (((b & 0x0F) << 12) | ((buf[i + 1] & 0x3F) << 6) | (buf[i + 2] & 0x3F)));
                i += 3;
            }
        }
        return sb.toString();
    }

    public int skipComponent(int off) {
        switch (typeAt(off)) {
            case ENTITY:
            case ATTRIBUTE:
            case LONG:
                return off + 9;
            case BOOLEAN:
                return off + 2;
            case STRING:
                int i = off + 1;
                while (true) {
                    if (buf[i] == 0) {
                        if (buf[i + 1] == 0) return i + 2;
                        i += 2;
                    } else {
                        i++;
                    }
                }
            case INFINITY:
                return off + 1;
            default:
                throw new _CursorDataTypeException("unknown component type " + buf[off] + " at " + off);
        }
    }

    public int skipLong(int off) {
        expect(off, LONG);
        return off + 9;
    }

    public int skipString(int off) {
        expect(off, STRING);
        return skipComponent(off);
    }

    public int skipBoolean(int off) {
        expect(off, BOOLEAN);
        return off + 2;
    }

    public int skipEntityClass(int off) {
        expect(off, ENTITY);
        return off + 9;
    }

    public int skipAttribute(int off) {
        expect(off, ATTRIBUTE);
        return off + 9;
    }

    byte[] toBytes() {
        return Arrays.copyOf(buf, len);
    }

    /** Sets the cursor to the given item, returning the offset of the first byte that changed. */
    int setTo(byte[] item) {
        int d = Arrays.mismatch(buf, 0, len, item, 0, item.length);
        if (d < 0) d = len;
        len = 0;
        ensure(item.length);
        System.arraycopy(item, 0, buf, 0, item.length);
        len = item.length;
        return d;
    }

    static boolean startsWith(byte[] item, _Cu prefix, int pl) {
        return item.length >= pl && Arrays.equals(item, 0, pl, prefix.buf, 0, pl);
    }

    /** Item order. */
    public int compareTo(_Cu o) {
        return Arrays.compareUnsigned(buf, 0, len, o.buf, 0, o.len);
    }

    public boolean equals(Object o) {
        return o instanceof _Cu && Arrays.equals(buf, 0, len, ((_Cu) o).buf, 0, ((_Cu) o).len);
    }

    public int hashCode() {
        int h = 1;
        for (int i = 0; i < len; i++) h = 31 * h + buf[i];
        return h;
    }

    /** The item's bytes in hex, as _FormattedItemParser.matchItemFormattedWithHex reads them. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) sb.append(' ');
            sb.append(Character.forDigit((buf[i] >> 4) & 0xF, 16)).append(Character.forDigit(buf[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
