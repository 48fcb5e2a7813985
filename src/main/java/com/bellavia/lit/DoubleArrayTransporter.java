/*
 * Sends a double array as one element holding a counted array, and reads such an array back.
 * Subclasses supply getValue, and newArray, which must yield the array that ends up in the object.
 */
package com.bellavia.lit;

import java.util.Enumeration;
import java.util.Vector;

public abstract class DoubleArrayTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    double v[] = getValue (o);
    // A null array is written only when output_null is set, and then as a length of -1.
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
        out.putDouble (v[i]);
      out.endArray();
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    // If no array is available, the field is not touched.
    if (in.arrayAvailable ()) {
      // The count is known only once getDouble clears r.res, so values go into 16-slot chunks. For
      // example, 20 values fill one chunk, which is moved to varray at count 16, and leave 4
      // values in v[0] to v[3].
      double v[] = new double[16];
      TransporterIn.Result r = in.newResult ();
      double d = in.getDouble (r);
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
          v = new double[16];
        }
        d = in.getDouble (r);
      }
      // Nothing else stores data, so the values reach o only through what newArray does with this
      // array.
      double data[] = newArray (o, count);
      int ix = 0;
      if (varray != null)
        for (Enumeration e = varray.elements (); e.hasMoreElements ();) {
          double varr[] = (double[]) e.nextElement ();
          for (int i = 0; i < 16; i++, ix++)
            data[ix] = varr[i];
        }
      // In the 20-value example, ix runs 16 to 19 and takes v[0] to v[3].
      for (; ix < count; ix++)
        data[ix] = v[ix & 0xf];
    }
  }
  
  public DoubleArrayTransporter(String name) {
    super (name, (FieldTransporter.Double << 8) | FieldTransporter.Array);
  }

  public abstract double[] getValue (Object o);
  public abstract double[] newArray (Object o, int size);
}
