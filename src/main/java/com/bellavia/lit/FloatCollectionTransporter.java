/*
 * Sends a Collection of Float values as a counted array, and on receipt appends each decoded float
 * to the collection from newCollection.
 */
package com.bellavia.lit;

import java.util.Collection;
import java.util.Iterator;

public abstract class FloatCollectionTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    Collection  v = getValue (o);
    if (v == null) {
      if (out.output_null) {
        out.startElement ();
        out.startArray (-1);
        out.endElement ();
        out.endArray ();
      }
    } else {
      out.startElement ();
      out.startArray(v.size());
      for (Iterator i = v.iterator (); i.hasNext ();)
        out.putFloat (((Float)i.next()).floatValue ());
      out.endArray();
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    if (in.arrayAvailable ()) {
      // newCollection is called only if an array is present. The floats read are added to it, so
      // existing contents are kept.
      Collection  v = newCollection (o);
      TransporterIn.Result r = in.newResult ();
      float d = in.getFloat (r);
      while (r.res) {
        v.add (new Float (d));
        d = in.getFloat (r);
      }
    }
  }
  
  public FloatCollectionTransporter(String name) {
    super (name, FieldTransporter.Collection | (FieldTransporter.Float << 8));
  }

  public abstract Collection getValue (Object o);
  public abstract Collection  newCollection (Object o);
}
