/*
 * Describes how a HardCachedReference is written and rebuilt. Its one field transporter covers
 * obj, the description names CachedReference in the position after the class name, and the factory
 * creates an empty HardCachedReference to be filled.
 */
package com.bellavia.lit;

public class HardCachedReference__Transporter extends Transporter {
  
  /**
   * Only obj is listed here. id and cache appear in the CachedReference description.
   */
  static private FieldTransporter fields[] = {new obj_trans()};
  static
  TransportableDescription description =
    new TransportableDescription ("com.bellavia.lit.HardCachedReference",
                                  "com.bellavia.lit.CachedReference",
                                  fields,
                                  1461884832,
                                  "UNKNOWN",
                                  new Factory ());
  private static class Factory implements Transportable.Factory {
    public Object create () {
      return new HardCachedReference();
    }
  }
  public TransportableDescription getDescription() {
    return description;
  }  
  static private class obj_trans extends ObjectTransporter {
    public obj_trans () {
      super ("obj");
    }
    public Object getValue (Object o) {
      return ((HardCachedReference)o).obj;
    }
    /**
     * obj has the erased type of T, so any object is assigned without a cast.
     */
    public void setValue (Object o, Object skel) {
      ((HardCachedReference)o).obj = skel;
    }
  }
}
