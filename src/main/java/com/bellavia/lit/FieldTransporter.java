/*
 * The common base of every field transporter. It holds the field name and a type code that
 * combines a container kind in the low bits with an element kind shifted left by 8. Subclasses
 * implement send and recv for one field of a given object.
 */
package com.bellavia.lit;

public abstract class FieldTransporter {

  // Container kinds, combined with an element kind shifted left by 8
  public static final int Map = 2;
  public static final int Array = 1;
  public static final int Collection = 3;

  /**
   * These are element kinds, stored from bit 8 upward. For example, an int array is (4 << 8) | 1,
   * which is 1025, and a plain int is 1024.
   */
  public static final int Byte = 1;
  public static final int Char = 2;
  public static final int Short = 3;
  public static final int Int = 4;
  public static final int Long = 5;
  public static final int Float = 6;
  public static final int Double = 7;
  public static final int String = 8;
  public static final int Object = 9;
  public static final int Boolean = 10;
  public static final int Enumeration = 11;

  public String name;
  /**
   * The type code packed as described above. The element kind is type >> 8 and the container kind
   * is type & 0xff.
   */
  public int type;

  public FieldTransporter(String name, int type) {
    this.name = name;
    this.type = type;
  }

  /**
   * Returns false unless a subclass overrides it.
   */
  public boolean isDefault (Object o, Object skel) {
    return false;
  }

  /**
   * One Result per transporter instance. EnumTransporter.recv reads into it, while the other shown
   * subclasses request a new Result for each read.
   */
  public TransporterIn.Result result = new TransporterIn.Result ();

  public abstract void send (TransporterOut out, Object o);

  public abstract void recv (TransporterIn in, Object o);

}
