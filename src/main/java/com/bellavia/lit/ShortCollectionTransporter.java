/*
 * Transports a Collection of Short as an array of shorts in iteration order, writing null as
 * length -1 only when output_null is set.
 */
package com.bellavia.lit;

import java.util.Collection;

public abstract class ShortCollectionTransporter extends FieldTransporter {

  public abstract Collection newCollection(Object obj);
  public abstract Collection getValue(Object obj);

  public void send(TransporterOut out,Object obj) {
    Collection c = getValue(obj);
    if (c == null) {
      if (!out.output_null) return;
      out.startElement();
      out.startArray(-1);
      out.endElement();
      out.endArray();
    } else {
      out.startElement();
      out.startArray(c.size());
      for (Short val : (Collection<Short>) c)
        out.putShort(val);
      out.endArray();
      out.endElement();
    }
  }

  public void recv(TransporterIn in,Object obj) {
    if (in.arrayAvailable()) {
      Collection c = newCollection(obj);
      TransporterIn.Result _res = in.newResult();
      short val = in.getShort(_res);
      while (_res.res) {
        // Each short is boxed before being added to the collection from newCollection; reading
        // stops at the first failed getShort.
        c.add(new Short(val));
        val = in.getShort(_res);
      }
    }
  }

  public ShortCollectionTransporter(String name) {
    super(name,FieldTransporter.Collection | (FieldTransporter.Short << 8));
  }
}
