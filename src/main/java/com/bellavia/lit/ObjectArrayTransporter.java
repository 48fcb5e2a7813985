/*
 * Transports an Object[] field as an array of objects, writing a null array as length -1 only when
 * output_null is set. recv reads elements until getObject fails, because the count is not taken
 * from the stream, and then fills the array from newArray.
 */
package com.bellavia.lit;

import java.util.Vector;

public abstract class ObjectArrayTransporter extends FieldTransporter {

  public abstract Object[] newArray(Object obj,int siz);
  public abstract Object[] getValue(Object obj);

  public void send(TransporterOut out,Object obj) {
    Object[] val = getValue(obj);
    if (val == null) {
      if (!out.output_null) return;
      out.startElement();
      out.startArray(-1);
      out.endElement();
      out.endArray();
    }
    else {
      out.startElement();
      out.startArray(val.length);
      for (int i=0;i<val.length;i++)
        out.putObject(val[i]);
      out.endArray();
      out.endElement();
    }
  }

  public void recv(TransporterIn in,Object obj) {
    if (in.arrayAvailable()) {
      // collect elements in blocks of 16 until the length is known
      Object[] buffer = new Object[16];
      TransporterIn.Result _res = in.newResult();
      Object data = in.getObject(_res);
      Vector vec = null;
      int l = 0;
      while (_res.res) {
        int pos = l & 0x0000000F;
        buffer[pos] = data;
        l++;
        // Each full block of 16 is kept in vec and a new one started. With 20 elements, one block
        // holds 0 to 15 and buffer holds the last 4 in slots 0 to 3.
        if (pos == 15) {
          if (vec == null)
            vec = new Vector();
          vec.addElement(buffer);
          buffer = new Object[16];
        }
        data = in.getObject(_res);
      }
      Object[] arr = newArray(obj,l);
      int pos = 0;
      if (vec != null) {
        for (Object[] abuf : (Vector<Object[]>) vec) {
          for (int i=0;i<16;i++)
            arr[pos++] = abuf[i];
        }
      }
      // Copies the partial last block: l & 15 slots, none when l is a multiple of 16.
      for (;pos<l;pos++)
        arr[pos] = buffer[pos&0x0000000F];
    }
  }

  public ObjectArrayTransporter(String name) {
    super(name,(FieldTransporter.Object << 8) | FieldTransporter.Array);
  }
}
