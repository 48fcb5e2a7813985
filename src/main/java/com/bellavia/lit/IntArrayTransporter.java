/*
 * Sends an int array as one element holding a counted array, and reads such an array back.
 * Subclasses supply getValue, and newArray, which must yield the array that ends up in the object.
 */
package com.bellavia.lit;

import java.util.Enumeration;
import java.util.Vector;

public abstract class IntArrayTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    int v[] = getValue (o);
    // A null array writes nothing unless output_null is set. Then it writes a length of -1.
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
        out.putInt (v[i]);
      out.endArray();
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    // If no array is available, recv returns without touching the field.
    if (in.arrayAvailable ()) {
      // The count is known only when getInt clears r.res, so values are buffered in 16-slot
      // chunks. For example, 40 values give two full chunks in varray and 8 values in v[0] to
      // v[7].
      int v[] = new int[16];
      TransporterIn.Result r = in.newResult ();
      int d = in.getInt (r);
      int count = 0;
      Vector varray = null;
      while (r.res) {
        int ix = count & 0xf;
        v[ix] = d;
        count += 1;
        if (ix == 15) {
          if (varray == null)
            varray = new Vector ();
          varray.addElement (v);
          v = new int[16];
        }
        d = in.getInt (r);
      }
      // The values reach o only through newArray, since recv keeps data to itself.
      int data[] = newArray (o, count);
      int ix = 0;
      if (varray != null)
        for (Enumeration e = varray.elements (); e.hasMoreElements ();)
          for (int varr[] = (int[]) e.nextElement (), i = 0; i < 16; i++, ix++)
            data[ix] = varr[i];
      // In the 40-value example, ix runs 32 to 39 and reads v[0] to v[7].
      for (; ix < count; ix++)
        data[ix] = v[ix & 0xf];
    }
  }
  
  public IntArrayTransporter(String name) {
    super (name, (FieldTransporter.Int << 8) | FieldTransporter.Array);
  }

  public abstract int[] getValue (Object o);
  public abstract int[] newArray (Object o, int size);
}
