/*
 * Sends and receives one char field as a single element, through the subclass's getValue and
 * setValue.
 */
package com.bellavia.lit;

public abstract class CharTransporter extends FieldTransporter {

  public void send (TransporterOut out, Object o) {
    out.startElement ();
    out.putChar(getValue (o));
    out.endElement ();
  }

  public void recv (TransporterIn in, Object o) {
    // The success flag in the fresh Result is not checked, so whatever getChar returns is stored.
    setValue (o,in.getChar (in.newResult()));
  }
  
  public CharTransporter(String name) {
    super (name, FieldTransporter.Char << 8);
  }

  public abstract char getValue (Object o);
  public abstract void setValue (Object o, char v);
}
