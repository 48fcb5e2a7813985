/*
 * Serializes one object per write call into a byte array, using MMCache ids as instance keys.
 * CachedReference values are written inline as a negative encoded id rather than as objects.
 */
package com.bellavia.lit;

import java.io.ByteArrayOutputStream;

public class MMTransporterOut extends BinTransporterOut implements ObjectInstanceTracker {
  MMCache cache;

  public void reset() {}

  ObjectInstanceTracker getInstanceMapper() {
    return this;
  }

  int current_object = -1;
  public MMTransporterOut(MMCache cache) {
    super(null);
    this.cache = cache;
  }

  int findOrAdd(String str) {
    return cache.addString(str);
  }

  /**
   * A CachedReference yields 0 because putObject writes these itself. The root object of write
   * gets its own id negated, for example 5 becomes -5.
   */
  public int findOrAdd(Object obj) {
    int ret;
    if (obj instanceof CachedReference) {
      ret = 0;
    } else {
      ret = cache.add(obj);
      // negate the id of the object currently being written
      if (ret == current_object) ret = -ret;
    }
    return ret;
  }

  public Object getObject(int i) {
    return cache.get(i);
  }

  public void putObject(Object o, TransportableDescription td,String typ, int id,boolean is_base) {
    if (o == null) {
      putLong(null_const);
    } else if (o instanceof CachedReference) {
      putLong(objref_const);
      // Id 3 becomes 6, a hard reference sets the low bit to make 7, and the sign flip below gives
      // -7.
      int nid = ((CachedReference) o).id <<1;
      if (o instanceof HardCachedReference) {
        nid = nid | 0x00000001; // put lower bit to 1 for hard cached references
      }
      nid = -nid; // all cached references are now negative
      putInt(nid);
    } else {
      super.putObject(o,td,typ,id,is_base);
    }
  }

  public byte[] write(Object val) {
    // current_object marks the root for findOrAdd and is set back to -1 once the bytes are
    // written.
    current_object = cache.add(val);
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    out = bo;
    putObject(val);
    current_object = -1;
    return bo.toByteArray();
  }

}
