/*
 * Sends a float array as one element holding a counted array, and reads such an array back.
 * Subclasses supply getValue, and newArray, which must yield the array that ends up in the object.
 */
package com.bellavia.lit;

import java.util.Enumeration;
import java.util.Vector;

public abstract class FloatArrayTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    float v[] = getValue (o);
    // A null array produces output only when output_null is set, as a length of -1.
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
        out.putFloat (v[i]);
      out.endArray();
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    // When no array is available, the field keeps its current value.
    if (in.arrayAvailable ()) {
      // Floats are collected in 16-slot chunks until getFloat clears r.res. For example, 16 values
      // fill v exactly, so it moves to varray at count 16 and a fresh, empty v follows.
      float v[] = new float[16];
      TransporterIn.Result r = in.newResult ();
      float d = in.getFloat (r);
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
          v = new float[16];
        }
        d = in.getFloat (r);
      }
      // The filled array reaches o only through newArray, since recv does not assign it anywhere.
      float data[] = newArray (o, count);
      int ix = 0;
      if (varray != null)
        for (Enumeration e = varray.elements (); e.hasMoreElements ();) {
          float varr[] = (float[]) e.nextElement ();
          for (int i = 0; i < 16; i++, ix++)
            data[ix] = varr[i];
        }
      // With exactly 16 values, ix already equals count here, so this loop copies nothing.
      for (; ix < count; ix++)
        data[ix] = v[ix & 0xf];
    }
  }
  
  public FloatArrayTransporter(String name) {
    super (name, (FieldTransporter.Float << 8) | FieldTransporter.Array);
  }

  public abstract float[] getValue (Object o);
  public abstract float[] newArray (Object o, int size);
}
