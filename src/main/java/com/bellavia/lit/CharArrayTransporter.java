/*
 * Sends a char array as one element holding a counted array, and reads such an array back.
 * Subclasses supply getValue, and newArray, which must yield the array that is stored in the
 * object.
 */
package com.bellavia.lit;

import java.util.Enumeration;
import java.util.Vector;

public abstract class CharArrayTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    char v[] = getValue (o);
    // A null array writes nothing unless output_null is set. In that case it is marked by a length
    // of -1.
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
        out.putChar (v[i]);
      out.endArray();
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    // If no array is available, the field is left untouched.
    if (in.arrayAvailable ()) {
      // The element count is unknown until getChar clears r.res, so values are gathered in 16-slot
      // chunks. For example, with 35 chars, the chunks filled at counts 16 and 32 go into varray,
      // and v keeps the last 3 in slots 0 to 2.
      char v[] = new char[16];
      TransporterIn.Result r = in.newResult ();
      char c = in.getChar (r);
      int count = 0;
      Vector varray = null;
      while (r.res) {
        int ix = count & 0xf;
        v[ix] = c;
        count += 1;
        if (ix == 15) {
          if (varray == null)
            varray = new Vector ();
          varray.addElement (v);
          v = new char[16];
        }
        c = in.getChar (r);
      }
      // recv never stores data itself, so the values reach o only if newArray places this array
      // there.
      char data[] = newArray (o, count);
      int ix = 0;
      if (varray != null)
        for (Enumeration e = varray.elements (); e.hasMoreElements ();)
          for (char varr[] = (char[]) e.nextElement (), i = 0; i < 16; i++, ix++)
            data[ix] = varr[i];
      // Copies the tail from the partial chunk. In the 35-char example, ix runs 32 to 34 and reads
      // v[0] to v[2].
      for (; ix < count; ix++)
        data[ix] = v[ix & 0xf];
    }
  }
  
  public CharArrayTransporter(String name) {
    super (name, (FieldTransporter.Char << 8) | FieldTransporter.Array);
  }

  public abstract char[] getValue (Object o);
  public abstract char[] newArray (Object o, int size);
}
