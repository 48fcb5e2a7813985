/*
 * Describes how a CachedReference is written and rebuilt. The static description bundles the field
 * transporters for id and cache with a factory that creates an empty CachedReference to be filled,
 * plus a numeric constant and a string. getDescription returns that one shared description. Each
 * field transporter casts the object it is given and reads or writes one field.
 */
package com.bellavia.lit;

public class CachedReference__Transporter extends Transporter {
  
  /**
   * The fields are handed to the description in this order: id, then cache.
   */
  static private FieldTransporter fields[] = {new id_trans(),new cache_trans()};
  static
  TransportableDescription description =
    new TransportableDescription ("com.bellavia.lit.CachedReference",
                                  null,
                                  fields,
                                  -1375515227,
                                  "UNKNOWN",
                                  new Factory ());
  private static class Factory implements Transportable.Factory {
    public Object create () {
      return new CachedReference();
    }
  }
  public TransportableDescription getDescription() {
    return description;
  }  
  static private class id_trans extends IntTransporter {
    public id_trans () {
      super ("id");
    }
    public int getValue (Object o) {
      return ((CachedReference)o).id;
    }
    public void setValue (Object o, int n) {
      ((CachedReference)o).id = n;
    }
  }
  static private class cache_trans extends ObjectTransporter {
    public cache_trans () {
      super ("cache");
    }
    public Object getValue (Object o) {
      return ((CachedReference)o).cache;
    }
    /**
     * The cast throws ClassCastException if the received value is not an MMCache. A null value
     * passes the cast.
     */
    public void setValue (Object o, Object skel) {
      ((CachedReference)o).cache = (MMCache) skel;
    }
  }
}
