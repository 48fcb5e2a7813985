/*
 * Sends a Collection of Integer values as a counted array, and on receipt appends each decoded int
 * to the collection from newCollection.
 */
package com.bellavia.lit;

import java.util.Collection;
import java.util.Iterator;

public abstract class IntCollectionTransporter extends FieldTransporter {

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
        out.putInt (((Integer)i.next()).intValue ());
      out.endArray();
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    if (in.arrayAvailable ()) {
      // This runs only when an array is present. Values are added after anything newCollection's
      // result already holds.
      Collection  v = newCollection (o);
      TransporterIn.Result r = in.newResult ();
      int d = in.getInt (r);
      while (r.res) {
        v.add (new Integer (d));
        d = in.getInt (r);
      }
    }
  }
  
  public IntCollectionTransporter(String name) {
    super (name, FieldTransporter.Collection | (FieldTransporter.Int << 8));
  }

  public abstract Collection getValue (Object o);
  public abstract Collection  newCollection (Object o);
}
