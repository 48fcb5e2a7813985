/*
 * Transports a Collection field as an array of objects in iteration order. A null collection is
 * written as length -1 only when output_null is set.
 */
package com.bellavia.lit;

import java.util.Collection;

public abstract class ObjectCollectionTransporter extends FieldTransporter {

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
      for (Object val : c)
        out.putObject(val);
      out.endElement();
      out.endArray();
    }
  }

  public void recv(TransporterIn in,Object obj) {
    if (in.arrayAvailable()) {
      Collection c = newCollection(obj);
      TransporterIn.Result _res = in.newResult();
      Object val = in.getObject(_res);
      // Adds elements to the collection from newCollection until a getObject read fails.
      while (_res.res) {
        c.add(val);
        val = in.getObject(_res);
      }
      in.releaseResult(_res);
    }
  }

  public ObjectCollectionTransporter(String name) {
    super(name,FieldTransporter.Collection | (FieldTransporter.Object << 8));
  }
}
