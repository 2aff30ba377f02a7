/*
 * Groups revision ids by the value of one attribute stored for each revision in the item space;
 * the two nested subclasses read that value as a string or a long. group looks up each revision's
 * attribute, collects ids per value in first-seen order, then rewrites revids in place so each
 * group is contiguous. It returns an array parallel to revids that holds each group's key at the
 * index where the group starts and null elsewhere.
 */
package com.evbevex.fisheye.cvsrep.search;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntArrayList;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SimpleGrouper {

  public static class StringAttributeGrouper extends SimpleGrouper {

    public StringAttributeGrouper(_Attribute gattr, String type) {
      super(gattr, type);
    }

    protected String getGroup(_Cu cu, int pl) {
      return  cu.stringAt(pl);
    }
  }

  public static class LongAttributeGrouper extends SimpleGrouper {

    public LongAttributeGrouper(_Attribute gattr, String type) {
      super(gattr, type);
    }

    protected Long getGroup(_Cu cu, int pl) {
      return cu.longAt(pl);
    }
  }

  private final _Attribute gattr;
  private final String type;

  protected SimpleGrouper(_Attribute gattr, String type) {
    this.gattr = gattr;
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public Object[] group(_ItemSpace db, TIntArrayList revids) throws DbException {
    try {
      LinkedHashMap<Object, TIntArrayList> groupMap = new LinkedHashMap<Object, TIntArrayList>();
      int revidsSize = revids.size();
      _Cu cu = _Cu.alloc();
      for (int i = 0; i < revidsSize; i++) {
        int revid = revids.get(i);
        // The key prefix is revision entity, revision id, then the attribute; pl is its length, so
        // getGroup reads the value stored right after it.
        cu.clear().append(CommonSchema.RevInfo.ENTITY).append(revid).append(gattr);
        int pl = cu.length();
        Serializable g;
        if (db.next(cu, pl)) {
          g = getGroup(cu, pl);
        } else {
          // Revisions with no stored value share one group under a null key, which LinkedHashMap
          // permits.
          g = null;
        }
        TIntArrayList l = groupMap.get(g);
        if (l == null) {
          l = new TIntArrayList();
          groupMap.put(g, l);
        }
        l.add(revid);
      }
      // reorder revids so each group is contiguous; the group key is stored at the index where its group starts
      Object[] groupStarts = new Object[revidsSize];
      int idx = 0;
      for (Map.Entry<Object, TIntArrayList> entry : groupMap.entrySet()) {
        groupStarts[idx] = entry.getKey();
        TIntArrayList l = entry.getValue();
        for (int j = 0; j < l.size(); j++) {
          revids.set(idx++, l.get((j)));
        }
      }
      return groupStarts;
    } catch (IOException e) {
      throw new DbException(e);
    }
  }

  /**
   * Reads the group value from cu at position pl, the end of the key prefix built in group.
   */
  protected abstract Serializable getGroup(_Cu cu, int pl);

}
