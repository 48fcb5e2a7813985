/*
 * Transports a short[] field as an array of shorts, writing a null array as length -1 only when
 * output_null is set. recv reads shorts until getShort fails, buffering them in blocks of 16, then
 * fills the array from newArray.
 */
package com.bellavia.lit;

import java.util.Vector;

public abstract class ShortArrayTransporter extends FieldTransporter {

  public abstract short[] newArray(Object obj,int siz);
  public abstract short[] getValue(Object obj);

  public void send(TransporterOut out,Object obj) {
    short[] val = getValue(obj);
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
        out.putShort(val[i]);
      out.endArray();
      out.endElement();
    }
  }

  public void recv(TransporterIn in,Object obj) {
    if (in.arrayAvailable()) {
      // collect elements in blocks of 16 until the length is known
      short[] buffer = new short[16];
      TransporterIn.Result _res = in.newResult();
      short data = in.getShort(_res);
      Vector vec = null;
      int l = 0;
      while (_res.res) {
        int pos = l & 0x0000000F;
        buffer[pos] = data;
        l++;
        // A full block goes into vec. With 35 elements, two blocks hold 0 to 31 and buffer holds
        // the last 3 in slots 0 to 2.
        if (pos == 15) {
          if (vec == null)
            vec = new Vector();
          vec.addElement(buffer);
          buffer = new short[16];
        }
        data = in.getShort(_res);
      }
      short[] arr = newArray(obj,l);
      int pos = 0;
      if (vec != null) {
        for (short[] abuf : (Vector<short[]>) vec) {
          for (int i=0;i<16;i++)
            arr[pos++] = abuf[i];
        }
      }
      // Copies the partial last block: l & 15 slots, none when l is a multiple of 16.
      for (;pos<l;pos++)
        arr[pos] = buffer[pos&0x0000000F];
    }
  }

  public ShortArrayTransporter(String name) {
    super(name,(FieldTransporter.Short << 8) | FieldTransporter.Array);
  }
}
