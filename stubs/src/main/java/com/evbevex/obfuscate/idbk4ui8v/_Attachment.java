// Stand-in for the embedded item database engine's attachment (outside code that no registry serves):
// values kept under entity key attribute.
package com.evbevex.obfuscate.idbk4ui8v;

import java.io.IOException;

public class _Attachment {
    private final _EntityClass entity;
    private final _Attribute attribute;

    public _Attachment(_Schema schema, _EntityClass entity, _Attribute attribute) {
        this.entity = entity;
        this.attribute = attribute;
    }

    private _Cu item(_Cu key, _Cu val) {
        return _Cu.alloc().append(entity).append(key).append(attribute).append(val);
    }

    public void insert(_ItemSpace db, _Cu key, _Cu val) throws IOException {
        db.insert(item(key, val));
    }

    public void delete(_ItemSpace db, _Cu key, _Cu val) throws IOException {
        db.delete(item(key, val));
    }
}
