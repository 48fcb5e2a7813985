/*
 * Sends and receives one double field as a single element, through the subclass's getValue and
 * setValue.
 */
package com.bellavia.lit;

public abstract class DoubleTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    out.startElement ();
    out.putDouble(getValue (o));
    out.endElement ();
  }

  public void recv (TransporterIn in, Object o) {
    // The success flag of the fresh Result is ignored, so the value getDouble returns is always
    // stored.
    setValue (o,in.getDouble (in.newResult()));
  }
  
  public DoubleTransporter(String name) {
    super (name, FieldTransporter.Double << 8);
  }

  public abstract double getValue (Object o);
  public abstract void setValue (Object o, double d);
}
