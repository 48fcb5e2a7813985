/*
 * Sends and receives one enum field. The constants passed to the constructor are kept as the list
 * that getEnum decodes against, and the first of them stands in for null.
 */
package com.bellavia.lit;

public abstract class EnumTransporter extends FieldTransporter {

  public Enum sentinel[] = null;

  /**
   * Each entry of enums must be an Enum, or the cast throws. With null enums, sentinel stays null
   * and no substitute for null exists.
   */
  public EnumTransporter(String name, Object enums[]) {
    super (name, FieldTransporter.Enumeration << 8);
    if (enums != null) {
      sentinel = new Enum[enums.length];
      for (int i = 0; i < enums.length; i++)
        sentinel[i] = (Enum) enums[i];
    }
  }

  public void send (TransporterOut out, Object o) {
    Enum e = getValue (o);
    // A null value is sent, and received, as the first listed constant, if constants are listed.
    if (e == null && sentinel != null)
      e = sentinel[0];
    // When no constants were listed, a null value is written only if output_null is set.
    if ((e != null) || out.output_null) {
      out.startElement ();
      out.putEnum (e);
      out.endElement ();
    }
  }

  public void recv (TransporterIn in, Object o) {
    // This uses the inherited per-instance result rather than a fresh one, so all calls on one
    // EnumTransporter share that object.
    Enum e = in.getEnum (result, sentinel);
    if (e == null && sentinel != null) e = sentinel[0];
    setValue (o, e);
  }
  
  public abstract Enum getValue (Object o);
  public abstract void setValue (Object o, Enum e);

}
