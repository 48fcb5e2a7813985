/*
 * Sends and receives one int field as a single element, through the subclass's getValue and
 * setValue.
 */
package com.bellavia.lit;

public abstract class IntTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    out.startElement ();
    out.putInt(getValue (o));
    out.endElement ();
  }

  public void recv (TransporterIn in, Object o) {
    // The success flag is not examined, so the int getInt returns is always passed to setValue.
    setValue (o,in.getInt (in.newResult()));
  }
  
  public IntTransporter(String name) {
    super (name, FieldTransporter.Int << 8);
  }

  public abstract int getValue (Object o);
  public abstract void setValue (Object o, int v);
}
