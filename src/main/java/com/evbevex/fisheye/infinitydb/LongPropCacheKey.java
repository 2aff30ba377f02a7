package com.evbevex.fisheye.infinitydb;

import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

/**
 * Key of InfinityDbHandle's long property cache: property class, key space and key string.
 */
class LongPropCacheKey {
    private final _EntityClass propertyClass;
    private final _EntityClass tableClass;
    private final String key;

    LongPropCacheKey(_EntityClass propertyClass, _EntityClass tableClass, String key) {
        this.propertyClass = propertyClass;
        this.tableClass = tableClass;
        this.key = key;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LongPropCacheKey)) return false;
        LongPropCacheKey k = (LongPropCacheKey) o;
        // All three fields must be non-null; equals and hashCode dereference them.
        return propertyClass.equals(k.propertyClass) && tableClass.equals(k.tableClass) && key.equals(k.key);
    }

    public int hashCode() {
        // Mixes the same three fields equals compares, so equal keys hash alike.
        return (propertyClass.hashCode() * 31 + tableClass.hashCode()) * 31 + key.hashCode();
    }
}
