// Stand-in for the embedded item database engine's inversion (outside code that no registry serves): an
// attribute value kept twice, as entity pk attribute value and as indexEntity value indexAttribute pk, so
// that either side finds the other.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _Inversion {
    private final _Schema schema;
    private final _EntityClass entity;
    private final _Attribute attribute;
    private final _EntityClass indexEntity;
    private final _Attribute indexAttribute;

    public _Inversion(_Schema schema, _EntityClass entity, _Attribute attribute, _EntityClass indexEntity, _Attribute indexAttribute) {
        this.schema = schema;
        this.entity = entity;
        this.attribute = attribute;
        this.indexEntity = indexEntity;
        this.indexAttribute = indexAttribute;
    }

    /** The same inversion seen from the index side: from a value to its pks. */
    public _Inversion getInverseInversion() {
        return new _Inversion(schema, indexEntity, indexAttribute, entity, attribute);
    }

    /** Sets val to the value after val (the first one when val is empty) held for pk; false when none. */
    public boolean next(_ItemSpace db, _Cu pk, _Cu val) throws IOException {
        _Cu cu = _Cu.alloc().append(entity).append(pk).append(attribute);
        int pl = cu.length();
        cu.append(val);
        if (!db.next(cu, pl)) return false;
        val.copyFrom(cu, pl);
        return true;
    }

    /** Removes every value of pk from both sides. */
    public void clear(_ItemSpace db, _Cu pk) throws IOException {
        _Cu cu = _Cu.alloc().append(entity).append(pk).append(attribute);
        int pl = cu.length();
        while (db.next(cu, pl)) {
            db.delete(_Cu.alloc().append(indexEntity).append(cu, pl).append(indexAttribute).append(pk));
            db.delete(cu);
        }
    }

    /** Makes val the only value of pk. */
    public void update(_ItemSpace db, _Cu pk, _Cu val) throws IOException {
        clear(db, pk);
        db.insert(_Cu.alloc().append(entity).append(pk).append(attribute).append(val));
        db.insert(_Cu.alloc().append(indexEntity).append(val).append(indexAttribute).append(pk));
    }
}
