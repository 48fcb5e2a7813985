/*
 * Sends a long array as one element holding a counted array, and reads such an array back.
 * Subclasses supply getValue, and newArray, which must yield the array that ends up in the object.
 */
package com.bellavia.lit;

import java.util.Enumeration;
import java.util.Vector;

public abstract class LongArrayTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    long v[] = getValue (o);
    // A null array is written only when output_null is set, as a length of -1.
    if (v == null) {
      if (out.output_null) {
        out.startElement ();
        out.startArray (-1);
        out.endElement ();
        out.endArray ();
      }
    } else {
      out.startElement ();
      out.startArray(v.length);
      for (int i = 0;i < v.length;i++)
        out.putLong (v[i]);
      out.endArray();
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    // Without an available array, the field is left unchanged.
    if (in.arrayAvailable ()) {
      // Longs are buffered in 16-slot chunks until getLong clears r.res. For example, 17 values
      // put one full chunk in varray and leave 1 value in v[0].
      long v[] = new long[16];
      TransporterIn.Result r = in.newResult ();
      long l = in.getLong (r);
      int count = 0;
      Vector varray = null;
      while (r.res) {
        int ix = count & 0xf;
        v[ix] = l;
        count += 1;
        if (ix == 15) {
          if (varray == null)
            varray = new Vector ();
          varray.addElement (v);
          v = new long[16];
        }
        l = in.getLong (r);
      }
      // recv does not assign data itself, so the values reach o only through newArray.
      long data[] = newArray (o, count);
      int ix = 0;
      if (varray != null)
        for (Enumeration e = varray.elements (); e.hasMoreElements ();) {
          long varr[] = (long[]) e.nextElement ();
          for (int i = 0; i < 16; i++, ix++)
            data[ix] = varr[i];
        }
      // In the 17-value example, ix is 16 and reads v[0].
      for (; ix < count; ix++)
        data[ix] = v[ix & 0xf];
    }
  }
  
  public LongArrayTransporter(String name) {
    super (name, (FieldTransporter.Long << 8) | FieldTransporter.Array);
  }

  public abstract long[] getValue (Object o);
  public abstract long[] newArray (Object o, int size);
}
