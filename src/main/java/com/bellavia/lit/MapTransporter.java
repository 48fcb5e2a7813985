/*
 * Transports a Map field as one array of alternating String keys and values, sized at twice the
 * entry count. A null map becomes an array of length -1, written only when output_null is set.
 */
package com.bellavia.lit;

import java.util.Map;

public abstract class MapTransporter extends FieldTransporter {

  public abstract Map newMap(Object obj);
  public abstract Map getValue(Object obj);

  public void send(TransporterOut out,Object obj) {
    Map m = getValue(obj);
    if (m == null) {
      if (!out.output_null) return;
      out.startElement();
      out.startArray(-1);
      out.endElement();
      out.endArray();
    } else {
      out.startElement();
      out.startArray(m.size()<<1);
      for (Object key : m.keySet()) {
        Object val = m.get(key);
        out.putString((String) key);
        out.putObject(val);
      }
      out.endElement();
      out.endArray();
    }
  }

  /**
   * Reads key/value pairs into the map from newMap until a key read fails. A pair whose value read
   * fails is dropped.
   */
  public void recv(TransporterIn in,Object obj) {
    if (in.arrayAvailable()) {
      Map m = newMap(obj);
      TransporterIn.Result _res = in.newResult();
      String key = in.getString(_res);
      Object val = null;
      if (_res.res)
        val = in.getObject(_res);
      while (_res.res) {
        m.put(key,val);
        key = in.getString(_res);
        if (_res.res)
         val = in.getObject(_res);
      }
      in.releaseResult(_res);
    }
  }

  public MapTransporter(String name) {
    // Packs the key kind, value kind and Map kind into bits 16, 8 and 0 of the type code.
    super(name,(FieldTransporter.String << 16) | (FieldTransporter.Object << 8) | FieldTransporter.Map);
  }
}
