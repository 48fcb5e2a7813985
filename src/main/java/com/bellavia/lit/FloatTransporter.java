/*
 * Sends and receives one float field as a single element, through the subclass's getValue and
 * setValue.
 */
package com.bellavia.lit;

public abstract class FloatTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    out.startElement ();
    out.putFloat (getValue (o));
    out.endElement ();
  }

  public void recv (TransporterIn in, Object o) {
    // The Result's success flag is not checked, so the float getFloat returns is stored whatever
    // the flag says.
    setValue (o,in.getFloat (in.newResult()));
  }
  
  public FloatTransporter(String name) {
    super (name, FieldTransporter.Float << 8);
  }

  public abstract float getValue (Object o);
  public abstract void setValue (Object o, float f);
}
